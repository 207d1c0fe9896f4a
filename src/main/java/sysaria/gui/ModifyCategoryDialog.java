/*
 * Modal dialog that renames one of the user's categories and shows itself at the end of the
 * constructor. Because it is modal, the constructor returns only after the dialog has been hidden.
 * A confirmed rename updates the database first, then the user's saved Gerarchia.jTree file, and
 * then makes the category, training-page and testing-page managers reload.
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
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import sysaria.core.CategoriesManager;
import sysaria.core.TestingPagesManager;
import sysaria.core.TrainingPagesManager;
import sysaria.databanker.Databanker;

/**
 *	<b>ModifyCategoryDialog</b>: rinomina una categoria. Modale, si mostra da sola.
 *  I documenti e le sottocategorie seguono il nuovo nome (vincoli e trigger dello schema),
 *  il nodo della gerarchia salvata dell'utente pure.
 */
public class ModifyCategoryDialog extends Dialog implements ActionListener {

	Choice categorie = new Choice();
	TextField nuovoNome = new TextField(20);
	Button modifica = new Button("Modify Category");
	Button annulla = new Button("Cancel");
	private Frame parent;
	private String utente;
	private Databanker db;
	private CategoriesManager cgm;
	private TrainingPagesManager trpm;
	private TestingPagesManager tspm;
	private String sysDir;

	public ModifyCategoryDialog(Frame parent, String utente, Vector categories, Databanker db, CategoriesManager cgm,
			TrainingPagesManager trpm, TestingPagesManager tspm, String sysDir) {
		super(parent, "Modify Category", true);
		this.parent = parent;
		this.utente = utente;
		this.db = db;
		this.cgm = cgm;
		this.trpm = trpm;
		this.tspm = tspm;
		this.sysDir = sysDir;

		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();
		setLayout(gridbag);
		setBackground(Color.lightGray);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent we) {
				setVisible(false);
			}
		});

		for (int i = 0; i < categories.size(); i++)
			categorie.add((String) categories.elementAt(i));
		// With no categories there is nothing to rename, so the button is disabled.
		modifica.setEnabled(categories.size() > 0);

		add(new Label("Category:"), gridbag, constraints, 0, 0);
		add(categorie, gridbag, constraints, 1, 0);
		add(new Label("New name:"), gridbag, constraints, 0, 1);
		add(nuovoNome, gridbag, constraints, 1, 1);
		add(annulla, gridbag, constraints, 0, 2);
		add(modifica, gridbag, constraints, 1, 2);
		annulla.addActionListener(this);
		modifica.addActionListener(this);

		setSize(300, 150);
		Toolkit t = parent.getToolkit();
		setLocation(t.getScreenSize().width / 2 - 150, t.getScreenSize().height / 2 - 75);
		setResizable(false);
		// As the dialog is modal, this call blocks until actionPerformed or a window close hides
		// it.
		setVisible(true);
	}

	private void add(java.awt.Component c, GridBagLayout gridbag, GridBagConstraints gbc, int gx, int gy) {
		gbc.gridx = gx;
		gbc.gridy = gy;
		// Equal weights spread any extra space evenly among the grid cells.
		gbc.weightx = 50;
		gbc.weighty = 50;
		gridbag.setConstraints(c, gbc);
		add(c);
	}

	public void actionPerformed(ActionEvent e) {
		// A blank new name skips the rename, and the dialog simply closes as with Cancel.
		if (e.getSource() == modifica && nuovoNome.getText().trim().length() > 0) {
			try {
				// The database rename comes first. The saved tree and the three managers are then
				// brought in line with it, in that order.
				db.replaceCategory(utente, categorie.getSelectedItem(), nuovoNome.getText().trim());
				rinominaNellaGerarchia(categorie.getSelectedItem(), nuovoNome.getText().trim());
				cgm.updateCategory();
				trpm.updateTrainingPages();
				tspm.updateTestingPages();
			} catch (Exception ex) {
				ex.printStackTrace();
				new StampaErrore(parent, "Modify Category", "Exception:\n" + ex.getMessage());
				// On failure the error is shown and the dialog stays open, so the user can correct
				// the name or cancel.
				return;
			}
		}
		setVisible(false);
	}

	/** Rinomina il nodo nella gerarchia salvata (<SysDir>/<utente>/Gerarchia.jTree), se c'e'. */
	private void rinominaNellaGerarchia(String vecchio, String nuovo) throws Exception {
		// For a sysDir of /data and user u1, the path is /data/u1/Gerarchia.jTree.
		File file = new File(sysDir + File.separator + utente + File.separator + "Gerarchia.jTree");
		if (!file.exists())
			return;
		ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
		// The whole tree model is deserialized, edited in memory, and written back over the same
		// file below.
		DefaultTreeModel model = (DefaultTreeModel) in.readObject();
		in.close();
		// Every node in the tree is visited in breadth-first order, and each node whose user
		// object equals the old name is renamed.
		Enumeration nodi = ((DefaultMutableTreeNode) model.getRoot()).breadthFirstEnumeration();
		while (nodi.hasMoreElements()) {
			DefaultMutableTreeNode nodo = (DefaultMutableTreeNode) nodi.nextElement();
			// Calling equals on the old name handles nodes whose user object is null.
			if (vecchio.equals(nodo.getUserObject()))
				nodo.setUserObject(nuovo);
		}
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
		out.writeObject(model);
		out.close();
	}
}
