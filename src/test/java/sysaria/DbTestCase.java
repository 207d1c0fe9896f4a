package sysaria;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.After;
import org.junit.Before;

import sysaria.core.HtmlPage;
import sysaria.databanker.Databanker;

/**
 * Base of the tests on the real database: the data source WebTest (database webtest, made by
 * scripts/setup-db.sh). Each test works on its own user, removed with its documents before and
 * after.
 */
public abstract class DbTestCase {

	static {
		// MouseEvent is initialised here, before any window: initialised first on the event thread
		// while the X toolkit thread reports a pointer crossing, the two threads block each other.
		try {
			Class.forName("java.awt.event.MouseEvent");
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	protected static final String U = "junit";
	protected Databanker db;
	protected Connection sql;

	@Before
	public void openDb() throws Exception {
		db = new Databanker("WebTest");
		sql = DriverManager.getConnection("jdbc:odbc:WebTest", "", "");
		sql.createStatement().execute("SET lock_timeout = '20s'");
		removeUser(U);
		// the settings' default, which the batch and the tests change
		sysaria.databanker.SystemSettings.getInstance().setDummyHandling(sysaria.databanker.SystemSettings.DUMMY_ONE);
	}

	@After
	public void closeDb() throws Exception {
		// the program's connection goes first, with any transaction it left open
		db.close();
		removeUser(U);
		sql.close();
	}

	protected void removeUser(String login) throws Exception {
		update("DELETE FROM documento WHERE idDocumento IN (SELECT idDocumento FROM appartenenza WHERE login = ?)", login);
		update("DELETE FROM utente WHERE login = ?", login);
	}

	protected void newUser(String login) throws Exception {
		db.putUser(login, "Pw", "Nome", "Cognome", "", "FINALE", 2, 20, 25, 25, 0, 7, "localhost", "8080");
	}

	protected int update(String q, Object... args) throws Exception {
		PreparedStatement ps = sql.prepareStatement(q);
		for (int i = 0; i < args.length; i++)
			ps.setObject(i + 1, args[i]);
		int n = ps.executeUpdate();
		ps.close();
		return n;
	}

	protected Object value(String q, Object... args) throws Exception {
		PreparedStatement ps = sql.prepareStatement(q);
		for (int i = 0; i < args.length; i++)
			ps.setObject(i + 1, args[i]);
		ResultSet rs = ps.executeQuery();
		Object o = rs.next() ? rs.getObject(1) : null;
		ps.close();
		return o;
	}

	/** A document of the user stored by hand: its words as token, TF pairs. */
	protected int document(String category, String tipo, Object... tokenTf) throws Exception {
		int id = (Integer) value("INSERT INTO documento (URL, titolo) VALUES ('http://localhost/d', 't') RETURNING idDocumento");
		update("INSERT INTO appartenenza VALUES (?, ?, ?, ?)", U, category, id, tipo);
		for (int i = 0; i < tokenTf.length; i += 2)
			update("INSERT INTO composizione (idDocumento, token, TF, occorrenza) VALUES (?, ?, ?, 1)", id, tokenTf[i], tokenTf[i + 1]);
		return id;
	}

	/** Leaves of the two-level corpus under UNKNOWN: Sport (Calcio, Tennis), Cucina (Pasta, Dolci). */
	protected static final String[][] LEAVES = { { "Sport", "Calcio", "Tennis" }, { "Cucina", "Pasta", "Dolci" } };
	private static final String[][] WORDS = { { "squadra partita campionato", "pallone rigore arbitro portiere",
			"racchetta servizio volee rovescio" }, { "ricetta forno cucinare", "spaghetti sugo pomodoro basilico",
			"torta zucchero cioccolato crema" } };

	/**
	 * The two-level corpus: local HTML pages stored through inserisciDocumentoTT, three training
	 * and one testing page per leaf. Returns the folder of the pages.
	 */
	protected File pages() throws Exception {
		newUser(U);
		db.automInit(U, false);
		File dir = new File("pages");
		dir.mkdirs();
		for (int p = 0; p < LEAVES.length; p++) {
			category(LEAVES[p][0], "UNKNOWN");
			for (int l = 1; l < 3; l++) {
				category(LEAVES[p][l], LEAVES[p][0]);
				String[] parent = WORDS[p][0].split(" "), leaf = WORDS[p][l].split(" ");
				for (int n = 0; n < 4; n++) {
					File f = new File(dir, LEAVES[p][l] + n + ".html");
					Files.writeString(f.toPath(), "<html><head><title>" + leaf[n] + "</title></head><body><p>" + parent[n % 3] + " "
							+ leaf[(n + 1) % 4] + " " + leaf[(n + 2) % 4] + " " + parent[(n + 1) % 3] + " " + leaf[n]
							+ "</p></body></html>");
					HtmlPage page = new HtmlPage(f.toURI().toURL(), db.getConfiguration(U), db.getStopword(U), db);
					db.inserisciDocumentoTT(U, LEAVES[p][l], page, n < 3 ? "TRAINING" : "TESTING");
				}
			}
		}
		return dir;
	}

	/** Runs a job that shows a modal window on another thread, as its caller would. */
	protected static void start(final java.util.concurrent.Callable<?> job) {
		Thread t = new Thread() {
			public void run() {
				try {
					job.call();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	/** Shows a window on another thread and gives it back once it is up. */
	protected static <W extends java.awt.Window> W open(Class<W> type, java.util.concurrent.Callable<?> show)
			throws Exception {
		start(show);
		return find(type, null);
	}

	/** Waits for a showing window of the type (and title, if given). */
	protected static <W extends java.awt.Window> W find(Class<W> type, String title) throws Exception {
		for (int i = 0; i < 400; i++) {
			for (java.awt.Window w : java.awt.Window.getWindows())
				if (type.isInstance(w) && w.isShowing() && (title == null
						|| title.equals(w instanceof java.awt.Dialog ? ((java.awt.Dialog) w).getTitle() : ((java.awt.Frame) w).getTitle())))
					return type.cast(w);
			Thread.sleep(50);
		}
		throw new AssertionError("no " + type.getSimpleName() + " " + title);
	}

	/** Answers a message box with the given title (JOptionPane.OK_OPTION, YES_OPTION...), giving back its message. */
	protected static String answer(String title, final int value) throws Exception {
		javax.swing.JDialog d = find(javax.swing.JDialog.class, title);
		final javax.swing.JOptionPane p = component(d, javax.swing.JOptionPane.class);
		onEdt(new Runnable() {
			public void run() {
				p.setValue(value);
			}
		});
		return String.valueOf(p.getMessage());
	}

	/** The first component of the type inside a container. */
	protected static <C> C component(java.awt.Container c, Class<C> type) {
		for (java.awt.Component k : c.getComponents()) {
			if (type.isInstance(k))
				return type.cast(k);
			if (k instanceof java.awt.Container) {
				C found = component((java.awt.Container) k, type);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** Picks a file in the file chooser that is showing. */
	protected static void choose(final File f) throws Exception {
		for (int i = 0; i < 400; i++) {
			for (java.awt.Window w : java.awt.Window.getWindows()) {
				final javax.swing.JFileChooser c = w.isShowing() && w instanceof javax.swing.JDialog
						? component((javax.swing.JDialog) w, javax.swing.JFileChooser.class) : null;
				if (c != null) {
					onEdt(new Runnable() {
						public void run() {
							c.setSelectedFile(f);
							c.approveSelection();
						}
					});
					return;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no file chooser");
	}

	protected WebClass app;

	/** The program's main frame on the user, as main builds it after login. */
	protected void frame() throws Exception {
		db.automInit(U, true);
		WebClass.db = db;
		WebClass.SysDir = new File(".").getAbsolutePath();
		app = new WebClass(U, 0);
	}

	/** Waits until a query gives the expected value (jobs that run on their own thread). */
	protected Object await(Object expected, String q, Object... args) throws Exception {
		Object v = value(q, args);
		for (int i = 0; i < 200 && !String.valueOf(expected).equals(String.valueOf(v)); i++) {
			Thread.sleep(50);
			v = value(q, args);
		}
		return v;
	}

	/** Selects an item of a list as a click does, telling its listeners. */
	protected static void pick(final java.awt.List l, final String item) throws Exception {
		onEdt(new Runnable() {
			public void run() {
				for (int i = 0; i < l.getItemCount(); i++)
					if (l.getItem(i).equals(item) || l.getItem(i).startsWith(item + " ")) {
						l.select(i);
						l.dispatchEvent(new java.awt.event.ItemEvent(l, java.awt.event.ItemEvent.ITEM_STATE_CHANGED, l.getItem(i),
								java.awt.event.ItemEvent.SELECTED));
						return;
					}
				throw new AssertionError("no item " + item);
			}
		});
	}

	/** The main frame's categories manager. */
	protected sysaria.core.CategoriesManager categories() {
		return app.cgm;
	}

	/** The main frame's features manager. */
	protected sysaria.core.FeaturesManager features() {
		return app.ftm;
	}

	/** Chooses a menu item of the main frame on the event thread, as a click does; without waiting, its dialogs being modal. */
	protected void menu(final String label) {
		java.awt.EventQueue.invokeLater(new Runnable() {
			public void run() {
				app.handleEvent(new java.awt.Event(new java.awt.MenuItem(label), java.awt.Event.ACTION_EVENT, label));
			}
		});
	}

	/** The AWT buttons of a window, in the order they were added. */
	protected static java.awt.Button[] buttons(java.awt.Container d) {
		java.util.List<java.awt.Button> l = new java.util.ArrayList<java.awt.Button>();
		collect(d, l);
		return l.toArray(new java.awt.Button[0]);
	}

	private static void collect(java.awt.Container c, java.util.List<java.awt.Button> l) {
		for (java.awt.Component k : c.getComponents())
			if (k instanceof java.awt.Button)
				l.add((java.awt.Button) k);
			else if (k instanceof java.awt.Container)
				collect((java.awt.Container) k, l);
	}

	/** The AWT button with the label. */
	protected static java.awt.Button button(java.awt.Container d, String label) {
		for (java.awt.Button b : buttons(d))
			if (b.getLabel().equals(label))
				return b;
		throw new AssertionError("no button " + label);
	}

	/** A mouse click, for the buttons that listen to the mouse. */
	protected static void mouseClick(final java.awt.Component b) throws Exception {
		mouseClick(b, true);
	}

	/** A mouse click that waits for its job, or not when the job shows a modal window. */
	protected static void mouseClick(final java.awt.Component b, boolean wait) throws Exception {
		Runnable r = new Runnable() {
			public void run() {
				b.dispatchEvent(new java.awt.event.MouseEvent(b, java.awt.event.MouseEvent.MOUSE_CLICKED,
						System.currentTimeMillis(), 0, 1, 1, 1, false));
			}
		};
		if (wait)
			onEdt(r);
		else
			java.awt.EventQueue.invokeLater(r);
	}

	/**
	 * Runs on the event thread and waits for it, as invokeAndWait does; a job that stays blocked
	 * (an unexpected message box) fails the test instead of hanging it.
	 */
	protected static void onEdt(final Runnable r) throws Exception {
		final java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
		final Throwable[] error = { null };
		java.awt.EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					r.run();
				} catch (Throwable t) {
					error[0] = t;
				} finally {
					done.countDown();
				}
			}
		});
		if (!done.await(60, java.util.concurrent.TimeUnit.SECONDS)) {
			String showing = "";
			for (java.awt.Window w : java.awt.Window.getWindows())
				if (w.isShowing() && w instanceof java.awt.Dialog)
					showing += " [" + ((java.awt.Dialog) w).getTitle() + "]";
			throw new AssertionError("blocked by" + showing);
		}
		if (error[0] != null)
			throw new java.lang.reflect.InvocationTargetException(error[0]);
	}

	/** Clicks a button whose job shows a modal message: the click does not wait for it. */
	protected static void clickLater(final java.awt.Button b) {
		java.awt.EventQueue.invokeLater(new Runnable() {
			public void run() {
				b.dispatchEvent(new java.awt.event.ActionEvent(b, java.awt.event.ActionEvent.ACTION_PERFORMED, b.getLabel()));
			}
		});
	}

	/** Clicks a button on the event thread. */
	protected static void click(final java.awt.Button b) throws Exception {
		onEdt(new Runnable() {
			public void run() {
				b.dispatchEvent(new java.awt.event.ActionEvent(b, java.awt.event.ActionEvent.ACTION_PERFORMED, b.getLabel()));
			}
		});
	}

	/** The user's saved hierarchy, which Build Hierarchy and Take-Off write. */
	protected File hierarchyFile() {
		return new File(new File(".").getAbsoluteFile(), U + "/Gerarchia.jTree");
	}

	protected void saveHierarchy(javax.swing.tree.DefaultMutableTreeNode root) throws Exception {
		hierarchyFile().getParentFile().mkdirs();
		java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(new java.io.FileOutputStream(hierarchyFile()));
		out.writeObject(new javax.swing.tree.DefaultTreeModel(root));
		out.close();
	}

	protected javax.swing.tree.DefaultMutableTreeNode savedHierarchy() throws Exception {
		java.io.ObjectInputStream in = new java.io.ObjectInputStream(new java.io.FileInputStream(hierarchyFile()));
		javax.swing.tree.DefaultTreeModel model = (javax.swing.tree.DefaultTreeModel) in.readObject();
		in.close();
		return (javax.swing.tree.DefaultMutableTreeNode) model.getRoot();
	}

	protected void category(String name, String parent) throws Exception {
		update("INSERT INTO categoria (login, nomeCategoria, padreCategoria) VALUES (?, ?, ?)", U, name, parent);
	}
}
