/*
 * Runs each job of the Ontology and Browse menus through the main frame and checks the result in
 * the database, in the saved hierarchy file, or in the file that a shell script writes when it is
 * set as the preferred browser. Every test starts from the corpus built by pages() and an open
 * frame, and the frame is disposed afterwards. Dialogs are found by class and title. They are
 * driven by mouse clicks or by calling their handlers on the event thread. Rows they write are
 * read back with value, or with await when an expected value is given. The helpers at the end walk
 * nested AWT containers and set options of the insert dialog the way a focus change would.
 */
package sysaria.gui;

import static org.junit.Assert.*;

import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.List;
import java.awt.TextField;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import sysaria.DbTestCase;

/** The jobs of the Ontology and Browse menus, on the two-level corpus. */
public class OntologyMenuTest extends DbTestCase {

	/**
	 * Directory of corpus pages returned by pages(); later tests copy files from it and point file
	 * dialogs at it.
	 */
	File pages;

	@Before
	public void openFrame() throws Exception {
		// The corpus is built before the frame opens, so the frame starts on the prepared
		// categories and documents.
		pages = pages();
		frame();
	}

	@After
	public void closeFrame() throws Exception {
		app.dispose();
	}

	/** A command for the View buttons that writes the address it is given to a file. */
	private File viewer() throws Exception {
		// seen is deleted first, so read waits for the file written by this run and not for one
		// left from an earlier run.
		File script = new File("viewer.sh").getAbsoluteFile(), seen = new File("viewed.txt").getAbsoluteFile();
		seen.delete();
		Files.writeString(script.toPath(), "echo \"$1\" > " + seen + "\n");
		// The browser path is stored as "/bin/sh" plus the script, so a View button that passes an
		// address makes the script echo it into seen.
		update("UPDATE configurazione SET pathPreferredBrowser = ? WHERE login = ?", "/bin/sh " + script, U);
		return seen;
	}

	private static String read(File f) throws Exception {
		// Polls up to 100 times at 50 ms, about five seconds. If the file never appears,
		// readAllBytes throws. The extra 100 ms gives the echo time to finish writing, and trim
		// drops its trailing newline.
		for (int i = 0; i < 100 && !f.exists(); i++)
			Thread.sleep(50);
		Thread.sleep(100);
		return new String(Files.readAllBytes(f.toPath())).trim();
	}

	@Test
	public void insertAndDeleteCategory() throws Exception {
		menu("Insert Category");
		InserimentoCategoria i = find(InserimentoCategoria.class, "Insert Category");
		i.categoriaTxf.setText("Golf");
		mouseClick(button(i, "OK"));
		// Golf is inserted with no parent chosen, so its parent is expected to be UNKNOWN.
		assertEquals("UNKNOWN", await("UNKNOWN", "SELECT padreCategoria FROM categoria WHERE login = ? AND nomeCategoria = 'Golf'", U));

		// refused while it holds documents
		menu("Delete Category");
		CancellazioneCategoria d = find(CancellazioneCategoria.class, "Delete Category");
		d.categorie.select("Calcio");
		mouseClick(button(d, "Delete Category"));
		// The refusal comes as a message on a dialog titled Thread_2, and the Calcio row must
		// still be there.
		assertTrue(answer("Thread_2", JOptionPane.OK_OPTION).contains("contiene documenti"));
		assertNotNull(value("SELECT nomeCategoria FROM categoria WHERE login = ? AND nomeCategoria = 'Calcio'", U));

		menu("Delete Category");
		d = find(CancellazioneCategoria.class, "Delete Category");
		d.categorie.select("Golf");
		mouseClick(button(d, "Delete Category"));
		// String.valueOf turns a null result into "null", so this passes once the Golf row is
		// gone.
		assertEquals("null", String.valueOf(await(null, "SELECT nomeCategoria FROM categoria WHERE login = ? AND nomeCategoria = 'Golf'", U)));
		// the other categories keep their training and testing pages
		assertEquals(23, await(23, "SELECT stato FROM configurazione WHERE login = ?", U));
	}

