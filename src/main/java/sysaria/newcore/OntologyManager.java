package sysaria.newcore;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import sysaria.databanker.Databanker;

/**
 * L'albero delle categorie di un utente, con radice "UNKNOWN", letto da categoria.padreCategoria.
 * Le sottocategorie sono date nell'ordine di Databanker.getCategories, lo stesso per learner e
 * classificatori.
 */
public class OntologyManager {

	/** Un gestore per utente **/
	private static HashMap managers = new HashMap();

	private String utente;
	private Databanker db;

	/** nodo dell'albero (TreeNode con il nome della categoria) per ogni categoria **/
	private HashMap nodi = new HashMap();

	/** sottocategorie di ogni categoria **/
	private HashMap sottocategorie = new HashMap();

	private OntologyManager(String utente, Databanker db) {
		this.utente = utente;
		this.db = db;
	}

	/**
	 * Il gestore dell'utente, con l'albero riletto dal database, cosi' che segua le categorie
	 * aggiunte, spostate o rinominate.
	 */
	public static synchronized OntologyManager getInstance(String utente, Databanker db) {
		OntologyManager om = (OntologyManager) managers.get(utente);
		if (om == null) {
			om = new OntologyManager(utente, db);
			managers.put(utente, om);
		}
		om.db = db;
		om.load();
		return om;
	}

	private void load() {
		HashMap nuoviNodi = new HashMap();
		HashMap nuoveSottocategorie = new HashMap();
		TreeNode radice = new TreeNode(null, "UNKNOWN");
		nuoviNodi.put("UNKNOWN", radice);
		Vector daVisitare = new Vector();
		daVisitare.add(radice);
		try {
			for (int i = 0; i < daVisitare.size(); i++) {
				TreeNode nodo = (TreeNode) daVisitare.elementAt(i);
				Vector figlie = db.getCategories(utente, (String) nodo.getValue());
				String[] nomi = new String[figlie.size()];
				for (int j = 0; j < nomi.length; j++) {
					nomi[j] = (String) figlie.elementAt(j);
					TreeNode figlia = new TreeNode(nodo, nomi[j]);
					nodo.insertChild(figlia);
					nuoviNodi.put(nomi[j], figlia);
					daVisitare.add(figlia);
				}
				nuoveSottocategorie.put(nodo.getValue(), nomi);
			}
			nodi = nuoviNodi;
			sottocategorie = nuoveSottocategorie;
		} catch (SQLException e) {
			// resta l'albero letto l'ultima volta
			e.printStackTrace();
		}
	}

	public boolean isLeaf(String categoria) {
		return getSubcategories(categoria).length == 0;
	}

	/** Le sottocategorie dirette; vuoto per una foglia **/
	public String[] getSubcategories(String categoria) {
		String[] figlie = (String[]) sottocategorie.get(categoria);
		return figlie == null ? new String[0] : figlie;
	}

	/**
	 * La distanza nell'albero tra la categoria vera e quella assegnata: 0 se coincidono, 1 tra
	 * padre e figlia, 2 tra sorelle. Una categoria fuori dall'albero conta come "UNKNOWN".
	 */
	public double deltaHierarchy(String actual, String assigned) {
		List a = nodo(actual).getPathToRoot();
		List b = nodo(assigned).getPathToRoot();
		// i due percorsi finiscono nella radice: si tolgono gli antenati comuni
		int comuni = 0;
		while (comuni < a.size() && comuni < b.size()
				&& a.get(a.size() - 1 - comuni) == b.get(b.size() - 1 - comuni))
			comuni++;
		return (a.size() - comuni) + (b.size() - comuni);
	}

	private TreeNode nodo(String categoria) {
		TreeNode n = (TreeNode) nodi.get(categoria);
		return n == null ? (TreeNode) nodi.get("UNKNOWN") : n;
	}
}
