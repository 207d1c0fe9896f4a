package sysaria.core;

/**
 * Una parola con un peso intero in parti per diecimila.
 */
public class WeightedWord {
	private String word;
	private int weight;

	public int getWeight() {
		return weight;
	}

	public String getWord() {
		return word;
	}
}
