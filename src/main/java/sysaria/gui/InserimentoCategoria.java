/*
 * Modal dialog that asks for a single category name and hands it back through getCategory. The
 * constructor lays out a label, text field, Cancel and OK in a two-by-two grid, centres the window
 * and shows it. Because the dialog is modal, that last call blocks until a handler hides it. OK
 * stores the typed text, while Cancel or closing the window stores null. OK stays disabled while
 * the field is empty.
 */
package sysaria.gui;

import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class InserimentoCategoria extends Dialog implements TextListener {
    private Label categoriaLbl = new Label("Insert new Category:");
    private Button ok = new Button("OK");
    private Button annulla = new Button("Cancel");
    TextField categoriaTxf = new TextField(30);
    private Frame parent = null;
    /**
     * Null means no category was chosen. Cancel and window closing both reset it to null, and only
     * OK sets it.
     */
    String categoriaDaInserire = null;

    public InserimentoCategoria(Frame parent) {
        super(parent, "Insert Category", true);
        this.parent = parent;
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();
        this.setLayout(gridbag);
        this.setBackground(Color.lightGray);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent we) {
                // Closing the window counts as Cancel.
                categoriaDaInserire = null;
                InserimentoCategoria.this.setVisible(false);
            }
        });
        categoriaLbl.setBackground(Color.lightGray);
        // Each cell keeps its preferred size and is centred. The 50/50 weights share spare space
        // evenly.
        buildConstraints(constraints, 0, 0, 1, 1, 50, 50, GridBagConstraints.NONE, GridBagConstraints.CENTER);
        gridbag.setConstraints(categoriaLbl, constraints);
        add(categoriaLbl);
        categoriaTxf.addTextListener(this);
        buildConstraints(constraints, 1, 0, 1, 1, 50, 50, GridBagConstraints.NONE, GridBagConstraints.CENTER);
        gridbag.setConstraints(categoriaTxf, constraints);
        add(categoriaTxf);
        annulla.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent me) {
                categoriaDaInserire = null;
                InserimentoCategoria.this.setVisible(false);
            }
        });
        buildConstraints(constraints, 0, 1, 1, 1, 50, 50, GridBagConstraints.NONE, GridBagConstraints.CENTER);
        gridbag.setConstraints(annulla, constraints);
        add(annulla);
        ok.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent me) {
                // The text is stored exactly as typed, without trimming.
                categoriaDaInserire = categoriaTxf.getText();
                InserimentoCategoria.this.setVisible(false);
            }
        });
        // Starts disabled because the field starts empty. textValueChanged enables it once there
        // is text.
        ok.setEnabled(false);
        buildConstraints(constraints, 1, 1, 1, 1, 50, 50, GridBagConstraints.NONE, GridBagConstraints.CENTER);
        gridbag.setConstraints(ok, constraints);
        add(ok);
        setSize(400, 150);
        // Centres the dialog: on a 1920x1080 screen the 400x150 window lands at (960-200, 540-75)
        // = (760, 465).
        Toolkit t = parent.getToolkit();
        int scw = t.getScreenSize().width;
        int sch = t.getScreenSize().height;
        int w = this.getSize().width;
        int h = this.getSize().height;
        setLocation(scw / 2 - w / 2, sch / 2 - h / 2);
        setResizable(false);
        // Modal, so this call blocks until a handler hides the dialog. The caller should read
        // getCategory only after the constructor returns.
        setVisible(true);
    }

    /**
     * Overwrites every constraint field used here on one shared object, which can be reused
     * because GridBagLayout.setConstraints stores a copy.
     */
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

    /**
     * Runs on every edit, deletions included, so clearing the field disables OK again.
     */
    public void textValueChanged(TextEvent te) {
        String cat = categoriaTxf.getText();
        ok.setEnabled(cat.length() > 0);
    }

    public String getCategory() {
        return categoriaDaInserire;
    }
}
