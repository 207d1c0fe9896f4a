/*
 * Drives the Features menu of the main frame against the database. Each test starts from the
 * two-level corpus that pages() stores, opens the frame on the user and, through the menu, the
 * extract dialog. It then clicks the dialog's buttons on the event thread and checks the rows left
 * in feature, configurazione and composizione. Comparing the stored count with the dialog's lists
 * ties what is shown to what is stored. closeFrame disposes the dialog and the frame before
 * DbTestCase's own @After removes the user.
 */
package sysaria;

import static org.junit.Assert.*;

import java.awt.List;
import java.io.File;
import java.nio.file.Files;
import java.util.Enumeration;

import javax.swing.JOptionPane;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import sysaria.gui.ExtractFeaturesDialog;
import sysaria.gui.PageRepresentDialog;
import sysaria.gui.ViewFeaturesDialog;
import sysaria.newcore.CCentroidsLearner;
import sysaria.newcore.CLearner;

/** The jobs of the Features menu. */
public class FeaturesMenuTest extends DbTestCase {

	/**
	 * The extract dialog found in openFrame; closeFrame disposes it whatever the test opened
	 * afterwards.
	 */
	ExtractFeaturesDialog d;

	@Before
	public void openFrame() throws Exception {
		// pages creates the user and its corpus, so it must run before frame, which opens the
		// program on that user.
		pages();
		frame();
		menu("Extract new features");
		// menu returns without waiting, so find polls every 50 ms, up to 400 times, until the
		// dialog is showing.
		d = find(ExtractFeaturesDialog.class, null);
	}

	@After
	public void closeFrame() {
		d.dispose();
		app.dispose();
	}

	/**
	 * Counts the user's feature rows under every category; the driver returns COUNT(*) as a Long,
	 * hence the cast.
	 */
	private long stored() throws Exception {
		return (Long) value("SELECT COUNT(*) FROM feature WHERE login = ?", U);
	}

	/** Whether a list of the dialog shows n items. */
	private static boolean count(java.awt.Container c, long n) {
		// Walks the component tree depth first without entering a List, and returns true as soon
		// as one List holds exactly n items.
		for (java.awt.Component k : c.getComponents())
			if (k instanceof List && ((List) k).getItemCount() == n
					|| k instanceof java.awt.Container && !(k instanceof List) && count((java.awt.Container) k, n))
				return true;
		return false;
	}

	@Test
	public void extractByHMaxTF() throws Exception {
		// click waits for the button's job on the event thread, so the features are already stored
		// when stored() runs.
		click(button(d, "Extract features by HMaxTF"));
		assertTrue(stored() > 0);
		assertTrue(count(d, stored()));
		assertEquals("HMaxTF", value("SELECT modoEstrazione FROM configurazione WHERE login = ?", U));
	}

	@Test
	public void extractByHAMIUnderTheParents() throws Exception {
		click(button(d, "Extract features by HAMI"));
		assertTrue(stored() > 0);
		assertTrue(count(d, stored()));
		// HAMI files every feature under UNKNOWN or one of the two parents, never under a leaf
		// such as Calcio.
		assertEquals(stored(), value("SELECT COUNT(*) FROM feature WHERE login = ? AND categoria IN ('UNKNOWN', 'Sport', 'Cucina')", U));
		// learning finds them at each level
		CLearner.clearLearners();
		// Learning from UNKNOWN down, with features only at the upper levels, must still store a
		// threshold for a leaf.
		new CCentroidsLearner(U, db, "UNKNOWN", false, false, true, 1, null).run();
		assertNotNull(value("SELECT thresholdHCentroids FROM categoria WHERE login = ? AND nomeCategoria = 'Calcio'", U));
	}

	@Test
	public void extractByHOR() throws Exception {
		click(button(d, "Extract features by HOR"));
		assertTrue(stored() > 0);
		assertTrue(count(d, stored()));
		// filed under the levels that the learners read, not the leaves
		assertEquals(stored(), value("SELECT COUNT(*) FROM feature WHERE login = ? AND categoria IN ('UNKNOWN', 'Sport', 'Cucina')", U));
		// The HOR button records its mode as HOdds.
		assertEquals("HOdds", value("SELECT modoEstrazione FROM configurazione WHERE login = ?", U));
	}

