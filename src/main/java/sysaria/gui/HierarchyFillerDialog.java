/*
 * Modal dialog that lets a user attach HTML files to the categories of a saved tree and remove
 * them, writing each change straight to the database. At construction it reads a serialized tree
 * model from the user's folder. For every node except the root, it loads that category's document
 * list from the Databanker into the Association table. Selecting a node shows the cached list, and
 * VAI lists the .htm/.html files of a typed folder as file: URLs. AGGIUNGI inserts the selected
 * files as Training documents and ELIMINA deletes the selected entries by numeric id; both then
 * refresh the page managers and reload the node's list from the database, while OK and CANCEL only
 * close the dialog.
 */
package sysaria.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.filechooser.FileSystemView;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import sysaria.core.CategoriesManager;
import sysaria.core.HtmlPage;
import sysaria.core.RejectPagesManager;
import sysaria.core.TestingPagesManager;
import sysaria.core.TrainingPagesManager;
import sysaria.databanker.Databanker;

public class HierarchyFillerDialog extends JDialog {
    JPanel jPanelGerarchia = new JPanel();
    JLabel jLabel1 = new JLabel();
    //costruzione del modello dell'albero delle categorie
    DefaultMutableTreeNode root = new DefaultMutableTreeNode("UNKNOWN");
    /**
     * Placeholder model with a single "UNKNOWN" root. init_jTreeGerarchia replaces it with the
     * deserialized tree, so it stays in view only when reading the file fails.
     */
    DefaultTreeModel GerarchiaModel = new DefaultTreeModel(root);
    BorderLayout borderLayout1 = new BorderLayout();
    JPanel jPanelBottoni = new JPanel();
    JButton jButtonAggiungi = new JButton();
    JButton jButtonElimina = new JButton();
    JPanel jPanelFile = new JPanel();
    JPanel jPanelFilesAssociati = new JPanel();
    BorderLayout borderLayout2 = new BorderLayout();
    JLabel jLabel2 = new JLabel();
    BorderLayout borderLayout3 = new BorderLayout();
    JPanel jPanelFilesSistema = new JPanel();
    JLabel jLabel3 = new JLabel();
    JTextField jTextFieldPath = new JTextField();
    JLabel jLabel4 = new JLabel();
    JButton jButtonOk = new JButton();
    JButton jButtonCancel = new JButton();
    JButton jButtonVai = new JButton();
    JScrollPane jScrollPane2 = new JScrollPane();
    JList jListFilesAssociati = new JList();
    JScrollPane jScrollPane1 = new JScrollPane();
    JTree jTreeGerarchia = new JTree();
    JScrollPane jScrollPane3 = new JScrollPane();
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    JList jListFilesSistema = new JList();
    DefaultListModel FilesAssociatiModel = new DefaultListModel();
    DefaultListModel FilesSistemaModel = new DefaultListModel();
    
    /**
     * Keys are nodes of the loaded tree, matched by identity because DefaultMutableTreeNode keeps
     * Object's equals. Values are Vectors of the entry strings read from the database, and the
     * root never gets an entry.
     */
    Hashtable Association=new Hashtable();//tabella di associazione tra categorie e files di training
    String utente;
    
    Databanker db;
    CategoriesManager cgm;
 	TrainingPagesManager trpm;
 	TestingPagesManager tspm;
 	RejectPagesManager rjpm;
 	/**
 	 * The constructor builds it from sys_dir, the user folder and Gerarchia.jTree, e.g.
 	 * "data/u/Gerarchia.jTree" when the separator is '/'.
 	 */
 	String filename=null;//nome completo del file dell'albero
 	Frame parent;
    
