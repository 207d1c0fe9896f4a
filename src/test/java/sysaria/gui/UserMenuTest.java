/*
 * Exercises the User and Help menu items of the main frame. Each test opens a dialog with menu(),
 * finds it by class and title, fills its fields and checks what reached the database. Before each
 * test the second login V is removed, user U is created and the frame is opened, and after each
 * test the frame is disposed. Error paths click with mouseClick(..., false) and then read and
 * dismiss the message box with answer before making the corrected attempt.
 */
package sysaria.gui;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JOptionPane;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import sysaria.DbTestCase;
import sysaria.WebClass;

/** The jobs of the User and Help menus. */
public class UserMenuTest extends DbTestCase {

	/**
	 * A second login, besides U, for the tests that create, switch to or erase another user.
	 */
	private static final String V = "junit2";

	@Before
	public void openFrame() throws Exception {
		removeUser(V);
		newUser(U);
		frame();
	}

	@After
	public void closeFrame() throws Exception {
		app.dispose();
	}

	@Test
	public void newUser() throws Exception {
		menu("New...");
		UserDialog d = find(UserDialog.class, "WebClass - New Usr -");
		d.fName.setText("Nuovo");
		d.fSurname.setText("Utente");
		d.fLogin.setText(V);
		d.fPass.setText("segreta");
		d.fPassConf.setText("sbagliata");
		// The confirmation differs from the password, so this click must raise the password error
		// message instead of creating the user.
		mouseClick(d.okBut, false);
		assertTrue(answer("User Dialog", JOptionPane.OK_OPTION).contains("Errore nel digitare la password"));
		d.fPassConf.setText("segreta");
		d.fMaxWCF.setText("30");
		mouseClick(d.okBut);
		d.dispose();
		// A user created here is of type FINALE, keeps the typed maximum of 30 words per category,
		// and starts with a Reject category.
		assertEquals("FINALE", db.getUserType(V, "segreta"));
		assertEquals(30, db.getConfiguration(V).getMaxWordsPerCategoryAsFeatures());
		assertEquals("Reject", value("SELECT nomeCategoria FROM categoria WHERE login = ?", V));
	}

	@Test
	public void viewConfiguration() throws Exception {
		menu("View configuration");
		UserDialog d = find(UserDialog.class, "WebClass - View configuration of " + U + " -");
		assertEquals(U, d.fLogin.getText());
		// 25 is the value a freshly created U shows in fMaxSCD.
		assertEquals("25", d.fMaxSCD.getText());
		d.fMaxLW.setText("15");
		d.RepType.select(2);
		d.fSocks.setText("8181");
		mouseClick(d.okBut);
		mouseClick(d.closeBut);
		assertEquals(15, db.getConfiguration(U).getMaxLengthThreshold());
		assertEquals(2, db.getConfiguration(U).getRepresentationType());
		assertEquals("8181", db.getConfiguration(U).getPorta());
		// the frame's managers follow
		for (int i = 0; i < 100 && features().getMaxLengthTreshold() != 15; i++)
			Thread.sleep(50);
		// The frame's managers pick up the new threshold on their own, so the loop above polls up
		// to 100 times at 50 ms, about five seconds, before this check.
		assertEquals(15, features().getMaxLengthTreshold());
	}

	@Test
	public void changeUser() throws Exception {
		newUser(V);
		menu("Change...");
		ChangeUserDialog d = find(ChangeUserDialog.class, "WebClass - Change User -");
		d.cLogin.select(V);
		mouseClick(button(d, "Change"));
		WebClass other = find(WebClass.class, "WebClass III: A Web Mining Tool - User: " + V);
		other.dispose();
		// Switching to V opens a new frame titled for V and hides the old one instead of leaving
		// both visible.
		assertFalse(app.isVisible());
	}

	@Test
	public void eraseUser() throws Exception {
		newUser(V);
		update("INSERT INTO categoria (login, nomeCategoria, padreCategoria) VALUES (?, 'A', 'UNKNOWN')", V);
		int id = (Integer) value("INSERT INTO documento (URL) VALUES ('http://localhost/d') RETURNING idDocumento");
		// Links the document to V's category A as training, which is enough to block the erase
		// below.
		update("INSERT INTO appartenenza VALUES (?, 'A', ?, 'TRAINING')", V, id);
		// refused while the user has documents
		menu("Erase...");
		DeleteUserDialog d = find(DeleteUserDialog.class, "WebClass - Delete User -");
		d.cLogin.select(V);
		mouseClick(d.eraseBut, false);
		assertTrue(answer("Delete User Dialog", JOptionPane.OK_OPTION).contains("occorre eliminare ogni suo documento"));
		assertTrue(db.getLogin().contains(V));

		// With its only document gone, V can be erased by the same steps.
		update("DELETE FROM documento WHERE idDocumento = ?", id);
		menu("Erase...");
		d = find(DeleteUserDialog.class, "WebClass - Delete User -");
		d.cLogin.select(V);
		mouseClick(d.eraseBut);
		assertFalse(db.getLogin().contains(V));
	}

