/*
 * Keeps a confusion matrix of document ids, where rows are the category a test document belongs to
 * and columns are the category it was assigned; addDoc fills it, and compute turns it into
 * per-category percentages. Every measure counts only ids that are also present in the row
 * category's testing set. The last category appears as a column but is never scored as a row.
 * compute adds into risultatiCatAvg without resetting it, so it is meant to run once after all
 * addDoc calls. toString prints the matrix ahead of the superclass report.
 */
package sysaria.newcore;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.Vector;

public class CClassificationReport extends CAvgClassificationReport {
	/**
	 * Each cell holds document ids; the matrix is sized from categorie, which must already be set
	 * when this instance's fields are initialized.
	 */
	protected Vector[][] docIdConfMatr = new Vector[categorie.length][categorie.length]; //elementi della Confusion Matrix

	private double trueDocsCard(int iBelongsTo, int iClassifiedAs) {
		double trueDocs = 0;
		for (int iDoc = 0; iDoc < docIdConfMatr[iBelongsTo][iClassifiedAs].size(); iDoc++) {
			Integer docId = (Integer)docIdConfMatr[iBelongsTo][iClassifiedAs].elementAt(iDoc);
			// Counts only ids in the cell that also belong to the row category's testing set; for
			// example, a cell of 3 ids with 2 testing documents gives 2.
			trueDocs += (tabCategorieTestingDocs[iBelongsTo].contains(docId) ? 1 : 0);
		}

		return trueDocs;
	}

	private double precisione(int iCategoria){
		double n = 0;
		// Column total over every row except the last, meaning the documents assigned to this
		// category; for example, 8 assigned with 6 correct gives 75.
		for (int iCat = 0; iCat < categorie.length-1; iCat++) {
			n += docIdConfMatr[iCat][iCategoria].size();
		}
		return (n == 0 ?	0 :	trueDocsCard(iCategoria, iCategoria)*100/n);
	}

	private double recall(int iCategoria){
		double n = tabCategorieTestingDocs[iCategoria].size();
		return (n == 0 ?	0 :	trueDocsCard(iCategoria, iCategoria)*100/n);
	}

	private static double fScore(double precisione, double recall){
		// F-beta measure: with beta 1, precision 50 and recall 100 give 2*50*100/150 = 66.67, and
		// the guard avoids 0/0 when both are 0.
		return (precisione==0 && recall==0 ? 0 : ((1 + Math.pow(fScoreBeta, 2))*precisione*recall/(Math.pow(fScoreBeta, 2)*precisione + recall)) );
	}

	private double genErr(int iCategoria){
		double trueDocs = 0;
		// Percentage of the category's test documents assigned to one of the categories in
		// hierSuperClasses.
		for (int iSuperClass = 0; iSuperClass < hierSuperClasses[iCategoria].length; iSuperClass++) {
			trueDocs += trueDocsCard(iCategoria, hierSuperClasses[iCategoria][iSuperClass]);
		}
		double n = tabCategorieTestingDocs[iCategoria].size();
		return  (n == 0 ?	0 :	trueDocs*100/n);
	}

	private double specErr(int iCategoria){
		double trueDocs = 0;
		// Same count, for the categories listed in hierSubClasses.
		for (int iSubClass = 0; iSubClass < hierSubClasses[iCategoria].length; iSubClass++) {
			trueDocs += trueDocsCard(iCategoria, hierSubClasses[iCategoria][iSubClass]);
		}
		double n = tabCategorieTestingDocs[iCategoria].size();
		return  (n == 0 ?	0 :	trueDocs*100/n);
	}

