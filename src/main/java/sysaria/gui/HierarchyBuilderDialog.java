/*
 * A modal dialog for arranging one user's categories into a tree. The right-hand list holds the
 * categories from the database that are not yet placed, and the left-hand tree holds the
 * hierarchy, which is read from a serialized file for each user. Adding moves the selected list
 * names under the selected tree node and stores that node's name as their parent in the database.
 * Removing moves a whole subtree back to the list and gives each of its names the parent
 * "UNKNOWN". OK writes the tree file; Cancel skips the file, but database updates made while the
 * dialog was open remain.
 */
package sysaria.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import sysaria.core.CategoriesManager;
import sysaria.databanker.Databanker;

public class HierarchyBuilderDialog extends JDialog {
	BorderLayout borderLayout1 = new BorderLayout();
	JPanel jPanelGerarchia = new JPanel();
	JPanel jPanelBottoni = new JPanel();
	JButton jButtonOk = new JButton();
	JButton jButtonCancel = new JButton();
	JLabel jLabelGerarchia = new JLabel();
	BorderLayout borderLayout2 = new BorderLayout();
	JPanel jPanelGategorie = new JPanel();
	JLabel jLabelCategorie = new JLabel();
	BorderLayout borderLayout3 = new BorderLayout();
	/**
	 * User name: the key for every database call and the name of the subdirectory that holds the
	 * hierarchy file.
	 */
	String utente = null;
	Databanker db = null;
        CategoriesManager cgm=null;
        String filename = null;
	JButton jButtonAggiungi = new JButton();
	JButton jButtonElimina = new JButton();
	JButton jButtonNuovaCategoria = new JButton();
	JButton jButtonCancellaCategoria = new JButton();
	JScrollPane jScrollPane1 = new JScrollPane();
	JList jListCategorie = new JList();
	JScrollPane jScrollPane2 = new JScrollPane();
	JTree jTreeGerarchia = new JTree();

	/**
	 * The list must be filled before the tree is loaded, because loading the tree removes
	 * already-placed names from the list model. Any exception from these steps is printed and the
	 * dialog is never shown, so the constructor still returns normally.
	 */
	public HierarchyBuilderDialog(Frame parent, String utente_par, Databanker db_par, CategoriesManager cgm_par,String sys_dir) {
          super(parent, "Costruzione gerarchia di categorie", true);
          utente = utente_par;
          db = db_par;
          cgm = cgm_par;
	  // For example, sys_dir "/data" and user "u1" give "/data/u1/Gerarchia.jTree"; the user's
	  // directory is created when the tree is saved.
	  filename=sys_dir+File.separator+utente+File.separator+"Gerarchia.jTree";
	  try {
		jbInit();
                init_jListCategorie();
	        init_jTreeGerarchia();
  	        // The four action buttons stay disabled until the tree or the list gains focus, which
  	        // enables the set that fits that component.
  	        jButtonAggiungi.setEnabled(false);
                jButtonElimina.setEnabled(false);
                jButtonNuovaCategoria.setEnabled(false);
                jButtonCancellaCategoria.setEnabled(false);
                setSize(640,480);
		setResizable(false);
                // The dialog is modal, so this call blocks until dispose(); callers can read
                // getItems() once the constructor returns.
                setVisible(true);              
          } catch(Exception e) {e.printStackTrace();}
       }

