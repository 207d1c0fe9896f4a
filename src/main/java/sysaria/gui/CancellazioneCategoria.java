/*
 * Asks the user which category to delete, using a modal dialog that shows itself from its
 * constructor and blocks until it is hidden. The category names from the Vector fill a drop-down.
 * Delete Category stores the selected name and hides the dialog, while Cancel or closing the
 * window leaves the result null. The caller reads the result with getCategory after the
 * constructor returns.
 */
package sysaria.gui;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

/**
 *	<b>CancellazioneCategoria</b>
 *
 */

public class CancellazioneCategoria extends Dialog {

	/**
	 * Package-private, unlike the other components.
	 */
	Choice categorie = new Choice();
	private Label l = new Label("Category:");
	private Vector categories = null;
	private	Button cancella = new Button("Delete Category");
	private Button annulla = new Button("Cancel");
	/**
	 * Null means no category was chosen, either because of Cancel or the window close, or because
	 * Delete was never clicked.
	 */
	String categoriaDaCancellare = null;
	
	public CancellazioneCategoria(Frame parent,Vector categories) {
	
		super(parent, "Delete Category", true);
		
		this.categories = categories;

		// Layout
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();
		this.setLayout(gridbag);
		this.setBackground(Color.lightGray);
		
		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent we) {
				categoriaDaCancellare = null;
				setVisible(false);
			}
		});
		
		l.setBackground(Color.lightGray);
		buildConstraints(constraints,0,0,1,1,50,50,GridBagConstraints.NONE,GridBagConstraints.CENTER);		
		gridbag.setConstraints(l,constraints);		
		this.add(l);
		
		int i = 0;
		// Copies each element in order; an element that is not a String throws ClassCastException.
		while(i < this.categories.size()) {
               this.categorie.add((String) this.categories.elementAt(i)); 
             	 i++;
		}
		
		// After the loop i is the number of categories, so with an empty Vector Delete stays
		// disabled and getCategory can only return null.
		if (i == 0) this.cancella.setEnabled(false);
		else this.cancella.setEnabled(true);
		
		buildConstraints(constraints,1,0,1,1,50,50,GridBagConstraints.NONE,GridBagConstraints.CENTER);		
		gridbag.setConstraints(categorie,constraints);		
		this.add(categorie);
		
		this.annulla.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent me) {
				categoriaDaCancellare = null;
				setVisible(false);
			}
		});
		
		buildConstraints(constraints,0,1,1,1,50,50,GridBagConstraints.NONE,GridBagConstraints.CENTER);		
		gridbag.setConstraints(annulla,constraints);	
		this.add(annulla);
			
		
		this.cancella.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent me) {
				// Reads the selection at click time; a non-empty Choice always has an item
				// selected, the first one by default.
				categoriaDaCancellare = categorie.getSelectedItem();
				setVisible(false);
			}
		});		
		
		buildConstraints(constraints,1,1,1,1,50,50,GridBagConstraints.NONE,GridBagConstraints.CENTER);		
		gridbag.setConstraints(cancella,constraints);		
		this.add(cancella);			
		
	setSize(250, 150);

	// Gestione delle grandezze dello schermo
	Toolkit t = parent.getToolkit();
	int scw = t.getScreenSize().width;
	int sch = t.getScreenSize().height;
	int w = getSize().width;
	int h = getSize().height;
	// Centers the dialog, e.g. 800x600 screen and 250x150 size give (275, 225).
	setLocation((scw / 2) - (w / 2), (sch / 2) - (h / 2));
	this.setResizable(false);
	// Modal, so the constructor blocks here until one of the listeners hides the dialog.
	this.setVisible(true);
	}
	
	/**
	 * Sets every field of the shared constraints object, so earlier settings never leak into the
	 * next component.
	 */
	private void buildConstraints(GridBagConstraints gbc, int gx, int gy,int gw, int gh, int wx, int wy, int fill, int anchor) {
		gbc.gridx = gx;
		gbc.gridy = gy;
		gbc.gridwidth = gw;
		gbc.gridheight = gh;
		gbc.weightx = wx;
		gbc.weighty = wy;
		gbc.fill = fill;
		gbc.anchor = anchor;
	}	
	
	/**
	 * Returns the chosen name, or null if the user cancelled.
	 */
	public String getCategory() {
		return this.categoriaDaCancellare;
	}

}