	@Test
	public void viewCategories() throws Exception {
		menu("View Categories");
		CategoriesDialog d = find(CategoriesDialog.class, "Categories Manager");
		// The three AWT lists are taken in component order. The moves below show that lists[1]
		// holds training entries and lists[2] testing entries of the category picked in lists[0];
		// an extra list would overflow the array.
		List[] lists = { null, null, null };
		int n = 0;
		for (java.awt.Component c : allComponents(d))
			if (c instanceof List) lists[n++] = (List) c;
		pick(lists[0], "Calcio");
		assertEquals(3, lists[1].getItemCount());
		assertEquals(1, lists[2].getItemCount());
		// A training entry starts with the document id and then a space.
		int id = Integer.parseInt(lists[1].getItem(0).split(" ")[0]);
		// a page on another scheme, read again by the move below
		update("UPDATE documento SET URL = 'https://localhost/calcio.html' WHERE idDocumento = ?", id);

		pick(lists[1], lists[1].getItem(0));
		mouseClick(button(d, "From Training to Testing"));
		assertEquals("TESTING", value("SELECT tipo FROM appartenenza WHERE idDocumento = ?", id));

		// the viewer gets the URL of the page on another scheme
		File seen = viewer();
		// Calcio is picked again so the lists are rebuilt and the moved page shows in the testing
		// list under its bare id.
		pick(lists[0], "Calcio");
		pick(lists[2], String.valueOf(id));
		mouseClick(button(d, "View HTML Page"));
		assertEquals("https://localhost/calcio.html", read(seen));

		mouseClick(button(d, "Remove"));
		// Remove keeps the membership row and only clears its type to an empty string; with
		// nothing selected, View is disabled.
		assertEquals("", value("SELECT tipo FROM appartenenza WHERE idDocumento = ?", id));
		assertFalse(button(d, "View HTML Page").isEnabled());

		// closed with the window box, the add dialog changes nothing
		pick(lists[0], "Calcio");
		// Each click passed false in this file is one that opens a dialog or a message that the
		// test then finds.
		mouseClick(button(d, "Add Training/Testing Page"), false);
		final AddPageDialog closed = find(AddPageDialog.class, "Add Training/Testing Page");
		pick(component(closed, List.class), String.valueOf(id));
		onEdt(() -> closed.dispatchEvent(new java.awt.event.WindowEvent(closed, java.awt.event.WindowEvent.WINDOW_CLOSING)));
		// An empty task on the event thread is queued after the closing event, so the database is
		// read only after that event has been handled.
		onEdt(() -> {
		});
		assertEquals("", value("SELECT tipo FROM appartenenza WHERE idDocumento = ?", id));

		pick(lists[0], "Calcio");
		pick(lists[1], lists[1].getItem(0));
		mouseClick(button(d, "Add Training/Testing Page"), false);
		AddPageDialog a = find(AddPageDialog.class, "Add Training/Testing Page");
		pick(component(a, List.class), String.valueOf(id));
		mouseClick(button(a, "Add"));
		// Adding the page from the dialog puts it back as TRAINING.
		assertEquals("TRAINING", await("TRAINING", "SELECT tipo FROM appartenenza WHERE idDocumento = ?", id));
		assertFalse(button(d, "View HTML Page").isEnabled());
		d.dispose();
	}