	private double ncErr(int iCategoria){
		// Excludes the category itself, the last category, and its super and sub classes, so only
		// unrelated cells remain in the count.
		HashSet exclude = new HashSet();
		exclude.add(new Integer(iCategoria));
		exclude.add(new Integer(categorie.length-1));
		for (int iSuperClass = 0; iSuperClass < hierSuperClasses[iCategoria].length; iSuperClass++) {
			exclude.add(new Integer(hierSuperClasses[iCategoria][iSuperClass]));
		}
		for (int iSubClass = 0; iSubClass < hierSubClasses[iCategoria].length; iSubClass++) {
			exclude.add(new Integer(hierSubClasses[iCategoria][iSubClass]));
		}

		double trueDocs = 0;
		for (int iClass = 0; iClass < categorie.length; iClass++) {
			if (!exclude.contains(new Integer(iClass))) trueDocs += trueDocsCard(iCategoria, iClass);
		}

		double n = tabCategorieTestingDocs[iCategoria].size();
		return  (n == 0 ?	0 :	trueDocs*100/n);
	}

	public void compute() {
		double unknownDocs = 0;
		for (int iCat = 0; iCat < categorie.length - 1; iCat++) {
			risultati[iCat][PRECISION] = precisione(iCat);
			risultati[iCat][RECALL] = recall(iCat);
			risultati[iCat][FSCORE] = fScore(risultati[iCat][PRECISION], risultati[iCat][RECALL]);
			risultati[iCat][GENERR] = genErr(iCat);
			risultati[iCat][SPECERR] = specErr(iCat);
			risultati[iCat][NCERR] = ncErr(iCat);

			// Weight is the category's share of test documents; for example, 30 of 120 gives 0.25,
			// which makes risultatiCatAvg a weighted mean.
			double priori = (double)tabCategorieTestingDocs[iCat].size() / nDocs;
			for (int iMeasure = 0; iMeasure < NUMMEASURE; iMeasure++) {
				risultatiCatAvg[iMeasure] += risultati[iCat][iMeasure] * priori;
			}
			accuracy += docIdConfMatr[iCat][iCat].size();
			// Documents of scored categories that were placed in the last column.
			unknownDocs += docIdConfMatr[iCat][categorie.length - 1].size();
		}

		// accuracy ends as that count taken as a percentage of nDocs; for example, 5 of 200 gives
		// 2.5.
		accuracy = unknownDocs / nDocs*100;
	}

	public CClassificationReport( ) {
		for (int iCat = 0; iCat < categorie.length; iCat++) {
			for (int iClassifiedCat = 0; iClassifiedCat < categorie.length; iClassifiedCat++) {
				// Every cell starts as an empty Vector, so addDoc and the counters never meet
				// null.
				docIdConfMatr[iCat][iClassifiedCat] = new Vector();
			}
		}
	}

	public void addDoc(String belongsTo, String classifiedAs, int docId) {
		// Both names must be keys of indiciCategorie. Duplicates are not filtered, so adding the
		// same document twice counts it twice.
		int iBelongsTo = ((Integer)indiciCategorie .get(belongsTo)).intValue();
		int iClassifiedAs = ((Integer)indiciCategorie.get(classifiedAs)).intValue();

		docIdConfMatr[iBelongsTo][iClassifiedAs].addElement(new Integer(docId));
	}

	public String toString() {
		StringBuffer gap = ensureWithSpaces("", 4);
		StringBuffer tabMatrice = ensureWithSpaces("");
		for (int iCat = 0; iCat < categorie.length; iCat++){
			tabMatrice = tabMatrice.append(gap).append(ensureWithSpaces(categorie[iCat]));
		}
		tabMatrice = tabMatrice.append("\n");

		// Rows skip the last category while the header and columns include it.
		for (int iCat = 0; iCat < categorie.length - 1; iCat++){
			StringBuffer vetMatrice = ensureWithSpaces(categorie[iCat]);

			for (int iClsCat = 0; iClsCat < categorie.length; iClsCat++){
				double num = docIdConfMatr[iCat][iClsCat].size();
				vetMatrice = vetMatrice.append(gap).append(ensureWithSpaces(Integer.toString((int)num)));
			}

			vetMatrice = vetMatrice.append("\n");
			tabMatrice = tabMatrice.append(vetMatrice);
		}
		tabMatrice = tabMatrice.append("\n");

		return tabMatrice.toString() + super.toString();
	}

	public void store(String modoClassificazione, String nomeTest) throws SQLException {

		super.store(modoClassificazione, nomeTest);
	}
}
