package sysaria.gui;

import java.awt.Frame;

import javax.swing.JOptionPane;

/** 
  *
  * Questa classe rappresenta la finestra per la stampa di messaggi diagnostici.
  * 
  */
public class StampaErrore {
	    
    /**
      * Costruttore.
      * @param parent riferimento al padre.
      * @param title titolo della finestra.
      * @param msg messaggio da stampare nella finestra.
      */
    public StampaErrore(Frame parent, String title, String msg) {		
		
        // The call blocks until dismissed. With a null owner the box is centred on screen, and
        // parent goes unused.
        JOptionPane.showMessageDialog(null, msg, title, JOptionPane.ERROR_MESSAGE);        
		
    }
}