	@Test
	public void buildHierarchy() throws Exception {
		// Every category is flattened under UNKNOWN, and the saved tree file and its folder are
		// removed, so the builder has no stored tree to start from.
		update("UPDATE categoria SET padreCategoria = 'UNKNOWN' WHERE login = ?", U);
		hierarchyFile().delete();
		new File(hierarchyFile().getParent()).delete();
		menu("Build Hierarchy");
		final HierarchyBuilderDialog d = find(HierarchyBuilderDialog.class, "Costruzione gerarchia di categorie");
		onEdt(new Runnable() {
			public void run() {
				DefaultMutableTreeNode root = (DefaultMutableTreeNode) d.jTreeGerarchia.getModel().getRoot();
				d.jTreeGerarchia.setSelectionPath(new TreePath(root));
				d.jListCategorie.setSelectedValue("Sport", false);
				d.jButtonAggiungi_actionPerformed(null);
				// After the first add, Sport is the root's first child, so Tennis goes under
				// Sport.
				d.jTreeGerarchia.setSelectionPath(new TreePath(((DefaultMutableTreeNode) root.getChildAt(0)).getPath()));
				d.jListCategorie.setSelectedValue("Tennis", false);
				d.jButtonAggiungi_actionPerformed(null);
				d.jButtonOk_actionPerformed(null);
			}
		});
		assertEquals("Sport", await("Sport", "SELECT padreCategoria FROM categoria WHERE login = ? AND nomeCategoria = 'Tennis'", U));
		assertEquals("UNKNOWN", value("SELECT padreCategoria FROM categoria WHERE login = ? AND nomeCategoria = 'Calcio'", U));
		// Calcio was never added to the tree and keeps UNKNOWN, while the file read back has
		// Tennis under the root's first child.
		assertEquals("Tennis", ((DefaultMutableTreeNode) savedHierarchy().getChildAt(0).getChildAt(0)).getUserObject());
	}

	@Test
	public void insertDocumentFromUrlAndBrowse() throws Exception {
		// Port 0 lets the system pick a free port, which is read back from getAddress to build the
		// URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/pagina.html", ex -> {
			// The word pallone sits inside a bold tag; the query below expects it stored as the
			// token pallon.
			byte[] b = "<html><body><b>pallone</b> squadra rigore</body></html>".getBytes();
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		server.start();
		String url = "http://localhost:" + server.getAddress().getPort() + "/pagina.html";
		try {
			// The doubled backslashes in the Java literal stand for single backslashes in the menu
			// label.
			menu("Insert Training\\Testing\\Reject");
			InserimentoDocumentoTT d = find(InserimentoDocumentoTT.class, "Insert Training\\Testing\\Reject");
			component(d, Choice.class).select("Calcio");
			TextField internet = choose(d, "From Internet:");
			// an address with a space: the message, and the dialog stays for a correction
			internet.setText("http://localhost/pagina uno.html");
			Thread.sleep(200);
			mouseClick(button(d, "Store"), false);
			// The message is dismissed with OK, and the empty event-thread task after it lets the
			// dialog finish handling before its state is checked.
			answer("Insert Document", JOptionPane.OK_OPTION);
			onEdt(() -> {
			});
			assertTrue(d.isShowing());
			internet.setText(url);
			Thread.sleep(200);
			mouseClick(button(d, "Store"));
			assertEquals("pallon", await("pallon", "SELECT c.token FROM documento d JOIN composizione c ON c.idDocumento = d.idDocumento "
					+ "WHERE d.URL = ? AND c.token = 'pallon'", url));
			assertEquals("Calcio", value("SELECT a.nomeCategoria FROM documento d JOIN appartenenza a ON a.idDocumento = d.idDocumento WHERE d.URL = ?", url));
		} finally {
			// The server is stopped in finally, so it ends even when an assertion fails.
			server.stop(0);
		}

		// a file picked with Browse, once an address was typed
		menu("Insert Training\\Testing\\Reject");
		InserimentoDocumentoTT d = find(InserimentoDocumentoTT.class, "Insert Training\\Testing\\Reject");
		component(d, Choice.class).select("Pasta");
		// An address is typed first; the From File option then has to leave Store disabled until a
		// file is picked.
		choose(d, "From Internet:").setText(url);
		Thread.sleep(200);
		choose(d, "From File:");
		// Testing and then Training are chosen, so the type ends on Training.
		choose(d, "Testing");
		choose(d, "Training");
		assertFalse(button(d, "Store").isEnabled());
		mouseClick(button(d, "Browse"), false);
		java.awt.FileDialog fd = find(java.awt.FileDialog.class, "Recupera File");
		// The file dialog is filled and hidden by hand, which hands Pasta0.html back to the Browse
		// handler.
		fd.setDirectory(pages.getAbsolutePath() + "/");
		fd.setFile("Pasta0.html");
		fd.setVisible(false);
		Thread.sleep(200);
		mouseClick(button(d, "Store"));
		String file = new File(pages, "Pasta0.html").getAbsoluteFile().toURI().toString();
		// Two rows are expected for this URL, since the corpus already holds this file and Store
		// adds another.
		assertEquals(2L, await(2L, "SELECT COUNT(*) FROM documento WHERE URL = ?", file));
	}

