/*
 * Modal dialog that lists a user's saved query names and either loads or deletes the selected one
 * through the Databanker. The constructor copies the names from the enumeration into a drop-down,
 * centres the window and shows it, blocking until the dialog is hidden. One mouse handler serves
 * both buttons. OK fetches the query's text and categories, while Delete Query erases the query
 * and clears the loaded name and text. Every path hides the dialog, and failures are shown through
 * StampaErrore. Callers then read the results through the package-private getters.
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
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Vector;

import sysaria.databanker.Databanker;

/*
 This frame allows to load query or delete one query.
 */

public class LoadQuery extends Dialog implements MouseListener {
    private Choice nomeQuery = new Choice();
    private Label l = new Label("Query:");
    private Enumeration query = null;
    private Button ok = new Button("OK"), annulla = new Button("Delete Query");
    /**
     * Empty strings mean no query was loaded. They stay empty after a window close, an empty list,
     * a failed load or a delete.
     */
    private String nome = "", testo = "";
    /**
     * Stays null unless OK successfully fetches the categories.
     */
    private Vector categorie = null;
    private String utente = null;
    private Databanker db = null;
    private Frame parent = null;

    public LoadQuery(Frame parent, Enumeration query, String utente,
            Databanker db) {
        // modal indicate the fact that frame has been drew
        super(parent, "Load Query", true);
        this.utente = utente;
        this.db = db;
        this.parent = parent;
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();
        this.setLayout(gridbag);
        this.setBackground(Color.lightGray);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent we) {
                LoadQuery.this.setVisible(false);
            }
        });
        l.setBackground(Color.lightGray);
        buildConstraints(constraints, 0, 0, 1, 1, 50, 50,
                GridBagConstraints.NONE, GridBagConstraints.CENTER);
        gridbag.setConstraints(l, constraints);
        add(l);
        // Uses up the given enumeration, adding names in the order it yields them.
        while (query.hasMoreElements()) {
            nomeQuery.add((String) query.nextElement());
        }
        buildConstraints(constraints, 1, 0, 1, 1, 50, 50,
                GridBagConstraints.NONE, GridBagConstraints.CENTER);
        gridbag.setConstraints(nomeQuery, constraints);
        add(nomeQuery);
        buildConstraints(constraints, 0, 1, 1, 1, 50, 50,
                GridBagConstraints.NONE, GridBagConstraints.CENTER);
        gridbag.setConstraints(annulla, constraints);
        add(annulla);
        annulla.addMouseListener(this);
        buildConstraints(constraints, 1, 1, 1, 1, 50, 50,
                GridBagConstraints.NONE, GridBagConstraints.CENTER);
        gridbag.setConstraints(ok, constraints);
        add(ok);
        ok.addMouseListener(this);
        // ideals dimensions
        setSize(250, 150);
        // centering the dialog on the screen
        Toolkit t = parent.getToolkit();
        int scw = t.getScreenSize().width;
        int sch = t.getScreenSize().height;
        int w = this.getSize().width;
        int h = this.getSize().height;
        setLocation(scw / 2 - w / 2, sch / 2 - h / 2);
        setResizable(false);
        setVisible(true);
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

    public void mouseClicked(MouseEvent me) {
        // The cast holds because this listener is registered only on ok and annulla.
        Button source = (Button) me.getSource();
        if (source.equals(ok)) {
            try {
                // I check if I have some query to load
                int j = nomeQuery.getItemCount();
                // With no saved queries the list is empty and getSelectedItem would return null,
                // so no database call is made.
                if (j > 0) {
                    nome = nomeQuery.getSelectedItem();
                    testo = db.getQueryText(utente, nome);
                    // If the text fetch succeeds but this call throws, nome and testo are already
                    // set while categorie stays null.
                    categorie = db.getQueryCategories(utente, nome);
                }
            } catch (Exception e) {
                new StampaErrore(parent, "Load Query", e.getMessage());
                e.printStackTrace();
            }
            // Hides the dialog even after an error, so the blocked constructor always returns.
            setVisible(false);
        } else if (source.equals(annulla)) {
            try {
                int j = nomeQuery.getItemCount();
                if (j > 0) {
                    nome = nomeQuery.getSelectedItem();
                    // delete query from db
                    db.eraseQuery(utente, nome);
                    // reset all
                    nome = "";
                    testo = "";
                }
            } catch (Exception e) {
                new StampaErrore(parent, "Load Query", e.getMessage());
                e.printStackTrace();
            }
            setVisible(false);
        }
    }

    public void mousePressed(MouseEvent me) {
    }

    public void mouseReleased(MouseEvent me) {
    }

    public void mouseEntered(MouseEvent me) {
    }

    public void mouseExited(MouseEvent me) {
    }

    /**
     * The getters return "" for name and text, and null for categories, when nothing was loaded.
     */
    String getQueryName() {
        return nome;
    }

    String getQueryText() {
        return testo;
    }

    Vector getQueryCategories() {
        return categorie;
    }
}
