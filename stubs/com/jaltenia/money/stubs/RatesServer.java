package com.jaltenia.money.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the currency rates server that CurrencyLogic.updateCurrencyRates asks (the real one
 * can't be had): a small HTTP server on 127.0.0.1 that answers
 * GET /scripts/get_rates.php?currency=KEY with "KEY=rate;KEY=rate;...", rate being units of that
 * currency per one unit of the requested base, computed from a rate table (stubs/rates.txt: lines
 * KEY=units per one USD). An unknown base gets 404.
 * Run: java -cp target/test-classes com.jaltenia.money.stubs.RatesServer [port [table]]
 * (port 0 = any free port; the address to give the app is printed).
 */
public final class RatesServer {

	public static final String PATH = "/scripts/get_rates.php";

	private final HttpServer server;
	private final Map<String, Double> table = new LinkedHashMap<>();

	public RatesServer(int port, Path tableFile) throws IOException {
		for (String line : Files.readAllLines(tableFile, StandardCharsets.UTF_8)) {
			String[] kv = line.trim().split("=");
			if (kv.length == 2 && !line.startsWith("#")) {
				table.put(kv[0].trim(), Double.valueOf(kv[1].trim()));
			}
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(PATH, exchange -> {
			String query = exchange.getRequestURI().getQuery();
			Double base = query != null && query.startsWith("currency=") ? table.get(query.substring(9)) : null;
			StringBuilder sb = new StringBuilder();
			if (base != null) {
				for (Map.Entry<String, Double> e : table.entrySet()) {
					sb.append(e.getKey()).append('=')
							.append(String.format(Locale.ROOT, "%.6f", e.getValue() / base)).append(';');
				}
			}
			byte[] body = sb.toString().getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(base != null ? 200 : 404, body.length == 0 ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}

	/** The address to set as the app's system property money.rates.url. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		Path file = Paths.get(args.length > 1 ? args[1] : "stubs/rates.txt");
		System.out.println("Rates stand-in: -Dmoney.rates.url=" + new RatesServer(port, file).url());
	}
}
