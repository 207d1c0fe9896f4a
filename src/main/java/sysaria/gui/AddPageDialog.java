/*
 * Lets the user pick one or more stored documents and mark them as Training or Testing pages,
 * inside a modal dialog that shows itself from its constructor. Each entry of the document Vector
 * is listed as a line "id url". Every selection change re-parses all selected lines into two
 * parallel arrays of ids and urls. Add hides the dialog and leaves those arrays set, while Cancel
 * or closing the window sets them to null. After the constructor returns, the caller reads the
 * arrays and the chosen type through the getters.
 */
package sysaria.gui;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Toolkit;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import sysaria.databanker.Databanker;

/**
 *	<b>AddPageDialog</b>
 *
 */
public class AddPageDialog extends Dialog implements ItemListener,MouseListener {

	private Frame parent = null;
	
	/**
	 * Six visible rows, with multiple selection turned on.
	 */
	private List pagineDB = new List(6,true);
	private Button add = new Button("Add");
	private Button annulla = new Button("Cancel");
	private Label pages = new Label("Pages of Database:");
	private Vector documents = null;
	
	private CheckboxGroup cbg = new CheckboxGroup();
	private Checkbox tr = new Checkbox("Training", cbg, true);
	private Checkbox ts = new Checkbox("Testing", cbg, false);
	
	/**
	 * urlPages and idPages are parallel, so index i of each comes from the same selected line;
	 * null means nothing was selected or the dialog was cancelled.
	 */
	private String[] urlPages = null;
	private int[] idPages = null;
	private String tipo = null;
	Databanker db = null;

	/**
	 * Modal and self-showing. After the constructor returns, the caller reads getIdDoc, getUrlDoc
	 * and getTipo. Each element of documents must be a String of the form "id url".
	 */
	public AddPageDialog(Frame parent,Vector documents, Databanker db) {
		super(parent,"Add Training/Testing Page", true);
		this.parent = parent;
		this.documents = documents;
		this.db = db;

		// Layout
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();
		this.setLayout(gridbag);
		
		// List 
		buildConstraints(constraints,0,0,1,1,50,10,GridBagConstraints.NONE,GridBagConstraints.WEST);		
		gridbag.setConstraints(pages,constraints);		
		this.add(pages);
		pages.setBackground(Color.lightGray);
		
		// Panel con i campi testo
		buildConstraints(constraints,0,1,1,3,50,70,GridBagConstraints.BOTH,GridBagConstraints.NORTH);		
		gridbag.setConstraints(pagineDB,constraints);		
		this.add(pagineDB);
		pagineDB.addItemListener(this);
		
		// ADD
		buildConstraints(constraints,0,4,1,1,50,20,GridBagConstraints.NONE,GridBagConstraints.SOUTH);		
		gridbag.setConstraints(add,constraints);		
		this.add(add);	
		this.add.addMouseListener(this);
		// Stays disabled until itemStateChanged sees at least one selected line, so Add can never
		// hand back null arrays.
		this.add.setEnabled(false);
		
		// Annulla
		buildConstraints(constraints,1,4,1,1,50,20,GridBagConstraints.NONE,GridBagConstraints.SOUTH);		
		gridbag.setConstraints(annulla,constraints);		
		this.add(annulla);	
		this.annulla.addMouseListener(this);
		
		// Ckeckbox
		buildConstraints(constraints,1,1,1,1,50,35,GridBagConstraints.NONE,GridBagConstraints.CENTER);
		gridbag.setConstraints(tr,constraints);		
		this.add(tr);
		this.tr.setBackground(Color.lightGray);
		
		buildConstraints(constraints,1,2,1,1,50,35,GridBagConstraints.NONE,GridBagConstraints.CENTER);		
		gridbag.setConstraints(ts,constraints);		
		this.add(ts);
		this.ts.setBackground(Color.lightGray);

		// Listener
		// Closing the window counts as Cancel, so the caller gets null from both getters.
		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				urlPages = null;
				idPages = null;
				setVisible(false);
			}
		});
		
		// With an empty Vector the list stays empty and only the label changes, so Add can never
		// become enabled.
		if (documents.size() > 0){
			Enumeration d = documents.elements();
			while (d.hasMoreElements()) {
				pagineDB.add((String) d.nextElement());
			}
		} else pages.setText("No Documents");
		
		setSize(350, 200);

		// Gestione delle grandezze dello schermo
		Toolkit t = parent.getToolkit();
		int scw = t.getScreenSize().width;
		int sch = t.getScreenSize().height;
		int w = getSize().width;
		int h = getSize().height;
		// Centers the dialog, e.g. 1280x1024 screen and 350x200 size give (465, 412).
		setLocation((scw / 2) - (w / 2), (sch / 2) - (h / 2));
		this.setResizable(false);
		// Modal, so this blocks until a listener hides the dialog; the getters are only meaningful
		// after the constructor returns.
		setVisible(true);		
	}

	public void itemStateChanged(ItemEvent ie) 	{
		// Rebuilds both arrays from the full current selection on every change, so deselecting a
		// line drops it too.
		String[] items = this.pagineDB.getSelectedItems();
		if (items.length > 0) {
			this.add.setEnabled(true);
			idPages = new int[items.length];
			urlPages = new String[items.length];
			for (int i = 0; i < items.length; i++) {
				StringTokenizer st = new StringTokenizer(items[i]);
				idPages[i] = new Integer(st.nextToken()).intValue();
				urlPages[i] = st.nextToken();
			}
		} else this.add.setEnabled(false);
	}
	
	public int[] getIdDoc() {
		return this.idPages;
	}
	
	public String[] getUrlDoc() {
		return this.urlPages;
	}	
	
	/**
	 * Overwrites every field of the shared constraints object, so settings from a previous
	 * component never carry over; GridBagLayout.setConstraints keeps its own copy of the object.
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
	
	public void mouseClicked(MouseEvent e) {
		// Only the two buttons register this listener, so the cast holds.
		Button source = (Button)e.getSource();
		if(source.equals(this.annulla)) {
			this.urlPages = null;
			this.idPages = null;
			this.tipo = null;
			this.setVisible(false);
		} else if (source.equals(this.add)) {
			// Add keeps the arrays from the last selection change and only disables itself and
			// hides the dialog.
			this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
			this.add.setEnabled(false);
			this.setVisible(false);
		}
	}
	
	public void mousePressed(MouseEvent e) {
	}
	
	public void mouseReleased(MouseEvent e) {
	}
	
	public void mouseEntered(MouseEvent e) {
	}
	
	public void mouseExited(MouseEvent e) {
	}
	
	public String getTipo() {
		// Reads the checkbox group directly and returns "TRAINING" or "TESTING". A box is selected
		// from the start, so this never fails, and it returns a value even after Cancel; the
		// caller has to check getIdDoc for null first.
		return cbg.getSelectedCheckbox().getLabel().toUpperCase();
	}

}
