/*
 * Lets a user pick a page from the stored taxonomy tree, or give a page URL, then load that page's
 * word term frequencies and classify it hierarchically with a Naive Bayes or centroid classifier.
 * The constructor builds the fixed layout and deserializes the user's tree. It then adds TRAINING
 * and TESTING children holding page ids fetched from the Databanker. A tree click sets docId, Load
 * fills featuresTFs from the database page or the parsed URL, and a classifier button runs
 * classify, which sets and clears static CClassifier state around the run. The enabling and
 * disabling of buttons enforces that order: the classifier buttons stay off until a Load succeeds
 * and go off again on any tree click.
 */
package sysaria.gui;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import sysaria.core.HtmlPage;
import sysaria.core.HtmlWord;
import sysaria.databanker.Databanker;
import sysaria.newcore.CClassificationPath;
import sysaria.newcore.CClassifier;

public class OnePageClassifierGUI extends JDialog {

  /**
   * Used as the caption of the error and warning dialogs shown by this class.
   */
  private static final String title = "OnePageClassifierGUI";
  /**
   * User whose pages, configuration and stopwords are read; also the subdirectory of sysDir that
   * holds Gerarchia.jTree.
   */
  String utente;
  Databanker db;
  String sysDir;
  /**
   * Id of the page leaf last clicked in the tree, or 0 when the last click was not on a page; Load
   * and classify use the database page when it is above 0 and the URL page otherwise.
   */
  int docId;
  /**
   * Word text -> Double TF of the page last loaded, as the classifiers read it; cleared on every Load.
   */
  Hashtable featuresTFs = new Hashtable();
  //
  // jTree
  //
  TreePath lastPath; // last selected node
  //
  // GUI initialize
  //
  JPanel jPanel1 = new JPanel();
  JScrollPane jScrollPane_Gerarchia = new JScrollPane();
  JTree jTree_Gerarchia = new JTree();
  JPanel jPanel2 = new JPanel();
  JLabel jLabel1 = new JLabel();
  JButton jButton_Load = new JButton();
  JPanel jPanel3 = new JPanel();
  JButton jButton_NaiveBayesian = new JButton();
  JButton jButton_Centroids = new JButton();
  JButton jButton_Exit = new JButton();
  JTextField jTextField_NewFileName = new JTextField();
  JTextField jTextField_ClassifiedAs = new JTextField();
  JLabel jLabel2 = new JLabel();

