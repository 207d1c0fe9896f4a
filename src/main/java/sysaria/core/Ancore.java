/*
 * Keeps links as one flat list of lowercased strings: each href is followed by its text elements,
 * and inizioFrasi records where every href begins. A shared index walks the list. getHref reads
 * the next entry, and nextElement returns entries until the next href start or the end of the
 * list.
 */
package sysaria.core;

import java.util.Vector;

public class Ancore {
	public boolean endOfLink = false;
	public boolean endOfElements = false;
	
	private int index = 0;
	
	private Vector inizioFrasi = new Vector();
	private Vector frasi = new Vector();
	
	public void newLink(String href) {
		inizioFrasi.addElement( new Integer(frasi.size()) );
		frasi.addElement(href.toLowerCase());
	}	

	public void addElement( String elem ) {
		// The duplicate check covers the whole list, across every link.
		if (!frasi.contains(elem.toLowerCase())) {
			frasi.addElement(elem.toLowerCase());
		}
	}
	
	public void nextLink() {
		endOfElements = false;
	}
	
	public String nextElement() {
		// At an href position the index does not advance, so a following getHref reads that href.
		if (!inizioFrasi.contains(new Integer(index))) {
			if (index < frasi.size()) {
				index++;
				return (String)frasi.elementAt(index - 1);
			} else {
				endOfLink = true;
				endOfElements = true;
				return null;
			}
		} else {
			endOfElements = true;
			return null;
		}
	}
	
	public String getHref() {
		if (index < frasi.size()) {
			index++;
			return (String)frasi.elementAt(index - 1);
		} else {
			endOfLink = true;
			endOfElements = true;
			return null;
		}
	}
}
