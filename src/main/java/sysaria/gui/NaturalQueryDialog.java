/*
 * A modal AWT dialog where a user writes a natural language query, picks categories and runs one
 * of three retrieval methods, chosen by the dialog's title. Find builds the selected-category
 * vector and passes it, the query text, the Databanker and the dialog itself (as a Viewer) to
 * SimpleMatching, Dice or Idf. The Viewer methods at the end append retrieved documents and
 * similarity values to two parallel lists, refill the query report list and switch the wait
 * cursor. Save Query tokenizes the text with the user's configuration and stopwords before storing
 * it, and Load Query writes a stored query back into the fields. The selectedCategories vector is
 * shared by all three actions, and each rebuilds or replaces it before use.
 */
package sysaria.gui;

import java.awt.Button;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Vector;

import sysaria.core.Dice;
import sysaria.core.Idf;
import sysaria.core.QueryTokenizer;
import sysaria.core.RepresentManager;
import sysaria.core.SimpleMatching;
import sysaria.core.Viewer;
import sysaria.databanker.Configuration;
import sysaria.databanker.Databanker;

public class NaturalQueryDialog
        extends Dialog
        implements MouseListener, TextListener, ItemListener, FocusListener, Viewer {
    // frame e oggetti grafici
    private Frame parent = null;
    /**
     * Filled one row per document by printRetrievedDocument; a selected row drives the View button
     * and the matching row of report.
     */
    public List docRitrovati = new List( 6, false );
    /**
     * Runs parallel to docRitrovati: printReport appends one similarity value per document, so row
     * i of each list is expected to describe the same document.
     */
    public List report = new List( 6, false );
    public TextArea query = new TextArea( 5, 15 );
    public TextField nome = new TextField( 10 );
    public Button esegui = new Button( "Find" );
    /**
     * Cleared and refilled by printTime with the strings the retrieval method reports for the
     * query.
     */
    public List repQuery = new List( 6, false );
    public Button view = new Button( "View" );
    /**
     * Multiple-selection list (second argument true) holding the user's categories; its selection
     * is copied into selectedCategories by Find and Save, and set from a stored query by Load.
     */
    private List cat = new List( 4, true );
    private Label queryL = new Label( "Natural Language Query:" );
    private Label repQueryLbl = new Label( "Report:" );
    private Label docR = new Label( "Retrieved Document:" );
    private Label docRil = new Label( "Similarity:" );
    // variabili di classe
    private String utente;
    private Databanker db;
    private RepresentManager rpm;
    private String titolo = null;
    private Button salvaQuery = new Button( "Save Query" );
    private Button caricaQuery = new Button( "Load Query" );
    /**
     * Reused across actions: Find and Save clear it and refill it from cat, while Load replaces it
     * with the vector returned by LoadQuery.
     */
    private Vector selectedCategories = null;

    public NaturalQueryDialog(
            Frame parent,
            String titolo,
            Databanker db,
            String utente,
            RepresentManager rpm ) {
        // Passing true makes the dialog modal, so the setVisible(true) at the end of this
        // constructor blocks until the dialog is hidden.
        super( parent, "WebClass - " + titolo, true );
        this.parent = parent;
        this.db = db;
        this.utente = utente;
        this.rpm = rpm;
        this.titolo = titolo;
        // The title also selects the retrieval method in mouseClicked; only Simple Matching shows
        // a count of matching terms instead of a similarity.
        if ( titolo.equals( "Simple Matching" ) ) {
            docRil.setText( "Number of Matching Terms:" );
        }
        // vettore in cui memorizzo le categorie selezionate
        selectedCategories = new Vector();
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();
        // ############################################
        // layout dell'interfaccia grafica
        // ############################################
        setLayout( gridbag );
        // aggiungo queryL
        buildConstraints( constraints, 0, 0, 1, 1, 40, 10, GridBagConstraints.NONE, GridBagConstraints.CENTER );
        // The same constraints object is reused for every component; this works because
        // setConstraints stores a copy, and buildConstraints resets all eight fields before each
        // call.
        gridbag.setConstraints( queryL, constraints );
        add( queryL );
        queryL.setBackground( Color.lightGray );
        // aggiungo query
        buildConstraints( constraints, 0, 1, 1, 3, 40, 30, GridBagConstraints.BOTH, GridBagConstraints.CENTER );
        gridbag.setConstraints( query, constraints );
        add( query );
        query.addTextListener( this );
        // aggiungo repQueryLbl
        buildConstraints( constraints, 1, 0, 1, 1, 0, 10, GridBagConstraints.NONE, GridBagConstraints.CENTER );
        gridbag.setConstraints( repQueryLbl, constraints );
        add( repQueryLbl );
        repQueryLbl.setBackground( Color.lightGray );
        // aggiungo repQuery
        buildConstraints( constraints, 1, 1, 1, 3, 0, 30, GridBagConstraints.VERTICAL, GridBagConstraints.CENTER );
        gridbag.setConstraints( repQuery, constraints );
        add( repQuery );
        repQuery.addFocusListener( this );
        // aggiungo nome
        buildConstraints( constraints, 2, 1, 1, 1, 40, 10, GridBagConstraints.NONE, GridBagConstraints.CENTER );
        gridbag.setConstraints( nome, constraints );
        add( nome );
        // aggiungo esegui
        buildConstraints( constraints, 2, 2, 1, 1, 40, 10, GridBagConstraints.NONE, GridBagConstraints.CENTER );
        gridbag.setConstraints( esegui, constraints );
        add( esegui );
        esegui.addMouseListener( this );
        // Find stays disabled until textValueChanged sees non-empty query text.
        esegui.setEnabled( false );
        // aggiungo cat
        buildConstraints( constraints, 2, 3, 1, 1, 40, 10, GridBagConstraints.NONE, GridBagConstraints.CENTER );
        gridbag.setConstraints( cat, constraints );
        add( cat );
        // carico le categorie relative all'utente nella lista
        try {
            // If reading the categories throws, the exception is swallowed and the list stays
            // empty (or partly filled), so the dialog still opens.
            Vector categories = db.getCategories( utente );
            for ( int j = 0; j < categories.size(); j++ ) {
                cat.add( (String) categories.elementAt( j ) );
            }
        } catch ( Exception e ) {
        }
        // aggiungo docR
        buildConstraints( constraints, 0, 4, 1, 1, 40, 10, GridBagConstraints.NONE, GridBagConstraints.CENTER );
        gridbag.setConstraints( docR, constraints );
        add( docR );
        docR.setBackground( Color.lightGray );
        // aggiungo docRil
        buildConstraints( constraints, 2, 4, 1, 1, 40, 10, GridBagConstraints.NONE, GridBagConstraints.CENTER );
        gridbag.setConstraints( docRil, constraints );
        add( docRil );
        docRil.setBackground( Color.lightGray );
        // aggiungo DocRitrovati
        buildConstraints( constraints, 0, 5, 2, 1, 40, 40, GridBagConstraints.BOTH, GridBagConstraints.CENTER );
        gridbag.setConstraints( docRitrovati, constraints );
        add( docRitrovati );
        // Only selections in docRitrovati are acted on in itemStateChanged; the report list is
        // registered too but ignored there.
        docRitrovati.addItemListener( this );
        // aggiungo report
        buildConstraints( constraints, 2, 5, 1, 1, 40, 40, GridBagConstraints.BOTH, GridBagConstraints.CENTER );
        gridbag.setConstraints( report, constraints );
        add( report );
        report.addItemListener( this );
        // The report and repQuery lists lose their selection on focus loss through focusLost.
        report.addFocusListener( this );
        // aggiungo view
        buildConstraints( constraints, 0, 7, 1, 1, 0, 10, GridBagConstraints.NONE, GridBagConstraints.CENTER );
        gridbag.setConstraints( view, constraints );
        add( view );
        view.setEnabled( false );
        view.addMouseListener( this );
        // aggiungo SalvaQuery
        buildConstraints( constraints, 1, 7, 1, 1, 0, 10, GridBagConstraints.NONE, GridBagConstraints.CENTER );
        gridbag.setConstraints( salvaQuery, constraints );
        add( salvaQuery );
        salvaQuery.addMouseListener( this );
        // aggiungo CaricaQuery
        buildConstraints( constraints, 2, 7, 1, 1, 0, 10, GridBagConstraints.NONE, GridBagConstraints.CENTER );
        gridbag.setConstraints( caricaQuery, constraints );
        add( caricaQuery );
        caricaQuery.addMouseListener( this );
        // ==================================
        // addWindowListener
        // ==================================
        this.addWindowListener(
                new WindowAdapter() {
                    public void windowClosing( WindowEvent e ) {
                        setVisible( false );
                    }
                }
        );
        // The dialog is centred by subtracting half its size from the screen centre: on a
        // 1920x1080 screen the 500x350 dialog lands at (960-250, 540-175) = (710, 365).
        setSize( 500, 350 );
        Toolkit t = parent.getToolkit();
        int scw = t.getScreenSize().width;
        int sch = t.getScreenSize().height;
        int w = getSize().width;
        int h = getSize().height;
        setLocation( scw / 2 - w / 2, sch / 2 - h / 2 );
        setResizable( false );
        setVisible( true );
    } // fine costruttore

    // ##########################################################
    // metodo privato utilizzato per il layout di default
    // (vedi classe GridBagConstraints)
    // ##########################################################
    private void buildConstraints( GridBagConstraints gbc,
                                   int gx, int gy,
                                   int gw, int gh,
                                   int wx, int wy,
                                   int fill,
                                   int anchor ) {
        // Every field is assigned on each call so no value from the previous component leaks into
        // the next one.
        gbc.gridx = gx;
        gbc.gridy = gy;
        gbc.gridwidth = gw;
        gbc.gridheight = gh;
        gbc.weightx = wx;
        gbc.weighty = wy;
        gbc.fill = fill;
        gbc.anchor = anchor;
    }

    public void mouseClicked( MouseEvent me ) {
        // The cast holds because this listener is added only to the four buttons esegui,
        // salvaQuery, caricaQuery and view.
        Button source = ( Button ) me.getSource();
        if ( source.equals( esegui ) ) {
            // Both result lists are emptied together to keep their rows aligned by index, and Find
            // and View are disabled until new input or a new selection re-enables them.
            docRitrovati.removeAll();
            selectedCategories.removeAllElements();
            report.removeAll();
            view.setEnabled( false );
            esegui.setEnabled( false );
            // cursore attesa
            impostaCursore( true );
            // salvo le categorie selezionate in un vettore
            String[] categ = cat.getSelectedItems();
            // Categories are read from the list's selection at click time, so a search uses
            // whatever is selected now, not what a loaded query stored.
            for ( int j = 0; j < categ.length; j++ ) {
                selectedCategories.addElement( categ[j] );
            }
            // ---------------------
            // metodo Simple Matching
            // ---------------------
            if ( titolo.equals( "Simple Matching" ) ) {
                try {
                    // The dialog passes itself as the Viewer; any exception from building the
                    // matcher is shown in a StampaErrore window with its message.
                    new SimpleMatching( parent, utente, selectedCategories, query.getText(), db, this );
                } catch ( Exception ee ) {
                    new StampaErrore( parent, titolo, ee.getMessage() );
                }
            }
            // ---------------------
            // Dice's Coefficient
            // ---------------------
            else if ( titolo.equals( "Dice's Coefficient" ) ) {
                try {
                    new Dice( parent, utente, selectedCategories, query.getText(), db, this );
                } catch ( Exception ee ) {
                    new StampaErrore( parent, titolo, ee.getMessage() );
                }
            }
            // ---------------------
            // IDF Weights
            // ---------------------
            else {
                try {
                    new Idf( parent, utente, selectedCategories, query.getText(), db, this );
                } catch ( Exception ee ) {
                    new StampaErrore( parent, titolo, ee.getMessage() );
                }
            }
        }
        else if ( source.equals( salvaQuery ) ) {
            impostaCursore( true );
            selectedCategories.removeAllElements();
            String[] categ = cat.getSelectedItems();
            for ( int j = 0; j < categ.length; j++ ) {
                selectedCategories.addElement( categ[j] );
            }
            String testoQuery = query.getText();
            String nomeQuery = nome.getText();
            // Both a name and a query text are required; if either is empty the cursor is reset
            // and an error is shown without touching the database.
            if ( testoQuery.equals( "" ) || nomeQuery.equals( "" ) ) {
                impostaCursore( false );
                new StampaErrore( parent, "Save Query", "Inserire nome e testo della query." );
            }
            else { // inserisco nel database query
                try {
                    Configuration conf = db.getConfiguration( utente );
                    Vector stop = db.getStopword( utente );
                    // The query is tokenized with the user's own configuration and stopword list,
                    // so the tokens stored alongside the raw text depend on those settings at save
                    // time.
                    QueryTokenizer qt = new QueryTokenizer( testoQuery, conf, stop );
                    Vector tokenQueryHW = qt.getTokenQuery();
                    db.setQuery( utente, nomeQuery, testoQuery, tokenQueryHW, selectedCategories );
                } catch ( Exception ex ) {
                    new StampaErrore( parent, "Save Query",
                            "Exception:\n" + ex.getMessage() );
                    ex.printStackTrace();
                } finally {
                    // The finally block resets the cursor whether saving succeeds or throws.
                    impostaCursore( false );
                }
            }
        }
        else if ( source.equals( caricaQuery ) ) {
            try {
                LoadQuery lq = new LoadQuery( parent, db.getQueryNames( utente ), utente, db );
                // LoadQuery returns an empty name when the user cancels, in which case fields,
                // selection and results are left as they were.
                if ( !lq.getQueryName().equals( "" ) ) { // se e' stata scelta una query la carico nei campi (se si
                                                         // preme cancel non viene modificato nulla)
                    nome.setText( lq.getQueryName() );
                    query.setText( lq.getQueryText() );
                    selectedCategories.removeAllElements();
                    // The loaded vector replaces the shared one; the old one is emptied first.
                    selectedCategories = lq.getQueryCategories();
                    // deselezione categorie
                    int items = cat.getItemCount();
                    // All categories are deselected first so that only those stored with the query
                    // end up selected.
                    for ( int j = 0; j < items; j++ ) {
                        cat.deselect( j ); // deseleziona tutte le categorie
                    }
                    // seleziona le categorie memorizzate nella query
                    for ( int i = 0; i < selectedCategories.size(); i++ ) {
                        String categoria = ( String ) selectedCategories.elementAt( i );
                        // Each stored category is matched by exact string against the list items;
                        // a stored category no longer in the list is simply not selected.
                        for ( int j = 0; j < items; j++ ) {
                            if ( cat.getItem( j ).equals( categoria ) ) {
                                cat.select( j );
                            }
                        }
                    }
                    // remove clean
                    docRitrovati.removeAll();
                    view.setEnabled( false );
                    report.removeAll();
                    repQuery.removeAll();
                }
            } // close try
            catch ( Exception ex ) {
                new StampaErrore( parent, "Load Query",
                        "Exception:\n" + ex.getMessage() );
                ex.printStackTrace();
            }
        }
        else if ( source.equals( view ) ) {
            String url = null;
            String pathPreferredBrowser = null;
            try {
                // recupera il path del browser configurato
                pathPreferredBrowser = db.getConfiguration( utente ).getPathPreferredBrowser();
            } catch ( Exception se ) {
                new StampaErrore( parent, "Query Dialog", se.getMessage() );
            }
            // The URL is taken from the selected row: from "file:" if present, otherwise from just
            // after the first space. For a row "12 doc.html", indexOf(" ") is 2, so idxUrl is 3
            // and the URL is "doc.html"; a row with no space gives -1 + 1 = 0, the whole row.
            String tmp = docRitrovati.getSelectedItem();
            int idxUrl = tmp.indexOf( "file:" );
            if ( idxUrl == -1 ) {
                idxUrl = tmp.indexOf( " " ) + 1;
            }
            url = tmp.substring( idxUrl );
            new Explorer( pathPreferredBrowser, url );
        }
    }

    public void mousePressed( MouseEvent me ) {}

    public void mouseReleased( MouseEvent me ) {}

    public void mouseEntered( MouseEvent me ) {}

    public void mouseExited( MouseEvent me ) {}

    public void textValueChanged( TextEvent te ) {
        // Find is enabled exactly while the query area holds some text, including text that is
        // only whitespace.
        if ( !query.getText().equals( "" ) ) {
            esegui.setEnabled( true );
        }
        else {
            esegui.setEnabled( false );
        }
    }

    public void itemStateChanged( ItemEvent ie ) {
        List source = ( List ) ie.getSource();
        // The "No Match Found" row does not enable View; any other row enables it and selects the
        // same index in report, relying on the two lists being aligned.
        if ( source.equals( docRitrovati ) &&
                !docRitrovati.getSelectedItem().equals( "No Match Found" ) ) {
            view.setEnabled( true );
            report.select( docRitrovati.getSelectedIndex() );
        }
    }

    /**
     * Synchronized since the Viewer callback waitCursor may reach it as well as the dialog's own
     * handlers.
     */
    public synchronized void impostaCursore( boolean attesa ) {
        Cursor newCursor;
        if ( attesa == true ) {
            newCursor = new Cursor( Cursor.WAIT_CURSOR );
        }
        else {
            newCursor = new Cursor( Cursor.DEFAULT_CURSOR );
        }
        // The cursor is set on the dialog and these components only; nome, cat, repQuery,
        // repQueryLbl and the save and load buttons keep their own cursor.
        docRitrovati.setCursor( newCursor );
        report.setCursor( newCursor );
        query.setCursor( newCursor );
        esegui.setCursor( newCursor );
        view.setCursor( newCursor );
        queryL.setCursor( newCursor );
        docR.setCursor( newCursor );
        docRil.setCursor( newCursor );
        setCursor( newCursor );
    }

    public void focusGained( FocusEvent e ) {}

    /**
     * The cast holds because only report and repQuery are registered as focus sources; each drops
     * its current selection when focus leaves it.
     */
    public void focusLost( FocusEvent e ) {
        List source = ( List ) e.getSource();
        if ( source.equals( report ) ) {
            report.deselect( report.getSelectedIndex() );
        }
        else if ( source.equals( repQuery ) ) {
            repQuery.deselect( repQuery.getSelectedIndex() );
        }
    }

    public void printRetrievedDocument( String line ) {
        // Rows are appended in call order, which must match the order of printReport calls for the
        // two lists to stay aligned.
        docRitrovati.add( line );
    }

    public void printTime( Enumeration r ) {
        // The previous contents are removed first, so each call shows only the strings in the
        // given enumeration.
        repQuery.removeAll();
        while ( r.hasMoreElements() ) {
            repQuery.add( ( String ) r.nextElement() );
        }
    }

    public void waitCursor( boolean vv ) {
        impostaCursore( vv );
    }

    public void printReport( double sim ) {
        // The value is shown through Double.toString, so 0.5 appears as "0.5" and very small
        // values in exponent form such as "1.0E-4".
        report.add( new Double( sim ).toString() );
    }
}
