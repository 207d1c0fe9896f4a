package sysaria.databanker;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

/**
 * Data access for one user's categories, documents and settings over a single shared Connection.
 * Methods are synchronized because the transactional ones switch that connection's auto-commit off
 * and back on, so two callers must not interleave.
 */
public class Databanker {

	public Automa automa;

	private Connection con;

	private boolean enable;

	/**
	 * Each element is one string "idDocumento nomeCategoria URL" separated by single spaces, for
	 * example "42 Sport" followed by the URL. Only documents of type TESTING in the given category
	 * are returned.
	 */
	public synchronized Vector getTestingPages(String utente, String categoria) throws SQLException {
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			Vector ris = new Vector();
			stmt = con.prepareStatement("SELECT appartenenza.idDocumento, appartenenza.nomeCategoria, documento.URL FROM appartenenza INNER JOIN documento ON (appartenenza.idDocumento = documento.idDocumento ) WHERE login = ? AND tipo = 'TESTING' AND nomeCategoria = ?");
			stmt.setString(1, utente);
			stmt.setString(2, categoria);
			rs = stmt.executeQuery();

			while (rs.next()) {
				ris.addElement((rs.getInt(1) + " " + rs.getString(2) + " " + rs.getString(3)));
			}

			return ris;

		} catch (SQLException e) {
			throw e;
		} finally {
			if (rs != null) {
				rs.close();
			}
			if (stmt != null) {
				stmt.close();
			}
		}
	}

	/**
	 * Returns the user's category names in ascending order, leaving out the 'Reject' category.
	 * Returns an empty Vector when the user has none.
	 */
	public synchronized Vector getCategories(String utente) throws SQLException {

		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			Vector ris = new Vector();
			stmt = con.prepareStatement("SELECT nomeCategoria FROM categoria WHERE login = ? AND nomeCategoria <> 'Reject' ORDER BY nomeCategoria ASC");
			stmt.setString(1, utente);

			rs = stmt.executeQuery();

			while (rs.next()) {
				ris.addElement(rs.getString(1));
			}

			return ris;

		} catch (SQLException e) {
			throw e;
		} finally {
			if (rs != null) {
				rs.close();
			}
			if (stmt != null) {
				stmt.close();
			}
		}
	}

	/**
	 * Same as the one-argument form, restricted to direct children of the given parent category.
	 */
	public synchronized Vector getCategories(String utente, String padre) throws SQLException {

		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			Vector ris = new Vector();
			stmt = con.prepareStatement("SELECT nomeCategoria FROM categoria WHERE login = ? AND nomeCategoria <> 'Reject' AND padreCategoria = ? ORDER BY nomeCategoria ASC");
			stmt.setString(1, utente);
			stmt.setString(2, padre);

			rs = stmt.executeQuery();

			while (rs.next()) {
				ris.addElement(rs.getString(1));
			}

			return ris;

		} catch (SQLException e) {
			throw e;
		} finally {
			if (rs != null) {
				rs.close();
			}
			if (stmt != null) {
				stmt.close();
			}
		}
	}

	/**
	 * With no matching row, only the login passed to the constructor is set. With several rows,
	 * the values of the last row win.
	 */
	public synchronized Configuration getConfiguration(String utente) throws SQLException {

		Configuration userConfiguration = new Configuration(utente);

		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			stmt = con.prepareStatement("SELECT * FROM configurazione WHERE login = ?");
			stmt.setString(1, utente);

			rs = stmt.executeQuery();

			while (rs.next()) {
				userConfiguration.setPathPreferredBrowser(rs.getString("pathPreferredBrowser"));
				userConfiguration.setMinTokensThreshold(rs.getInt("minTokensThreshold"));
				// Column names are passed exactly as they appear in the table.
				userConfiguration.setMinLengthThreshold(rs.getInt("minLenghtThreshold"));
				userConfiguration.setMaxLengthThreshold(rs.getInt("maxLenghtThreshold"));
				userConfiguration.setMaxWordsPerCategoryAsFeatures(rs.getInt("maxWordsPerCategoryAsFeatures"));
				userConfiguration.setCategoryDictionaryMaxSize(rs.getInt("categoryDictionaryMaxSize"));
				userConfiguration.setRepresentationType(rs.getInt("representationType"));
				userConfiguration.setNroSessione(rs.getInt("nroSessione"));
				userConfiguration.setStato(rs.getInt("stato"));
				userConfiguration.setKFactor(rs.getInt("kFactor"));
				userConfiguration.setItemToShow(rs.getInt("itemToShow"));
				userConfiguration.setHost(rs.getString("localhost"));
				userConfiguration.setPorta(rs.getString("porta"));
				userConfiguration.setModoEstrazione(rs.getString("modoEstrazione"));
				userConfiguration.setFScoreBeta(rs.getDouble("fScoreBeta"));
				userConfiguration.setUsaThresholding(rs.getBoolean("usaThresholding"));
				userConfiguration.setUsaReiezione(rs.getBoolean("usaReiezione"));
				userConfiguration.setUsaFlatMode(rs.getBoolean("usaFlatMode"));
				userConfiguration.setUsaHierFeatureSets(rs.getBoolean("usaHierFeatureSets"));
				userConfiguration.setUsaSottoCategorie(rs.getBoolean("usaSottoCategorie"));
				userConfiguration.setSalvaMedie(rs.getBoolean("salvaMedie"));
				userConfiguration.setSalvaCategorie(rs.getBoolean("salvaCategorie"));
				userConfiguration.setNPunti(rs.getInt("nPunti"));

			}

			return userConfiguration;

		} catch (SQLException e) {
			throw e;
		} finally {
			if (rs != null) {
				rs.close();
			}
			if (stmt != null) {
				stmt.close();
			}
		}
	}

	/**
	 * The automaton transition runs before the DELETE, so the row is only deleted if the
	 * transition returns normally.
	 */
	public synchronized void deleteCategory(String categoria, String utente) throws OperationException, SQLException {
		PreparedStatement delCat = null;

		try {

			con.setAutoCommit(false);

			automa.Transizione("rc", categoria);

			delCat = con.prepareStatement("DELETE FROM categoria WHERE login = ? AND nomeCategoria = ?");
			delCat.setString(1, utente);
			delCat.setString(2, categoria);
			delCat.executeUpdate();

			con.commit();

		} catch (SQLException sqe) {
			con.rollback();
			throw sqe;
		} finally {
			con.setAutoCommit(true);
			if (delCat != null) {
				delCat.close();
			}
		}
	}

	public synchronized void deleteBayesianProbabilities(String utente) throws OperationException, SQLException {
		PreparedStatement delCat = null;

		try {

			con.setAutoCommit(false);

			automa.Transizione("ef1");

			delCat = con.prepareStatement("DELETE FROM classificazione WHERE login = ?");
			delCat.setString(1, utente);
			delCat.executeUpdate();

			con.commit();

		} catch (SQLException sqe) {
			con.rollback();
			throw sqe;
		} finally {
			con.setAutoCommit(true);
			if (delCat != null) {
				delCat.close();
			}
		}
	}

	/**
	 * Before deleting, reads the document's membership to choose the automaton transition: "rtp"
	 * for TRAINING, "rsp" for TESTING.
	 */
	public synchronized void deleteDocument(int idPage) throws OperationException, SQLException {
		Statement stmt = null;
		ResultSet r = null;

		PreparedStatement delDoc = null;

		try {

			con.setAutoCommit(false);

			stmt = con.createStatement();

			r = stmt.executeQuery("SELECT nomeCategoria, tipo FROM appartenenza WHERE idDocumento = " + idPage);

			// If there is no membership row, or the type is neither TRAINING nor TESTING, no
			// transition is made and the document is still deleted.
			if (r.next()) {
				String categoria = r.getString(1);
				String tipo = r.getString(2);
				// wasNull refers to the last column read, which is tipo.
				if (!r.wasNull()) {
					if (tipo.equalsIgnoreCase("TRAINING")) {
						automa.Transizione("rtp", categoria);
					} else if (tipo.equalsIgnoreCase("TESTING")) {
						automa.Transizione("rsp", categoria);
					}
				}
			}

			delDoc = con.prepareStatement("DELETE FROM documento WHERE idDocumento = ?");
			delDoc.setInt(1, idPage);
			delDoc.executeUpdate();

			con.commit();

		} catch (SQLException se) {
			con.rollback();
			throw se;
		} finally {
			// The ResultSet is closed before its Statement, which is closed last.
			con.setAutoCommit(true);

			if (r != null) {
				r.close();
			}
			if (delDoc != null) {
				delDoc.close();
			}

			if (stmt != null) {
				stmt.close();
			}
		}
	}

	public synchronized Vector getLogin() throws SQLException {
		Statement log = null;
		ResultSet rs = null;

		try {
			Vector ris = new Vector();
			log = con.createStatement();
			rs = log.executeQuery("SELECT login FROM utente");

			while (rs.next()) {
				ris.addElement(rs.getString(1));
			}

			return ris;

		} catch (SQLException e) {
			throw e;
		} finally {
			if (rs != null) {
				rs.close();
			}
			if (log != null) {
				log.close();
			}
		}
	}

	public synchronized Vector getPassword() throws SQLException {
		Statement log = null;
		ResultSet rs = null;

		try {
			Vector ris = new Vector();
			log = con.createStatement();
			rs = log.executeQuery("SELECT password FROM utente");

			while (rs.next()) {
				ris.addElement(rs.getString(1));
			}
			return ris;

		} catch (SQLException e) {
			throw e;
		} finally {
			if (rs != null) {
				rs.close();
			}
			if (log != null) {
				log.close();
			}
		}
	}

	/**
	 * New categories always start with padreCategoria set to 'UNKNOWN'.
	 */
	public synchronized void insertCategory(String category, String utente) throws OperationException, SQLException {
		PreparedStatement cat = null;
		try {
			con.setAutoCommit(false);

			automa.Transizione("ac", category);

			cat = con.prepareStatement("INSERT INTO categoria (login, nomeCategoria, padreCategoria) VALUES (?, ?, 'UNKNOWN')");
			cat.setString(1, utente);
			cat.setString(2, category);

			// No explicit commit is made. Under JDBC, switching auto-commit back on in the finally
			// block commits the pending insert.
			cat.executeUpdate();

		} catch (SQLException se) {
			con.rollback();
			throw se;
		} finally {
			con.setAutoCommit(true);

			if (cat != null) {
				cat.close();
			}
		}
	}

	/**
	 * Uses the same "ac" transition as insertCategory. As with the insert, the update is committed
	 * when auto-commit is switched back on.
	 */
	public synchronized void updateCategory(String category, String fathercategory, String utente)
			throws OperationException, SQLException {

		PreparedStatement cat = null;
		try {
			con.setAutoCommit(false);

			automa.Transizione("ac", category);

			cat = con.prepareStatement("UPDATE categoria SET padreCategoria = ? WHERE nomeCategoria = ? AND login = ?");
			cat.setString(1, fathercategory);
			cat.setString(2, category);
			cat.setString(3, utente);

			cat.executeUpdate();

		} catch (SQLException se) {
			con.rollback();
			throw se;
		} finally {
			con.setAutoCommit(true);
			if (cat != null) {
				cat.close();
			}
		}
	}

	/**
	 * Returns null when no document has this id.
	 */
	public synchronized String getText(int idPage) throws SQLException {
		Statement text = null;
		ResultSet rs = null;

		try {

			String result = null;
			text = con.createStatement();
			rs = text.executeQuery("SELECT testo FROM documento WHERE idDocumento = " + idPage);
			if (rs.next()) {
				result = rs.getString(1);
			}

			return result;
		} catch (SQLException e) {
			throw e;
		} finally {
			if (rs != null) {
				rs.close();
			}
			if (text != null) {
				text.close();
			}
		}
	}

	/**
	 * Total token occurrences: the sum of occorrenza over the document's rows, for example 3 + 5
	 * gives 8. Returns 0 when there are no rows.
	 */
	public synchronized int getNumWords(int idPage) throws SQLException {
		Statement count = null;
		ResultSet rs = null;

		try {
			count = con.createStatement();
			rs = count.executeQuery("SELECT occorrenza FROM composizione WHERE idDocumento = " + idPage);

			int ris = 0;
			while (rs.next()) {
				ris = ris + rs.getInt(1);
			}
			return ris;
		} catch (SQLException e) {
			throw e;
		} finally {
			if (rs != null) {
				rs.close();
			}
			if (count != null) {
				count.close();
			}
		}
	}

	/**
	 * SUM yields a single row, and that value is NULL when nothing matches. getInt turns NULL into
	 * 0.
	 */
	public int getSumOcc(int idPage) throws SQLException {
		Statement count = null;
		ResultSet rs = null;

		try {
			count = con.createStatement();
			rs = count.executeQuery("SELECT SUM(occorrenza) FROM composizione WHERE idDocumento = " + idPage);

			int ris = 0;
			while (rs.next()) {
				ris = rs.getInt(1);
			}
			rs.close();
			count.close();

			return ris;
		} catch (SQLException e) {
			throw e;
		}
	}

	/**
	 * Counts the document's composizione rows rather than summing occurrences, so rows of 3 and 5
	 * give 2.
	 */
	public synchronized int getNumWords2(int idPage) throws SQLException {
		Statement count = null;
		ResultSet rs = null;
		try {
			count = con.createStatement();
			rs = count.executeQuery("SELECT COUNT(token) FROM composizione WHERE idDocumento = " + idPage);

			int ris = 0;
			if (rs.next()) {
				ris = rs.getInt(1);
			}

			return ris;
		} catch (SQLException e) {
			throw e;
		} finally {
			if (rs != null) {
				rs.close();
			}
			if (count != null) {
				count.close();
			}
		}

	}

	/**
	 * Replaces any previous automaton. Every later transition call goes to the one built here, for
	 * this user.
	 */
	public synchronized void automInit(String utente, boolean enable) throws SQLException {
		this.enable = enable;
		automa = new Automa(con, utente, enable);
	}

	public synchronized Automa getAutoma() {
		return automa;
	}
}
