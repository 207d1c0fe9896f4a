package sysaria.newcore;

import java.util.Vector;

/**
 * Rappresentazione di un percorso di classificazione. Notare che ciascun elemento del percorso (<code>CItem</code>)
 * rappresenta in effetti un livello della gerarchia di classificazione/{@link CClassifier classificatori} e che dunque
 * in una gerarchia fissata il livello è univocamente determinato.
 * Il percorso può eventualmente indicare una categoria unknown per livelli più sopra rispetto a dove eseguire la classificazione.
 */
public class CClassificationPath {
	/**
	 * Static, so it is shared by every path. When true, getMaxPath() prints each candidate path.
	 */
	public static boolean showScores = true;
	public Vector items = new Vector();

	public CItem elementAt(int index) { return (CItem) items.elementAt(index); }
	public CItem lastElement() { return (CItem) items.lastElement(); }
	public void addElement(CItem newItem) {
		items.addElement(newItem);

	}
	public void addAll(CClassificationPath aPath) {
		items.addAll(aPath.items);
	}

	/** Le sole categorie del percorso, ad esempio "UNKNOWN -> Sport -> Calcio". */
	public String categoriesPath() {
		StringBuffer buffer = new StringBuffer();
		for (int iItem = 0; iItem < items.size(); iItem++) {
			if (iItem > 0) buffer.append(" -> ");
			buffer.append(elementAt(iItem).getCategory());
		}
		return buffer.toString();
	}

	/**
	 * @param iItem l'iTem in esame nel path
	 * @return la distanza normalizzata della score dalla threshold corrispondente
	 */
	private double delta(int iItem){
		// Example: score 0.6 with threshold 0.5 gives 0.2. A threshold of 0 gives an infinite or
		// NaN value.
		return elementAt(iItem).getScore() / elementAt(iItem).getThreshold() - 1;
	}

	/**
	 * The root is printed without a score. Each deeper item is indented two spaces per level and
	 * its score is cut to 5 characters, e.g. "0.12345678" becomes "0.123".
	 */
	public String toString() {
		if (items.isEmpty()) return "empty";

		StringBuffer buffer = new StringBuffer(elementAt(0).getCategory());
		for (int iItem = 1; iItem < items.size(); iItem++) {
			buffer = buffer.append("\n");
			for (int iTab = 1; iTab <= iItem; iTab++) {
				buffer = buffer.append("  ");
			}

			String scoreStr = Double.toString(elementAt(iItem).getScore());
			buffer = buffer.append("->").append(elementAt(iItem).getCategory()).append(": ").append(scoreStr.substring(0, Math.min(5, scoreStr.length())));
		}

		return buffer.toString();
	}

	/**
	 * Picks the item with the highest score across all paths, skipping item 0 (the root). Returns
	 * the category names from the root down to that item. Needs at least one path.
	 */
	public static Vector getMaxPath(CClassificationPath[] paths) throws NullPointerException {
		int iMaxPath = 0, iMaxDeltaItem = 0;
		// Double.MIN_VALUE is the smallest positive double, so scores of 0 or below are never
		// picked. In that case only the root of the first path is returned.
		double maxDelta = Double.MIN_VALUE;

		for (int iPath = 0; iPath < paths.length; iPath++) {
			if (showScores) System.out.println("\n"+paths[iPath].toString());
			for (int iItem = 1; iItem < paths[iPath].items.size(); iItem++) {
				double score = paths[iPath].elementAt(iItem).getScore();
				if (score > maxDelta) {
					iMaxPath = iPath;
					iMaxDeltaItem = iItem;
					maxDelta = score;
				}
			}
		}

		Vector path = new Vector(iMaxDeltaItem + 1);
		for (int iItem = 0; iItem < iMaxDeltaItem + 1; iItem++) {
			path.addElement(paths[iMaxPath].elementAt(iItem).getCategory());
		}
		return path;
	}
}
