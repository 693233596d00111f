/*
 * Sends one plain-text mail through an SMTP session that has authentication on. The host and port
 * default to localhost and 25 when the system properties are unset. The stored user and password
 * reach the server only when the session asks the Authenticator for them while connecting.
 */
package com.jaltenia.money.activities.account;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends a plain-text mail over authenticated SMTP. The server is taken from the system
 * properties mail.smtp.host and mail.smtp.port.
 */
public class SendMailer {

	private final String user;
	private final String password;

	public SendMailer(String user, String password) {
		this.user = user;
		this.password = password;
	}

	public void sendMail(String subject, String body, String sender, String recipients) throws Exception {
		Properties props = new Properties();
		props.put("mail.transport.protocol", "smtp");
		props.put("mail.smtp.host", System.getProperty("mail.smtp.host", "localhost"));
		props.put("mail.smtp.port", System.getProperty("mail.smtp.port", "25"));
		// With auth set to true, the transport calls the Authenticator below at connect time;
		// otherwise the stored credentials would never be used.
		props.put("mail.smtp.auth", "true");
		Session session = Session.getInstance(props, new Authenticator() {
			@Override
			protected PasswordAuthentication getPasswordAuthentication() {
				return new PasswordAuthentication(user, password);
			}
		});
		MimeMessage message = new MimeMessage(session);
		message.setFrom(new InternetAddress(sender));
		message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipients));
		message.setSubject(subject);
		message.setText(body);
		Transport.send(message);
	}
}
