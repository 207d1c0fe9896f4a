package sysaria.gui;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Observer;
import java.util.Stack;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import sysaria.core.HtmlPage;
import sysaria.core.TrainingPagesManager;
import sysaria.databanker.Configuration;
import sysaria.databanker.Databanker;

/*
 * This class is responsible to load documents and build the categories tree.
 * It has been implemented as thread although its operations are mainly
 * sequential,but this allows to drew the dialog window.
 */
class Loader extends Observable implements Runnable {

    private Databanker db = null;

    private String utente = null;

    private TrainingPagesManager trpm = null;

    // Stack[DirectoryItem]
    private Stack caller = new Stack();

    private Thread t;

    /**
     * Maps each normalized directory name to the last suffix used, across the whole tree, not per
     * parent. For example, a second "my docs" anywhere becomes "my_docs_2".
     */
    private Hashtable namesBinding = new Hashtable();

    /**
     * Every character that is not a letter or digit becomes '_'. For example, "C++ Notes" becomes
     * "C___Notes". Distinct names can therefore share a key and are then told apart only by their
     * suffix.
     */
    private static String normalize(String filename) {
        StringBuffer normFilename = new StringBuffer();
        for (int i = 0; i < filename.length(); i++) {
            char ch = filename.charAt(i);
            if (Character.isLetterOrDigit(ch)) {
                normFilename.append(ch);
            } else {
                normFilename.append('_');
            }

        }
        return normFilename.toString();
    }

    /*
     * Duplicated category names are told apart by a numeric suffix.
     */
    public Loader(String utente, Databanker db, TrainingPagesManager trpm,
            DefaultTreeModel treeModel, String systemRoot, Observer client)
            throws Exception {
        // initialize anything
        this.db = db;
        this.utente = utente;
        this.trpm = trpm;
        // treeModel <-> controller
        this.treeModel = treeModel;
        // the gui observes the loading progress
        addObserver(client);
        // the tree root stands for the UNKNOWN category
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("UNKNOWN");
        // Replaces any tree already held by the model.
        treeModel.setRoot(root); //init tree
        //Load the initial tree
        File actDir = new File(systemRoot);
        // systemRoot must be a readable directory. Otherwise listFiles returns null and the loop
        // throws out of the constructor.
        File[] files = actDir.listFiles();
        for (int i = 0; i < files.length; i++) {
            File actFile = files[i];
            if (actFile.isDirectory()) {
                // create a new category; a name already taken gets the next suffix, as in run
                String catName = normalize(actFile.getName());
                Integer postfix = (Integer) namesBinding.get(catName);
                postfix = new Integer(postfix == null ? 1 : postfix.intValue() + 1);
                namesBinding.put(catName, postfix);
                catName = catName + "_" + postfix.intValue();
                DefaultMutableTreeNode subNode = new DefaultMutableTreeNode(
                        catName);
                DirectoryItem dirItem = new DirectoryItem(actFile, subNode);
                treeModel.insertNodeInto(subNode, root, root.getChildCount());
                // update register category with father
                db.insertCategory(catName, utente);
                db.updateCategory(catName, "UNKNOWN", utente);
                // update the tree view from another thread
                log(treeModel);
                log("UNKNOWN new child category" + " added: " + catName);
                // enable the cancel button
                log(new Boolean(true));
                // Only top-level directories are queued here. The thread started below walks
                // everything beneath them.
                caller.push(dirItem);
            }
        }
        // load loop
        t = new Thread(this);
        // Started last, so the stack and the first tree level are complete before run() reads
        // them. The constructor returns while loading continues.
        t.start();
    }

    // Observer handling
    private void log(Boolean msg) {
        setChanged();
        notifyObservers(msg);
    }

    private void log(String msg) {
        setChanged();
        notifyObservers(msg);
    }

    private void log(DefaultTreeModel msg) {
        setChanged();
        notifyObservers(msg);
    }

    // sanity constant
    private static final int filesNumTh = 0;

    // at most trainingTh training pages per category
    private static final int trainingTh = 8;

    // creating tree view of category and load dataset
    private DefaultTreeModel treeModel;