	/**
	 * Puts the tree on the west, the list in the centre and all six buttons along the bottom, and
	 * connects each button and focus listener to its adapter class.
	 */
	private void jbInit() throws Exception {
		getContentPane().setLayout(borderLayout1);
		jButtonOk.setText("OK");
		jButtonOk.addActionListener(new HierarchyBuilderDialog_jButtonOk_actionAdapter(this));
		jButtonCancel.setText("CANCEL");
		jButtonCancel.addActionListener(new HierarchyBuilderDialog_jButtonCancel_actionAdapter(this));
		jLabelGerarchia.setHorizontalAlignment(SwingConstants.CENTER);
		jLabelGerarchia.setHorizontalTextPosition(SwingConstants.CENTER);
		jLabelGerarchia.setText("Gerarchia di categorie");
		jPanelGerarchia.setLayout(borderLayout2);
		jLabelCategorie.setHorizontalAlignment(SwingConstants.CENTER);
		jLabelCategorie.setHorizontalTextPosition(SwingConstants.CENTER);
		jLabelCategorie.setText("Categorie");
		jPanelGategorie.setLayout(borderLayout3);
		jButtonAggiungi.setText("AGGIUNGI");
		jButtonAggiungi.addActionListener(new HierarchyBuilderDialog_jButtonAggiungi_actionAdapter(this));
		jButtonElimina.setText("ELIMINA");
		jButtonElimina.addActionListener(new HierarchyBuilderDialog_jButtonElimina_actionAdapter(this));
		jPanelBottoni.setPreferredSize(new Dimension(417, 70));
		jButtonNuovaCategoria.setText("NUOVA CATEGORIA");
		jButtonNuovaCategoria.addActionListener(new HierarchyBuilderDialog_jButtonNuovaCategoria_actionAdapter(this));
		jButtonCancellaCategoria.setText("CANCELLA CATEGORIA");
		jButtonCancellaCategoria.addActionListener(new HierarchyBuilderDialog_jButtonCancellaCategoria_actionAdapter(this));
		jScrollPane1.setBorder(null);
		jListCategorie.setBorder(BorderFactory.createEtchedBorder());
		jListCategorie.addFocusListener(new HierarchyBuilderDialog_jListCategorie_focusAdapter(this));
		jScrollPane2.setBorder(null);
		jTreeGerarchia.setBorder(BorderFactory.createEtchedBorder());
                jTreeGerarchia.addFocusListener(new HierarchyBuilderDialog_jTreeGerarchia_focusAdapter(this));
		jPanelGerarchia.setMinimumSize(new Dimension(150, 50));
		jPanelGerarchia.setPreferredSize(new Dimension(200, 341));
		getContentPane().add(jPanelGerarchia, BorderLayout.WEST);
		jPanelGerarchia.add(jLabelGerarchia, BorderLayout.NORTH);
		jPanelGerarchia.add(jScrollPane2, BorderLayout.CENTER);
		jScrollPane2.getViewport().add(jTreeGerarchia, null);
		getContentPane().add(jPanelBottoni, BorderLayout.SOUTH);
		jPanelBottoni.add(jButtonAggiungi, null);
		jPanelBottoni.add(jButtonElimina, null);
		jPanelBottoni.add(jButtonOk, null);
		jPanelBottoni.add(jButtonCancel, null);
		jPanelBottoni.add(jButtonNuovaCategoria, null);
		jPanelBottoni.add(jButtonCancellaCategoria, null);
		getContentPane().add(jPanelGategorie, BorderLayout.CENTER);
		jPanelGategorie.add(jLabelCategorie, BorderLayout.NORTH);
		jPanelGategorie.add(jScrollPane1, BorderLayout.CENTER);
		jScrollPane1.getViewport().add(jListCategorie, null);
	}
        
        /**
         * Reads a single serialized DefaultTreeModel from filename. A missing file starts a new
         * tree instead, while other I/O errors, an unknown class, or an object that is not a
         * DefaultTreeModel reach the constructor's catch.
         */
        private void init_jTreeGerarchia() throws ClassNotFoundException, IOException {
             try 
             {
                FileInputStream FIStream = new FileInputStream(filename);
                ObjectInputStream OIStream = new ObjectInputStream(FIStream);
                jTreeGerarchia.setModel((DefaultTreeModel)OIStream.readObject());
                OIStream.close();
                FIStream.close();
                
                //Elimino le categorie già inserite nella gerarchia dalla List.
                DefaultTreeModel modelGerarchia = (DefaultTreeModel) jTreeGerarchia.getModel();
                DefaultMutableTreeNode root = (DefaultMutableTreeNode) modelGerarchia.getRoot();
                Enumeration sottoalbero = root.breadthFirstEnumeration();
                // A breadth-first enumeration yields the root first, so skipping one element
                // leaves only real categories to strip from the list.
                sottoalbero.nextElement();
                while (sottoalbero.hasMoreElements()) {
                   // For example, list [A, B, C] with a tree of root > A > C leaves [B];
                   // removeElement does nothing for a name that is not in the list.
                   String daEliminare = (String)((DefaultMutableTreeNode)sottoalbero.nextElement()).getUserObject();
                   ((DefaultListModel)jListCategorie.getModel()).removeElement(daEliminare);
                }
             } catch (FileNotFoundException e) {
                   // The root's name is what the add handler stores as the parent of top-level
                   // categories, the same value the remove handler uses for detached ones.
                   DefaultMutableTreeNode root = new DefaultMutableTreeNode("UNKNOWN");
                   DefaultTreeModel model = new DefaultTreeModel(root);
                   jTreeGerarchia.setModel(model);
             } 
        }
        
