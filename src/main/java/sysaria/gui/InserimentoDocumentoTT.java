package sysaria.gui;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

/**
 * Modal dialog that collects a category, a type and a path for a document. After Cancel or a
 * window close, category, type and path are all null.
 */
public class InserimentoDocumentoTT extends Dialog implements MouseListener {
    boolean categoria = false, internet = false, file = false, alias = true;
    private PannelloTipo pt = new PannelloTipo(this);
    PannelloCategoria pc = null;
    private PannelloDocumento pd;
    private PannelloAlias pa = new PannelloAlias(this);
    private Button memorizza = new Button("Store"),
            annulla = new Button("Cancel");
    private Frame parent = null;
    private String category = null, tipo = null, path = null;
    private Vector categories = null;

    public InserimentoDocumentoTT(Frame parent, Vector categories) {
        // modal indicate the fact that frame has been drew
        super(parent, "Insert Training\\Testing\\Reject", true);
        pd = new PannelloDocumento(this, parent);
        this.parent = parent;
        this.categories = categories;
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();
        this.setLayout(gridbag);
        pc = new PannelloCategoria(this);
        buildConstraints(constraints, 0, 0, 1, 1, 50, 25,
                GridBagConstraints.NONE, GridBagConstraints.WEST);
        gridbag.setConstraints(pc, constraints);
        add(pc);
        buildConstraints(constraints, 1, 0, 1, 1, 50, 25,
                GridBagConstraints.NONE, GridBagConstraints.WEST);
        gridbag.setConstraints(pa, constraints);
        add(pa);
        // Added hidden. GridBagLayout skips invisible components, so pack() below sizes the dialog
        // without this panel.
        pa.setVisible(false);
        buildConstraints(constraints, 0, 1, 2, 1, 100, 25,
                GridBagConstraints.NONE, GridBagConstraints.WEST);
        gridbag.setConstraints(pt, constraints);
        add(pt);
        buildConstraints(constraints, 0, 2, 2, 1, 100, 25,
                GridBagConstraints.NONE, GridBagConstraints.WEST);
        gridbag.setConstraints(pd, constraints);
        add(pd);
        buildConstraints(constraints, 0, 3, 1, 1, 50, 25,
                GridBagConstraints.NONE, GridBagConstraints.CENTER);
        gridbag.setConstraints(annulla, constraints);
        annulla.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // null choices are a signal to avoid to add the document
                setChoices(null, null, null);
                setVisible(false);
            }
        });
        add(annulla);
        buildConstraints(constraints, 1, 3, 1, 1, 50, 25,
                GridBagConstraints.NONE, GridBagConstraints.CENTER);
        gridbag.setConstraints(memorizza, constraints);
        // as soon it is started, ok is disabled but will be enabled when all
        // three options are setted
        memorizza.setEnabled(false);
        memorizza.addMouseListener(this);
        add(memorizza);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                setChoices(null, null, null);
                setVisible(false);
            }
        });
        // pack() must run before the centring below, because getSize() is read from the packed
        // size. That size includes the 20-pixel insets from getInsets.
        pack();
        // centering the dialog on the screen
        Toolkit t = parent.getToolkit();
        int scw = t.getScreenSize().width;
        int sch = t.getScreenSize().height;
        int w = this.getSize().width;
        int h = this.getSize().height;
        setLocation(scw / 2 - w / 2, sch / 2 - h / 2);
        setResizable(false);
        // Modal, so this blocks until Store, Cancel or the window close hides the dialog.
        setVisible(true);
    }

    // in order to have a more grid bag manager
    // look a bit elastic as far as the distances
    // between componets
    public Insets getInsets() {
        return new Insets(20, 20, 20, 20);
    }

    public void memorizza(boolean val) {
        memorizza.setEnabled(val);
    }

    private void buildConstraints(GridBagConstraints gbc, int gx, int gy,
            int gw, int gh, int wx, int wy, int fill, int anchor) {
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
        // Reads all three panels in one step, when Store is clicked. A rejected path keeps the
        // dialog open.
        if (setChoices(pc.getCategory(), pt.getOption(), pd.getOption()))
            setVisible(false);
    }

    /**
     * A REJECT type, in any case, forces the category to "Reject" and ignores cat. A null type
     * clears the category. tipo is always overwritten. A path containing a space shows an error
     * and returns false: category and tipo are already updated, but path keeps its previous value.
     */
    final boolean setChoices(String cat, String type, String indirizzo) {
        if (type != null) {
            if (type.equalsIgnoreCase("REJECT")) {
                category = "Reject";
            } else {
                category = cat;
            }
        } else {
            category = null;
        }
        tipo = type;
        // checks on the path format
        if (indirizzo != null && (indirizzo.indexOf(" ") != -1)) {
            new StampaErrore(parent, "Insert Document",
                    "L'indirizzo del documento"
                            + "\nnon pu\u00f2 contenere spazi.");
            return false;
        }
        path = indirizzo;
        return true;
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }

    /*
     * getters
     */
    public String getCategory() {
        return category;
    }

    public String getPath() {
        return path;
    }

    public String getTipo() {
        return tipo;
    }

    public Vector getCategories() {
        return categories;
    }
}
