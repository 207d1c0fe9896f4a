/*
 * Trains three hierarchical learners on the fixture pages for user U, then drives
 * TestingPagesClassifyDialog through each one and checks what it wrote. The configuration is set
 * first, then features are extracted, and each learner is run and stored in turn. The category,
 * training, testing and feature managers are built and handed to the dialog. The loop then clicks
 * one classify button per mode and checks the shown text, the averaged F-score and the recall for
 * Calcio. A final check looks for the per-document output files left in the working directory.
 */
package sysaria.gui;

import static org.junit.Assert.*;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Test;

import sysaria.DbTestCase;
import sysaria.core.CategoriesManager;
import sysaria.core.FeaturesManager;
import sysaria.core.RepresentManager;
import sysaria.core.TestingPagesManager;
import sysaria.core.TrainingPagesManager;
import sysaria.newcore.CBayesianLearner;
import sysaria.newcore.CCentroidsLearner;
import sysaria.newcore.CLearner;
import sysaria.newcore.CMaxTfExtractor;
import sysaria.newcore.CSMOLearner;

public class TestingPagesClassifyDialogTest extends DbTestCase {

	@Test
	public void classifyAllTestingPages() throws Exception {
		pages();
		// The loop reads rows from risultatiAverage and risultatiCategoria under tipoTest
		// 'Thrs_SubCat_NONE', which these settings are expected to produce.
		update("UPDATE configurazione SET usaSottoCategorie = true, usaThresholding = true, salvaMedie = true, "
				+ "salvaCategorie = true WHERE login = ?", U);
		db.automInit(U, true);
		new CMaxTfExtractor(U, db).run();
		// Cleared before each learner, so every one of the three runs starts from the same state.
		CLearner.clearLearners();
		learn(new CCentroidsLearner(U, db, "UNKNOWN", true, false, true, 1, null));
		CLearner.clearLearners();
		learn(new CBayesianLearner(U, db, "UNKNOWN", true, false, true, 1, null));
		CLearner.clearLearners();
		learn(new CSMOLearner(U, db, "UNKNOWN", true, false, true, 1, null));

		final CategoriesManager cgm = new CategoriesManager(db, U);
		final TrainingPagesManager trpm = new TrainingPagesManager(db, U, cgm);
		final TestingPagesManager tspm = new TestingPagesManager(db, U);
		final FeaturesManager ftm = new FeaturesManager(cgm, trpm, db, U);
		TestingPagesClassifyDialog d = open(TestingPagesClassifyDialog.class, new Callable<Object>() {
			public Object call() throws Exception {
				return new TestingPagesClassifyDialog(new java.awt.Frame(), cgm, tspm, trpm, ftm,
						new RepresentManager(ftm, 0, db, U), U, db, 0);
			}
		});
		String[] modes = { "HCentroids", "HNaiveBayesian", "HSMO" };
		// Paired by index with modes: classify2Button is checked against HCentroids,
		// classify6Button against HNaiveBayesian and classify7Button against HSMO; the mode
		// doubles as the failure message.
		java.awt.Button[] buttons = { d.classify2Button, d.classify6Button, d.classify7Button };
		for (int i = 0; i < 3; i++) {
			click(buttons[i]);
			String text = d.resultText.getText();
			assertTrue(text, text.contains("Precision"));
			// An F-score of exactly 100 means every fixture testing page lands in its own category
			// under each learner.
			assertEquals(modes[i], 100.0, (Double) value("SELECT fScore FROM risultatiAverage WHERE login = ? AND "
					+ "modoClassificazione = ? AND tipoTest = 'Thrs_SubCat_NONE'", U, modes[i]), 1e-9);
			assertEquals(100.0, (Double) value("SELECT recall FROM risultatiCategoria WHERE login = ? AND "
					+ "modoClassificazione = ? AND nomeCategoria = 'Calcio'", U, modes[i]), 1e-9);
		}
		d.dispose();
		// Files are looked up in the working directory, and at least three must exist after the
		// three modes have run.
		File[] perDocument = new File(".").listFiles((dir, name) -> name.startsWith("classificatore_"));
		assertTrue(perDocument.length >= 3);
	}

	/**
	 * run yields the learning vector, which is stored before the learner itself is saved under the
	 * root category UNKNOWN.
	 */
	private void learn(CLearner l) throws Exception {
		l.storeLearningVector(U, db, l.run());
		l.storeLearner(U, db, "UNKNOWN");
	}
}
