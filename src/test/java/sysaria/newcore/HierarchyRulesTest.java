/*
 * Checks the category tree and the rules built on it. The first test checks subcategory lists,
 * leaves and hierarchy distances on the fixture pages, and that the tree follows a newly added
 * category. The second checks the thresholds the centroid learner picks from sorted training
 * scores. The third checks the sibling category built for a parent with a single child, and how
 * the classifier then routes documents of the parent and of the child. Each test builds its own
 * categories, documents and features in the database first.
 */
package sysaria.newcore;

import static org.junit.Assert.*;

import org.junit.Test;

import sysaria.DbTestCase;
import sysaria.databanker.SystemSettings;

public class HierarchyRulesTest extends DbTestCase {

	@Test
	public void deltaHierarchyAndSubcategories() throws Exception {
		pages();
		OntologyManager om = OntologyManager.getInstance(U, db);
		assertArrayEquals(new String[] { "Cucina", "Sport" }, om.getSubcategories("UNKNOWN"));
		assertArrayEquals(new String[] { "Calcio", "Tennis" }, om.getSubcategories("Sport"));
		assertTrue(om.isLeaf("Calcio"));
		assertFalse(om.isLeaf("Sport"));
		assertEquals(0, om.deltaHierarchy("Calcio", "Calcio"), 0);
		assertEquals(1, om.deltaHierarchy("Calcio", "Sport"), 0);
		assertEquals(1, om.deltaHierarchy("UNKNOWN", "Cucina"), 0);
		assertEquals(2, om.deltaHierarchy("Calcio", "Tennis"), 0);
		assertEquals(2, om.deltaHierarchy("Calcio", "UNKNOWN"), 0);
		// The values match the number of edges on the tree path: 0 for the same node, 1 for parent
		// and child, 2 for siblings or for two levels up.
		assertEquals(4, om.deltaHierarchy("Calcio", "Dolci"), 0);
		// the tree follows the categories as they change
		category("Golf", "Sport");
		// Fetched again after the insert, and the new child appears in sorted order.
		assertArrayEquals(new String[] { "Calcio", "Golf", "Tennis" }, OntologyManager.getInstance(U, db).getSubcategories("Sport"));
	}

	@Test
	public void thresholdsOnSortedScores() throws Exception {
		newUser(U);
		category("A", "UNKNOWN");
		category("B", "UNKNOWN");
		document("A", "TRAINING", "a", 1.0);
		document("A", "TRAINING", "a", 0.5, "b", 0.5);
		document("B", "TRAINING", "b", 1.0);
		update("INSERT INTO feature VALUES (?, 'a', 'UNKNOWN', 1), (?, 'b', 'UNKNOWN', 1)", U, U);
		CLearner.clearLearners();
		// Thresholds land in categoria during run alone; no learning vector is stored.
		new CCentroidsLearner(U, db, "UNKNOWN", true, false, false, 1, null).run();
		// A: scores .3162 (B's doc), .6325, .9487 ascending; the least error is at the first, which
		// leaves B's doc out (unsorted, the midpoint .474 would win)
		assertEquals(Math.sqrt(0.1), (Double) value("SELECT thresholdHCentroids FROM categoria WHERE login = ? AND nomeCategoria = 'A'", U), 1e-9);
		// B: scores 0, .5, 1
		assertEquals(0.75, (Double) value("SELECT thresholdHCentroids FROM categoria WHERE login = ? AND nomeCategoria = 'B'", U), 1e-9);
	}

	@Test
	public void siblingOfAnOnlyChild() throws Exception {
		newUser(U);
		category("Sport", "UNKNOWN");
		category("Calcio", "Sport");
		document("Calcio", "TRAINING", "a", 1.0);
		document("Sport", "TRAINING", "b", 1.0);
		int calcio = document("Calcio", "TESTING", "a", 1.0);
		int sport = document("Sport", "TESTING", "b", 1.0);
		update("INSERT INTO feature VALUES (?, 'a', 'Sport', 1), (?, 'b', 'Sport', 1)", U, U);
		// Learns and stores under both dummy settings, ending with DUMMY_ONE, which stays set for
		// the classifier below.
		for (int dummy : new int[] { SystemSettings.DUMMY_NEVER, SystemSettings.DUMMY_ONE }) {
			SystemSettings.getInstance().setDummyHandling(dummy);
			CLearner.clearLearners();
			CLearner l = new CCentroidsLearner(U, db, "Sport", false, false, false, 1, null);
			l.storeLearningVector(U, db, l.run());
		}
		assertEquals(1.0, (Double) value("SELECT valore FROM classificazioneHCentroids WHERE login = ? AND categoria = 'Sport_sibling' AND token = 'b'", U), 0);
		CClassifier.tabCategorieClassificatori = CClassifier.init(U, db, CClassifier.Centroids);
		CClassifier cls = (CClassifier) CClassifier.tabCategorieClassificatori.get("Sport");
		// The last element of the first result is the deepest category chosen: the Calcio page
		// reaches Calcio, while the Sport page stops at Sport through the sibling.
		assertEquals("Calcio", cls.run(calcio)[0].lastElement().getCategory());
		assertEquals("Sport", cls.run(sport)[0].lastElement().getCategory());
	}
}
