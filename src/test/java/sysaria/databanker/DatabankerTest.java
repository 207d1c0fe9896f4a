/*
 * Calls Databanker directly for the fresh user that DbTestCase prepares. Rows are seeded by hand
 * through category() and document(), and the results are read back over the test's own JDBC
 * connection. The tests cover user creation and deletion, the session automaton, stored models and
 * thresholds, dictionary building, word counts per category, emphasis and query significance;
 * corpus() gives several of them a shared four-document fixture.
 */
package sysaria.databanker;

import static org.junit.Assert.*;

import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

import sysaria.DbTestCase;
import sysaria.core.HtmlWord;

public class DatabankerTest extends DbTestCase {

	@Test
	public void userRoundTrip() throws Exception {
		newUser(U);
		assertTrue(db.getLogin().contains(U));
		// The password check is case-sensitive: a wrong case gives an empty type.
		assertEquals("FINALE", db.getUserType(U, "Pw"));
		assertEquals("", db.getUserType(U, "pw"));
		Configuration c = db.getConfiguration(U);
		assertEquals(20, c.getMaxLengthThreshold());
		// The values that newUser passes come back through the Configuration.
		assertEquals(7, c.getKFactor());
		assertEquals("8080", c.getPorta());
		assertTrue(c.getItemToShow() > 0);

		// a user with documents is not erased
		category("A", "UNKNOWN");
		// The document needs category A to exist first.
		document("A", "TRAINING", "alpha", 1.0);
		try {
			db.delUser(U);
			fail();
		} catch (Exception e) {
			assertTrue(db.getLogin().contains(U));
		}
		update("DELETE FROM documento WHERE idDocumento IN (SELECT idDocumento FROM appartenenza WHERE login = ?)", U);
		// With the documents gone, deletion succeeds and also removes the configurazione row.
		db.delUser(U);
		assertFalse(db.getLogin().contains(U));
		assertNull(value("SELECT login FROM configurazione WHERE login = ?", U));
	}

	@Test
	public void automatonTransition() throws Exception {
		newUser(U);
		db.automInit(U, true);
		db.insertCategory("Sport", U);
		// Adding a category moves the state to 2 and logs "ac" as operation 1 of state 1; the
		// category hangs from UNKNOWN.
		assertEquals(2, value("SELECT stato FROM configurazione WHERE login = ?", U));
		assertEquals("ac", value("SELECT operazione FROM sessione WHERE login = ? AND stato = 1 AND nroOperazione = 1", U));
		assertEquals("UNKNOWN", value("SELECT padreCategoria FROM categoria WHERE login = ? AND nomeCategoria = 'Sport'", U));
	}

	@Test
	public void learnedModelsLeaveNoOpenTransaction() throws Exception {
		corpus();
		// an SMO model, then a threshold as the learner stores them: the other connection sees it
		byte[] model = { 1, 2, 3 };
		// The test's separate connection reads each value right after it is written, so the writes
		// are committed.
		db.setClassifier(U, "UNKNOWN", new java.io.ByteArrayInputStream(model), "HSMO", 3, 0, new java.io.ByteArrayInputStream(model), 3);
		db.updateThreshold(U, "A", 0.25, "HSMO");
		assertEquals(0.25, (Double) value("SELECT thresholdHSMO FROM categoria WHERE login = ? AND nomeCategoria = 'A'", U), 0);
		// the same after the naive Bayes probabilities
		Vector prob = new Vector();
		prob.add(new sysaria.gui.TermBayesianProbability("alpha", 0.5, "A"));
		db.putBayesianProbabilities(U, prob, "HNaiveBayesian");
		db.updateProbPriori(U, "A", 0.75);
		assertEquals(0.75, (Double) value("SELECT probPrioriNaiveBayesian FROM categoria WHERE login = ? AND nomeCategoria = 'A'", U), 0);
	}

