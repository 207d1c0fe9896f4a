package sysaria.newcore;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Vector;

import sysaria.databanker.Configuration;
import sysaria.databanker.Databanker;

/**
 * Scrive in un file di testo l'ontologia di un utente: le opzioni che "Flatten Ontology..."
 * azzera, poi una riga per categoria (nome e padre, separati da tabulazioni) seguita dai suoi
 * documenti (id e URL):
 * <pre>
 * usaSottoCategorie	true
 * usaHierFeatureSets	false
 * usaFlatMode	false
 * categoria	Calcio	Sport
 * documento	42	http://...
 * </pre>
 */
public class OntologyExport {

	private Databanker db;
	private String utente;
	private String filename;

	public OntologyExport(Databanker db, String utente, String filename) {
		this.db = db;
		this.utente = utente;
		this.filename = filename;
	}

	public void export() throws Exception {
		PrintWriter out = new PrintWriter(new FileWriter(filename));
		try {
			Configuration conf = db.getConfiguration(utente);
			out.println("usaSottoCategorie\t" + conf.getUsaSottoCategorie());
			out.println("usaHierFeatureSets\t" + conf.getUsaHierFeatureSets());
			out.println("usaFlatMode\t" + conf.getUsaFlatMode());
			Vector categorie = db.hierSubClasses(utente, "UNKNOWN");
			for (int i = 1; i < categorie.size(); i++) {
				String categoria = (String) categorie.elementAt(i);
				out.println("categoria\t" + categoria + "\t" + db.superClass(utente, categoria));
				// ogni documento e' "id URL"
				Vector documenti = db.getAllDocuments(utente, categoria);
				for (int j = 0; j < documenti.size(); j++)
					out.println("documento\t" + ((String) documenti.elementAt(j)).replaceFirst(" ", "\t"));
			}
		} finally {
			out.close();
		}
	}
}
