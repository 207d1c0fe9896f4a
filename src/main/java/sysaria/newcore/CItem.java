/*
 * Holds one category with its threshold L(c) and classification score, fields kept package-visible
 * beside plain getters and setters.
 */
package sysaria.newcore;

public class CItem {

	String category = null; // identificativo categoria
	double threshold = 0.0; // soglia L(c) per la categoria category
	double score = 0.0;     // punteggio della classificazione

	public String getCategory() {
		return category;
	}
	public double getThreshold() {
		return threshold;
	}
	public double getScore() {
		return score;
	}

	public void setCategory(String category) throws NullPointerException {
		// Rejects null before assigning, so a failed call leaves the previous category in place
		// and both constructors inherit the check.
		if (category == null)
			throw new NullPointerException();
		this.category = category;
	}

	public void setThreshold(double threshold) {
		this.threshold = threshold;
	}

	public void setScore(double score) {
		this.score = score;
	}

	public CItem(String category) throws NullPointerException {
		setCategory(category);
		setThreshold(0.0);
        // With only a name, score defaults to 1.0, above the 0.0 threshold.
        setScore(1.0);
	}

	public CItem(String category, double threshold, double score) throws NullPointerException {
		setCategory(category);
		setThreshold(threshold);
        setScore(score);
	}

}
