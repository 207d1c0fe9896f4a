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
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import sysaria.core.RejectPagesManager;
import sysaria.core.TestingPagesManager;
import sysaria.core.TrainingPagesManager;
import sysaria.databanker.Databanker;

/**
  *
  * Questa classe rappresenta la finestra di dialogo "Properties".
  * <ul>
  * <li> Id: non editabile dall'utente.
  * <li> URL: di default e' posta la stringa ricevuta in costruzione.
  * <li> Categoria: di default e' posta la stringa ricevuta in costruzione.
  * <li> Tipo: di default e' selezionata la voce corrispondente allo stato corrente.
  * </ul>
  *
  */
public class PropertiesDialog extends Dialog implements MouseListener, ItemListener {
	
    private Label id = new Label("Document id.:");   
    private Label url = new Label("URL:");
    private Label category = new Label("Category:");
    private Label tipo = new Label("Type:");
    
    private TextField idTxt = new TextField(10);
    private TextField urlTxt = new TextField(50);
    private TextField categoryTxt = new TextField(20);
    
    private CheckboxGroup cbg = new CheckboxGroup();
    private Checkbox tr = new Checkbox("Training", cbg, true);
    private Checkbox ts = new Checkbox("Testing", cbg, false);
    private Checkbox rj = new Checkbox("Reject", cbg, false);
    private Checkbox none = new Checkbox("None", cbg, false);
    
    private Frame parent = null;
    /**
     * Element 0 is the Integer id, 1 the URL, 2 the category and 3 the type string. The
     * constructor and the save path cast to exactly these types.
     */
    private Vector doc = null;
    private Button cancella = new Button("Cancel");
    private Button salva = new Button("Save");
    
    /**
     * The caller reads this once the modal dialog is hidden. Save sets it when both URL checks
     * pass; a failed check, Cancel or closing the window clears it.
     */
    boolean save = false;
    
    //riferimenti alle classi del MVC necessari per il salvataggio dei dati
    private Databanker db = null;
    private TrainingPagesManager trpm = null;
    private TestingPagesManager tspm = null;
    private RejectPagesManager rjpm = null;
    
