/*
 * Holds the user's category names from the Databanker with "UNKNOWN" appended last, and answers
 * lookups by name or position.
 */
package sysaria.core;

import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Vector;

import sysaria.databanker.Databanker;

public class CategoriesManager {
	private Vector categories = new Vector(); 
	public String utente = null;
	private Databanker db = null;
	
	public CategoriesManager(Databanker db, String utente) throws SQLException {
		categories = db.getCategories(utente);
		// "UNKNOWN" is always the last element, which is why totalCategories subtracts one.
		categories.addElement("UNKNOWN");
		this.utente = utente;
		this.db = db;
	}
	
	public void updateCategory() throws SQLException {
		// This empties the old Vector in place before replacing it, so a Vector obtained earlier
		// from getCategories becomes empty rather than refreshed.
		categories.removeAllElements();
		categories = db.getCategories(utente);
		categories.addElement("UNKNOWN");
	}
	
	public int categoryIndex( String category) {
		// Returns -1 for a name that is not present.
		return categories.indexOf(category);
	}
	
	public String categoryName( int i ) {
		// An index outside the list throws ArrayIndexOutOfBoundsException.
		return (String)categories.elementAt(i);
	}
	
	public boolean existCategory( String category ) {
		return categories.contains(category);
	}
	
	public Vector getCategories() {
		return categories;
	}
	
	public Enumeration listCategories() {
		return categories.elements();
	}
	
	public Enumeration listTrainingCategories() {
		Vector categoriesToReturn = new Vector();
		String category = "";
		Enumeration ecat = categories.elements();
		while (ecat.hasMoreElements()) {
			category = (String)ecat.nextElement();
			// Every "UNKNOWN" entry is skipped, including one that came from the database.
			if (!category.equals("UNKNOWN")) {
				categoriesToReturn.addElement(category);
			}
		}
		return categoriesToReturn.elements();
	}
	
	public int totalCategories() {
		return categories.size() - 1;
	}	
}