	/** A, B under UNKNOWN; d1, d2 training in A, d3 training and d4 testing in B. */
	private int[] corpus() throws Exception {
		newUser(U);
		category("A", "UNKNOWN");
		category("B", "UNKNOWN");
		int d1 = document("A", "TRAINING", "alpha", 0.6, "beta", 0.4);
		// d2's type is in lower case; its words still count in A, as gamma's dictionary value
		// shows.
		int d2 = document("A", "training", "alpha", 0.2, "gamma", 0.8);
		document("B", "TRAINING", "alpha", 0.5, "delta", 0.5);
		document("B", "TESTING", "beta", 1.0);
		return new int[] { d1, d2 };
	}

	@Test
	public void dictionaryByMaxTfPf2Icf() throws Exception {
		corpus();
		// A cap of 2 keeps two of A's three words.
		update("UPDATE configurazione SET categoryDictionaryMaxSize = 2 WHERE login = ?", U);
		db.buildHierSubCategoriesTable(U, "UNKNOWN");
		db.buildCategoryFrequencyTable(U, "UNKNOWN");
		db.buildCategoryDictionary(U, "A");
		// alpha .6 * 1^2 / 2 = .3, gamma .8 * .5^2 / 1 = .2, beta .4 * .5^2 / 1 = .1 (cut)
		assertEquals(0.3, (Double) value("SELECT valore FROM dizionario WHERE login = ? AND token = 'alpha'", U), 1e-9);
		assertEquals(0.2, (Double) value("SELECT valore FROM dizionario WHERE login = ? AND token = 'gamma'", U), 1e-9);
		assertEquals(2L, value("SELECT COUNT(*) FROM dizionario WHERE login = ?", U));
	}

	@Test
	public void pagesPerWordOfCategory() throws Exception {
		corpus();
		Hashtable h = db.getWordsInCategory(U, "A");
		// A holds alpha, beta and gamma; alpha appears in both of A's documents.
		assertEquals(3, h.size());
		assertEquals(2, h.get("alpha"));
		assertEquals(1, h.get("gamma"));
	}

	@Test
	public void emphasisAndSignificance() throws Exception {
		int[] d = corpus();
		// Two tags for alpha in d1 give it a combined emphasis of 7.
		update("INSERT INTO contesto VALUES ('alpha', ?, 'TI'), ('alpha', ?, 'H1')", d[0], d[0]);
		db.setEnfRepresentation(U);
		// TI 4 + H1 3: additive .6 + 7, multiplicative .6 * (1 + 7)
		assertEquals(7.6, (Double) value("SELECT enfasiAdditiva FROM composizione WHERE idDocumento = ? AND token = 'alpha'", d[0]), 1e-9);
		assertEquals(4.8, (Double) value("SELECT enfasiMoltiplicativa FROM composizione WHERE idDocumento = ? AND token = 'alpha'", d[0]), 1e-9);

		Vector tokens = new Vector();
		tokens.add(new HtmlWord("alpha"));
		tokens.add(new HtmlWord("gamma"));
		Vector cats = new Vector();
		cats.add("A");
		db.setQuery(U, "q", "alpha gamma", tokens, cats);
		// N = 4 documents, alpha in 3, gamma in 1; only A's documents
		double l43 = Math.log(4.0 / 3), l4 = Math.log(4);
		Vector r = db.getSignificance(U, "q", cats);
		assertEquals(2, r.size());
		assertSignificance((String) r.get(0), d[1], 0.2 * l43 + 0.8 * l4);
		assertSignificance((String) r.get(1), d[0], 0.6 * l43);

		// Representation type 1 uses the additive emphasis, so d1's 7.6 × 0.288 ≈ 2.19 now ranks
		// first.
		update("UPDATE configurazione SET representationType = 1 WHERE login = ?", U);
		r = db.getSignificance(U, "q", cats);
		assertSignificance((String) r.get(0), d[0], 7.6 * l43);
	}

	private static void assertSignificance(String row, int id, double sig) {
		// A row holds, separated by spaces, the document id, an unchecked field, the significance
		// and the category.
		String[] f = row.split(" ");
		assertEquals(id, Integer.parseInt(f[0]));
		assertEquals(sig, Double.parseDouble(f[2]), 1e-9);
		assertEquals("A", f[3]);
	}
}