    /**
      * Costruttore.
      * @param p riferimento alla finestra principale
      * @param doc vettore con i dati del documento selezionato nella SiteMap
      * @param db riferimento necessario al salvataggio
      * @param trpm riferimento necessario al salvataggio
      * @param tspm riferimento necessario al salvataggio
      * @param rjpm riferimento necessario al salvataggio
      */
    public PropertiesDialog(Frame p, Vector doc, Databanker db, TrainingPagesManager trpm, TestingPagesManager tspm, RejectPagesManager rjpm) {
		
		// The dialog is modal, so the setVisible(true) at the end of the constructor blocks until
		// the dialog is hidden. The caller sees the final value of save right after construction.
		super(p, "Document Properties", true);
		
        this.doc = doc;
        parent = p;
        
        this.db = db;
        this.trpm = trpm;
        this.tspm = tspm;
        this.rjpm = rjpm;      
		
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();

		setLayout(gridbag); 
		
		setBackground(Color.lightGray);
		
		// chiudendo la finestra : 
		//       save = false
		// 	     setVisible(false) 
		this.addWindowListener(
        	new WindowAdapter(){
        		// Closing the window counts as Cancel, and nothing is written.
        		public void windowClosing(WindowEvent we) { 
        			save = false;
		    	    setVisible(false);
		    	}
	    }); 
		
		// ID document
		buildConstraints(constraints, 0, 0, 1, 1, 50, 10, GridBagConstraints.NONE, GridBagConstraints.CENTER);
		gridbag.setConstraints(id,constraints);
		add(id);
		id.setBackground(Color.lightGray);
		
	    buildConstraints(constraints, 1, 0, 1, 1, 50, 10, GridBagConstraints.NONE, GridBagConstraints.WEST);
	    gridbag.setConstraints(idTxt,constraints);
	    add(idTxt);
	    // A non-Integer id throws ClassCastException here. The id is shown only and cannot be
	    // edited.
	    idTxt.setText(((Integer)doc.elementAt(0)).toString());
	    idTxt.setEditable(false);
		
		// URL
	    buildConstraints(constraints, 0, 1, 1, 1, 50, 10, GridBagConstraints.NONE, GridBagConstraints.CENTER);
		gridbag.setConstraints(url,constraints);
		add(url);
		url.setBackground(Color.lightGray);
		
	    buildConstraints(constraints, 1, 1, 1, 1, 50, 10, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST);
	    gridbag.setConstraints(urlTxt,constraints);
	    add(urlTxt);
	    urlTxt.setText((String)doc.elementAt(1));
		
		// Category
	    buildConstraints(constraints, 0, 2, 1, 1, 50, 10, GridBagConstraints.NONE, GridBagConstraints.CENTER);
		gridbag.setConstraints(category,constraints);
		add(category);
		category.setBackground(Color.lightGray);
		
	    buildConstraints(constraints, 1, 2, 1, 1, 50, 10, GridBagConstraints.NONE, GridBagConstraints.WEST);
	    gridbag.setConstraints(categoryTxt,constraints);
	    add(categoryTxt);
	    categoryTxt.setText((String)doc.elementAt(2));
        
        // Se lo stato iniziale e' REJECT disabilito la scrittura nella Category 
        // (non e' possibile cioe' modificare il nome di tale categoria).
        if (categoryTxt.getText().equals("Reject")) categoryTxt.setEditable(false);
		
		// Type
	    buildConstraints(constraints, 0, 3, 1, 4, 50, 10, GridBagConstraints.NONE, GridBagConstraints.CENTER);
		// A height of 4 spans rows 3 to 6, so the label sits beside all four type checkboxes.
		gridbag.setConstraints(tipo,constraints);
		add(tipo);
		tipo.setBackground(Color.lightGray);
        
        buildConstraints(constraints, 1, 3, 1, 1, 50, 10, GridBagConstraints.NONE, GridBagConstraints.WEST);
        gridbag.setConstraints(tr,constraints);
        add(tr);
        // Selecting a type checkbox rewrites the category field (see itemStateChanged).
        tr.addItemListener(this);
        
        buildConstraints(constraints, 1, 4, 1, 1, 50, 10, GridBagConstraints.NONE, GridBagConstraints.WEST);
        gridbag.setConstraints(ts,constraints);
        add(ts);
        ts.addItemListener(this);
        
        buildConstraints(constraints, 1, 5, 1, 1, 50, 10, GridBagConstraints.NONE, GridBagConstraints.WEST);
        gridbag.setConstraints(rj,constraints);
        add(rj);
        rj.addItemListener(this);
        
        buildConstraints(constraints, 1, 6, 1, 1, 50, 10, GridBagConstraints.NONE, GridBagConstraints.WEST);
        gridbag.setConstraints(none,constraints);
        add(none);
        none.addItemListener(this);
		
        // Save Button
        buildConstraints(constraints, 0, 7, 1, 1, 50, 30, GridBagConstraints.NONE, GridBagConstraints.CENTER);
        gridbag.setConstraints(salva,constraints);
        add(salva);                
        // Saving reacts only to mouse clicks, since neither button registers an ActionListener.
        salva.addMouseListener(this);
        
        // Cancella Button          
        buildConstraints(constraints, 1, 7, 1, 1, 50, 30, GridBagConstraints.NONE, GridBagConstraints.CENTER);
        gridbag.setConstraints(cancella,constraints);
        add(cancella);            
        cancella.addMouseListener(this);
		
		// Seleziono il tipo corrente del documento ("None" se non riconosciuto)
        String tipo = (String)doc.elementAt(3);
        
        // Matching ignores case, and any other value, empty included, selects None. This overrides
        // the Training default set when the group was built.
        if (tipo.equalsIgnoreCase("training")) {tr.setState(true);}
        else if (tipo.equalsIgnoreCase("testing")) {ts.setState(true);}
        else if (tipo.equalsIgnoreCase("reject")) {rj.setState(true);}
        else {none.setState(true);}
        
        // The size is fixed, and setResizable(false) below keeps it.
        setSize(700, 250);
        
        // Sposto la finestra al centro dello schermo
        Toolkit t = parent.getToolkit();
        // This centres the dialog: on a 1280x1024 screen a 700x250 dialog goes to (290, 387).
        int scw = t.getScreenSize().width;
        int sch = t.getScreenSize().height;
        int w = this.getSize().width;
        int h = this.getSize().height;
        this.setLocation(scw/2-w/2, sch/2-h/2);
        
        setResizable(false); 
        // The constructor blocks here until the dialog is hidden.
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
	
    /**
      * Tratta gli eventi sul mouse (click) dovuto alla pressione di un bottone nel pannello.
      * @param e riferimento all'evento.
      */        
	 public void mouseClicked(MouseEvent e) {
	        // Only salva and cancella register this listener, so the source is always a Button.
	        Button source = (Button)e.getSource();

	        if (source.equals(salva)) {

            	// The input is assumed valid here, and each failing check below clears the flag.
            	// Both checks always run, so an URL with a space can raise two error boxes.
            	save = true;
	        	
                // Controllo se l'URL e' corretta.
	        	String url = getUrl();
	        	// Spaces are rejected separately because the URL constructor may accept them.
	        	int j = url.indexOf(" ");
                
                // Se l'url contiene uno spazio notifico l'errore.
	        	if (j != -1) {
		        	new StampaErrore(parent, "Save Properties", "L'URL del documento non deve contenere spazi.");
                    save = false;
	        	}
                
	        	// new URL only parses. It throws for a missing or unknown protocol and opens no
	        	// connection.
	        	try {
	    			// faccio il test solo per controllare la correttezza 
	    			// sintattica dell'url (senza andare ad effettivamente aprire
	    			// una connessione con il server)
	    			URL test = new URL(url);				
	    		}
	    		
	    		catch (MalformedURLException mue) {
	    			new StampaErrore(parent, "Save Properties", mue.getMessage());
                    save = false;
	    		}
                
            // Aggiornamento del database.
                if (save) {
	        		try {
	        			setCursor(new Cursor(Cursor.WAIT_CURSOR));
	        			
	        			// Both buttons stay disabled while the database work runs, and finally
	        			// re-enables them.
	        			salva.setEnabled(false);
	        			cancella.setEnabled(false);
                
                // Controllo il cambiamento di stato del documento.
	        			// Viene affettuata una transizione nell'automa relativo al vecchio stato
	        			// poi viene selezionato il nuovo stato in uscita e di nuovo una transizione
	        			// nell'automa relativo al nuovo stato (una rimozione e un inserimento).
                
                // Controllo il cambiamento della categoria (e dello stato).
                if (!(getCategory().equals((String)doc.elementAt(2)) && getTipo().equals((String)doc.elementAt(3)))) {

                    // The outer test skips every transition when neither category nor type
                    // changed. A category change within the same training or testing state removes
                    // the page from the old category before adding it to the new one.
                    if (!getCategory().equals((String)doc.elementAt(2))) {
                        // se lo stato iniziale e' "training" e lo stato finale rimane training.
                        if ( (((String)doc.elementAt(3)).equalsIgnoreCase("TRAINING")) && (getTipo().equalsIgnoreCase("TRAINING")) ) {                            
                            // rimuovo l'istanza dalla vecchia categoria.
                            db.getAutoma().Transizione("rtp", (String)doc.elementAt(2));
                            // aggiungo l'istanza al nuovo cluster selezionato.
                            db.getAutoma().Transizione("atp", getCategory());
                        }
                        // se lo stato iniziale e' "testing" e lo stato finale rimane testing.
                        else if ( (((String)doc.elementAt(3)).equalsIgnoreCase("TESTING")) && (getTipo().equalsIgnoreCase("TESTING")) ) {
                            // rimuovo l'istanza al vecchio cluster.
                            db.getAutoma().Transizione("rsp", (String)doc.elementAt(2));
                            // aggiungo l'istanza al nuovo cluster selezionato.
                            db.getAutoma().Transizione("asp", getCategory());
                        }
                    }

                    // A change of type removes from the old state's category first, then adds
                    // under the new category. Reject and empty starting types only add, and moves
                    // to Reject or None only remove.
                    if ( (((String)doc.elementAt(3)).equalsIgnoreCase("TRAINING")) && (getTipo().equalsIgnoreCase("TESTING")) ) {
                        
                        // rimuovo la pagina dal vecchio cluster.
                        db.getAutoma().Transizione("rtp", (String)doc.elementAt(2));
                        // aggiungo la pagina dal nuovo cluster.
                        db.getAutoma().Transizione("asp", getCategory());
                        
                    }
                    else if ( (((String)doc.elementAt(3)).equalsIgnoreCase("TESTING")) && (getTipo().equalsIgnoreCase("TRAINING")) ) {
                        
                        // rimuovo la pagina dal vecchio cluster.
                        db.getAutoma().Transizione("rsp", (String)doc.elementAt(2));
                        // aggiungo la pagina dal nuovo cluster.
                        db.getAutoma().Transizione("atp", getCategory());
                        
                    }
                    else if ( (((String)doc.elementAt(3)).equalsIgnoreCase("TRAINING")) && (!getTipo().equalsIgnoreCase("TRAINING")) ) {
                        
                        // rimuovo la pagina dal vecchio cluster.
                        db.getAutoma().Transizione("rtp", (String)doc.elementAt(2));
                    }
                    else if ( (((String)doc.elementAt(3)).equalsIgnoreCase("TESTING")) && (!getTipo().equalsIgnoreCase("TESTING")) ) {
                        
                        // rimuovo la pagina dal vecchio cluster.
                        db.getAutoma().Transizione("rsp", (String)doc.elementAt(2));
                    }
                    else if ( (((String)doc.elementAt(3)).equalsIgnoreCase("REJECT")) && (getTipo().equalsIgnoreCase("TRAINING")) ) {
                        
                        // aggiungo la pagina al nuovo cluster.
                        db.getAutoma().Transizione("atp", getCategory());
                    }
                    else if ( (((String)doc.elementAt(3)).equalsIgnoreCase("REJECT")) && (getTipo().equalsIgnoreCase("TESTING")) ) {
                        
                        // aggiungo la pagina al nuovo cluster.
                        db.getAutoma().Transizione("asp", getCategory());
                    }
                    else if ( (((String)doc.elementAt(3)).equalsIgnoreCase("")) && (getTipo().equalsIgnoreCase("TRAINING")) ) {
                        
                        // aggiungo la pagina al nuovo cluster.
                        db.getAutoma().Transizione("atp", getCategory());
                    }
                    else if ( (((String)doc.elementAt(3)).equalsIgnoreCase("")) && (getTipo().equalsIgnoreCase("TESTING")) ) {

                        // aggiungo la pagina al nuovo cluster.
                        db.getAutoma().Transizione("asp", getCategory());
                    }
                }
                
                // Aggiorno il documento nel database.
                db.updateDocument((Integer)doc.elementAt(0), getUrl(), getCategory(), getTipo());
                
                // Aggiorno i documenti di tipo reject, training, testing.
                rjpm.updateRejectPages();
                trpm.updateTrainingPages();
                tspm.updateTestingPages();
                
                // Esco dalla modalita' attesa
                setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                // Hiding releases the caller blocked in the constructor.
                setVisible(false);
	        		}              	  
		        	catch (Exception s) {
		        		// The error is shown and the dialog stays open, and finally still restores
		        		// the cursor and the buttons.
		        		new StampaErrore(parent, "Save Properties", s.getMessage()); 
		        	}
		        	finally{
		        		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		        		
		        		// This runs on success too, so the buttons are enabled if the dialog is
		        		// shown again.
		        		salva.setEnabled(true);
		    			cancella.setEnabled(true);
		        	}

                }
	        	}

        // Cancella premuto
	        else if (source.equals(cancella)) { 
        	// Cancel discards every edit, and nothing is written.
        	save = false;
	        	setVisible(false);
	        }
	    }

	    public void mousePressed(MouseEvent e) {}

        public void mouseReleased(MouseEvent e) {}

        public void mouseEntered(MouseEvent e) {}

    public void mouseExited(MouseEvent e) {}
    
    /**
      * Permette l'accesso alla stringa URL inserita.
      */
    String getUrl() {
    	return urlTxt.getText();
    }

    /**
      * Permette l'accesso alla stringa Category inserita.
      */
    String getCategory() {
    	return categoryTxt.getText();
    }
    
    /**
      * Permette l'accesso al tipo (o stato) selezionato.
      */
    String getTipo() {
    	// A checkbox is always selected, because the group starts on Training and the constructor
    	// selects one. The label is upper-cased, so "Training" becomes "TRAINING", while "None"
    	// gives "", the untyped form that Remove in the Categories Manager also stores; this is
    	// the form stored by updateDocument.
    	String tipo = cbg.getSelectedCheckbox().getLabel().toUpperCase();
        if (tipo.equals("NONE"))
            return "";
    	return tipo;
    }
    
    /**
      * Gestisce la selezione del tipo: il solo passaggio del focus non cambia la categoria.
      * 
      */
    public void itemStateChanged(ItemEvent f) {
    	
    	// Only the four type checkboxes register this listener.
    	Checkbox source = (Checkbox)f.getSource();
    	
    	// Cambia il valore della categoria a seconda dello stato selezionato.
    	if (source.equals(rj)) {
    		// Reject forces the fixed category "Reject" and locks it, as the constructor does for
    		// a document already in Reject.
    		categoryTxt.setText("Reject");
            categoryTxt.setEditable(false);	
    	}    	
    	else {
    		// Any other type restores the original category from doc, dropping text typed into the
    		// field.
    		categoryTxt.setText((String)doc.elementAt(2));
            categoryTxt.setEditable(true);
    	}
    }
}