	@Test
	public void deleteDocuments() throws Exception {
		File seen = viewer();
		// The lowest document id that belongs to a category.
		int id = (Integer) value("SELECT MIN(idDocumento) FROM appartenenza WHERE login = ?", U);
		String url = (String) value("SELECT URL FROM documento WHERE idDocumento = ?", id);
		menu("Delete Documents");
		ViewDocumentDialog d = find(ViewDocumentDialog.class, "Delete Documents");
		pick(d.documenti, String.valueOf(id));
		mouseClick(button(d, "View Document"));
		assertEquals(url, read(seen));
		mouseClick(button(d, "Delete Document"));
		assertEquals("null", String.valueOf(await(null, "SELECT URL FROM documento WHERE idDocumento = ?", id)));
		// Deleting the document also removes its category membership.
		assertNull(value("SELECT idDocumento FROM appartenenza WHERE idDocumento = ?", id));
	}

	@Test
	public void viewAllDocumentsAndProperties() throws Exception {
		int id = (Integer) value("SELECT MIN(idDocumento) FROM appartenenza WHERE login = ? AND nomeCategoria = 'Calcio'", U);
		update("UPDATE documento SET URL = 'https://localhost/calcio.html' WHERE idDocumento = ?", id);
		File seen = viewer();
		menu("View All Documents");
		DocumentDialog d = find(DocumentDialog.class, "View All Documents");
		pick(component(d, List.class), String.valueOf(id));
		mouseClick(button(d, "View Document"));
		assertEquals("https://localhost/calcio.html", read(seen));

		// the category typed, then the focus passed across the types on the way to Save
		properties(d, id, "http://localhost/altro.html", "Tennis", "Testing", true);
		assertEquals("TESTING", await("TESTING", "SELECT tipo FROM appartenenza WHERE idDocumento = ?", id));
		assertEquals("Tennis", value("SELECT nomeCategoria FROM appartenenza WHERE idDocumento = ?", id));
		assertEquals("http://localhost/altro.html", value("SELECT URL FROM documento WHERE idDocumento = ?", id));

		// only the category changes: the page leaves Tennis once
		properties(d, id, null, "Pasta", null, false);
		// The report line is matched with its trailing newline, so a longer count such as 31 could
		// not match.
		assertTrue(db.getAutoma().report().contains("Categoria: Tennis n.ro Training: 3 n.ro Testing: 1\n"));
		// None, then Training again: the page is counted in Pasta
		properties(d, id, null, null, "None", false);
		assertEquals("", value("SELECT tipo FROM appartenenza WHERE idDocumento = ?", id));
		properties(d, id, null, null, "Training", false);
		assertEquals("TRAINING", value("SELECT tipo FROM appartenenza WHERE idDocumento = ?", id));
		// Pasta shows four training pages once this page is Training again.
		assertTrue(db.getAutoma().report().contains("Categoria: Pasta n.ro Training: 4 n.ro Testing: 1\n"));
		d.dispose();
	}

