/*
 * Runs the query dialogs of User › Retrieval over the corpus. itemToShow is set to 3 before the
 * frame opens, so the result lists below hold three rows. One test compares three scoring methods.
 * Another saves, loads and deletes a named query. The last checks QTFxWIDF significance against TF
 * sums from the database, then repeats the run with 1004 matches.
 */
package sysaria.gui;

import static org.junit.Assert.*;

import java.awt.List;
import java.awt.event.ItemEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import sysaria.DbTestCase;

/** The jobs of User › Retrieval. The query "pallone rigore" matches the four Calcio pages: two hold both words. */
public class RetrievalMenuTest extends DbTestCase {

	@Before
	public void openFrame() throws Exception {
		pages();
		update("UPDATE configurazione SET itemToShow = 3 WHERE login = ?", U);
		frame();
	}

	@After
	public void closeFrame() {
		app.dispose();
	}

	private NaturalQueryDialog search(String method) throws Exception {
		menu(method);
		return find(NaturalQueryDialog.class, "WebClass - " + method);
	}

	/**
	 * Looks only at direct children and returns the first multiple-selection list, or null.
	 */
	private static List multiple(java.awt.Container c) {
		for (java.awt.Component k : c.getComponents())
			if (k instanceof List && ((List) k).isMultipleMode())
				return (List) k;
		return null;
	}

	@Test
	public void simpleMatchingDiceAndIdf() throws Exception {
		String[] methods = { "Simple Matching", "Dice's Coefficient", "Idf" };
		// Expected top scores: Simple Matching counts the two query words, giving 2.0. Idf gives
		// each word ln(16/3), with 16 pages and 3 holding each word, so 2 × 1.674 ≈ 3.348. No
		// value is fixed for Dice.
		String[] best = { "2.0", null, String.valueOf(2 * Math.log(16.0 / 3)) };
		for (int m = 0; m < methods.length; m++) {
			NaturalQueryDialog d = search(methods[m]);
			d.query.setText("pallone rigore");
			int calcio = -1;
			// Calcio's index is found first; every category is then deselected, so the first run
			// has none.
			for (int i = 0; i < multiple(d).getItemCount(); i++)
				if (multiple(d).getItem(i).equals("Calcio")) calcio = i;
			for (int i = 0; i < multiple(d).getItemCount(); i++)
				multiple(d).deselect(i);

			// no category selected
			mouseClick(d.esegui);
			assertEquals("No Match Found", d.docRitrovati.getItem(0));

			multiple(d).select(calcio);
			mouseClick(d.esegui);
			// Four Calcio pages match, but only three rows appear because itemToShow is 3.
			assertEquals(methods[m], 3, d.docRitrovati.getItemCount());
			assertEquals(3, d.report.getItemCount());
			for (int i = 0; i < 3; i++)
				assertEquals("Calcio", value("SELECT nomeCategoria FROM appartenenza WHERE idDocumento = ?",
						Integer.parseInt(d.docRitrovati.getItem(i).split(" ")[0])));
			if (best[m] != null) {
				// The first two rows are the pages holding both words, so both carry the top
				// score, and the third must score lower.
				assertEquals(best[m], d.report.getItem(0));
				assertEquals(best[m], d.report.getItem(1));
			}
			assertTrue(Double.parseDouble(d.report.getItem(1)) > Double.parseDouble(d.report.getItem(2)));
			d.dispose();
		}
	}

	@Test
	public void saveLoadAndDeleteQuery() throws Exception {
		NaturalQueryDialog d = search("Simple Matching");
		// no name: the dialog's own message
		mouseClick(button(d, "Save Query"), false);
		assertEquals("Inserire nome e testo della query.", answer("Save Query", javax.swing.JOptionPane.OK_OPTION));

		d.query.setText("pallone rigore");
		d.nome.setText("calcio");
		for (int i = 0; i < multiple(d).getItemCount(); i++)
			if (multiple(d).getItem(i).matches("Calcio|Tennis")) multiple(d).select(i);
		mouseClick(button(d, "Save Query"));
		assertEquals("pallone rigore", value("SELECT testoQuery FROM query WHERE login = ? AND nomeQuery = 'calcio'", U));
		// One token row is stored for each of the two query words.
		assertEquals(2L, value("SELECT COUNT(*) FROM tokenQuery WHERE login = ? AND query = 'calcio'", U));
		// saved again, it is replaced
		mouseClick(button(d, "Save Query"));
		// Saving a second time leaves two category rows, Calcio and Tennis, so the query is
		// replaced and not doubled.
		assertEquals(2L, value("SELECT COUNT(*) FROM attinenza WHERE login = ? AND query = 'calcio'", U));

		// a document found and selected, then a query loaded: the results go, and View with them
		mouseClick(d.esegui);
		// A result is picked so View is enabled before the query is loaded.
		pick(d.docRitrovati, d.docRitrovati.getItem(0));
		d.query.setText("");
		d.nome.setText("");
		for (int i = 0; i < multiple(d).getItemCount(); i++)
			multiple(d).deselect(i);
		mouseClick(button(d, "Load Query"), false);
		LoadQuery l = find(LoadQuery.class, "Load Query");
		component(l, java.awt.Choice.class).select("calcio");
		mouseClick(button(l, "OK"));
		onEdt(new Runnable() {
			public void run() {
			}
		});
		assertEquals("calcio", d.nome.getText());
		assertEquals("pallone rigore", d.query.getText());
		assertEquals(2, multiple(d).getSelectedItems().length);
		// Loading restores the name, the text and both categories, and clears the results, so View
		// is disabled again.
		assertFalse(d.view.isEnabled());

		mouseClick(button(d, "Load Query"), false);
		l = find(LoadQuery.class, "Load Query");
		component(l, java.awt.Choice.class).select("calcio");
		mouseClick(button(l, "Delete Query"));
		onEdt(new Runnable() {
			public void run() {
			}
		});
		assertNull(value("SELECT nomeQuery FROM query WHERE login = ? AND nomeQuery = 'calcio'", U));
		// Deleting the query also removes all its category rows.
		assertEquals(0L, value("SELECT COUNT(*) FROM attinenza WHERE login = ?", U));
		d.dispose();
	}

