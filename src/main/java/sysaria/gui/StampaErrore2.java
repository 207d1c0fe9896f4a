package sysaria.gui;

import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import sysaria.databanker.Databanker;

/**
  *
  * Questa classe rappresenta la finestra di dialogo "Errore2".
  * 
  */
public class StampaErrore2 extends Dialog implements FocusListener,KeyListener {	
	
	 private Button si = null;
	 private Button no = null;
	 private TextArea messaggio = null;
	 
	 Frame parent2;
	 Databanker dtbk;
	 
	 /**
	  * This is set only when "Si" is clicked and the transition succeeds. The caller reads it
	  * after the modal dialog closes.
	  */
	 public boolean validato = false;
		
	/**
	  * Costruttore.
	  * @param parent riferimento al componente padre.
	  * @param title titolo della finestra di dialogo.	  
	  * @param msg messaggio di richiesta conferma
	  * @param db riferimento al Databanker
	  */
	public StampaErrore2(Frame parent, String title, String msg,Databanker db) {		
		
		// The dialog is modal, so the final setVisible(true) blocks the constructor until a
		// button, Enter or a window close disposes of it.
		super(parent, title ,true);
		parent2=parent; 
		dtbk=db;
		
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints constraints=new GridBagConstraints();
		
		setLayout(gridbag);
		
		setBackground(Color.lightGray);
		
		messaggio = new TextArea(msg+"\nValidare il training set corrente?",5,30);
		// The text area passes focus on whenever it gets it, so keyboard focus lands on a button.
		messaggio.addFocusListener(this);
		buildConstraints(constraints, 0, 0, 1, 1, 100, 50, GridBagConstraints.BOTH, GridBagConstraints.CENTER);
		gridbag.setConstraints(messaggio, constraints);
		messaggio.setEditable(false);
		add(messaggio);
		messaggio.setBackground(Color.lightGray); 

		si = new Button("    Si    ");
		si.addKeyListener(this);
		// Both buttons share cell (0,1), and the WEST and EAST anchors put them at opposite ends
		// of the row.
		buildConstraints(constraints, 0, 1, 1, 1, 100, 50, GridBagConstraints.NONE, GridBagConstraints.WEST);
		gridbag.setConstraints(si, constraints);
		si.addMouseListener(new MouseAdapter() {				
			public void mouseClicked (MouseEvent e) {
				try {
		    		// validato is set in this same handler, so the caller sees it once the blocked
		    		// constructor returns. An exception leaves it false.
		    		dispose();
		    		
		    		dtbk.getAutoma().Transizione("atp");
		    		
		    		validato = true;
		    	} catch (Exception e2) {
					new StampaErrore(parent2, "inserimentoDocumentoTT", "Exception:\n"+e2.getMessage());
				}
				}
		});
		add(si);

		no = new Button("    No    ");
		no.addKeyListener(this);
		buildConstraints(constraints, 0, 1, 1, 1, 100, 50, GridBagConstraints.NONE, GridBagConstraints.EAST);
		gridbag.setConstraints(no, constraints);		
		no.addMouseListener(new MouseAdapter() {				
			public void mouseClicked (MouseEvent e) {
		    		dispose();
				}
		});
		add(no);
		
		// Closing the window counts as No.
		addWindowListener(new WindowAdapter(){
			public void windowClosing(WindowEvent e) { 
		    	dispose();
		    }});
		
		// pack sizes the dialog to its contents, which gives the size used for centring.
		pack();
		
		// Sposto la finestra al centro dello schermo
        Toolkit t = parent.getToolkit();
        int scw = t.getScreenSize().width;
        int sch = t.getScreenSize().height;
        int w = this.getSize().width;
        int h = this.getSize().height;
        this.setLocation(scw/2-w/2, sch/2-h/2);
        
        setResizable(false);
        setVisible(true); 
	 
	}    
		
	/**
      * Costruisce i vincoli per posizionare i componenti in un Layout di tipo GridBagLayout.
      * @param gbc GridBagConstraint dove verranno inseriti i vincoli.
      * @param gx La coordinata x della cella con la quale inizia il componente.
      * @param gy La coordinata y della cella con la quale inizia il componente.
      * @param gw Il numero delle colonne della cella occupate dal componente.
      * @param gh Il numero delle righe della cella occupate dal componente.
      * @param wx Il peso in orizzontale del componente.
      * @param wy Il peso in verticale del componente.
      * @param fill Riempimento della cella GridBagConstraints.HORIZONTAL, GridBagConstraints.VERTICAL, GridBagConstraints.BOTH, GridBagConstraints.NONE.
      * @param anchor Posizione del componente all'interno della cella GridBagConstraints.CENTER, GridBagConstraints.NORTH, GridBagConstraints.SOUTH, GridBagConstraints.WEST, GridBagConstraints.EAST.
      */
	private void buildConstraints(GridBagConstraints gbc, int gx, int gy, int gw, int gh, int wx, int wy,
								  int fill, int anchor) {
			gbc.gridx = gx;
			gbc.gridy = gy;
			gbc.gridwidth = gw;
			gbc.gridheight = gh;
			gbc.weightx = wx;
			gbc.weighty = wy;
			gbc.fill = fill;
			gbc.anchor = anchor;
	}
	
	public void focusGained(FocusEvent fe) {
    	messaggio.transferFocus();
    }
    
    public void focusLost(FocusEvent fe) {}
    
  
    /*
     * Se e' stato premuto INVIO allora il dialogo scompare senza
     * validare il training set.      
     * 
     */
    public void keyPressed(KeyEvent ke) {
    	// Enter on either button, "Si" included, dismisses the dialog without validating, so
    	// validato stays false.
    	if (ke.getKeyChar()=='\n')
    		dispose();
    }
    
    public void keyTyped(KeyEvent ke) {}
    
    public void keyReleased(KeyEvent ke) {}
    
    public boolean validato(){
     	return validato;
     }
    
}
