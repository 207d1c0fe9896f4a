/*
 * Modal login dialog that offers the given logins in a drop-down list and checks the typed
 * password through the Databanker. OK, Enter in the password field and Cancel all go to
 * actionPerformed, which sets the result and hides the dialog, so the caller's setVisible(true)
 * returns.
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
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import sysaria.databanker.Databanker;

/**
 * Modal dialog that asks for a login and its password. It does not show itself: after
 * setVisible(true) returns, getUser gives the login if the password matched, else null.
 */
public class Login extends Dialog implements ActionListener {

	Choice cLogin = new Choice();
	TextField tPassword = new TextField(15);
	Button okBut = new Button("OK");
	Button cancelBut = new Button("Cancel");
	Databanker db;
	/**
	 * Stays null unless a check succeeds. Every action resets it first, and closing the window
	 * leaves it as it was.
	 */
	String utente = null;

	public Login(Frame parent, String title, Vector logins, Databanker db) {
		super(parent, title, true);
		this.db = db;
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.insets = new Insets(5, 5, 5, 5);
		setLayout(gridbag);
		setBackground(Color.lightGray);

		for (int i = 0; i < logins.size(); i++)
			cLogin.add((String) logins.elementAt(i));
		// The password is masked with '*'.
		tPassword.setEchoChar('*');

		add(new Label("Login:"), gridbag, constraints, 0, 0);
		add(cLogin, gridbag, constraints, 1, 0);
		add(new Label("Password:"), gridbag, constraints, 0, 1);
		add(tPassword, gridbag, constraints, 1, 1);
		add(okBut, gridbag, constraints, 0, 2);
		add(cancelBut, gridbag, constraints, 1, 2);
		okBut.addActionListener(this);
		// Enter in the password field acts like OK.
		tPassword.addActionListener(this);
		cancelBut.addActionListener(this);

		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				setVisible(false);
			}
		});

		setSize(300, 150);
		Toolkit t = parent.getToolkit();
		// Centres the 300x150 dialog on screen. On a 1024x768 screen it is placed at (362, 309).
		setLocation(t.getScreenSize().width / 2 - 150, t.getScreenSize().height / 2 - 75);
		setResizable(false);
	}

	private void add(java.awt.Component c, GridBagLayout gridbag, GridBagConstraints gbc, int gx, int gy) {
		gbc.gridx = gx;
		gbc.gridy = gy;
		gridbag.setConstraints(c, gbc);
		add(c);
	}

	public void actionPerformed(ActionEvent e) {
		utente = null;
		// Cancel, or an empty list with no selected item, leaves utente null without querying the
		// database.
		if (e.getSource() != cancelBut && cLogin.getSelectedItem() != null) {
			try {
				// getUserType gives "" when login and password do not match
				if (!db.getUserType(cLogin.getSelectedItem(), tPassword.getText()).equals(""))
					utente = cLogin.getSelectedItem();
			} catch (Exception ex) {
				// A database failure leaves utente null, so the login counts as refused.
				ex.printStackTrace();
			}
		}
		// Hiding the dialog is what makes the modal setVisible(true) of the caller return.
		setVisible(false);
	}

	public String getUser() {
		return utente;
	}
}