	/** Edits a document's properties (a null keeps the field), passing the focus across the types if asked. */
	private void properties(DocumentDialog d, int id, String url, String category, String type, boolean tab) throws Exception {
		pick(component(d, List.class), String.valueOf(id));
		mouseClick(button(d, "Properties"), false);
		PropertiesDialog p = find(PropertiesDialog.class, "Document Properties");
		// By component order, fields[1] holds the URL and fields[2] the category; fields[0] is
		// never written.
		TextField[] fields = new TextField[3];
		int n = 0;
		for (java.awt.Component c : allComponents(p))
			if (c instanceof TextField) fields[n++] = (TextField) c;
		if (url != null) fields[1].setText(url);
		if (category != null) fields[2].setText(category);
		for (final java.awt.Component c : allComponents(p))
			if (c instanceof Checkbox) {
				// With tab set, each checkbox gets a focus-gained event on the event thread, one
				// after another, as tabbing across them would.
				if (tab) onEdt(() -> c.dispatchEvent(new java.awt.event.FocusEvent(c, java.awt.event.FocusEvent.FOCUS_GAINED)));
				// Only the checkbox whose label equals type is set; a null type matches none, so
				// the type is kept.
				if (((Checkbox) c).getLabel().equals(type)) ((Checkbox) c).setState(true);
			}
		mouseClick(button(p, "Save"));
	}

	@Test
	public void fillHierarchy() throws Exception {
		// the tree that Build Hierarchy saved
		DefaultMutableTreeNode root = new DefaultMutableTreeNode("UNKNOWN");
		root.add(new DefaultMutableTreeNode("Sport"));
		saveHierarchy(root);
		// The temporary folder sits under the working directory and holds one HTML page and one
		// text file.
		File dir = Files.createTempDirectory(new File(".").toPath(), "fill").toFile();
		Files.copy(new File(pages, "Tennis3.html").toPath(), new File(dir, "nuova.html").toPath());
		new File(dir, "note.txt").createNewFile();

		menu("Fill Hierarchy");
		final HierarchyFillerDialog d = find(HierarchyFillerDialog.class, "Assegnazione dei file alla gerarchia di categorie");
		final String path = dir.getAbsolutePath();
		onEdt(new Runnable() {
			public void run() {
				d.jTextFieldPath.setText(path);
				d.jButtonVai.doClick();
			}
		});
		// Only the HTML file is listed, as a file URI; note.txt is left out.
		assertEquals(1, d.jListFilesSistema.getModel().getSize());
		final String file = (String) d.jListFilesSistema.getModel().getElementAt(0);
		assertEquals(new File(dir, "nuova.html").getAbsoluteFile().toURI().toString(), file);
		onEdt(new Runnable() {
			public void run() {
				DefaultMutableTreeNode r = (DefaultMutableTreeNode) d.jTreeGerarchia.getModel().getRoot();
				d.jTreeGerarchia.setSelectionPath(new TreePath(((DefaultMutableTreeNode) r.getChildAt(0)).getPath()));
				d.jListFilesSistema.setSelectedIndex(0);
				d.jButtonAggiungi_actionPerformed(null);
				// once more, now that the node lists it as "id URL"
				d.jButtonAggiungi_actionPerformed(null);
				d.jButtonOk_actionPerformed(null);
			}
		});
		// The second add does not create another document: exactly one row holds this URL.
		assertEquals(1L, value("SELECT COUNT(*) FROM documento WHERE URL = ?", file));
		// The added file is stored as a TRAINING page of Sport, the node selected in the tree.
		assertEquals("Sport", value("SELECT a.nomeCategoria FROM documento d JOIN appartenenza a ON a.idDocumento = d.idDocumento "
				+ "WHERE d.URL = ? AND a.tipo = 'TRAINING'", file));
	}

