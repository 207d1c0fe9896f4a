/*
 * Immutable record of a feature, its category and a score, with a labelled, tab-separated
 * toString.
 */
package sysaria.core;

public class Feature {

	private String feature = "";
	private String categoria = "";
	private double score = 0;

	public Feature(String f, String c, double score) {
		feature = f;
		categoria = c;
		this.score = score;
	}

	public String getFeature() {
		return feature;
	}

	public String getCategoria() {
		return categoria;
	}
	
	public double getScore() {
		return score;
	}

	public String toString() {
		return "categoria: " + categoria 
				+ "\t-\tfeature: " + feature
				+ "\t-\tscore: " + Double.toString(score);
	}
}
