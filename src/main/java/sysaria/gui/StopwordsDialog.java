/*
 * Modal dialog that lets the user pick a stopword file, either typed into the text field or chosen
 * in a file browser, and on Insert tokenizes that file and stores the resulting words for the
 * given user through the Databanker. The constructor lays out the controls and then shows the
 * dialog, so it returns only after the dialog is hidden, as modal AWT dialogs block. The three
 * buttons share one mouse listener, and mouseClicked tells them apart by source. loadStopword does
 * the file parsing and leaves its tokenizer in the st field.
 */
package sysaria.gui;

import java.awt.Button;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.StreamTokenizer;
import java.util.Vector;

import sysaria.databanker.Databanker;

/**
 *
 * Finestra per l'inserimento degli stopwordsFile.
 *
 */
public class StopwordsDialog extends Dialog implements MouseListener {

    /**
     * Owner frame, also used as the parent of error dialogs raised when an insert fails.
     */
    Frame parent = null;
    Button br;
    TextField tf;
    Button cancellBut, insertBut;
    FileDialog fd;
    String utente;
    Databanker db;
    // vettore delle stopwords
    Vector stopwords;
    /**
     * Tokenizer of the last loaded file; loadStopword replaces it on each call.
     */
    StreamTokenizer st;

    public StopwordsDialog(Frame parent, String utente, Databanker db) {
        super(parent, "Insert Stopwords", true);
        this.parent = parent;
        this.db = db;
        this.utente = utente;
        stopwords = new Vector();
        GridBagLayout gridbag = new GridBagLayout(); // layout manager
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.insets = new Insets(0, 0, 0, 0);
        setLayout(gridbag);
        // bottone browse per la ricerca del file
        buildConstraints(constraints, 0, 0, 1, 1, 50, 50);
        constraints.fill = GridBagConstraints.NONE;
        br = new Button("Browse File...");
        gridbag.setConstraints(br, constraints);
        br.addMouseListener(this);
        add(br);
        // campo per il nome del file
        buildConstraints(constraints, 1, 0, 1, 1, 50, 50);
        constraints.fill = GridBagConstraints.HORIZONTAL; // coprire l'area in orizzontale
        tf = new TextField("", 10);
        gridbag.setConstraints(tf, constraints);
        tf.setFont(new Font("Courier", Font.PLAIN, 12));
        add(tf);
        // bottone di cancellamento
        buildConstraints(constraints, 0, 1, 1, 1, 0, 0);
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        cancellBut = new Button("Cancell");
        gridbag.setConstraints(cancellBut, constraints);
        cancellBut.addMouseListener(this);
        add(cancellBut);
        // bottone di inserimento
        buildConstraints(constraints, 1, 1, 1, 1, 0, 0);
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.WEST;
        insertBut = new Button("Insert");
        gridbag.setConstraints(insertBut, constraints);
        insertBut.addMouseListener(this);
        add(insertBut);
        addWindowListener(
                new WindowAdapter() {
                    public void windowClosing(WindowEvent e) {
                        hide();
                    }
                });
        // The file chooser is built once and reused by every Browse click; it starts in the
        // working directory with the *.stop pattern preset.
        fd = new FileDialog(new Frame(), "Open file", FileDialog.LOAD);
        fd.setDirectory("./");
        fd.setFile("*.stop");
        setSize(300, 100);
        Toolkit t = parent.getToolkit();
        int scw = t.getScreenSize().width;
        int sch = t.getScreenSize().height;
        int w = getSize().width;
        int h = getSize().height;
        // Places the dialog horizontally centred and 23 pixels below the vertical centre: on a
        // 1024x768 screen with the 300x100 size set above, x = 512 - 150 = 362 and y = 384 - (50 -
        // 23) = 357, against 334 for an exact centre. It must follow setSize, since it reads the
        // current size.
        setLocation((scw / 2) - (w / 2), (sch / 2) - ((h / 2) - 23)); // allineamento al centro dello schermo
        setResizable(false);
        // Because the dialog is modal, this call blocks until Cancel, a successful Insert or the
        // window close hides it.
        setVisible(true);
    }

    /**
     * Sets position, span and weights on the shared constraints object; fields not passed here,
     * such as fill and anchor, keep the value left by the previous component, which is why each
     * caller sets them again.
     */
    private void buildConstraints(GridBagConstraints gbc, int gx, int gy, int gw, int gh, int wx, int wy) {
        gbc.gridx = gx;
        gbc.gridy = gy;
        gbc.gridwidth = gw;
        gbc.gridheight = gh;
        gbc.weightx = wx;
        gbc.weighty = wy;
    }
     
    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mouseClicked(MouseEvent e) {
        // All three buttons register this listener, so the source is always a Button; the branches
        // match it by equality against the stored fields.
        if (((Button) e.getSource()).equals(cancellBut)) // bottone di cancellamento
        {
            setVisible(false);
        } else if (((Button) e.getSource()).equals(insertBut)) // bottone di inserimento
        {
            setCursor(new Cursor(Cursor.WAIT_CURSOR));
            String fileName = tf.getText();
            try {
                // An empty field raises an exception that the catch below turns into an error
                // dialog, leaving this dialog open for another try; the same happens if the file
                // cannot be read or the database insert fails.
                if (fileName.equals("")) {
                    throw new Exception("Nome di file non valido per il caricamento.");
                } else {
                    stopwords = loadStopword(fileName); // carica le stopwords
                    db.insertStopwords(utente, stopwords);
                    // Reached only when both loading and storing succeed.
                    setVisible(false);
                }
            } catch (Exception ex) {
                new StampaErrore(parent, "Load Stopword", "Exception:\n" + ex.getMessage());
                ex.printStackTrace();
            }
        } else if (((Button) e.getSource()).equals(br)) // bottone browse
        {
            // Resetting the pattern each time makes the chooser open on *.stop rather than on the
            // last picked name.
            fd.setFile("*.stop");
            fd.setVisible(true);
            // getFile is null when the user cancels the chooser, and then the field keeps its
            // earlier text.
            if (fd.getFile() != null) {
                tf.setText(fd.getDirectory() + fd.getFile());
                fd.setVisible(false);
            }
        }
    }

    /**
     * Apre un file con lista di stopwords
     */
    private Vector loadStopword(String fileName) throws Exception { // carica lo stopwords List
        // Local list shadowing the field; mouseClicked stores the returned list back into the
        // field.
        Vector stopwords = new Vector();
        BufferedReader in = new BufferedReader(new FileReader(fileName));
        st = new StreamTokenizer(in);
        // With the default StreamTokenizer syntax, letter runs come back as words and digit runs
        // as numbers, and text after a slash is treated as a comment; quoted strings and other
        // characters give neither type and are dropped below.
        int tipo = st.nextToken();
        while (tipo != StreamTokenizer.TT_EOF) {
            String token = "";
            if (tipo == StreamTokenizer.TT_WORD) {                // stringhe
                token = st.sval;
            } else if (tipo == StreamTokenizer.TT_NUMBER) // numeri
            {
                // Numbers arrive as doubles, so a file entry 42 becomes the string "42.0".
                token += st.nval;
            }
            // Duplicates are kept; an empty file yields an empty list, which is still passed to
            // insertStopwords.
            if (!token.equals("")) {
                stopwords.addElement(token);
            }
            tipo = st.nextToken();
        }
        System.out.println(stopwords.toString());
        return stopwords;
    }
}
