/*
 * Runs a search as soon as it is constructed. The query text is tokenized, the Databanker is asked
 * which documents contain each token, and hits are counted per document. Documents whose category
 * is in categoria are scored as 2·hits / (query tokens + document word count). Results with a
 * score above SOGLIA_1 are sorted with the inherited quicksort, cut to K entries and printed to
 * the viewer together with a timing report. Any exception is shown in a StampaErrore window, and
 * the wait cursor is always cleared.
 */
package sysaria.core;

import java.awt.Frame;
import java.sql.SQLException;
import java.sql.Time;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import sysaria.databanker.Configuration;
import sysaria.databanker.Databanker;
import sysaria.gui.StampaErrore;

public class Dice extends Retriever {
	
	private String utente;
	private String textQuery;
	private Databanker db;
	private Frame parent = null;
	private Viewer viewer = null;
	private Vector categoria = null;
	private double SOGLIA_1 = 0;
	private final int K;
	private Hashtable dimensioniDocumenti = null; 
	
	public Dice(Frame parent, String utente, Vector categoria, String textQuery, Databanker db, Viewer viewer) throws SQLException {
		this.utente = utente;
		this.parent = parent;
		this.textQuery = textQuery;
		this.db = db;
		this.viewer = viewer;
		this.categoria = categoria;
		
		Configuration conf = db.getConfiguration(utente); 
		// K is final, so it must be assigned here, before esegui uses it to cap the result count.
		K = conf.getItemToShow();
		
		esegui();
	}
	
	public void esegui() {
		Time inizio = new Time(System.currentTimeMillis());
		try {
			viewer.waitCursor(true);
			QueryTokenizer qt = new QueryTokenizer(textQuery, db.getConfiguration(utente), db.getStopword(utente));
			Vector token = qt.getTokenQuery();
			Vector listeDoc = new Vector();
			for (int i = 0; i < token.size(); i++) {
				String tok = ((HtmlWord)token.elementAt(i)).getText();
				// Produces one document list per token, in token order. A repeated query token
				// therefore adds its list twice.
				listeDoc.addElement(db.getDocumentsWith(tok, utente));				
			}
			Hashtable candidati = new Hashtable();
			for (int i = 0; i < listeDoc.size(); i++) {
				Vector lista = (Vector)listeDoc.elementAt(i);
				for (int j = 0; j < lista.size(); j++) {
					String idDoc = (String)lista.elementAt(j);
					// Counts how many token lists contain the document, for example a document
					// found for two tokens ends with 2.
					if (candidati.containsKey(idDoc)) {
						candidati.put(idDoc, new Integer(((Integer)candidati.get(idDoc)).intValue() + 1));
					} else {
						candidati.put(idDoc, new Integer(1));
					}
				}
			}
			Vector report = new Vector();
			report.addElement("Soglia: " + SOGLIA_1);
			Vector documentiSelezionati = new Vector();
			Enumeration chiavi = candidati.keys();
			while (chiavi.hasMoreElements()) {
				String idDoc = (String)chiavi.nextElement();
				// Document ids are parsed as integers. A non-numeric id throws
				// NumberFormatException, which the catch below reports.
				String cat = db.getCategory(new Integer(idDoc));
				if (categoria.contains(cat)) {
					int intersezione = ((Integer)candidati.get(idDoc)).intValue();
					int somma = qt.getTokenQuery().size() + db.getNumWords2(new Integer(idDoc));
					// Worked example: 3 query tokens, 2 hits and a 17-word document give
					// 2.0·2/(3+17) = 0.2. The 2.0 keeps the division floating-point.
					double r = 2.0 * intersezione / somma;
					String nome = idDoc + " " + db.getUrl(new Integer(idDoc).intValue());
					// With SOGLIA_1 at 0, any document with at least one hit is kept.
					if (r > SOGLIA_1) {
						documentiSelezionati.addElement(new Rank(nome, r));
					}
				}
			}
			documentiSelezionati = quicksort(documentiSelezionati);
			// Anything past the first K sorted entries is dropped.
			if (documentiSelezionati.size() > K)
				documentiSelezionati.setSize(K);
			report.addElement("Documenti Ritrovati: " + documentiSelezionati.size());
			if (documentiSelezionati.size() ==0 ) {
				viewer.printRetrievedDocument("No Match Found");
			} else {
				for (int i = 0; i < documentiSelezionati.size(); i++) {
					Rank r = (Rank) documentiSelezionati.elementAt(i);
					viewer.printRetrievedDocument(r.getName());
					viewer.printReport(r.getDistanza());
				}
			}
			Time fine = new Time(System.currentTimeMillis());
			report.addElement("Tempo: ");
			report.addElement("  inizio " + inizio.toString());
			report.addElement("  fine " + fine.toString());
			viewer.printTime(report.elements());
		} catch (Exception e) {
			new StampaErrore(parent, "Dice", "Exception:\n" + e.getMessage());
			e.printStackTrace();
		} finally {
			// Runs on both success and failure, so the cursor never stays in the waiting state.
			viewer.waitCursor(false);
		}
	}	
}
