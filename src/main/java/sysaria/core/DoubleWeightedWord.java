/*
 * Pairs a word with either a numeric weight or a category, depending on the constructor. The field
 * that is not set keeps its default of 0.0 or null, and toString prints the word, two tabs and the
 * weight.
 */
package sysaria.core;

public class DoubleWeightedWord {
	private String word;
	private double weight;
	private String category = null;
	public String getCategory() {
		return category;
	}

	public DoubleWeightedWord(String word, double weight) {
		this.word = word;
		this.weight = weight;
	}
	
	public DoubleWeightedWord(String word, String cat) {
		this.word = word;
		category = cat;
	}	
	
	public double getWeight() {
		return weight;
	}
	
	public String getWord() {
		return word;
	}
	
	public String toString() {
		return word + "\t\t" + Double.toString(weight);
	}
}
