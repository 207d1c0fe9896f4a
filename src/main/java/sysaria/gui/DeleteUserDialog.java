/*
 * Modal AWT dialog that lists the logins returned by Databanker.getLogin, leaving out the current
 * user's login (compared without case), and deletes the chosen login when Erase is clicked. The
 * constructor builds the layout and then shows the dialog. Because the dialog is modal, the
 * constructor does not return until the dialog is hidden. Clicks are routed by button label. Both
 * Close and Erase end by hiding the dialog, not disposing it. An exception from the deletion is
 * reported through StampaErrore.
 */
package sysaria.gui;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.SQLException;
import java.util.Vector;

import sysaria.databanker.Databanker;

public class DeleteUserDialog extends Dialog implements MouseListener{

    Frame parent = null;

    Label lUser;
    Choice cLogin;
    Button eraseBut,closeBut;
    String utente;
    Databanker db;

    
    public DeleteUserDialog(Frame parent,String utente,Databanker db) throws SQLException
    {
        // The true argument makes the dialog modal, so it blocks input to the parent frame while
        // open.
        super(parent,"WebClass - Delete User -",true);
        this.parent=parent;
        this.db=db;
        this.utente=utente;
        // An SQLException from loading the login list propagates out of this constructor, and no
        // dialog is shown.
        init();
    }


    private void init() throws SQLException
    {
    	GridBagLayout gridbag = new GridBagLayout();
    	GridBagConstraints constraints = new GridBagConstraints();
        constraints.insets = new Insets(0, 0, 0, 0);
    	setLayout(gridbag);

        // The label and the Choice both span the two columns. The Erase and Close buttons share
        // the row below.
        buildConstraints(constraints, 0, 0, 2, 1, 0, 20);
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.SOUTHWEST;
        lUser = new Label("User List:", Label.LEFT);
        gridbag.setConstraints(lUser, constraints);
        add(lUser);
        lUser.setBackground(Color.lightGray);

        buildConstraints(constraints, 0, 1, 2, 1, 0, 40);
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.anchor = GridBagConstraints.NORTH;
        cLogin = new Choice();
        gridbag.setConstraints(cLogin, constraints);

        Vector log = new Vector();
        log = db.getLogin();
        String candidato = "";
        // Skips the logged-in user so they cannot delete themselves. For example, with logins
        // "admin" and "Bob" and utente "bob", only "admin" is listed. Each element is cast to
        // String, so a non-String element throws ClassCastException.
        for(int i = 0;i < log.size(); i++){
            candidato = (String)log.elementAt(i);
            if (!candidato.equalsIgnoreCase(utente)){
                cLogin.add((String)log.elementAt(i));
            }
        }
        add(cLogin);

        // Both buttons have weightx 50, so they split the width evenly. Erase is anchored EAST and
        // Close WEST, which pushes them together at the centre.
        buildConstraints(constraints, 0, 2, 1, 1, 50, 20);
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        eraseBut = new Button("Erase");
        gridbag.setConstraints(eraseBut, constraints);
        eraseBut.addMouseListener(this);
        add(eraseBut);

        buildConstraints(constraints, 1, 2, 1, 1, 50, 0);
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.WEST;
        closeBut = new Button("Close");
        gridbag.setConstraints(closeBut, constraints);
        closeBut.addMouseListener(this);
        add(closeBut);

        // Closing the window only hides it, the same as the Close button.
        addWindowListener( new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                    setVisible(false);
                    }
                });

        // The size must be set before getSize is read so the centring uses 200x100. On a 1920x1080
        // screen the dialog is placed at (860, 490).
        setSize(200, 100);
        Toolkit t = parent.getToolkit();
        int scw = t.getScreenSize().width;
        int sch = t.getScreenSize().height;
        int w = getSize().width;
        int h = getSize().height;
        setLocation(scw/2 - w/2, sch/2 - h/2);
        setResizable(false);

        // Being modal, this call blocks until setVisible(false) runs in a listener.
        setVisible(true);

    }

    /**
     * The integer weights widen to the double weightx and weighty fields. Fill and anchor are left
     * for the caller to set afterwards.
     */
    private void buildConstraints(GridBagConstraints gbc, int gx, int gy,
                                      int gw, int gh, int wx, int wy)
    {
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
     * The source is cast to Button, which holds because only eraseBut and closeBut register this
     * listener. Matching is on the label text, so renaming a button breaks the dispatch.
     */
    public void mouseClicked(MouseEvent e){



        if(((Button)e.getSource()).getLabel().equals("Close")) {

            setVisible(false);

        }else if(((Button)e.getSource()).getLabel().equals("Erase")){

            // The finally block restores the default cursor whether the deletion succeeds or
            // throws.
            setCursor(new Cursor(Cursor.WAIT_CURSOR));
            try {
                // If the Choice is empty, getSelectedItem returns null, and that null is passed to
                // delUser.
                db.delUser(cLogin.getSelectedItem());
            }
            catch (Exception ex)
            {
                new StampaErrore(parent,"Delete User Dialog","Exception:\n"+ex.getMessage());
                ex.printStackTrace();
            }finally {
                setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            }
            // The dialog is hidden after Erase even when the deletion failed.
            setVisible(false);
        }
    }

}