	@Test
	public void qtfWidfRanking() throws Exception {
		menu("QTFxWIDF");
		final NaturalLanguageQueryDialog d = find(NaturalLanguageQueryDialog.class, "WebClass - Qtf-Tf*Idf -");
		onEdt(new Runnable() {
			public void run() {
				// List.select fires no item event, so the dialog's itemStateChanged and
				// textValueChanged are called by hand.
				d.listQuery.deselect(0);
				for (int i = 0; i < d.listQuery.getItemCount(); i++)
					if (d.listQuery.getItem(i).equals("Calcio")) {
						d.listQuery.select(i);
						d.itemStateChanged(new ItemEvent(d.listQuery, ItemEvent.ITEM_STATE_CHANGED, "Calcio", ItemEvent.SELECTED));
					}
				d.tQueryText.setText("pallone rigore");
				d.textValueChanged(new java.awt.event.TextEvent(d.tQueryText, java.awt.event.TextEvent.TEXT_VALUE_CHANGED));
			}
		});
		mouseClick(d.executeBut, false);
		DocumentSignificanceDialog s = find(DocumentSignificanceDialog.class, "WebClass - Qtf^2-Tf*Idf - Execute");
		assertEquals("4 documents found", s.sigLabel.getText());
		String[] rows = s.DocumentList.getItems();
		s.dispose();
		// significance: the TFs of the two words times ln(N/df), N = 16 pages, df = 3 for both; descending
		double last = Double.POSITIVE_INFINITY;
		for (int i = 0; i < 4; i++) {
			// substring(5) skips the row number; the fields are then the id first, the
			// significance second to last and the category last.
			String[] f = rows[i].substring(5).trim().split(" +");
			int id = Integer.parseInt(f[0]);
			double sig = Double.parseDouble(f[f.length - 2]);
			assertEquals("Calcio", f[f.length - 1]);
			// Significance is ln(16/3) times the summed TF of pallon and rigor for that page,
			// within 1e-6.
			assertEquals(rows[i], Math.log(16.0 / 3) * (Double) value("SELECT SUM(TF) FROM composizione WHERE idDocumento = ? AND token IN ('pallon', 'rigor')", id), sig, 1e-6);
			assertTrue(sig <= last);
			last = sig;
		}
		// the temporary query is gone
		assertEquals(0L, await(0L, "SELECT COUNT(*) FROM query WHERE login = ?", U));

		// a thousand more pages: the row numbers grow a digit, and a row picked there is read
		int lastId = (Integer) value("SELECT MAX(idDocumento) FROM documento");
		// generate_series is a PostgreSQL function; it adds 1000 Calcio testing pages, each with
		// pallon at TF 0.5.
		update("INSERT INTO documento (URL, titolo) SELECT 'http://localhost/p' || g, 'pagina' FROM generate_series(1, 1000) g");
		update("INSERT INTO appartenenza SELECT ?, 'Calcio', idDocumento, 'TESTING' FROM documento WHERE idDocumento > ?", U, lastId);
		update("INSERT INTO composizione (idDocumento, token, TF, occorrenza) SELECT idDocumento, 'pallon', 0.5, 1 FROM documento WHERE idDocumento > ?", lastId);
		mouseClick(d.executeBut, false);
		final DocumentSignificanceDialog many = find(DocumentSignificanceDialog.class, "WebClass - Qtf^2-Tf*Idf - Execute");
		// 1004 is the four earlier matches plus the 1000 new pages.
		assertEquals("1004 documents found", many.sigLabel.getText());
		onEdt(new Runnable() {
			public void run() {
				// Row 999 lies past the point where row numbers gain a digit, and an enabled View
				// shows the picked row was read.
				many.DocumentList.select(999);
				many.itemStateChanged(new ItemEvent(many.DocumentList, ItemEvent.ITEM_STATE_CHANGED, many.DocumentList.getItem(999), ItemEvent.SELECTED));
			}
		});
		assertTrue(many.viewBut.isEnabled());
		many.dispose();
		d.dispose();
	}
}