	@Test
	public void clearAndExtractAgain() throws Exception {
		click(button(d, "Extract features by HMaxTF"));
		long n = stored();
		// With features already stored, extracting again shows a modal message, so clickLater does
		// not wait and answer presses OK and returns the text.
		clickLater(button(d, "Extract features by HMaxTF"));
		assertEquals("Cancellare prima le feature\nprecedentemente estratte", answer("ExtractFeaturesDialog", JOptionPane.OK_OPTION));
		// The clearing is polled up to 100 times at 50 ms, since stored() may still see rows right
		// after the click.
		click(button(d, "Clear features"));
		for (int i = 0; i < 100 && stored() > 0; i++)
			Thread.sleep(50);
		assertEquals(0, stored());
		assertFalse(button(d, "Clear features").isEnabled());
		click(button(d, "Extract features by HMaxTF"));
		// Extracting again from the same corpus gives the same count as the first run.
		assertEquals(n, stored());
	}

	@Test
	public void viewAndRepresentTheLastExtracted() throws Exception {
		click(button(d, "Extract features by HMaxTF"));
		int n = (int) stored();
		click(button(d, "Cancel"));

		menu("View current features");
		ViewFeaturesDialog v = find(ViewFeaturesDialog.class, "View Features");
		// The view lists exactly the n stored features.
		assertEquals(n, component(v, List.class).getItemCount());
		v.dispose();

		File f = new File("represent.html");
		// Of the corpus words, the page holds only pallone, twice and once inside H1, and rigore.
		Files.writeString(f.toPath(), "<html><body><h1>pallone</h1> rigore pallone</body></html>");
		menu("Represent a page");
		PageRepresentDialog r = find(PageRepresentDialog.class, "Represent a Web Page");
		component(r, java.awt.TextField.class).setText(f.toURI().toURL().toString());
		click(button(r, "Connect"));
		click(button(r, "Represent"));
		// the value panel's lists hold the represented features
		assertTrue(count(r, n));
		r.dispose();
		// Every listed feature counts as shown. Exactly one entry starts with pallon and is
		// followed by a weight whose first decimal is 1 to 9.
		int shown = 0, found = 0;
		for (Enumeration e = app.rpm.listFeatures(); e.hasMoreElements(); shown++)
			if (((String) e.nextElement()).matches("pallon +0\\.[1-9].*"))
				found++;
		assertEquals(n, shown);
		assertEquals(1, found);
	}

	@Test
	public void enphasisConstruction() throws Exception {
		// The job ends with a message box that answer closes with OK.
		menu("Enphasis Construction");
		assertEquals("Exception:\nCostruzione enfasi eseguita correttamente", answer("Enphasis Construction", JOptionPane.OK_OPTION));
		// each title word weighs TI (4) more: TF + 4 and TF * (1 + 4)
		assertEquals(0L, value("SELECT COUNT(*) FROM composizione c JOIN appartenenza a ON a.idDocumento = c.idDocumento "
				+ "WHERE a.login = ? AND c.enfasiAdditiva = 0", U));
		// There must be as many composizione rows with TF + 4 and 5 × TF as there are TI rows in
		// contesto. For example, TF 0.2 gives 4.2 and 1.0.
		assertEquals(value("SELECT COUNT(*) FROM contesto c JOIN appartenenza a ON a.idDocumento = c.idDocumento WHERE a.login = ? AND tag = 'TI'", U),
				value("SELECT COUNT(*) FROM composizione c JOIN appartenenza a ON a.idDocumento = c.idDocumento "
						+ "WHERE a.login = ? AND abs(c.enfasiAdditiva - c.TF - 4) < 1e-9 AND abs(c.enfasiMoltiplicativa - 5 * c.TF) < 1e-9", U));
	}
}
