/*
 * Lets a user compose, save, reload and run free-text queries against the Databanker. The
 * constructor lays out the widgets on a GridBagLayout and fills the category list with "All
 * Categories" followed by the user's own categories. It then shows the dialog, which is modal. The
 * text and item listeners keep Save and Execute enabled only while the fields and the category
 * selection allow it, and the items array carries the current selection between them. Execute
 * stores a temporary query when needed, hands its name and categories to
 * DocumentSignificanceDialog, then erases it again.
 */
package sysaria.gui;

import java.awt.Button;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.List;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.SQLException;
import java.util.Vector;

import sysaria.core.QueryTokenizer;
import sysaria.databanker.Configuration;
import sysaria.databanker.Databanker;

public class NaturalLanguageQueryDialog extends Dialog implements MouseListener,
    ItemListener, TextListener {

    Frame parent = null;
    Label lQueryName, lQueryText, lCategories;
    Button saveBut, executeBut, loadBut, clearBut, closeBut;
    List listQuery;
    TextArea tQueryText;
    TextField tQueryName;
    /**
     * queryName and queryText are copied from the fields just before saveQuery runs, and saveQuery
     * reads these fields rather than the widgets.
     */
    String queryText = "";
    String queryName = "";
    String utente;
    /**
     * Last known category selection. It is seeded with the single "All Categories" entry so
     * textValueChanged can test its length before any item event has happened.
     */
    String[] items;
    Databanker db;
    DocumentSignificanceDialog dsg;
    LoadQuery lqry;
    Vector documents = new Vector();

    public NaturalLanguageQueryDialog(Frame parent, String utente, Databanker db) throws
        SQLException {
        super(parent, "WebClass - Qtf-Tf*Idf -", true);

        this.parent = parent;
        this.db = db;
        this.utente = utente;

        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();
        // The same constraints object is reused for every component, so each one gets this
        // 15-pixel gap on its right.
        constraints.insets = new Insets(0, 0, 0, 15);
        setLayout(gridbag);

        // buildConstraints sets only position, span and weights, so each block resets fill and
        // anchor itself; otherwise the previous component's values would carry over.
        buildConstraints(constraints, 0, 0, 2, 1, 0, 13);
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.WEST;
        lQueryName = new Label("Query Name", Label.LEFT);
        gridbag.setConstraints(lQueryName, constraints);
        add(lQueryName);
        lQueryName.setBackground(Color.lightGray);

        buildConstraints(constraints, 2, 0, 1, 1, 0, 13);
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.WEST;
        lCategories = new Label("Select Categories", Label.LEFT);
        gridbag.setConstraints(lCategories, constraints);
        add(lCategories);
        lCategories.setBackground(Color.lightGray);

        buildConstraints(constraints, 0, 1, 1, 1, 50, 13);
        constraints.fill = GridBagConstraints.HORIZONTAL;
        tQueryName = new TextField(15);
        gridbag.setConstraints(tQueryName, constraints);
        tQueryName.addTextListener(this);
        add(tQueryName);

        buildConstraints(constraints, 1, 1, 1, 1, 20, 0);
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.CENTER;
        saveBut = new Button("Save Query");
        gridbag.setConstraints(saveBut, constraints);
        saveBut.addMouseListener(this);
        add(saveBut);

        buildConstraints(constraints, 2, 1, 1, 3, 0, 0);
        constraints.fill = GridBagConstraints.BOTH;
        // Multiple selection is allowed. Row 0 is the "All Categories" entry, which
        // getSelectedCategories expands to every category of the user.
        listQuery = new List(6, true);
        Vector categorie = db.getCategories(utente);
        listQuery.add("All Categories");
        for (int i = 0; i < categorie.size(); i++) {
            listQuery.add((String) categorie.elementAt(i));
        }
        // Starts with "All Categories" selected, matching the seed of items just below.
        listQuery.select(0);
        items = new String[1];
        items[0] = "All Categories";
        gridbag.setConstraints(listQuery, constraints);
        listQuery.addItemListener(this);
        add(listQuery);

        buildConstraints(constraints, 0, 2, 2, 1, 0, 13);
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.WEST;
        lQueryText = new Label("Query Text", Label.LEFT);
        gridbag.setConstraints(lQueryText, constraints);
        add(lQueryText);

        buildConstraints(constraints, 0, 3, 2, 5, 0, 0);
        constraints.fill = GridBagConstraints.NONE;
        tQueryText = new TextArea(9, 30);
        gridbag.setConstraints(tQueryText, constraints);
        tQueryText.setFont(new Font("Courier", Font.PLAIN, 12));
        tQueryText.addTextListener(this);
        add(tQueryText);

        buildConstraints(constraints, 2, 4, 1, 1, 30, 12);
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.anchor = GridBagConstraints.CENTER;
        executeBut = new Button("Execute");
        gridbag.setConstraints(executeBut, constraints);
        executeBut.addMouseListener(this);
        add(executeBut);

        buildConstraints(constraints, 2, 5, 1, 1, 30, 12);
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.anchor = GridBagConstraints.CENTER;
        loadBut = new Button("Load Query");
        gridbag.setConstraints(loadBut, constraints);
        loadBut.addMouseListener(this);
        add(loadBut);

        buildConstraints(constraints, 2, 6, 1, 1, 30, 12);
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.anchor = GridBagConstraints.CENTER;
        clearBut = new Button("Clear");
        gridbag.setConstraints(clearBut, constraints);
        clearBut.addMouseListener(this);
        add(clearBut);

        buildConstraints(constraints, 2, 7, 1, 1, 30, 12);
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.anchor = GridBagConstraints.CENTER;
        closeBut = new Button("Close");
        gridbag.setConstraints(closeBut, constraints);
        closeBut.addMouseListener(this);
        add(closeBut);

        // Both fields are still empty here, so Save and Execute start disabled until a listener
        // enables them.
        if (tQueryName.getText().equals("") &&
            tQueryText.getText().equals("")) {
            saveBut.setEnabled(false);
            executeBut.setEnabled(false);
        }

        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                setVisible(false);
            }
        });
        this.setSize(350, 250);
        Toolkit t = parent.getToolkit();
        int scw = t.getScreenSize().width;
        int sch = t.getScreenSize().height;
        int w = this.getSize().width;
        int h = this.getSize().height;
        // Centres the dialog: on a 1920x1080 screen the 350x250 dialog goes to (960-175, 540-125)
        // = (785, 415).
        setLocation(scw / 2 - w / 2, sch / 2 - h / 2);
        setResizable(false);
        // The dialog is modal, so this call blocks the constructor's caller until the dialog is
        // hidden by Close or the window's close box.
        this.setVisible(true);
    }

    /**
     * Writes cell position (gx, gy), span (gw, gh) and weights (wx, wy) into the shared
     * constraints object and leaves fill, anchor and insets untouched.
     */
    private void buildConstraints(GridBagConstraints gbc,
                                  int gx, int gy, int gw, int gh,
                                  int wx, int wy) {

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
     * Only the five buttons register this listener, so the cast holds; each branch compares the
     * source with one of them.
     */
    public void mouseClicked(MouseEvent e) {
        if ( ( (Button) e.getSource()).equals(closeBut)) {
            setVisible(false);
        }
        else if ( ( (Button) e.getSource()).equals(loadBut)) {
            this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
            try {
                // LoadQuery receives the user's stored query names. An empty getQueryName()
                // afterwards means nothing was chosen, and the fields keep their contents.
                lqry = new LoadQuery(parent,
                                     db.getQueryNames(utente),
                                     utente, db);
                if (!lqry.getQueryName().equals("")) {

                    Vector categories = lqry.getQueryCategories();
                    // Selects exactly the rows whose label is among the loaded query's categories
                    // and deselects all the others.
                    for (int i = 0; i < listQuery.getItemCount(); i++) {

                        if (categories.contains(listQuery.getItem(i))) {
                            listQuery.select(i);
                        }
                        else {
                            listQuery.deselect(i);
                        }
                    }

                    tQueryName.setText(lqry.getQueryName());
                    tQueryText.setText(lqry.getQueryText());
                    executeBut.setEnabled(true);
                }
                // Save is disabled after every load, even when the fields were filled, and stays
                // off until a later edit or selection change enables it again.
                saveBut.setEnabled(false);

            }
            catch (Exception ex) {
                new StampaErrore(parent, "Load Query", "Exception:\n" + ex.getMessage());
                ex.printStackTrace();
            }
            finally {
                this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            }
        }
        else if ( ( (Button) e.getSource()).equals(clearBut)) {
            tQueryText.setText("");
            tQueryName.setText("");
        }

        else if ( ( (Button) e.getSource()).equals(saveBut) &&
                 saveBut.isEnabled()) {

            this.setCursor(new Cursor(Cursor.WAIT_CURSOR));

            queryName = tQueryName.getText();
            queryText = tQueryText.getText();
            try {
                saveQuery();
            }
            catch (Exception ex) {
                new StampaErrore(parent, "Save Query", "Exception:\n" + ex.getMessage());
                ex.printStackTrace();
            }
            finally {
                this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            }
        }

        else if ( ( (Button) e.getSource()).equals(executeBut) &&
                 executeBut.isEnabled()) {
            this.setCursor(new Cursor(Cursor.WAIT_CURSOR));

            boolean nonValida = false;

            queryName = tQueryName.getText();
            queryText = tQueryText.getText();

            try {
                // Assignment binds last, so nonValida is true when the name is empty or no stored
                // query has it. In both cases the text is saved under Temporary_Query_Title rather
                // than under the typed name.
                if (nonValida = (queryName.equals("")) ||
                    !(db.existQuery(utente, queryName))) {

                    queryName = "Temporary_Query_Title";
                    saveQuery();
                }
                // DocumentSignificanceDialog is given the query by name, so the query has to be
                // stored before this point.
                dsg = new DocumentSignificanceDialog(parent, utente,
                    queryName, getSelectedCategories(), db);

                // The temporary query is erased only after DocumentSignificanceDialog has been
                // built, and queryName is cleared with it.
                if (nonValida) {
                    db.eraseQuery(utente, queryName);
                    queryName = "";
                }
                // Both buttons are re-enabled after a run, whatever the fields now hold.
                saveBut.setEnabled(true);
                executeBut.setEnabled(true);
            }
            catch (Exception ex) {
                new StampaErrore(parent, "DocumentSignificanceDialog",
                         "Exception:\n" + ex.getMessage());
                ex.printStackTrace();
            }
            finally {
                this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            }
        }
    }

    public void itemStateChanged(ItemEvent e) {

        // Every selection change re-evaluates the buttons. Save needs both text and a name, while
        // Execute needs only text; with nothing selected, both are disabled.
        items = listQuery.getSelectedItems();
        if (items.length > 0) {
            if (!tQueryText.getText().equals("") &&
                !tQueryName.getText().equals(""))
                saveBut.setEnabled(true);

            if (!tQueryText.getText().equals(""))
                executeBut.setEnabled(true);

            // When "All Categories" is the first selected item, every other row is deselected,
            // because that entry already stands for all of them.
            if (items[0].equals("All Categories"))
                for (int i = 1; i < listQuery.getItemCount(); i++) {
                    if (listQuery.isIndexSelected(i)) {
                        listQuery.deselect(i);
                    }
                }
        }
        else {
            saveBut.setEnabled(false);
            executeBut.setEnabled(false);
        }
    }

    public void textValueChanged(TextEvent e) {
        // Shared by both text fields. Whichever field changed, Execute requires non-empty query
        // text and a category selection, and Save also requires a name.
        if (e.getID() == TextEvent.TEXT_VALUE_CHANGED) {
            if (!tQueryText.getText().equals("") && items.length > 0) {

                executeBut.setEnabled(true);
                if (!tQueryName.getText().equals("")) {
                    saveBut.setEnabled(true);
                }
                else {
                    saveBut.setEnabled(false);
                }
            }
            else {
                executeBut.setEnabled(false);
                saveBut.setEnabled(false);
            }
        }
    }

    /**
     * Returns an empty Vector when nothing is selected. If the first selected item is "All
     * Categories", the categories are reloaded from the Databanker instead of read from the
     * widget; otherwise the selected labels are returned. Whenever something is selected, it also
     * enables Save.
     */
    private Vector getSelectedCategories() throws SQLException {
        Vector categories = new Vector();
        items = listQuery.getSelectedItems();
        if (items.length > 0) {
            saveBut.setEnabled(true);
            if (items[0].equals("All Categories")) {
                categories = db.getCategories(utente);
            }
            else {
                for (int i = 0; i < items.length; i++) {
                    categories.addElement(items[i]);
                }
            }
        }
        return categories;
    }

    /**
     * Validates, tokenizes and stores the query held in queryName and queryText. An empty name or
     * text raises an exception, and each caller shows its message through StampaErrore.
     */
    private void saveQuery() throws Exception {
        if (this.queryName.equals("")) {
            throw new Exception("Nome della query non valido.");
        }
        else if (this.queryText.equals("")) {
            throw new Exception("Testo della query non valido.");
        }

        // Newlines become spaces, so a multi-line query is tokenized and stored as one line, while
        // the text area keeps its newlines.
        queryText = queryText.replace('\n', ' ');

        Configuration conf = db.getConfiguration(utente);
        Vector stop = db.getStopword(utente);
        // QueryTokenizer uses the user's configuration and stop-word list. The raw text and its
        // tokens are then stored together with the current category selection.
        Vector tokQ = new QueryTokenizer(
            this.queryText, conf, stop).getTokenQuery();

        db.setQuery(utente, queryName, queryText, tokQ,
                    this.getSelectedCategories());
    }

}
