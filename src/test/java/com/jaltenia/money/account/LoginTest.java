/*
 * Drives the login screen under Robolectric. wrongPassword gives the default profile a password
 * and an email, relaunches into TrueLogin and fails once, and both tests start from that state.
 * One test checks the error text and the recovery link, then logs in with the right password. The
 * other points the mail.smtp.* system properties at a local GreenMail SMTP server and checks the
 * mailed password. It then stops the server to see recovery report an error, and its finally block
 * clears the properties so later tests in the JVM never inherit them.
 */
package com.jaltenia.money.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.jaltenia.money.App;
import com.jaltenia.money.R;
import com.jaltenia.money.activities.account.TrueLogin;
import com.jaltenia.money.activities.mainwindow.TrueWindowTab;
import com.jaltenia.money.dialogs.CustomDialog;

import java.net.ServerSocket;

import javax.mail.internet.MimeMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	private static TrueLogin wrongPassword() {
		Ui.password(App.launch(), "pw", "me@mail.example");
		// The profile now has a password, so this second launch must stop at TrueLogin instead of
		// the main window.
		Activity login = App.launch();
		assertTrue(login instanceof TrueLogin);
		App.type(login, R.id.edit_WritePassword, "bad");
		App.click(login, R.id.button_Login);
		return (TrueLogin) login;
	}

	@Test
	public void passwordOpensMainWindow() {
		TrueLogin login = wrongPassword();
		assertTrue(App.texts(login).contains("Money\n"));
		assertEquals("Wrong password", ((TextView) login.findViewById(R.id.text_LoginError)).getText().toString());
		// After one failed attempt the password-recovery link is shown.
		assertEquals(View.VISIBLE, login.findViewById(R.id.label_login_recover_password).getVisibility());

		App.type(login, R.id.edit_WritePassword, "pw");
		App.click(login, R.id.button_Login);
		assertTrue(login.isFinishing());
		assertTrue(App.open(login) instanceof TrueWindowTab);
	}

	private static String recover(TrueLogin login) {
		// The link's tap is reached by calling onClick of the first ClickableSpan in its text.
		// Button 0 confirms the first dialog, which asks to send the password, and the result then
		// arrives in a CustomDialog whose text is returned.
		TextView link = login.findViewById(R.id.label_login_recover_password);
		((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);
		assertTrue(App.answer(login, 0).contains("Send the password"));
		App.await(() -> App.started(login, CustomDialog.class));
		return App.answer(login, 0);
	}

	@Test
	public void forgottenPasswordIsMailed() throws Exception {
		int port;
		// Port 0 lets the system pick a free port; the socket is closed again so GreenMail can
		// bind that port.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		GreenMail server = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP))
				.withConfiguration(GreenMailConfiguration.aConfig().withUser("sender@mail.example", "secret"));
		server.start();
		System.setProperty("mail.smtp.host", "127.0.0.1");
		System.setProperty("mail.smtp.port", String.valueOf(port));
		System.setProperty("mail.smtp.user", "sender@mail.example");
		System.setProperty("mail.smtp.password", "secret");
		try {
			TrueLogin login = wrongPassword();
			assertTrue(recover(login).contains("The password has been sent"));
			MimeMessage[] mails = server.getReceivedMessages();
			// Exactly one mail is expected, sent to the email set in wrongPassword and carrying
			// the account name and the password "pw".
			assertEquals(1, mails.length);
			assertEquals("me@mail.example", mails[0].getAllRecipients()[0].toString());
			assertEquals("Your Money password", mails[0].getSubject());
			assertTrue(mails[0].getContent().toString().contains("Your account: Money, password: pw"));

			// With the server down, the same recovery must end in an error message.
			server.stop();
			assertTrue(recover(login).contains("Error"));
		} finally {
			server.stop();
			System.clearProperty("mail.smtp.host");
			System.clearProperty("mail.smtp.port");
			System.clearProperty("mail.smtp.user");
			System.clearProperty("mail.smtp.password");
		}
	}
}
