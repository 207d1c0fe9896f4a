/*
 * Modal dialog that offers every login from db.getLogin() except the current user in a drop-down
 * and hands the choice back through getUser. The constructor builds and shows the dialog, so by
 * the time it returns the user has pressed Change or Close or closed the window. Change replaces
 * utente with the selected login; Close or the close box keep the login passed in.
 */
package sysaria.gui;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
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


public class ChangeUserDialog extends Dialog
							  implements MouseListener {
    
	Frame parent = null;
	Label lUser;
	Choice cLogin;
	Button changeBut;
	Button closeBut;
	/**
	 * Holds the login passed in and, after Change, the chosen one; getUser returns it.
	 */
	String utente;
	Databanker db;
    
	public ChangeUserDialog(Frame parent,String utente,Databanker db) throws SQLException{
		super(parent,"WebClass - Change User -",true);
		this.parent = parent;
		this.db = db;
		this.utente = utente;
		init();
	}

	/**
	 * Any SQLException from db.getLogin propagates out of the constructor before the dialog is
	 * shown.
	 */
	private void init() throws SQLException{
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.insets = new Insets(0,0,0,0);
		setLayout(gridbag);
        
		// The label and the choice each span both columns in rows 0 and 1; row 2 holds Change on
		// the left and Close on the right.
		buildConstraints(constraints,0,0,2,1,0,20);
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.SOUTHWEST;
		lUser = new Label("User List:", Label.LEFT);
		gridbag.setConstraints(lUser,constraints);
		add(lUser);
		lUser.setBackground(Color.lightGray);
        
		buildConstraints(constraints,0,1,2,1,0,40);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.anchor = GridBagConstraints.NORTH;
		cLogin = new Choice();
		gridbag.setConstraints(cLogin,constraints);
		Vector log = new Vector();
		log = db.getLogin();
	    String candidato="";
		// list every user except the current one
		for(int i=0;i<log.size();i++){
			candidato = (String)log.elementAt(i);
 			if(!candidato.equalsIgnoreCase(utente))
				cLogin.add(candidato);
		}
		add(cLogin);
        
		buildConstraints(constraints,0,2,1,1,50,20);
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.EAST;
		changeBut = new Button("Change");
		gridbag.setConstraints(changeBut,constraints);
		changeBut.addMouseListener(this);
		add(changeBut);
        
		// Close gets weighty 0, but the row keeps the weight 20 set by Change, because
		// GridBagLayout uses the largest weight in each row.
		buildConstraints(constraints,1,2,1,1,50,0);
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.WEST;
		closeBut = new Button("Close");
		gridbag.setConstraints(closeBut,constraints);
		closeBut.addMouseListener(this);
		add(closeBut);
        
		addWindowListener(new WindowAdapter(){
			public void windowClosing(WindowEvent e){
				setVisible(false);
			}
		});
        
		setSize(200,100);
		Toolkit t = parent.getToolkit();
		int scw = t.getScreenSize().width;
		int sch = t.getScreenSize().height;
		int w = getSize().width;
		int h = getSize().height;
		setLocation(scw/2-w/2,sch/2-h/2);
		setResizable(false);
		setVisible(true);
		}
    
	private void buildConstraints(GridBagConstraints gbc, int gx, int gy,
								                          int gw, int gh,
                                                        int wx, int wy) {
		gbc.gridx = gx;
		gbc.gridy = gy;
		gbc.gridwidth = gw;
		gbc.gridheight = gh;
		gbc.weightx = wx;
		gbc.weighty = wy;
    } 
    
	public void mousePressed (MouseEvent e) {}
	public void mouseReleased(MouseEvent e) {}
	public void mouseEntered (MouseEvent e) {}
	public void mouseExited  (MouseEvent e) {}
	
	public void mouseClicked(MouseEvent e){
	    
		// Buttons are told apart by their label text, so changing a label also requires changing
		// these comparisons.
		if(((Button)e.getSource()).getLabel().equals("Close")){
			setVisible(false);
	    }
		else if(((Button)e.getSource()).getLabel().equals("Change")){
			utente = null;
			// getSelectedItem returns null for an empty Choice, so with no other users Change
			// leaves utente null.
			utente = cLogin.getSelectedItem();
			setVisible(false);
	    }
	}
	
	public String getUser(){
		return utente;
	}
}
