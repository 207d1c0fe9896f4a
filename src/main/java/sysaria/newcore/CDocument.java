/*
 * Holds a document id, its score and a category string, all three replaceable at once through
 * setDocument so one instance can be reused.
 */
package sysaria.newcore;

public class CDocument {

	private double score;
	private int iDoc;
	private String cat;

	public CDocument(int iDoc, double score, String cat) {
		this.score = score;
		this.iDoc = iDoc;
		this.cat = cat;
	}

	public void setDocument(int iDoc, double score, String cat) {
		this.score = score;
		this.iDoc = iDoc;
		this.cat = cat;
	}

	public double getScore() {
		return score;
	}

	public int getDocument() {
		return iDoc;
	}

	public String getCat() {
		return cat;
	}

	public String toString() {
		String tmp = ("Category: " + cat + " id: " + iDoc + " score: " + score );
		return tmp;

	}
}
