package sysaria;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.After;
import org.junit.Before;

import sysaria.databanker.Databanker;

/**
 * Base of the tests on the real database: the data source WebTest (database webtest, made by
 * scripts/setup-db.sh). Each test works on its own user, removed with its documents before and
 * after.
 */
public abstract class DbTestCase {

	protected static final String U = "junit";
	protected Databanker db;
	protected Connection sql;

	@Before
	public void openDb() throws Exception {
		db = new Databanker("WebTest");
		sql = DriverManager.getConnection("jdbc:odbc:WebTest", "", "");
		removeUser(U);
	}

	@After
	public void closeDb() throws Exception {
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

	protected void category(String name, String parent) throws Exception {
		update("INSERT INTO categoria (login, nomeCategoria, padreCategoria) VALUES (?, ?, ?)", U, name, parent);
	}
}
