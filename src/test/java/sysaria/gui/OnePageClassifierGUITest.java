/*
 * Checks the one-page classifier window end to end. A Bayesian learner and a centroids learner are
 * trained on the corpus from pages(), and a two-level tree under UNKNOWN is serialized to
 * Gerarchia.jTree in the directory the window is given. The window then has to report the category
 * path for two pages. The first is a Calcio testing page picked in its tree and classified with
 * Naive Bayesian. The second is a local cooking page loaded through its file URL and classified
 * with Centroids.
 */
package sysaria.gui;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.io.ObjectOutputStream;
import java.util.concurrent.Callable;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.junit.Test;

import sysaria.DbTestCase;
import sysaria.newcore.CBayesianLearner;
import sysaria.newcore.CCentroidsLearner;
import sysaria.newcore.CLearner;
import sysaria.newcore.CMaxTfExtractor;

public class OnePageClassifierGUITest extends DbTestCase {

	@Test
	public void classifyTreePageAndUrlPage() throws Exception {
		pages();
		db.automInit(U, true);
		new CMaxTfExtractor(U, db).run();
		CLearner.clearLearners();
		// Each model is built and its vector stored before the next learner is made, so both
		// classifier buttons used below have a stored vector to read.
		CLearner l = new CBayesianLearner(U, db, "UNKNOWN", true, false, true, 1, null);
		l.storeLearningVector(U, db, l.run());
		CLearner.clearLearners();
		l = new CCentroidsLearner(U, db, "UNKNOWN", true, false, true, 1, null);
		l.storeLearningVector(U, db, l.run());

		// the tree that Build Hierarchy saves
		DefaultMutableTreeNode root = new DefaultMutableTreeNode("UNKNOWN");
		// Each LEAVES row gives one parent under the root and that parent's two children.
		for (String[] leaves : LEAVES) {
			DefaultMutableTreeNode parent = new DefaultMutableTreeNode(leaves[0]);
			root.add(parent);
			parent.add(new DefaultMutableTreeNode(leaves[1]));
			parent.add(new DefaultMutableTreeNode(leaves[2]));
		}
		// The path is made absolute so the directory written here is the same one whose path is
		// handed to the window.
		final File sysDir = new File("sys").getAbsoluteFile();
		new File(sysDir, U).mkdirs();
		// The model is written into the directory later passed to the window's constructor, under
		// a subfolder with the same name as the login.
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(sysDir, U + "/Gerarchia.jTree")));
		out.writeObject(new DefaultTreeModel(root));
		out.close();

		final OnePageClassifierGUI gui = open(OnePageClassifierGUI.class, new Callable<Object>() {
			public Object call() {
				return new OnePageClassifierGUI(U, db, sysDir.getPath());
			}
		});
		// a testing page of Calcio, picked in the tree
		DefaultMutableTreeNode shown = (DefaultMutableTreeNode) gui.jTree_Gerarchia.getModel().getRoot();
		// The shown tree holds more levels than the saved one: below the Calcio leaf the window
		// adds child nodes, and the page taken is the first entry of Calcio's second child.
		DefaultMutableTreeNode calcio = (DefaultMutableTreeNode) shown.getChildAt(0).getChildAt(0);
		assertEquals("Calcio", calcio.getUserObject());
		final DefaultMutableTreeNode page = (DefaultMutableTreeNode) calcio.getChildAt(1).getChildAt(0);
		// setSelectionPath fires no mouse event, so the tree's click handler is called by hand
		// with a null event before Load and Naive Bayesian are pressed.
		onEdt(new Runnable() {
			public void run() {
				gui.jTree_Gerarchia.setSelectionPath(new TreePath(page.getPath()));
				gui.jTree_Gerarchia_mouseClicked(null);
				gui.jButton_Load.doClick();
				gui.jButton_NaiveBayesian.doClick();
			}
		});
		// The answer is the node path from the root to the chosen leaf, joined by " -> ".
		assertEquals("UNKNOWN -> Sport -> Calcio", gui.jTextField_ClassifiedAs.getText());

		// a page loaded from a URL
		File f = new File("pagina-pasta.html");
		// The page holds only cooking words, so Centroids is expected to place it under Cucina ->
		// Pasta.
		Files.writeString(f.toPath(), "<html><body>spaghetti basilico sugo ricetta pomodoro</body></html>");
		final String url = f.toURI().toURL().toString();
		// Sport has no pages of its own: its TRAINING node is an empty leaf
		final DefaultMutableTreeNode empty = (DefaultMutableTreeNode) shown.getChildAt(0).getChildAt(2);
		assertEquals("TRAINING", empty.getUserObject());
		onEdt(new Runnable() {
			public void run() {
				// The handler runs first on the empty TRAINING leaf and then on the root, and Load
				// is then expected to read the page from the URL typed into the new-file field.
				gui.jTree_Gerarchia.setSelectionPath(new TreePath(empty.getPath()));
				gui.jTree_Gerarchia_mouseClicked(null);
				gui.jTree_Gerarchia.setSelectionPath(new TreePath(page.getPath()[0]));
				gui.jTree_Gerarchia_mouseClicked(null);
				gui.jTextField_NewFileName.setText(url);
				gui.jButton_Load.doClick();
				gui.jButton_Centroids.doClick();
			}
		});
		assertEquals("UNKNOWN -> Cucina -> Pasta", gui.jTextField_ClassifiedAs.getText());
		// The window is disposed by hand because this class has no teardown of its own.
		gui.dispose();
	}
}