    /**
     * Stores the collaborators, builds the widgets, then loads the tree. jbInit must run first
     * because init_jTreeGerarchia fills the tree and list that jbInit sets up. The dialog is
     * modal, so setVisible(true) blocks and the constructor returns only after the dialog is
     * closed.
     */
    public HierarchyFillerDialog(Frame parent_par, String utente_par,
    		Databanker db_par, CategoriesManager cgm_par, 
    		TrainingPagesManager trpm_par, TestingPagesManager tspm_par, 
    		RejectPagesManager rjpm_par,String sys_dir) {
        super(parent_par,"Assegnazione dei file alla gerarchia di categorie", true);
    	try {
    		   utente=utente_par;
    		   db=db_par;
    		   cgm=cgm_par;
    		   trpm=trpm_par;
    		   tspm=tspm_par;
    		   rjpm=rjpm_par;	
               parent=parent_par;
               filename=sys_dir+File.separator+utente+File.separator+"Gerarchia.jTree";
               jbInit();
               init_jTreeGerarchia();
    		   this.setSize(640,600);
    		   this.setResizable(false);
               this.setVisible(true);
           }
           catch (Exception e) {
           		// Failures during widget setup end up here and are only printed; errors while
           		// loading the tree are reported inside init_jTreeGerarchia instead.
           		e.printStackTrace();
        	}
    }
	 /**
	  * Builds the layout: the tree on the west, the category's files in the centre, and the path
	  * field, VAI and folder listing below them, with the four action buttons at the bottom.
	  * AGGIUNGI and ELIMINA start disabled and are enabled only by the focus handlers of the two
	  * lists.
	  */
	 private void jbInit() throws Exception{
		  jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
		  jLabel1.setHorizontalTextPosition(SwingConstants.CENTER);
		  jLabel1.setText("Gerarchia di categorie");
		  jPanelGerarchia.setLayout(borderLayout1);
		  jButtonAggiungi.setEnabled(false);
		  jButtonAggiungi.setText("AGGIUNGI");
		  jButtonAggiungi.addActionListener(new HierarchyFillerDialog_jButtonAggiungi_actionAdapter(this));
		  jButtonElimina.setEnabled(false);
		  jButtonElimina.setText("ELIMINA");
		  jButtonElimina.addActionListener(new HierarchyFillerDialog_jButtonElimina_actionAdapter(this));
		  jPanelFile.setLayout(borderLayout2);
		  jLabel2.setHorizontalAlignment(SwingConstants.CENTER);
		  jLabel2.setHorizontalTextPosition(SwingConstants.CENTER);
		  jLabel2.setText("Files associati alla categoria");
		  jPanelFilesAssociati.setLayout(borderLayout3);
		  jPanelFilesAssociati.setPreferredSize(new Dimension(100, 37));
		  jPanelFilesSistema.setPreferredSize(new Dimension(20, 200));
		  jPanelFilesSistema.setLayout(gridBagLayout1);
		  jLabel3.setText("Path");
		  jLabel4.setText("Files");
		  jTextFieldPath.setMaximumSize(new Dimension(0, 0));
		  jTextFieldPath.setMinimumSize(new Dimension(0, 0));
		  jTextFieldPath.setPreferredSize(new Dimension(100, 20));
		  jButtonOk.setText("OK");
		  jButtonOk.addActionListener(new HierarchyFillerDialog_jButtonOk_actionAdapter(this));
		  jButtonCancel.setText("CANCEL");
		  jButtonCancel.addActionListener(new HierarchyFillerDialog_jButtonCancel_actionAdapter(this));
		  jButtonVai.setText("VAI");
		  jButtonVai.addActionListener(new HierarchyFillerDialog_jButtonVai_actionAdapter(this));
		  jScrollPane2.setBorder(null);
		  jListFilesAssociati.setBorder(BorderFactory.createEtchedBorder());
		  jListFilesAssociati.setModel(FilesAssociatiModel);
		  jListFilesAssociati.addFocusListener(new HierarchyFillerDialog_jListFilesAssociati_focusAdapter(this));
		  jScrollPane1.setBorder(null);
		  jTreeGerarchia.setBorder(BorderFactory.createEtchedBorder());
		  jTreeGerarchia.setModel(GerarchiaModel);
		  jTreeGerarchia.addTreeSelectionListener(new HierarchyFillerDialog_jTreeGerarchia_treeSelectionAdapter(this));
		  jScrollPane3.setBorder(null);
		  jListFilesSistema.setBorder(BorderFactory.createEtchedBorder());
		  jListFilesSistema.setModel(FilesSistemaModel);

		  jListFilesSistema.addFocusListener(new HierarchyFillerDialog_jListFilesSistema_focusAdapter(this));
		  jPanelGerarchia.setPreferredSize(new Dimension(200, 400));
		  this.getContentPane().add(jPanelGerarchia, BorderLayout.WEST);
		  jPanelGerarchia.add(jLabel1, BorderLayout.NORTH);
		  jPanelGerarchia.add(jScrollPane1, BorderLayout.CENTER);
		  jScrollPane1.getViewport().add(jTreeGerarchia, null);
		  this.getContentPane().add(jPanelFile, BorderLayout.CENTER);
		  jPanelFile.add(jPanelFilesAssociati, BorderLayout.CENTER);
		  jPanelFilesAssociati.add(jLabel2, BorderLayout.NORTH);
		  jPanelFilesAssociati.add(jScrollPane2, BorderLayout.CENTER);
		  jScrollPane2.getViewport().add(jListFilesAssociati, null);
		  jPanelFile.add(jPanelFilesSistema, BorderLayout.SOUTH);
		  // The folder panel is a two-row grid: path label, path field and VAI on row 0, then the
		  // files label and the listing spanning columns 1 and 2 on row 1.
		  jPanelFilesSistema.add(jLabel4,
		                         new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
		      , GridBagConstraints.WEST, GridBagConstraints.NONE,
		      new Insets(0, 5, 10, 0), 49, 139));
		  jPanelFilesSistema.add(jButtonVai,
		                         new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
		      , GridBagConstraints.CENTER, GridBagConstraints.NONE,
		      new Insets(7, 16, 0, 20), 0, 0));
		  jPanelFilesSistema.add(jScrollPane3,
		                         new GridBagConstraints(1, 1, 2, 1, 0.0, 0.0
		      , GridBagConstraints.CENTER, GridBagConstraints.BOTH,
		      new Insets(5, 5, 5, 5), 0, 0));
		  jScrollPane3.getViewport().add(jListFilesSistema, null);
		  jPanelFilesSistema.add(jLabel3,
		                         new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
		      , GridBagConstraints.WEST, GridBagConstraints.NONE,
		      new Insets(7, 5, 0, 0), 51, 6));
		  jPanelFilesSistema.add(jTextFieldPath,
		                         new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
		      , GridBagConstraints.EAST, GridBagConstraints.BOTH,
		      new Insets(5, 5, 5, 5), 220, 0));
		  this.getContentPane().add(jPanelBottoni, BorderLayout.SOUTH);
		  jPanelBottoni.add(jButtonAggiungi, null);
		  jPanelBottoni.add(jButtonElimina, null);
		  jPanelBottoni.add(jButtonOk, null);
		  jPanelBottoni.add(jButtonCancel, null);

	 }
    
    
	/**
	 * Reloads one category from the database. The node's user object must be a String naming the
	 * category, and its documents replace both the visible associated-files list and the node's
	 * Vector in Association. Because it always rewrites the visible list, the list shows whichever
	 * node was reloaded last.
	 */
	private void updateAssociation(DefaultMutableTreeNode attuale) throws Exception {
	//metodo che aggiorna la tabella di associazione tra i files di training e la categoria specificata
		if (attuale==null) return;
		String categoria=(String)attuale.getUserObject();
		Vector documenti=db.getAllDocuments(utente,categoria);
		Vector filesassociati=new Vector();
		
		((DefaultListModel)jListFilesAssociati.getModel()).removeAllElements();
        int i;
        for (i=0; i < documenti.size(); i++) {
               String nomefile=(String)documenti.elementAt(i);
               ((DefaultListModel)jListFilesAssociati.getModel()).addElement(nomefile);
               filesassociati.addElement(nomefile);
        }
        
        Association.put(attuale,filesassociati);        
		
	}
	
	
	/**
	 * Reads the DefaultTreeModel serialized in filename, installs it on the tree, then calls
	 * updateAssociation on every node except the root in breadth-first order. Any failure, such as
	 * a missing file or an unreadable object, is caught here and passed to StampaErrore, so the
	 * declared exceptions never reach the constructor. If the failure happens mid-loop, the nodes
	 * not yet visited get no entry in Association.
	 */
	private void init_jTreeGerarchia() throws  ClassNotFoundException, IOException  {
        //inizializza l'albero delle categorie a partire dal modello salvato su memoria secondaria
		  //ed ottenuto dalla serializzazione del modello stesso
		 
	     FileInputStream FIStream;
		 ObjectInputStream OIStream;
		 try{
		     FIStream= new FileInputStream(filename);
		     OIStream= new ObjectInputStream(FIStream);
		     //leggo l'albero delle categorie
		     jTreeGerarchia.setModel((DefaultTreeModel)OIStream.readObject());
		     OIStream.close();
		     FIStream.close();
		     // This local root hides the placeholder field and refers to the root of the loaded
		     // model.
		     DefaultMutableTreeNode root=(DefaultMutableTreeNode)((DefaultTreeModel)jTreeGerarchia.getModel()).getRoot();
		     
		     //associo ad ogni categoria il set di file di training ad essa associati
		     //sulla jlistfilesassociati vengono infatti mostrati i nomi dei file associati
		     //alla categoria selezionata
		     Enumeration enumCategorie=root.breadthFirstEnumeration();
		     //salto la radice
		     enumCategorie.nextElement();
		     DefaultMutableTreeNode attuale;
		     // After the loop the associated list shows the last node in breadth-first order until
		     // the user selects a node.
		     while(enumCategorie.hasMoreElements()) {
		    	 attuale=(DefaultMutableTreeNode)enumCategorie.nextElement();
		    	 updateAssociation(attuale);
		    	   
		     }
		     
		 }
		 catch (Exception e) {
			 new StampaErrore(null,"HierarchyFillerDialog","Exception:\n"+e.getMessage());
		 }
		 	     
		              	    
    }
	
	void jListFilesAssociati_focusGained(FocusEvent e) {
		//quando ha il focus e contiene qualche elemento abilito il tasto elimina
		  if (jListFilesAssociati.getModel().getSize()!=0) jButtonElimina.setEnabled(true);
	}

	void jListFilesSistema_focusGained(FocusEvent e) {
		//quando ha il focus e contiene qualche elemento abilito il tasto aggiungi
		if (jListFilesSistema.getModel().getSize()!=0) jButtonAggiungi.setEnabled(true);
	}

	/**
	 * Adds each selected system file to the selected category. A file whose URL already appears in
	 * the associated list is skipped; otherwise it becomes an HtmlPage stored as a Training
	 * document, and the training, testing and reject managers are refreshed after each insert.
	 * Errors are reported per file, so one bad file does not stop the others.
	 */
	void jButtonAggiungi_actionPerformed(ActionEvent e) {
		// With nothing selected the array is empty, so the loop adds nothing but the reload below
		// still runs.
		Object[] filesSelezionati=jListFilesSistema.getSelectedValues();
		if (filesSelezionati==null) return;
		DefaultMutableTreeNode nodoSelezionato=(DefaultMutableTreeNode)jTreeGerarchia.getLastSelectedPathComponent();
	   	// Without a selected category there is nowhere to store the files, so nothing happens.
	   	if (nodoSelezionato==null) return;
		String categoria=(String)nodoSelezionato.getUserObject();
		int i;
		for (i=0;i<filesSelezionati.length;i++) {//per ogni file
		   try {
			   String fileselezionato=(String)filesSelezionati[i];
			   // The entry is shown before loading. If loading fails, it stays visible until the
			   // reload at the end replaces it with the database contents.
			   // le voci lette dal database sono "id URL": si confronta la parte URL
			   boolean presente=false;
			   // Scans every entry without stopping at a match. An entry "12 file:/d/a.html"
			   // compares as "file:/d/a.html"; an entry with no space, such as one added earlier
			   // in this loop, gives indexOf -1 and is compared whole.
			   for (Enumeration voci=((DefaultListModel)jListFilesAssociati.getModel()).elements();voci.hasMoreElements();) {
				   String voce=(String)voci.nextElement();
				   presente|=voce.substring(voce.indexOf(' ')+1).equals(fileselezionato);
			   }
			   if (!presente) {
				  ((DefaultListModel)jListFilesAssociati.getModel()).addElement(fileselezionato);
				  // costruisco documento rappresentante il file e lo inserisco nel db
                  System.out.print("Loading "+fileselezionato+" ... "); 
				  // Entries from VAI are file: URLs, so they can be parsed as URLs.
				  HtmlPage documento=new HtmlPage(new URL(fileselezionato),db.getConfiguration(utente),db.getStopword(utente),db);	
				  // Stores the page under the user and the category with the "Training" kind; the
				  // managers below are refreshed after every single file, not once per click.
				  db.inserisciDocumentoTT(utente,categoria,documento,"Training");	
				  //aggiorno TrainingPagesManager, TestingPagesManager e RejectPagesManager
				  trpm.updateTrainingPages();
				  tspm.updateTestingPages();
				  rjpm.updateRejectPages();
				  System.out.println("done.");
			   }
			   
			   
		   }
		   catch (Exception ex) {
			   new StampaErrore(parent,"jButtonAggiungi_actionPerformed","Exception on loading file:\n"+ex.getMessage());
			   ex.printStackTrace();
		   }
		
		}   
		// Runs even when every file failed, giving new rows their "id URL" form from the database
		// and giving the node an up-to-date Association entry.
		try{
		  updateAssociation(nodoSelezionato);
		}
		catch (Exception ex) {
			new StampaErrore(parent,"jButtonAggiungi_actionPerformed","Exception on updating screen:\n"+ex.getMessage());
			ex.printStackTrace();

		}
        

	}

	/**
	 * Deletes each selected associated entry: it removes the row, reads the numeric id before the
	 * first space, deletes that document from the database and refreshes the category, training,
	 * testing and reject managers. All files share one try, so the first failure stops the
	 * remaining files and skips the reload from the database.
	 */
	void jButtonElimina_actionPerformed(ActionEvent e) {
      Object[] filesSelezionati=jListFilesAssociati.getSelectedValues();
	  if (filesSelezionati==null) return;
	  DefaultMutableTreeNode nodoSelezionato=(DefaultMutableTreeNode)jTreeGerarchia.getLastSelectedPathComponent();
	  if (nodoSelezionato==null) return;
	  try {
	  int i;
	  for (i=0;i<filesSelezionati.length;i++) {//per ogni file
		 String fileselezionato=(String)filesSelezionati[i];
		 ((DefaultListModel)jListFilesAssociati.getModel()).removeElement(fileselezionato);
		 //estraggo l'idfile dalla stringa del formato: idfile nomefile
		 int iStart;
		 // Example: "12 file:/d/a.html" stops at index 2, giving idfile 12. An entry with no space
		 // runs past its end and throws, and the catch below reports it.
		 for (iStart=0;fileselezionato.charAt(iStart)!=' ';iStart++);
		 int idfile=Integer.parseInt(fileselezionato.substring(0,iStart));
		 System.out.print("Deleting "+fileselezionato+" ... ");
		 //elimino il documento dal db
		 db.deleteDocument(idfile);
		 //aggiorno categorymanager, trainingpagesmanager, testingpagesmanager e rejectpagesmanager
		 cgm.updateCategory();
		 trpm.updateTrainingPages();
		 tspm.updateTestingPages();
		 rjpm.updateRejectPages();
		 System.out.println("done.");
	   }
		 updateAssociation(nodoSelezionato);
	  }
	  catch(Exception ex) {
		  // A new Frame is built as the owner of the error window here; this local hides the
		  // parent field.
		  Frame parent=new Frame();
		  new StampaErrore(parent,"jButtonElimina_actionPerformed","Exception:\n"+ex.getMessage());
		  ex.printStackTrace();
	  }
	    
	}

	/**
	 * Lists the typed folder's HTML files as file: URIs, so /home/u/a.html becomes
	 * "file:/home/u/a.html", the form AGGIUNGI parses with new URL. Hidden files are included
	 * because file hiding is off. Directories are not filtered out, so a folder whose name ends in
	 * htm is listed too.
	 */
	void jButtonVai_actionPerformed(ActionEvent e) {
        String pathselezionato=jTextFieldPath.getText();
        File dirCorrente = new File(pathselezionato);
		FileSystemView fsv = FileSystemView.getFileSystemView();
		File[] files = fsv.getFiles(dirCorrente, false);
		// When no listing comes back, the previous contents are kept rather than cleared.
		if (files==null) return;
		((DefaultListModel)jListFilesSistema.getModel()).removeAllElements();
		int i;
		for (i=0;i<files.length;i++) {
			String fileattuale=files[i].getAbsolutePath();
			//controllo se il file è un'html se lo è lo memorizzo... altrimenti no
			// The case-insensitive suffix tests accept "b.HTM" and "b.html", and also "x.shtml",
			// because it ends in "html".
			if ((fileattuale.substring(fileattuale.length()-3,fileattuale.length())).compareToIgnoreCase("htm")==0 ||
				(fileattuale.substring(fileattuale.length()-4,fileattuale.length())).compareToIgnoreCase("html")==0)
				((DefaultListModel)jListFilesSistema.getModel()).addElement(files[i].toURI().toString());
		}    
						
	}

	/**
	 * Shows the cached Vector from Association without querying the database. The root, and any
	 * node that failed to load, has no entry, so the list is left empty.
	 */
	void jTreeGerarchia_valueChanged(TreeSelectionEvent e){
		//nodo associato alla categoria selezionata
		DefaultMutableTreeNode nodoSelezionato=(DefaultMutableTreeNode)jTreeGerarchia.getLastSelectedPathComponent();
		if (nodoSelezionato==null) return;
		//recupero dalla hashtable l'insieme dei file associati alla categoria
		Vector files=(Vector)Association.get(nodoSelezionato);
		//mostro all'utente i file salvati nella lista
		((DefaultListModel)jListFilesAssociati.getModel()).removeAllElements();
		if (files!=null) {
			int i;
			for (i=0;i<files.size();i++) {
				((DefaultListModel)jListFilesAssociati.getModel()).addElement((String)files.elementAt(i));			
			}	
		}            
	}

	/**
	 * Every add and delete has already been written to the database, so CANCEL undoes nothing and,
	 * like OK, only closes the dialog.
	 */
	void jButtonCancel_actionPerformed(ActionEvent e) {
       this.dispose();
    }

	void jButtonOk_actionPerformed(ActionEvent e) {
       // Disposing also lets the constructor's blocking setVisible call return.
       this.dispose();
    }

}