	@Test
	public void takeOff() throws Exception {
		File root = Files.createTempDirectory(new File(".").toPath(), "takeoff").toFile();
		File golf = new File(root, "golf");
		golf.mkdirs();
		Files.copy(new File(pages, "Tennis0.html").toPath(), new File(golf, "a.html").toPath());
		Files.copy(new File(pages, "Tennis1.html").toPath(), new File(golf, "b.html").toPath());
		// two names that become the same category name
		new File(root, "mini golf").mkdirs();
		new File(root, "mini-golf").mkdirs();
		// The tree file is deleted so its later existence shows the loader wrote it.
		hierarchyFile().delete();

		menu("Take-Off!!!");
		final DirectoryLoader d = find(DirectoryLoader.class, null);
		final String path = root.getAbsolutePath();
		onEdt(new Runnable() {
			public void run() {
				d.jTextField_systemRoot.setText(path);
				d.jButton_Start.doClick();
			}
		});
		// The loader reports its end with a message titled Fine, which is dismissed before Exit.
		answer("Fine", JOptionPane.OK_OPTION);
		onEdt(new Runnable() {
			public void run() {
				d.jButton_Exit.doClick();
			}
		});
		// Folder names become categories with a numeric suffix: golf gives golf_1 with its two
		// pages as training. Both the space and the hyphen become underscores, so the two mini
		// golf folders give mini_golf_1 and mini_golf_2.
		assertEquals(2L, value("SELECT COUNT(*) FROM appartenenza WHERE login = ? AND nomeCategoria = 'golf_1' AND tipo = 'TRAINING'", U));
		assertEquals(2L, value("SELECT COUNT(*) FROM categoria WHERE login = ? AND nomeCategoria IN ('mini_golf_1', 'mini_golf_2')", U));
		assertTrue(hierarchyFile().exists());
		// the frame sees the new category once the loader is closed
		boolean seen = false;
		// Polls up to 100 times at 50 ms until the frame's category list holds golf_1.
		for (int i = 0; i < 100 && !seen; i++) {
			seen = categories().existCategory("golf_1");
			Thread.sleep(50);
		}
		assertTrue(seen);
	}

	@Test
	public void browseWorldWideWeb() throws Exception {
		File seen = viewer();
		menu("World Wide Web");
		BrowserDialog d = find(BrowserDialog.class, null);
		String url = new File(pages, "Calcio0.html").getAbsoluteFile().toURI().toString();
		d.urlName.setText(url);
		click(d.connectButton);
		boolean tagged = false;
		for (String item : d.wordList.getItems())
			tagged |= item.matches("TI +pallon  2\\.0");
		assertTrue(java.util.Arrays.toString(d.wordList.getItems()), tagged);
		click(d.viewButton);
		assertEquals(url, read(seen));

		// a file opened with "Open file"
		clickLater(d.openFileButton);
		java.awt.FileDialog fd = find(java.awt.FileDialog.class, null);
		fd.setDirectory(pages.getAbsolutePath() + "/");
		fd.setFile("Pasta1.html");
		fd.setVisible(false);
		Thread.sleep(200);
		// The chosen file is put into the address field as a file URI.
		assertEquals(new File(pages, "Pasta1.html").getAbsoluteFile().toURI().toString(), d.urlName.getText());
		click(d.connectButton);
		assertTrue(d.wordList.getItemCount() > 0);
		d.dispose();
	}

	/** Chooses an option of the insert dialog as a click gives it the focus; gives back the field now enabled. */
	private static TextField choose(InserimentoDocumentoTT d, String label) throws Exception {
		for (final java.awt.Component c : allComponents(d))
			if (c instanceof Checkbox && ((Checkbox) c).getLabel().equals(label)) {
				((Checkbox) c).setState(true);
				onEdt(() -> c.dispatchEvent(new java.awt.event.FocusEvent(c, java.awt.event.FocusEvent.FOCUS_GAINED)));
			}
		for (java.awt.Component c : allComponents(d))
			if (c instanceof TextField && c.isShowing() && c.isEnabled()) return (TextField) c;
		return null;
	}

	/**
	 * Depth first, each component before its children; the container passed in is not itself
	 * included.
	 */
	private static java.util.List<java.awt.Component> allComponents(java.awt.Container c) {
		java.util.List<java.awt.Component> l = new java.util.ArrayList<java.awt.Component>();
		for (java.awt.Component k : c.getComponents()) {
			l.add(k);
			if (k instanceof java.awt.Container) l.addAll(allComponents((java.awt.Container) k));
		}
		return l;
	}
}
