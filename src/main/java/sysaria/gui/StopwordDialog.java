package sysaria.gui;

import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import sysaria.databanker.Databanker;

/**
  *
  * Questa classe rappresenta la finestra di dialogo per l'inserimento di una nuova stopword.
  *
  */
public class StopwordDialog extends Dialog implements MouseListener {

    Frame parent = null;
    Label l1;
    TextField tf;
    Button cancellBut;
    Button insertBut;
    String utente;
    Databanker db;

    /**********************************
     * COSTRUTTORE PER L'INSERIMENTO *
     **********************************/   
    /**
      * Costruttore.
      * @param parent riferimento al padre.
      * @param utente utente per cui inserire la stopword.
      * @param db riferimento al Databanker.
      */
    public StopwordDialog(Frame parent, String utente, Databanker db) {
    	
        // The dialog is modal, so the constructor's setVisible(true) blocks until the dialog is
        // hidden. By then any insert has already run.
        super(parent, "Insert a Stopword", true);
        this.parent = parent;
        this.db = db;
        this.utente = utente;

        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.insets = new Insets(0, 0, 0, 0);
        setLayout(gridbag);

        // label "insert"
        buildConstraints(constraints, 0, 0, 1, 1, 50, 50);
        // buildConstraints sets neither fill nor anchor, and both carry over in the shared
        // constraints object. Each component therefore sets them explicitly.
        constraints.fill = GridBagConstraints.NONE;
        l1 = new Label("Insert Stopword: ");
        gridbag.setConstraints(l1, constraints);
        add(l1);
        l1.setBackground(Color.lightGray);
        
        // textfield
        buildConstraints(constraints, 1, 0, 1, 1, 50, 50);
        // Only the text field widens with its column.
        constraints.fill = GridBagConstraints.HORIZONTAL;
        tf = new TextField("", 10);
        gridbag.setConstraints(tf, constraints);
        tf.setFont(new Font("Courier",Font.PLAIN,12));
        add(tf);

        // annulla
        buildConstraints(constraints, 0, 1, 1, 1, 0, 0);
        // Zero weights leave the button row at its preferred height, so spare space goes to row 0.
        constraints.fill = GridBagConstraints.NONE;
        // Cancel is pushed right and Insert left, so the two buttons meet at the column boundary.
        constraints.anchor = GridBagConstraints.EAST;
        cancellBut = new Button("Cancell");
        gridbag.setConstraints(cancellBut, constraints);
        cancellBut.addMouseListener(this);
        add(cancellBut);

        // insert
        buildConstraints(constraints, 1, 1, 1, 1, 0, 0);
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.WEST;
        insertBut = new Button("Insert");
        gridbag.setConstraints(insertBut, constraints);
        insertBut.addMouseListener(this);
        add(insertBut);

        this.addWindowListener(new WindowAdapter() {
            @Override
			public void windowClosing(WindowEvent e) {
                    // Closing the window only hides it, and nothing is inserted.
                    hide();
            }
        });            

        this.setSize(300, 100);

        // Sposto la finestra al centro dello schermo
        Toolkit t = parent.getToolkit();
        int scw = t.getScreenSize().width;
        int sch = t.getScreenSize().height;
        int w = this.getSize().width;
        int h = this.getSize().height;
        // On a 1280x1024 screen the 300x100 dialog lands at (490, 485), 23 pixels below centre.
        this.setLocation(scw / 2 - w / 2, sch / 2 - h / 2 + 23);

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
      */
    private void buildConstraints(GridBagConstraints gbc, int gx, int gy, int gw, int gh, int wx, int wy) {
        gbc.gridx = gx;
        gbc.gridy = gy;
        gbc.gridwidth = gw;
        gbc.gridheight = gh;
        gbc.weightx = wx;
        gbc.weighty = wy;
    }

    public void mousePressed(MouseEvent e) {}

    public void mouseReleased(MouseEvent e) {}

    public void mouseEntered(MouseEvent e) {}

    public void mouseExited(MouseEvent e) {}

    /**
      * Implementa l'azione relativa al riconoscimento del click sul mouse.
      * @param e l'evento.
      */
	 public void mouseClicked(MouseEvent e) {
        if (((Button) e.getSource()).equals(cancellBut)) {
            setVisible(false);
        } else
            if (((Button) e.getSource()).equals(insertBut)) {
            // The dialog is hidden before the insert runs, and the field text stays readable.
            setVisible(false);
            String parola = tf.getText();
            
            try {               
                // Only the empty string is rejected, so a word made of spaces is passed on.
                if (parola.equals("")) {
                    throw new Exception("Parola non valida come stopword");
                } else
                    db.insertStopword(utente,tf.getText());
            } catch (Exception ex) {
                // Errors from insertStopword reach the same box. The dialog is already hidden, so
                // there is no retry.
                new StampaErrore(parent, "Insert a Stopword", "Exception:\n" + ex.getMessage());
                ex.printStackTrace();
            }
        }
    }
}