	@Test
	public void viewParameters() throws Exception {
		// Thresholding starts off here, so one checkbox click turns it on, as asserted below.
		update("UPDATE configurazione SET usaThresholding = false WHERE login = ?", U);
		menu("View parameters");
		final HClassParameters d = find(HClassParameters.class, null);
		// The clicks run together on the event thread, so OK reads the changed state.
		onEdt(new Runnable() {
			public void run() {
				d.jRadioButtonFScore2.doClick();
				d.jCheckBoxThresholding.doClick();
				d.jCheckBoxSalvaMediati.doClick();
				d.jButtonOk.doClick();
			}
		});
		// jRadioButtonFScore2 sets beta to 2; salvaCategorie ends false.
		assertEquals(2.0, db.getConfiguration(U).getFScoreBeta(), 0);
		assertTrue(db.getConfiguration(U).getUsaThresholding());
		assertTrue(db.getConfiguration(U).getSalvaMedie());
		assertFalse(db.getConfiguration(U).getSalvaCategorie());

		// analytic mode, the one a stored point count gives
		update("UPDATE configurazione SET nPunti = 5 WHERE login = ?", U);
		menu("View parameters");
		final HClassParameters a = find(HClassParameters.class, null);
		// text that is no number: the message, and the dialog stays for a correction
		a.jTextFieldNPunti.setText("cinque");
		// Queued with invokeLater instead of onEdt, so the test thread stays free to answer the
		// message box this leads to.
		java.awt.EventQueue.invokeLater(() -> a.jCheckBoxSalvaMediati.doClick());
		answer("HClassParameters", JOptionPane.OK_OPTION);
		// An empty task that waits until the event queue has drained, so isShowing is read after
		// the dialog has handled the message.
		onEdt(() -> {
		});
		assertTrue(a.isShowing());
		// a click on the analytic button, already selected, keeps the mode
		a.jTextFieldNPunti.setText("5");
		onEdt(() -> {
			a.jRadioButtonAnalitical.doClick();
			a.jButtonOk.doClick();
		});
		assertEquals(5, value("SELECT nPunti FROM configurazione WHERE login = ?", U));
	}

	@Test
	public void control() throws Exception {
		db.insertCategory("Sport", U);
		menu("Control");
		ControlDialog d = find(ControlDialog.class, "Control Report");
		String report = d.reportLabel.getText();
		mouseClick(d.ok);
		assertTrue(report, report.contains(U));
		assertTrue(report, report.contains("Aggiunta di una categoria"));
		// Sport has no training documents, so the report lists it both as an added category and as
		// a category without training documents.
		assertTrue(report, report.contains("Categorie senza documenti di training"));

		// closed with the window box, the clock stops too
		menu("Control");
		final ControlDialog c = find(ControlDialog.class, "Control Report");
		// Sends the same event as the window's close box; tr is the dialog's clock thread, given
		// up to five seconds to end.
		onEdt(() -> c.dispatchEvent(new java.awt.event.WindowEvent(c, java.awt.event.WindowEvent.WINDOW_CLOSING)));
		c.tr.join(5000);
		assertFalse(c.tr.isAlive());
	}

	@Test
	public void stopwords() throws Exception {
		File f = new File("parole.stop");
		// Words sit on two lines and two share a line, so loading must split on spaces as well as
		// newlines.
		Files.writeString(f.toPath(), "della\nnella tra\n");
		menu("Load Stopword");
		StopwordsDialog d = find(StopwordsDialog.class, "Insert Stopwords");
		d.tf.setText(f.getAbsolutePath());
		mouseClick(d.insertBut);
		assertTrue(db.getStopword(U).containsAll(java.util.Arrays.asList("della", "nella", "tra")));

		menu("Insert a Stopword");
		StopwordDialog s = find(StopwordDialog.class, "Insert a Stopword");
		mouseClick(s.insertBut, false);
		// An empty field must give some message instead of inserting a stopword.
		assertTrue(answer("Insert a Stopword", JOptionPane.OK_OPTION).length() > 0);
		menu("Insert a Stopword");
		s = find(StopwordDialog.class, "Insert a Stopword");
		s.tf.setText("questo");
		mouseClick(s.insertBut);
		assertTrue(db.getStopword(U).contains("questo"));
	}

	@Test
	public void about() throws Exception {
		menu("About");
		AboutDialog d = find(AboutDialog.class, "About");
		String text = component(d, java.awt.TextArea.class).getText();
		d.dispose();
		assertTrue(text, text.length() > 20);
	}

	@Test
	public void quit() throws Exception {
		// Allows every permission but turns System.exit into a SecurityException that carries the
		// status, so Quit can be checked without ending the JVM.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(java.security.Permission p) {
			}

			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			app.handleEvent(new java.awt.Event(new java.awt.MenuItem("Quit"), java.awt.Event.ACTION_EVENT, "Quit"));
			fail();
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Removed in finally so later tests run without the exit trap.
			System.setSecurityManager(null);
		}
	}
}