  /**
   * Deserializes the user's DefaultTreeModel and grafts the training and testing page ids below
   * each category. Failures, including a missing file, are reported in an error dialog rather than
   * thrown; if one happens before readObject returns, the placeholder one-node model is returned.
   */
  private DefaultTreeModel loadTree() throws ClassNotFoundException , IOException {
    FileInputStream FIStream;
    ObjectInputStream OIStream;
    DefaultTreeModel model = new DefaultTreeModel(new DefaultMutableTreeNode("Taxionomy non found"));

    try {
      FIStream = new FileInputStream(sysDir + File.separator + this.utente + File.separator + "Gerarchia.jTree");
      OIStream = new ObjectInputStream(FIStream);
      // User objects of this tree are cast to String below, so every stored node must hold a
      // category name.
      model = (DefaultTreeModel) OIStream.readObject();
      OIStream.close();
      FIStream.close();

      DefaultMutableTreeNode root = (DefaultMutableTreeNode) model.getRoot();
      //
      // l'enumeration utilizza gerarchia.jtree
      // quindi in caso di modifiche nel db, non verranno individuate.
      // si pu˘ caricare il db marshallato nella struttura dati di jtree
      // e poi interrogare la memoria (per ora punto di attenzione).
      //

      Enumeration eNodes = root.breadthFirstEnumeration();
      // Nodes and their page vectors are collected first and grafted in a second pass, so that
      // adding children cannot alter what the breadth-first enumeration visits.
      Hashtable assNodesTr = new Hashtable();
      Hashtable assNodesTs = new Hashtable();
      Vector vTr, vTs;
      while (eNodes.hasMoreElements()) {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) eNodes.nextElement();
        String categoria = (String) node.getUserObject();
        // Nodes named UNKNOWN get no TRAINING or TESTING children.
        if (!categoria.equals("UNKNOWN")) {
          vTr = db.pages(this.utente, categoria, "TRAINING");
          vTs = db.pages(this.utente, categoria, "TESTING");
          assNodesTr.put(node, vTr);
          assNodesTs.put(node, vTs);
        }
      }

      // Hashtable keys come in no particular order, so categories are grafted in hash order; each
      // node's new children are appended after its existing subcategories.
      eNodes = assNodesTr.keys();
      while (eNodes.hasMoreElements()) {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) eNodes.nextElement();

        // reads tr-ts pages belonging to category \eNodes
        vTr = (Vector)assNodesTr.get(node);
        vTs = (Vector)assNodesTs.get(node);

        //
        // creation of two new leafs: training and testing
        //
        DefaultMutableTreeNode training = new DefaultMutableTreeNode("TRAINING");
        DefaultMutableTreeNode testing = new DefaultMutableTreeNode("TESTING");

        node.add(training);
        node.add(testing);
        //
        // setting id pages as child of the two leafs (mutually exclusive sets: tr -> ts)
        //
        int iTr,iTs;

        // Each page id becomes a leaf; a tree click treats a leaf as a page only when this element
        // is an Integer.
        for(iTr=0; iTr<vTr.size(); iTr++)
          training.add(new DefaultMutableTreeNode(vTr.elementAt (iTr)));
        for(iTs=0; iTs<vTs.size(); iTs++)
          testing.add(new DefaultMutableTreeNode(vTs.elementAt (iTs)));
        assNodesTr.remove (node);
        assNodesTs.remove (node);
      }
    } catch (Exception e) {
      new StampaErrore(null, title,"Exception\n" + e.getMessage());
    }

    // lastPath is reset to the root of whichever model is returned, the placeholder included.
    lastPath = new TreePath((DefaultMutableTreeNode) model.getRoot());
    return model;
  }

  /**
   * return the tree path setted on selected path: for each base node of a reduced path,
   * we search the assignable subnode (DefaultMutableTreeNode).
   * @param path Vector
   * @return TreePath
   */
  private TreePath getTreePath(Vector path) throws Exception {
    //
    // Gerarchia.jTree is supposed to be an acyclic tree with one root
    //
    DefaultMutableTreeNode root = (DefaultMutableTreeNode)jTree_Gerarchia.getModel().getRoot();
    TreePath treePath = new TreePath(root);

    //
    // searching path (reduced path without auto categories: TRAINING, TESTING)
    //
    boolean foundSubNode = true;
    int iChild, iPath;

    // Index 0 is taken as the root and the last element is skipped, so for [root, A, B, leaf] it
    // descends to A and then to B. The walk stops at the first item with no matching child and
    // returns the prefix found so far.
    for (iPath = 1;foundSubNode && (iPath < path.size() - 1); iPath++) {
      DefaultMutableTreeNode actNode = (DefaultMutableTreeNode)treePath.getLastPathComponent();
      String pathItem = (String)path.elementAt(iPath);

      foundSubNode = false;
      for (iChild = 0;
         !foundSubNode && (iChild < actNode.getChildCount()); iChild++) {
        DefaultMutableTreeNode subNode = (DefaultMutableTreeNode)
            actNode.getChildAt(iChild);

        // Matching uses equals on the user object, so when names repeat, the first child with that
        // name wins.
        foundSubNode = pathItem.equals(subNode.getUserObject());
        if (foundSubNode)
          treePath = treePath.pathByAddingChild(subNode);
      }
    }

    return treePath;
  }

  /**
   * collapse the path-tree setted on selected path
   * @param selectedTreePath TreePath
   */
  private void hideTreePath(TreePath selectedTreePath) {
    int iPath;

    // Collapses from the deepest prefix up to the root alone: for root/A/B it collapses root/A/B,
    // then root/A, then root.
    for (iPath = selectedTreePath.getPathCount() - 1; iPath >= 0; iPath--) {
      DefaultMutableTreeNode[] subPath = new DefaultMutableTreeNode[iPath
          + 1];
      int iChild;

      for (iChild = 0; iChild <= iPath; iChild++)
        subPath[iChild] = (DefaultMutableTreeNode)
            selectedTreePath.getPathComponent(iChild);

      jTree_Gerarchia.collapsePath(new TreePath(subPath));
    }
  }

  /**
   * builds the dialog and loads the user's taxonomy tree
   */
  public OnePageClassifierGUI(String u, Databanker d, String SysDir) {

    this.utente = u;
    this.db = d;
    this.sysDir = SysDir;

    //
    // GUI
    //
    try {
      // The components must exist before the model is installed, and loadTree needs utente, db and
      // sysDir, hence the assignments above.
      jbInit();
      jTree_Gerarchia.setModel(loadTree());
      setResizable(false);
      this.setSize(645, 520);
      // The dialog is modal, so show() returns only after the dialog is hidden or disposed.
      this.show();
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  private void jbInit() throws Exception {

    // Null layouts throughout: every component is placed by the absolute bounds set here, and the
    // window is kept at a fixed size so they stay valid.
    getContentPane().setLayout(null);
    jPanel1.setBorder(BorderFactory.createEtchedBorder());
    jPanel1.setBounds(new Rectangle(5, 5, 630, 470));
    jPanel1.setLayout(null);
    jScrollPane_Gerarchia.setBounds(new Rectangle(5, 5, 620, 330));
    jPanel2.setBorder(BorderFactory.createEtchedBorder());
    jPanel2.setBounds(new Rectangle(5, 338, 620, 130));
    jPanel2.setLayout(null);
    jLabel1.setText("New file url");
    jLabel1.setBounds(new Rectangle(2, 2, 100, 30));
    jButton_Load.setText("Load");
    jButton_Load.setBounds(new Rectangle(2, 2, 120, 30));
    jButton_Load.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButton_Load_actionPerformed(e);
      }
    });
    jPanel3.setBounds(new Rectangle(5, 48, 610, 35));
    jPanel3.setLayout(null);
    jButton_NaiveBayesian.setBounds(new Rectangle(164, 2, 120, 30));
    jButton_NaiveBayesian.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButton_NaiveBayesian_actionPerformed(e);
      }
    });
    // The classifier buttons start disabled and only a successful Load enables them.
    jButton_NaiveBayesian.setEnabled(false);
    jButton_NaiveBayesian.setText("Naive Bayesian");
    jButton_Centroids.setEnabled(false);
    jButton_Centroids.setText("Centroids");
    jButton_Centroids.setBounds(new Rectangle(326, 2, 120, 30));
    jButton_Centroids.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButton_Centroids_actionPerformed(e);
      }
    });
    jButton_Exit.setBounds(new Rectangle(488, 2, 120, 30));
    jButton_Exit.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButton_Exit_actionPerformed(e);
      }
    });
    jButton_Exit.setText("Exit");
    jTextField_NewFileName.setBounds(new Rectangle(118, 2, 500, 30));
    // Left empty until the constructor installs the model returned by loadTree.
    jTree_Gerarchia.setModel(null);
    jTree_Gerarchia.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        jTree_Gerarchia_mouseClicked(e);
      }
    });
    this.setResizable(false);
    this.setModal(true);
    jTextField_ClassifiedAs.setEditable(false);
    jTextField_ClassifiedAs.setBounds(new Rectangle(118, 98, 500, 30));
    jLabel2.setBounds(new Rectangle(2, 98, 100, 30));
    jLabel2.setText("Classified as");
    getContentPane().add(jPanel1, null);
    jPanel1.add(jScrollPane_Gerarchia, null);
    jPanel1.add(jPanel2, null);
    jPanel2.add(jLabel1, null);
    jPanel2.add(jPanel3, null);
    jPanel3.add(jButton_Load, null);
    jPanel3.add(jButton_NaiveBayesian, null);
    jPanel3.add(jButton_Centroids, null);
    jPanel3.add(jButton_Exit, null);
    jPanel2.add(jTextField_NewFileName, null);
    jPanel2.add(jTextField_ClassifiedAs, null);
    jPanel2.add(jLabel2, null);
    jScrollPane_Gerarchia.getViewport().add(jTree_Gerarchia, null);
  }

  /**
   * Reads the chosen page's words and TF values into featuresTFs. On success it locks Load, the
   * tree and the URL field, so the selection cannot change before classification. On failure it
   * disables the classifier buttons and leaves the other controls as they were.
   */
  void jButton_Load_actionPerformed(ActionEvent e) {
    String urlFileName = jTextField_NewFileName.getText();
    jTextField_ClassifiedAs.setText("");

    try {
      Enumeration words ;
        // A page picked in the tree takes precedence: the URL field is ignored while docId is
        // above 0.
        if(docId>0)
          words = db.getWords(docId);
        else
        { //
        // no page selected in the tree: read the page from the given url
        //
          if ( (urlFileName == null) || (urlFileName.equalsIgnoreCase(""))) {
            throw new Exception("no name specified for file");
          }
          // The page is fetched and tokenized with the user's configuration and stopword list; a
          // malformed URL ends in the warning below.
          HtmlPage newPage = new HtmlPage(new URL(urlFileName), db.getConfiguration(
            this.utente), db.getStopword(this.utente), db);
          words = newPage.getWords();
        }

        //
        // features load
        //
        featuresTFs.clear();
        while (words.hasMoreElements()) {
          HtmlWord hWord = (HtmlWord)words.nextElement();
          // A word that appears twice in the enumeration keeps only its last TF.
          featuresTFs.put(hWord.getText(), new Double(hWord.getTF()));
        }
        // A page with no words counts as a failure, so the classifiers are never enabled without
        // features.
        if (featuresTFs.size() == 0) {
          throw new Exception("no tokens present in file");
      }
      jButton_Centroids.setEnabled(true);
      jButton_NaiveBayesian.setEnabled(true);
      jButton_Load.setEnabled(false);
      jTree_Gerarchia.setEnabled(false);
      jTextField_NewFileName.setEnabled(false);
    }
    catch (Exception ex)
    { ex.printStackTrace();
      JOptionPane.showMessageDialog(this, "Errors in loading file\n" +
                                    ex.getMessage(), title,JOptionPane.WARNING_MESSAGE);
      jButton_Centroids.setEnabled(false);
      jButton_NaiveBayesian.setEnabled(false);
    }
  }

  /**
   * Runs the Bayesian classifier and shows its categories path. Whatever the outcome, it unlocks
   * Load, the tree and the URL field; the classifier buttons stay enabled, so the same page can
   * also be classified by centroids.
   */
  void jButton_NaiveBayesian_actionPerformed(ActionEvent e) {

    try {
      // A failure here skips classification and goes straight to the warning.
      db.getAutoma().Transizione("cb");
      // Set on every run; classify does not reset it.
      CClassificationPath.showScores = true;
      jTextField_ClassifiedAs.setText(classify(CClassifier.Bayesian));
    }
    catch (Exception ex) {
      ex.printStackTrace();
      JOptionPane.showMessageDialog(this, "Errors on Naive Bayes classification\n" +
                                    ex.getMessage(), title,JOptionPane.WARNING_MESSAGE);
    }
    jButton_Load.setEnabled(true);
    jTree_Gerarchia.setEnabled(true);
    jTextField_NewFileName.setEnabled(true);
  }

  /**
   * Same sequence as the Bayesian handler, with the centroid type and the "cc" transition.
   */
  void jButton_Centroids_actionPerformed(ActionEvent e) {
    try {
      db.getAutoma().Transizione("cc");
      CClassificationPath.showScores = true;
      jTextField_ClassifiedAs.setText(classify(CClassifier.Centroids));
    }
    catch (Exception ex) {
      ex.printStackTrace();
      JOptionPane.showMessageDialog(this, "Errors on centroids classification\n" +
                                    ex.getMessage(), title,JOptionPane.WARNING_MESSAGE);
    }
    jButton_Load.setEnabled(true);
    jTree_Gerarchia.setEnabled(true);
    jTextField_NewFileName.setEnabled(true);
  }

  /**
   * Classifies the loaded page with the hierarchical classifier of the given type: a page picked
   * in the tree by its id, one loaded from a URL by its words. Gives the path of categories.
   */
  private String classify(int tipo) throws Exception {
    // The CClassifier fields are static, shared state. The classifier table must be built and
    // paginaTFs set before run, and both are reset in finally, so neither a successful nor a
    // failed run leaves state for the next one.
    CClassifier.tabCategorieClassificatori = CClassifier.init(utente, db, tipo);
    // paginaTFs is null for a tree page and holds the loaded features for a URL page, in which
    // case run receives docId 0.
    CClassifier.paginaTFs = (docId > 0) ? null : featuresTFs;
    try {
      // Classification starts at the classifier registered under UNKNOWN, and only the first
      // result's path is returned.
      return ((CClassifier) CClassifier.tabCategorieClassificatori.get("UNKNOWN")).run(docId)[0].categoriesPath();
    } finally {
      CClassifier.paginaTFs = null;
      CClassifier.clear();
    }
  }

  void jButton_Exit_actionPerformed(ActionEvent e) {
    this.dispose();
  }

  /**
   * Any click, even on the same node, disables the classifier buttons, so Load must be pressed
   * again before classifying.
   */
  void jTree_Gerarchia_mouseClicked(MouseEvent e) {
    jButton_Centroids.setEnabled(false);
    jButton_NaiveBayesian.setEnabled(false);
    DefaultMutableTreeNode lastNode = (DefaultMutableTreeNode)jTree_Gerarchia.
      getLastSelectedPathComponent();
    // docId falls back to 0 on any click that is not on a page, so the next Load reads the URL
    // field.
    docId = 0;
    // Only page leaves carry an id; an empty TRAINING/TESTING node or a bare category holds a name.
    if (lastNode != null && lastNode.isLeaf() && lastNode.getUserObject() instanceof Integer) {
      docId = ((Integer) lastNode.getUserObject()).intValue();
      System.out.println(docId);
    }
  }



}
