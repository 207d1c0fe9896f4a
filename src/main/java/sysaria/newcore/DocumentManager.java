package sysaria.newcore;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Vector;

import sysaria.databanker.Databanker;

/**
 * La categoria di ogni documento di un utente, letta una volta dal database e riletta con
 * updateManager.
 */
public class DocumentManager {

	/** Un gestore per utente **/
	private static HashMap managers = new HashMap();

	private String utente;
	private Databanker db;

	/** categoria di ogni documento (chiave: id del documento) **/
	private HashMap categorie = new HashMap();

	private DocumentManager(String utente, Databanker db) throws SQLException {
		this.utente = utente;
		this.db = db;
		load();
	}

	/** Il gestore dell'utente; uno nuovo se il database e' cambiato. */
	public static synchronized DocumentManager getInstance(String utente, Databanker db) throws SQLException {
		DocumentManager dm = (DocumentManager) managers.get(utente);
		if (dm == null || dm.db != db) {
			dm = new DocumentManager(utente, db);
			managers.put(utente, dm);
		}
		return dm;
	}

	private void load() throws SQLException {
		HashMap nuove = new HashMap();
		// ogni elemento e' "id categoria URL"
		Vector documenti = db.getAllDocuments(utente);
		for (int i = 0; i < documenti.size(); i++) {
			String riga = (String) documenti.elementAt(i);
			int primo = riga.indexOf(' '), ultimo = riga.lastIndexOf(' ');
			nuove.put(new Integer(riga.substring(0, primo)), riga.substring(primo + 1, ultimo));
		}
		categorie = nuove;
	}

	public String getDocumentCategory(int idDocumento) {
		return (String) categorie.get(new Integer(idDocumento));
	}

	/** Rilegge i documenti, ad esempio dopo che il dataset e' stato ridiviso **/
	public void updateManager() {
		try {
			load();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