        /**
         * Creates the user's directory if needed and replaces any existing file with the whole
         * current model.
         */
        private void write_jTreeGerarchia() throws IOException {
                new File(filename).getParentFile().mkdirs();
                FileOutputStream FOStream = new FileOutputStream(filename);
                ObjectOutputStream OOStream = new ObjectOutputStream(FOStream);
                OOStream.writeObject((DefaultTreeModel)jTreeGerarchia.getModel());
                OOStream.close();
                FOStream.close();
        }
        
        /**
         * Adds one list entry per element of the database vector, in the vector's order; each
         * element must be a String.
         */
        private void init_jListCategorie() throws SQLException
        {   int i;
            Vector VCategorie = db.getCategories(utente);
            DefaultListModel model = new DefaultListModel();
            for (i=0;i<VCategorie.size();i++)
                 model.addElement((String)VCategorie.elementAt(i));
            jListCategorie.setModel(model);
        }
        
        /**
         * Returns every node except the root as DefaultMutableTreeNode objects, level by level;
         * for example, root > A > B plus root > C gives A, C, B.
         */
        public Enumeration getItems()
        {
                //Ricostruisco la struttura dati richiesta dal chiamante
                DefaultTreeModel modelGerarchia = (DefaultTreeModel) jTreeGerarchia.getModel();
                DefaultMutableTreeNode root = (DefaultMutableTreeNode) modelGerarchia.getRoot();
                Enumeration sottoalbero = root.breadthFirstEnumeration();
                sottoalbero.nextElement();
                return sottoalbero;
        }
        
        /**
         * Only ELIMINA makes sense while the tree has focus.
         */
        void jTreeGerarchia_focusGained(FocusEvent e) {
                jButtonAggiungi.setEnabled(false);
                jButtonElimina.setEnabled(true);
                jButtonNuovaCategoria.setEnabled(false);
                jButtonCancellaCategoria.setEnabled(false);
        }

        /**
         * NUOVA CATEGORIA is always enabled; AGGIUNGI and CANCELLA CATEGORIA need at least one
         * list entry at the moment focus arrives.
         */
        void jListCategorie_focusGained(FocusEvent e) {
                jButtonElimina.setEnabled(false);
                jButtonNuovaCategoria.setEnabled(true);
                if (jListCategorie.getModel().getSize()>0) {
                    jButtonAggiungi.setEnabled(true);
                    jButtonCancellaCategoria.setEnabled(true);
                } else {
                    jButtonAggiungi.setEnabled(false);
                    jButtonCancellaCategoria.setEnabled(false);
                }
        }

	/**
	 * The dialog closes only if the write succeeds; on an IOException the message goes to standard
	 * output and the dialog stays open.
	 */
	void jButtonOk_actionPerformed(ActionEvent e) {
                try {
                   write_jTreeGerarchia();
                   dispose();
                } catch (IOException ex) {
                        System.out.println(ex.toString());
                }
	}

	void jButtonCancel_actionPerformed(ActionEvent e) {
                dispose();
	}

