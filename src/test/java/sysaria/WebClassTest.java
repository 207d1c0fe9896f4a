/*
 * Runs WebClass menu items through the frame's handler, as menu() posts them, on the corpus that
 * pages() builds. Each test finds the dialog or message the item shows, fills it in and clicks it
 * on the event thread. It then checks the database tables, the saved hierarchy file, the exported
 * files and the frame's managers. openFrame builds a fresh corpus and frame for every test, and
 * closeFrame disposes the frame afterwards.
 */
package sysaria;

import static org.junit.Assert.*;

import java.awt.TextArea;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JOptionPane;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import sysaria.gui.MakeLearnDialog;
import sysaria.gui.ModifyCategoryDialog;
import sysaria.gui.ViewLearnDialog;
import sysaria.newcore.CMaxTfExtractor;

/** The jobs of WebClass's menus, run through its handler as a menu item does. */
public class WebClassTest extends DbTestCase {

	@Before
	public void openFrame() throws Exception {
		// The user and its corpus must exist before frame opens the program on them.
		pages();
		frame();
	}

	@After
	public void closeFrame() {
		app.dispose();
	}

	@Test
	public void makeLearnAndViewSmoLearn() throws Exception {
		// Features are extracted first, on the test thread, by running CMaxTfExtractor directly.
		new CMaxTfExtractor(U, db).run();
		menu("Make Learn");
		MakeLearnDialog d = find(MakeLearnDialog.class, "Make Learn");
		String[] modes = { "HNaiveBayesian", "HModNaiveBayesian", "HCentroids", "HSMO" };
		// The dialog's first four buttons are taken in order as the four modes. Each click waits
		// for its learning; then the mode's classificazione table and threshold column are read.
		// For example, i = 3 reads classificazioneHSMO and thresholdHSMO.
		for (int i = 0; i < modes.length; i++) {
			click(buttons(d)[i]);
			TextArea result = component(d, TextArea.class);
			assertTrue(result.getText(), result.getText().contains("Total learning features: "));
			assertNotNull(modes[i], value("SELECT token FROM classificazione" + modes[i] + " WHERE login = ? AND categoria = 'Calcio'", U));
			// a new user's parameters learn Sport from its sub-categories' pages
			assertNotNull(modes[i], value("SELECT token FROM classificazione" + modes[i] + " WHERE login = ? AND categoria = 'Sport'", U));
			assertNotNull(value("SELECT threshold" + modes[i] + " FROM categoria WHERE login = ? AND nomeCategoria = 'Calcio'", U));
		}
		// HSMO also keeps a model for the root category.
		assertNotNull(value("SELECT model FROM modelHSMO WHERE login = ? AND categoria = 'UNKNOWN'", U));
		click(buttons(d)[4]);

		menu("View SVM (SMO) Learn");
		// find waits for the dialog by its title.
		ViewLearnDialog v = find(ViewLearnDialog.class, "View HSMO Learn");
		String text = component(v, TextArea.class).getText();
		v.dispose();
		assertTrue(text, text.contains("Calcio") && text.contains("Total learning features: "));
	}

	@Test
	public void modifyCategory() throws Exception {
		javax.swing.tree.DefaultMutableTreeNode root = new javax.swing.tree.DefaultMutableTreeNode("UNKNOWN"),
				sport = new javax.swing.tree.DefaultMutableTreeNode("Sport");
		root.add(sport);
		sport.add(new javax.swing.tree.DefaultMutableTreeNode("Calcio"));
		sport.add(new javax.swing.tree.DefaultMutableTreeNode("Tennis"));
		// A saved tree of UNKNOWN, Sport, Calcio and Tennis is written first; the file is read
		// back after the renames.
		saveHierarchy(root);
		// Calcio is renamed before its parent Sport, so the second rename must carry Football
		// along under Sports.
		for (String[] rename : new String[][] { { "Calcio", "Football" }, { "Sport", "Sports" } }) {
			menu("Modify Category");
			ModifyCategoryDialog d = find(ModifyCategoryDialog.class, "Modify Category");
			// The dialog's first Choice and first TextField take the old and new names, and its
			// second button is clicked.
			component(d, java.awt.Choice.class).select(rename[0]);
			component(d, java.awt.TextField.class).setText(rename[1]);
			click(buttons(d)[1]);
		}
		// Renaming the parent updates padreCategoria in both children.
		assertEquals("Sports", value("SELECT padreCategoria FROM categoria WHERE login = ? AND nomeCategoria = 'Football'", U));
		assertEquals("Sports", value("SELECT padreCategoria FROM categoria WHERE login = ? AND nomeCategoria = 'Tennis'", U));
		// All four of Calcio's pages, three training and one testing, now belong to Football.
		assertEquals(4L, value("SELECT COUNT(*) FROM appartenenza WHERE login = ? AND nomeCategoria = 'Football'", U));
		assertNull(value("SELECT nomeCategoria FROM categoria WHERE login = ? AND nomeCategoria = 'Calcio'", U));
		assertTrue(app.cgm.existCategory("Football"));
		String tree = "";
		// Breadth-first order lists the root, the renamed parent, then its children in the order
		// they were added.
		for (java.util.Enumeration e = savedHierarchy().breadthFirstEnumeration(); e.hasMoreElements();)
			tree += e.nextElement() + " ";
		assertEquals("UNKNOWN Sports Football Tennis ", tree);
		boolean listed = false;
		// At least one page listed by the testing pages manager must show Football between spaces.
		for (java.util.Enumeration e = app.trpm.listPages(); e.hasMoreElements();)
			listed |= ((String) e.nextElement()).contains(" Football ");
		assertTrue(listed);
	}

	@Test
	public void exportAndFlattenOntology() throws Exception {
		File f = new File("ontologia.txt"), g = new File("ontologia2.txt");
		menu("Export Ontology...");
		// choose waits for the file chooser that the job shows and approves the absolute path.
		choose(f.getAbsoluteFile());
		answer("Done", JOptionPane.OK_OPTION);
		String export = new String(Files.readAllBytes(f.toPath()));
		// The export opens with three tab-separated flag lines in a fixed order.
		assertTrue(export, export.startsWith("usaSottoCategorie\ttrue\nusaHierFeatureSets\tfalse\nusaFlatMode\tfalse\n"));
		assertTrue(export.contains("categoria\tSport\tUNKNOWN\n"));
		assertTrue(export.contains("categoria\tCalcio\tSport\n"));
		int id = (Integer) value("SELECT MIN(idDocumento) FROM appartenenza WHERE login = ? AND nomeCategoria = 'Calcio'", U);
		// The lowest-numbered Calcio document follows directly after Calcio's category line, with
		// its id and URL.
		assertTrue(export.contains("categoria\tCalcio\tSport\ndocumento\t" + id + "\t" + value("SELECT URL FROM documento WHERE idDocumento = ?", id)));

		menu("Flatten Ontology...");
		// Flatten asks for confirmation first; after YES it shows a file chooser and then a Done
		// message.
		answer("Confirmation required", JOptionPane.YES_OPTION);
		choose(g.getAbsoluteFile());
		answer("Done", JOptionPane.OK_OPTION);
		// The flatten file equals the earlier export, so it still holds the hierarchy as it was
		// before flattening.
		assertEquals(export, new String(Files.readAllBytes(g.toPath())));
		assertEquals("UNKNOWN", value("SELECT padreCategoria FROM categoria WHERE login = ? AND nomeCategoria = 'Calcio'", U));
		assertEquals(true, value("SELECT usaFlatMode FROM configurazione WHERE login = ?", U));
	}
}
