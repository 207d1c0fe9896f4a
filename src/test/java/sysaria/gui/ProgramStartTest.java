/*
 * Starts the whole program through its main method and logs in, first with a wrong password and
 * then with the right one. It then fetches a document over the program's socket port and checks
 * the reply against the stored text. A free port is found by opening and closing a server socket
 * and is written into the configuration before start, so the program listens on that port.
 */
package sysaria.gui;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Callable;

import javax.swing.JOptionPane;

import org.junit.Test;

import sysaria.DbTestCase;
import sysaria.WebClass;

public class ProgramStartTest extends DbTestCase {

	private void login(String password) throws Exception {
		final Login l = find(Login.class, "WebClass - Login");
		l.cLogin.select(U);
		l.tPassword.setText(password);
		click(l.okBut);
	}

	@Test
	public void loginAndServeDocumentText() throws Exception {
		pages();
		// Closing the socket frees the port the system just gave, so the program can bind it.
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		update("UPDATE configurazione SET porta = ? WHERE login = ?", String.valueOf(port), U);
		int id = (Integer) value("SELECT MIN(idDocumento) FROM appartenenza WHERE login = ?", U);

		start(new Callable<Object>() {
			public Object call() {
				WebClass.main(new String[] { "WebTest" });
				return null;
			}
		});
		login("pw");
		// The password check is case sensitive: "pw" is refused, and "Pw" is then accepted.
		assertEquals("Login e/o Password Errata", answer("WebClass - Login", JOptionPane.OK_OPTION));
		login("Pw");
		WebClass app = find(WebClass.class, "WebClass III: A Web Mining Tool - User: " + U);

		String text = null;
		// Retries up to 100 times, 50 ms apart, while connections are refused because the server
		// is not yet listening.
		for (int i = 0; i < 100 && text == null; i++) {
			try {
				Socket s = new Socket("localhost", port);
				// The request path is the document id, an encoded space, then U.
				s.getOutputStream().write(("GET /" + id + "%20" + U + " HTTP/1.0\r\n\r\n").getBytes());
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
				StringBuffer b = new StringBuffer();
				for (String line = in.readLine(); line != null; line = in.readLine())
					b.append(line).append('\n');
				s.close();
				text = b.toString();
			} catch (java.net.ConnectException e) {
				Thread.sleep(50);
			}
		}
		app.dispose();
		// Lines are joined again with \n, so the reply equals the stored text plus one final
		// newline.
		assertEquals(value("SELECT testo FROM documento WHERE idDocumento = ?", id) + "\n", text);
		assertTrue(text.startsWith("<html><head><title>"));
	}
}