	/**
	 * Needs a selected tree node as the parent. With no list selection the array is empty and the
	 * loop does nothing. Each name becomes the node's last child.
	 */
	void jButtonAggiungi_actionPerformed(ActionEvent e) {
                DefaultTreeModel model = (DefaultTreeModel) jTreeGerarchia.getModel();
                DefaultMutableTreeNode attuale = (DefaultMutableTreeNode) jTreeGerarchia.getLastSelectedPathComponent();
                if (attuale==null) return;
                Object[] selezionati = jListCategorie.getSelectedValues();
                if (selezionati==null) return;
                try {
                   String nomePadre = (String)attuale.getUserObject();
                   for (int i=0; i<selezionati.length; i++) {
                      String selezionato = (String) selezionati[i];
                      DefaultMutableTreeNode figlio = new DefaultMutableTreeNode(selezionato);
                      model.insertNodeInto (figlio, attuale, attuale.getChildCount());
                      // The node is inserted before the database call, so if that call throws, the
                      // name is in the tree but still in the list, and later selections are not
                      // processed.
                      db.updateCategory(selezionato,nomePadre,utente);
                      jTreeGerarchia.expandPath(new TreePath(attuale.getPath()));  
                      ((DefaultListModel)jListCategorie.getModel()).removeElement(selezionato);
                   }
                } catch (Exception ex) {
                     // A temporary Frame parents the error window and is disposed right
                     // afterwards.
                     Frame frame = new Frame();
                     new StampaErrore(frame,"InserimentoCategorie","Exception:\n"+ex.getMessage());
                     frame.dispose();
                     frame=null;
                }
	}

	/**
	 * Removes the selected node with its whole subtree, for example B with child C appends B and C
	 * to the list and marks both "UNKNOWN" in the database.
	 */
	void jButtonElimina_actionPerformed(ActionEvent e) {
                DefaultTreeModel model = (DefaultTreeModel) jTreeGerarchia.getModel();
                DefaultMutableTreeNode attuale = (DefaultMutableTreeNode)jTreeGerarchia.getLastSelectedPathComponent();
                if (attuale==null) return;
                String nomeAttuale = (String)attuale.getUserObject();
                DefaultMutableTreeNode padre = (DefaultMutableTreeNode)attuale.getParent();
                // The root has no parent, so selecting it does nothing.
                if (padre!=null) {
                   try {
                      // The enumeration includes the selected node itself as its first element.
                      Enumeration sottoalbero = attuale.breadthFirstEnumeration();
                      while (sottoalbero.hasMoreElements()) {
                           String daEliminare = (String)((DefaultMutableTreeNode)sottoalbero.nextElement()).getUserObject();
                           ((DefaultListModel)jListCategorie.getModel()).addElement(daEliminare);
                           db.updateCategory(daEliminare,"UNKNOWN",utente);
                      }
                      model.removeNodeFromParent(attuale);
                      db.updateCategory(nomeAttuale,"UNKNOWN",utente);
                   } catch (Exception ex) {
                          Frame frame = new Frame();
                          new StampaErrore(frame,"InserimentoCategorie","Exception:\n"+ex.getMessage());
                          frame.dispose();
                          frame=null;            
                    }
                }
        }


	/**
	 * Creates the new category only when the input dialog returns a name; the Thread_3 call comes
	 * before the name is appended to the list.
	 */
	void jButtonNuovaCategoria_actionPerformed(ActionEvent e) {
                Frame frame = new Frame();
                InserimentoCategoria inserimentoCategoria=new InserimentoCategoria(frame);
                if (inserimentoCategoria.getCategory()!=null) {
                    try 
                    {   new Thread_3(frame,inserimentoCategoria,db,utente,cgm);
                        ((DefaultListModel)jListCategorie.getModel()).addElement(inserimentoCategoria.getCategory());
                     } catch (Exception ex) {
                         new StampaErrore(frame,"InserimentoCategorie","Exception:\n"+ex.getMessage());
                     } finally {
                            frame.dispose();
                            frame=null;
                     }
                }
        }

	/**
	 * Acts on only the first selected list value: it is deleted from the database, then cgm is
	 * refreshed, then the name leaves the list. If anything throws, the name stays in the list.
	 */
	void jButtonCancellaCategoria_actionPerformed(ActionEvent e) {
                Frame frame = new Frame();
                String selezionato = (String) jListCategorie.getSelectedValue();
                if (selezionato != null) {
	           try 
                   {  db.deleteCategory(selezionato,utente);
                      cgm.updateCategory();
                      ((DefaultListModel)jListCategorie.getModel()).removeElement(selezionato);
                    } catch (Exception ex) {
                          new StampaErrore(frame,"HierarchyBuilderDialog","Exception:\n"+ex.getMessage());
                          } finally {
                           frame.dispose();
                           frame=null;
                }
             }
        }
}