    public void run() {
        PrintWriter logWriter = null;
        try {
            // Written to the working directory and truncated on each run. Autoflush keeps it
            // readable while loading is still in progress.
            logWriter = new PrintWriter(new FileWriter("dir_loader.log"),
                    /* autoflush */true);
            GregorianCalendar loadStartTime = new GregorianCalendar();
            System.out.println(loadStartTime.getTime());
            logWriter.println(loadStartTime.getTime());
            Configuration userConfig = db.getConfiguration(utente);
            Vector userStopwords = db.getStopword(utente);
            // it will stop when all folders and files have been visited
            while (!caller.isEmpty()) {
                // LIFO order gives a depth-first walk, and the last subdirectory pushed is visited
                // first.
                DirectoryItem actToken = (DirectoryItem) caller.pop();
                // enable button for abort process
                log(new Boolean(true));
                DefaultMutableTreeNode actNode = actToken.getNode();
                String catName = (String) actNode.getUserObject();
                // includes directories and files
                File[] files = actToken.getName().listFiles();
                // an unreadable directory lists as null and is skipped
                if (files != null && files.length >= filesNumTh) {
                    // training pages added to this category
                    int nTraining = 0;
                    // update categories
                    for (int i = 0; i < files.length; i++) {
                        File actFile = files[i];
                        if (actFile.isDirectory()) {
                            // update name binding
                            String subCatName = normalize(actFile.getName());
                            Integer postfix = (Integer) namesBinding
                                    .get(subCatName);
                            // A name not seen yet starts at suffix 1, and each later occurrence
                            // adds 1.
                            if (postfix == null) {
                                // create a new category
                                postfix = new Integer(1);
                            } else {
                                // the category name already exists
                                postfix = new Integer(postfix.intValue() + 1);
                                // substitutes the existing mapping
                                namesBinding.remove(subCatName);
                            }

                            namesBinding.put(subCatName, postfix);
                            subCatName = subCatName + "_" + postfix.intValue();
                            // create a new category
                            try {
                                // The database is updated first. If it throws, no node is added
                                // and the directory is not pushed, so its subtree is skipped while
                                // its siblings continue.
                                db.insertCategory(subCatName, utente);
                                db.updateCategory(subCatName, catName, utente);
                                // update the tree view from another thread
                                log(treeModel);
                                log(catName + " new child category" + " added: "
                                        + subCatName);
                                DefaultMutableTreeNode subNode = new DefaultMutableTreeNode(
                                        subCatName);
                                DirectoryItem dirItem = new DirectoryItem(
                                        actFile, subNode);
                                treeModel.insertNodeInto(subNode, actNode,
                                        actNode.getChildCount());
                                // this is a kind of depth-first search
                                caller.push(dirItem);
                            } catch (Exception ex) {
                                log("Impossible to add " + subCatName + " into "
                                        + catName + ": " + ex.toString());
                                ex.printStackTrace();
                                // important: don't stop it!
                            }
                        } else if (actFile.isFile()) {
                            // The type is chosen before parsing. nTraining grows only when a page
                            // is actually stored as TRAINING.
                            String typeDoc = (nTraining < trainingTh) ? "TRAINING"
                                    : "TESTING";
                            // timing of the page insertion
                            GregorianCalendar gcTime = new GregorianCalendar();
                            long startTime = gcTime.getTimeInMillis();
                            try {
                                long fileSize = actFile.length();
                                log(new Boolean(true));
                                // added pages
                                HtmlPage page = new HtmlPage(actFile.toURL(),
                                        userConfig, userStopwords, db);
                                int numWords = page.getNumWords();
                                // Pages under the user's minimum token count are logged and not
                                // stored.
                                if (numWords < userConfig
                                        .getMinTokensThreshold()) {
                                    log(catName + ", " + actFile.getName()
                                            + " - page not considered: "
                                            + fileSize + " bytes - words: "
                                            + numWords);
                                    logWriter.println(catName + ", "
                                            + actFile.getAbsolutePath()
                                            + " - page not considered: "
                                            + fileSize + " bytes - words: "
                                            + numWords);
                                } else {
                                    db.inserisciDocumentoTT(utente, catName,
                                            page, typeDoc);
                                    if (typeDoc
                                            .equalsIgnoreCase("TRAINING")) {
                                        // To keep a max value
                                        nTraining++;
                                    }
                                    GregorianCalendar gcEndTime = new GregorianCalendar();
                                    long endTime = gcEndTime.getTimeInMillis();
                                    long timeElapsed = endTime - startTime;
                                    logWriter.println(catName + " new " + typeDoc
                                            + " page added in " + timeElapsed
                                            + "ms (" + fileSize + " bytes): "
                                            + actFile.getAbsolutePath()
                                            + " - words: " + numWords);
                                }
                            } catch (Exception ex) {
                                log("Impossible to load "
                                        + actFile.getAbsolutePath() + ": "
                                        + ex.toString());
                                // important: don't stop it!
                                ex.printStackTrace();
                            }
                        }
                    }
                }
            }
            // initialize training for this user
            trpm.updateTrainingPages();
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(null, ex.toString(), "Attenzione!",
                    JOptionPane.WARNING_MESSAGE);
        } finally {
            GregorianCalendar loadEndTime = new GregorianCalendar();
            System.out.println(loadEndTime.getTime());
            if (logWriter != null) {
                logWriter.println(loadEndTime.getTime());
                logWriter.close();
            }
            // Always sent, even after an error, so the observer can tell that loading has ended.
            log("endLoader");
        }
    }
}
