package sysaria.gui;

import static org.junit.Assert.*;

import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.List;
import java.awt.TextField;
import java.io.File;
import java.io.FileWriter;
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

	File pages;

	@Before
	public void openFrame() throws Exception {
		pages = pages();
		frame();
	}

	@After
	public void closeFrame() throws Exception {
		app.dispose();
	}

	/** A command for the View buttons that writes the address it is given to a file. */
	private File viewer() throws Exception {
		File script = new File("viewer.sh").getAbsoluteFile(), seen = new File("viewed.txt").getAbsoluteFile();
		seen.delete();
		FileWriter w = new FileWriter(script);
		w.write("echo \"$1\" > " + seen + "\n");
		w.close();
		update("UPDATE configurazione SET pathPreferredBrowser = ? WHERE login = ?", "/bin/sh " + script, U);
		return seen;
	}

	private static String read(File f) throws Exception {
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
		assertEquals("UNKNOWN", await("UNKNOWN", "SELECT padreCategoria FROM categoria WHERE login = ? AND nomeCategoria = 'Golf'", U));

		// refused while it holds documents
		menu("Delete Category");
		CancellazioneCategoria d = find(CancellazioneCategoria.class, "Delete Category");
		d.categorie.select("Calcio");
		mouseClick(button(d, "Delete Category"));
		assertTrue(answer("Thread_2", JOptionPane.OK_OPTION).contains("contiene documenti"));
		assertNotNull(value("SELECT nomeCategoria FROM categoria WHERE login = ? AND nomeCategoria = 'Calcio'", U));

		menu("Delete Category");
		d = find(CancellazioneCategoria.class, "Delete Category");
		d.categorie.select("Golf");
		mouseClick(button(d, "Delete Category"));
		assertEquals("null", String.valueOf(await(null, "SELECT nomeCategoria FROM categoria WHERE login = ? AND nomeCategoria = 'Golf'", U)));
	}

	@Test
	public void viewCategories() throws Exception {
		menu("View Categories");
		CategoriesDialog d = find(CategoriesDialog.class, "Categories Manager");
		List[] lists = { null, null, null };
		int n = 0;
		for (java.awt.Component c : allComponents(d))
			if (c instanceof List) lists[n++] = (List) c;
		pick(lists[0], "Calcio");
		assertEquals(3, lists[1].getItemCount());
		assertEquals(1, lists[2].getItemCount());
		int id = Integer.parseInt(lists[1].getItem(0).split(" ")[0]);

		pick(lists[1], lists[1].getItem(0));
		mouseClick(button(d, "From Training to Testing"));
		assertEquals("TESTING", value("SELECT tipo FROM appartenenza WHERE idDocumento = ?", id));

		pick(lists[0], "Calcio");
		pick(lists[2], String.valueOf(id));
		mouseClick(button(d, "Remove"));
		assertEquals("", value("SELECT tipo FROM appartenenza WHERE idDocumento = ?", id));

		pick(lists[0], "Calcio");
		mouseClick(button(d, "Add Training/Testing Page"), false);
		AddPageDialog a = find(AddPageDialog.class, "Add Training/Testing Page");
		pick(component(a, List.class), String.valueOf(id));
		mouseClick(button(a, "Add"));
		assertEquals("TRAINING", await("TRAINING", "SELECT tipo FROM appartenenza WHERE idDocumento = ?", id));
		d.dispose();
	}

	@Test
	public void buildHierarchy() throws Exception {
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
				d.jTreeGerarchia.setSelectionPath(new TreePath(((DefaultMutableTreeNode) root.getChildAt(0)).getPath()));
				d.jListCategorie.setSelectedValue("Tennis", false);
				d.jButtonAggiungi_actionPerformed(null);
				d.jButtonOk_actionPerformed(null);
			}
		});
		assertEquals("Sport", await("Sport", "SELECT padreCategoria FROM categoria WHERE login = ? AND nomeCategoria = 'Tennis'", U));
		assertEquals("UNKNOWN", value("SELECT padreCategoria FROM categoria WHERE login = ? AND nomeCategoria = 'Calcio'", U));
		assertEquals("Tennis", ((DefaultMutableTreeNode) savedHierarchy().getChildAt(0).getChildAt(0)).getUserObject());
	}

	@Test
	public void insertDocumentFromUrlAndBrowse() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/pagina.html", ex -> {
			byte[] b = "<html><body><b>pallone</b> squadra rigore</body></html>".getBytes();
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		server.start();
		String url = "http://localhost:" + server.getAddress().getPort() + "/pagina.html";
		try {
			menu("Insert Training\\Testing\\Reject");
			InserimentoDocumentoTT d = find(InserimentoDocumentoTT.class, "Insert Training\\Testing\\Reject");
			component(d, Choice.class).select("Calcio");
			for (java.awt.Component c : allComponents(d))
				if (c instanceof Checkbox && ((Checkbox) c).getLabel().equals("From Internet:")) {
					((Checkbox) c).setState(true);
					final java.awt.Component k = c;
					onEdt(() -> k.dispatchEvent(new java.awt.event.FocusEvent(k, java.awt.event.FocusEvent.FOCUS_GAINED)));
				}
			TextField internet = null;
			for (java.awt.Component c : allComponents(d))
				if (c instanceof TextField && c.isShowing() && c.isEnabled() && internet == null) internet = (TextField) c;
			internet.setText(url);
			Thread.sleep(200);
			mouseClick(button(d, "Store"));
			assertEquals("pallon", await("pallon", "SELECT c.token FROM documento d JOIN composizione c ON c.idDocumento = d.idDocumento "
					+ "WHERE d.URL = ? AND c.token = 'pallon'", url));
			assertEquals("Calcio", value("SELECT a.nomeCategoria FROM documento d JOIN appartenenza a ON a.idDocumento = d.idDocumento WHERE d.URL = ?", url));
		} finally {
			server.stop(0);
		}

		// a file picked with Browse
		menu("Insert Training\\Testing\\Reject");
		InserimentoDocumentoTT d = find(InserimentoDocumentoTT.class, "Insert Training\\Testing\\Reject");
		component(d, Choice.class).select("Pasta");
		mouseClick(button(d, "Browse"), false);
		java.awt.FileDialog fd = find(java.awt.FileDialog.class, "Recupera File");
		fd.setDirectory(pages.getAbsolutePath() + "/");
		fd.setFile("Pasta0.html");
		fd.setVisible(false);
		Thread.sleep(200);
		mouseClick(button(d, "Store"));
		String file = new File(pages, "Pasta0.html").getAbsoluteFile().toURI().toString();
		assertEquals(2L, await(2L, "SELECT COUNT(*) FROM documento WHERE URL = ?", file));
	}

	@Test
	public void deleteDocuments() throws Exception {
		File seen = viewer();
		int id = (Integer) value("SELECT MIN(idDocumento) FROM appartenenza WHERE login = ?", U);
		String url = (String) value("SELECT URL FROM documento WHERE idDocumento = ?", id);
		menu("Delete Documents");
		ViewDocumentDialog d = find(ViewDocumentDialog.class, "Delete Documents");
		pick(d.documenti, String.valueOf(id));
		mouseClick(button(d, "View Document"));
		assertEquals(url, read(seen));
		mouseClick(button(d, "Delete Document"));
		assertEquals("null", String.valueOf(await(null, "SELECT URL FROM documento WHERE idDocumento = ?", id)));
		assertNull(value("SELECT idDocumento FROM appartenenza WHERE idDocumento = ?", id));
	}

	@Test
	public void viewAllDocumentsAndProperties() throws Exception {
		int id = (Integer) value("SELECT MIN(idDocumento) FROM appartenenza WHERE login = ? AND nomeCategoria = 'Calcio'", U);
		menu("View All Documents");
		DocumentDialog d = find(DocumentDialog.class, "View All Documents");
		pick(component(d, List.class), String.valueOf(id));
		mouseClick(button(d, "Properties"), false);
		PropertiesDialog p = find(PropertiesDialog.class, "Document Properties");
		TextField[] fields = new TextField[3];
		int n = 0;
		for (java.awt.Component c : allComponents(p))
			if (c instanceof TextField) fields[n++] = (TextField) c;
		fields[1].setText("http://localhost/altro.html");
		fields[2].setText("Tennis");
		for (java.awt.Component c : allComponents(p))
			if (c instanceof Checkbox && ((Checkbox) c).getLabel().equals("Testing")) ((Checkbox) c).setState(true);
		mouseClick(button(p, "Save"));
		assertEquals("TESTING", await("TESTING", "SELECT tipo FROM appartenenza WHERE idDocumento = ?", id));
		assertEquals("Tennis", value("SELECT nomeCategoria FROM appartenenza WHERE idDocumento = ?", id));
		assertEquals("http://localhost/altro.html", value("SELECT URL FROM documento WHERE idDocumento = ?", id));
		d.dispose();
	}

	@Test
	public void fillHierarchy() throws Exception {
		// the tree that Build Hierarchy saved
		DefaultMutableTreeNode root = new DefaultMutableTreeNode("UNKNOWN");
		root.add(new DefaultMutableTreeNode("Sport"));
		saveHierarchy(root);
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
		assertEquals(1L, value("SELECT COUNT(*) FROM documento WHERE URL = ?", file));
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
		answer("Fine", JOptionPane.OK_OPTION);
		onEdt(new Runnable() {
			public void run() {
				d.jButton_Exit.doClick();
			}
		});
		assertEquals(2L, value("SELECT COUNT(*) FROM appartenenza WHERE login = ? AND nomeCategoria = 'golf_1' AND tipo = 'TRAINING'", U));
		assertTrue(hierarchyFile().exists());
		// the frame sees the new category once the loader is closed
		boolean seen = false;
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
		assertEquals(new File(pages, "Pasta1.html").getAbsoluteFile().toURI().toString(), d.urlName.getText());
		click(d.connectButton);
		assertTrue(d.wordList.getItemCount() > 0);
		d.dispose();
	}

	private static java.util.List<java.awt.Component> allComponents(java.awt.Container c) {
		java.util.List<java.awt.Component> l = new java.util.ArrayList<java.awt.Component>();
		for (java.awt.Component k : c.getComponents()) {
			l.add(k);
			if (k instanceof java.awt.Container) l.addAll(allComponents((java.awt.Container) k));
		}
		return l;
	}
}
