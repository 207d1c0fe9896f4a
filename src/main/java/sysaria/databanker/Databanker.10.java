package sysaria.databanker;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Vector;
import sysaria.core.Feature;

/**
 * All methods share one connection. The synchronized ones switch it to manual commit and restore
 * auto-commit in finally, so they run one at a time per instance.
 */
public class Databanker {
	private Connection con;

	/**
	 * @param utente String
	 * @param modoEstrazione String
	 * @param modoClassificazione String
	 * @param tipoTest String
	 * @param wordsXfeatSet int
	 * @throws SQLException
	 */
	public synchronized void clearResults(String utente, String modoEstrazione,
			String modoClassificazione, String tipoTest, int wordsXfeatSet)
			throws SQLException {
		String query = "DELETE FROM risultatiAverage WHERE login = ? AND "
				+ "modoEstrazione = ? AND "
				+ "modoClassificazione = ? AND "
				+ "tipoTest = ? AND "
				+ "wordsXfeatSet = ?";
		PreparedStatement ps = null;
		try {
			// There is no explicit commit here: the delete is committed when auto-commit is turned
			// back on in the finally block, as JDBC does for a pending transaction.
			con.setAutoCommit(false);
			ps = con.prepareStatement(query);
			ps.setString(1, utente);
			ps.setString(2, modoEstrazione);
			ps.setString(3, modoClassificazione);
			ps.setString(4, tipoTest);
			ps.setInt(5, wordsXfeatSet);
			ps.executeUpdate();
		} catch (SQLException se) {
			con.rollback();
			throw se;
		} finally {
			if (ps != null)
				ps.close();
			con.setAutoCommit(true);
		}
	}

	/**
	 * @param utente String
	 * @param docs Vector of Integers
	 * @param tipo String
	 * @throws SQLException
	 */
	public synchronized void setDocsSet(String utente, Vector docs, String tipo)
			throws SQLException {
		String queryUpdate = "UPDATE appartenenza SET tipo = ? "
				+ "WHERE "
				+ "login = ? AND "
				+ "idDocumento = ?";
		PreparedStatement ps = null;
		try {
			con.setAutoCommit(false);

			ps = con.prepareStatement(queryUpdate);
			ps.setString(1, tipo);
			ps.setString(2, utente);

			// Login and tipo stay bound across executions and only the document id changes. An
			// empty vector updates nothing, and every element must be an Integer. The updates are
			// committed when auto-commit is restored.
			for (int i = 0; i < docs.size(); i++) {
				Integer idDocumento = (Integer) docs.elementAt(i);

				ps.setInt(3,idDocumento.intValue());
				ps.executeUpdate();
			}

		} catch (SQLException se) {
			con.rollback();
			throw se;
		} finally {
			try {
				if (ps != null)
					ps.close();
				con.setAutoCommit(true);
			} catch (SQLException sqe) {
				throw sqe;
			}
		}
	}

	/**
	 * @param utente String
	 * @param tipo String
	 * @throws SQLException
	 */
	public synchronized void setAllDocsSet(String utente, String tipo)
			throws SQLException {
		// Sets tipo for every document of the user in one statement; it is committed when
		// auto-commit is restored.
		String queryUpdate = "UPDATE appartenenza SET tipo = ? "
				+ "WHERE login = ?";
		PreparedStatement ps = null;
		try {
			con.setAutoCommit(false);

			ps = con.prepareStatement(queryUpdate);

			ps.setString(1, tipo);
			ps.setString(2,utente);

			ps.executeUpdate();

		} catch (SQLException se) {
			con.rollback();
			throw se;
		} finally {
			try {
				if (ps != null)
					ps.close();
				con.setAutoCommit(true);
			} catch (SQLException sqe) {
				throw sqe;
			}

		}
	}

	/**
	 * @param utente String
	 * @param categoria String
	 * @return Vector of Integer
	 * @throws SQLException
	 */
	public Vector getAllDocumentsSet(String utente, String categoria)
			throws SQLException {
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			Vector ris = new Vector();

			String queryString = null;

			// A null categoria returns every document of the user. Ids come back in ascending
			// order, and no match gives an empty Vector.
			if (categoria == null) {
				queryString = "SELECT appartenenza.idDocumento FROM appartenenza WHERE login = ? ORDER BY appartenenza.idDocumento";
				stmt = con.prepareStatement(queryString);
				stmt.setString(1, utente);
			} else {
				queryString = "SELECT appartenenza.idDocumento FROM appartenenza WHERE login = ? AND nomeCategoria = ? ORDER BY appartenenza.idDocumento";
				stmt = con.prepareStatement(queryString);
				stmt.setString(1, utente);
				stmt.setString(2, categoria);
			}

			rs = stmt.executeQuery();

			while (rs.next()) {
				ris.add(new Integer(rs.getInt(1)));
			}

			return ris;
		} catch (SQLException se) {
			throw se;
		} finally {
			if (rs != null)
				rs.close();
			if (stmt != null)
				stmt.close();
		}
	}

	/**
	 * @param utente String
	 * @param category String
	 * @throws SQLException
	 */
	public synchronized void buildHierSubCategoriesTable(String utente, String category) throws SQLException {
		PreparedStatement delHierSubCategoriesTable = null;
		PreparedStatement hierSubCategoriesStmt = null;

		try {
			con.setAutoCommit(false);

			boolean useSubcategories = this.getConfiguration(utente).getUsaSottoCategorie();

			Vector subClasses = new Vector();

			// Cancellazione tabella "hierSubCategories"
			delHierSubCategoriesTable = con.prepareStatement("DELETE FROM hierSubCategories WHERE login = ?");
			delHierSubCategoriesTable.setString(1,utente);
			delHierSubCategoriesTable.executeUpdate();

			// Riempimento tabella "hierSubCategories"
			hierSubCategoriesStmt = con.prepareStatement("INSERT INTO hierSubCategories (login, parentCategory, subCategory) VALUES (?, ?, ?)");

			// On this path the parent is not added explicitly; only the names returned by
			// hierSubClasses are inserted.
			if(useSubcategories) {
				// usa le sotto-categorie
				subClasses.addAll(this.hierSubClasses(utente,category));
				subClasses.remove("UNKNOWN");
			} else {
				// usa i soli document-sets
				subClasses.add(category); // aggiungi la categoria padre all'elenco (questa deve sempre comparire)
				subClasses.addAll(this.getCategories(utente,category));
				// Vector.remove drops only the first match, so when category itself is "UNKNOWN"
				// this removes the parent added just above.
				subClasses.remove("UNKNOWN");
			}

			int numSubClasses = subClasses.size();
			for(int i=0;i<numSubClasses;i++) {
				String subCategory = (String) subClasses.elementAt(i);

				hierSubCategoriesStmt.setString(1,utente);
				hierSubCategoriesStmt.setString(2,category);
				hierSubCategoriesStmt.setString(3,subCategory);

				hierSubCategoriesStmt.executeUpdate();
			}

			// The delete and all inserts become visible together; an SQL failure leaves the
			// previous rows in place.
			con.commit();
		} catch(SQLException se) {
			con.rollback();
			throw se;
		} finally {
			try {
				con.setAutoCommit(true);
				if(hierSubCategoriesStmt != null) hierSubCategoriesStmt.close();
				if(delHierSubCategoriesTable != null) delHierSubCategoriesTable.close();
			} catch(SQLException ex) {
				throw ex;
			}
		}
	}

	/**
	 * @param utente String
	 * @param parentCategory String
	 * @throws SQLException
	 */
	public synchronized void buildCategoryFrequencyTable(String utente, String parentCategory) throws SQLException {
		PreparedStatement deleteTmpCFStmt = null;
		PreparedStatement insertTmpCFStmt = null;

		StringBuffer queryString = new StringBuffer();

		try {
			con.setAutoCommit(false);

			// Cancella tmpCF
			deleteTmpCFStmt = con.prepareStatement("DELETE FROM tmpCF");
			deleteTmpCFStmt.executeUpdate();

			// Costruisci tabella tmpCF
			queryString.append("INSERT INTO tmpCF ( token, CF ) ");
			// CF counts the distinct child categories whose training documents contain the token,
			// not the documents: a token in two TRAINING documents of A and one of B gets CF 2.
			queryString.append("SELECT tmp.token,  COUNT(tmp.token) AS CF ");
			queryString.append("FROM (SELECT DISTINCT composizione.token AS token, hierTraining.nomeCategoria AS nomeCategoria ");
			queryString.append("FROM (SELECT appartenenza.idDocumento AS idDocumento, appartenenza.nomeCategoria AS nomeCategoria ");
			queryString.append("FROM hierSubCategories INNER JOIN appartenenza ON (hierSubCategories.subCategory = appartenenza.nomeCategoria) AND (hierSubCategories.login = appartenenza.login) ");
			queryString.append("WHERE hierSubCategories.login=? AND hierSubCategories.parentCategory=? AND appartenenza.tipo='TRAINING') AS hierTraining INNER JOIN composizione ON hierTraining.idDocumento = composizione.idDocumento ");
			queryString.append("GROUP BY composizione.token, hierTraining.nomeCategoria) AS tmp ");
			queryString.append("GROUP BY tmp.token ORDER BY tmp.token");

			insertTmpCFStmt = con.prepareStatement(queryString.toString());
			insertTmpCFStmt.setString(1,utente);
			insertTmpCFStmt.setString(2,parentCategory);
			insertTmpCFStmt.executeUpdate();

	    	con.commit();

		} catch(SQLException se) {
			con.rollback();
			throw se;
		} finally {
			try {
				con.setAutoCommit(true);
				if(deleteTmpCFStmt != null) deleteTmpCFStmt.close();
				if(insertTmpCFStmt != null)	insertTmpCFStmt.close();
			} catch(SQLException ex) {
				throw ex;
			}
		}
	}

	/**
	 * Costruisce il dizionario per una categoria padre
	 * specificata dall'utente, chiamando
	 * la procedura "hierTrainingSetMaxTFPF2ICF" con
	 * i parametri utente e categoria; il "recordset" restituito
	 * contiene i campi token e MaxTFPF2ICF.
	 * La tabella "dizionario" viene popolata con questi valori.
	 * Si prendono solo "categoryDictionaryMaxSize" parole
	 * per categoria.
	 * @param utente String
	 * @param category String
	 * @throws SQLException
	 */
	public synchronized void buildCategoryDictionary(String utente, String category)
			throws SQLException {
		ResultSet rs = null;
		CallableStatement selMaxTFPF2ICFStmt = null;
		PreparedStatement insDizionarioStmt = null;

		try {
			con.setAutoCommit(false);

			// Ottieni numero massimo di parole da memorizzare nel dizionario
			int nDict = this.getConfiguration(utente).getCategoryDictionaryMaxSize();

			// That call commits its own work and turns auto-commit back on, so from here on each
			// dictionary insert is committed as it runs rather than at the final commit.
			this.buildHierSubCategoriesTable(utente,category);

			// Costruisci il dizionario per l'utente
			selMaxTFPF2ICFStmt = con.prepareCall(" { call hierTrainingSetMaxTFPF2ICF ?, ? }");
			selMaxTFPF2ICFStmt.setString(1,utente);
			selMaxTFPF2ICFStmt.setString(2,category);

			insDizionarioStmt = con.prepareStatement("INSERT INTO dizionario (login, token, categoria, valore) VALUES (?, ?, ?, ?)");
			// Login and category stay bound for every insert; only token and value change per row.
			insDizionarioStmt.setString(1,utente);
			insDizionarioStmt.setString(3,category);

			rs = selMaxTFPF2ICFStmt.executeQuery();

			// prendiamo solamente i primi nDict token
			int numWords = 0;
			// Rows are taken in the order the procedure returns them; an nDict of zero or less
			// inserts nothing.
			while(rs.next() && numWords < nDict) {
				String currentToken = rs.getString("token");

				insDizionarioStmt.setString(2,currentToken);
				insDizionarioStmt.setDouble(4,rs.getDouble("MaxTFPF2ICF"));
				insDizionarioStmt.executeUpdate();

				numWords++;
			}

			con.commit();
			rs.close();
			selMaxTFPF2ICFStmt.close();
			insDizionarioStmt.close();
		} catch (SQLException se) {
			se.printStackTrace();
			con.rollback();
			throw se;
		} finally {
			try {
				con.setAutoCommit(true);
			} catch (SQLException ex) {
				throw ex;
			}
		}
	}

	/**
	 * Costruisce la tabella delle feature di livello k-esimo
	 * per una categoria padre specificata dall'utente, leggendo
	 * dalla tabella dizionario i token delle categorie figlie
	 * di category, ordinati per valore decrescente.
	 * La tabella "feature" viene popolata con questi valori.
	 * Si prendono solo "maxWordsPerCategoryAsFeatures"
	 * parole per categoria, saltando quelle già inserite.
	 * @param utente String
	 * @param category String
	 * @throws SQLException
	 */
	public synchronized void buildFeatureLivello(String utente, String category) throws SQLException {
		ResultSet rsDictionary = null;
		ResultSet rsFeature = null;
		PreparedStatement existFeature = null;
		PreparedStatement insFeatureStmt = null;
		PreparedStatement getDictionaryStmt = null;

		boolean useHierFeatureSets = false;

		try {
			con.setAutoCommit(false);

			// Ottieni numero massimo di parole da memorizzare nelle feature di I livello
			Configuration conf = this.getConfiguration(utente);

			int nFeat = conf.getMaxWordsPerCategoryAsFeatures();
			useHierFeatureSets = conf.getUsaHierFeatureSets();

			// Ties on valore are broken by token, so the chosen features are repeatable. Rows are
			// read per child category, so each child's dictionary must already be built.
			String queryDictionary = "SELECT dizionario.login, dizionario.categoria, dizionario.valore, dizionario.token FROM dizionario WHERE dizionario.login = ? AND dizionario.categoria = ?" +
						" ORDER BY dizionario.valore DESC, dizionario.token ASC";

			String queryExistFeature = "SELECT feature.token FROM feature WHERE feature.login = ? AND feature.categoria = ? AND feature.token = ? ";

			insFeatureStmt = con.prepareStatement("INSERT INTO feature (login, token, categoria, valore) VALUES (?, ?, ?, ?)");
			insFeatureStmt.setString(1,utente);
			insFeatureStmt.setString(3,category);

			getDictionaryStmt = con.prepareStatement(queryDictionary);
			getDictionaryStmt.setString(1,utente);

			// controlla che una determinata feature non sia già inserita tra quelle di I livello
			existFeature = con.prepareStatement(queryExistFeature);
			existFeature.setString(1,utente);
			existFeature.setString(2,category);

			// categorie figlie dalle quali sono costruite le feature
			Vector subCategories = null;
			if(useHierFeatureSets) {
				// usa le sotto-categorie
				subCategories=this.hierSubClasses(utente, category);
				subCategories.remove("UNKNOWN");
			} else {
				// usa i soli document-sets
				subCategories=this.getCategories(utente, category);
			}

			int numSubCategories = subCategories.size();
			for(int i=0;i<numSubCategories;i++) {
				String subCategory = (String) subCategories.elementAt(i);

				getDictionaryStmt.setString(2,subCategory);
				rsDictionary = getDictionaryStmt.executeQuery();

				int numWords = 0;
				// Only inserted tokens count toward nFeat, so each child adds up to nFeat tokens
				// not yet stored for this parent. When earlier tokens are skipped, it reads
				// further down that child's dictionary.
				while(rsDictionary.next()
						&& numWords < nFeat)  {
					String currentToken = rsDictionary.getString("token");

					existFeature.setString(3,currentToken);
					rsFeature = existFeature.executeQuery();

					if(!rsFeature.next()) {
						insFeatureStmt.setString(2,currentToken);
						insFeatureStmt.setDouble(4,rsDictionary.getDouble("valore"));
						insFeatureStmt.executeUpdate();

						numWords++;
					}
					rsFeature.close();
				}

				rsDictionary.close();
			}

		    con.commit();

			existFeature.close();
			insFeatureStmt.close();
			getDictionaryStmt.close();
		} catch (SQLException se) {
			con.rollback();
			throw se;
		} finally {
			try {
				con.setAutoCommit(true);
			} catch (SQLException ex) {
				throw ex;
			}
		}
	}

	/**
	 * Ottiene l'estrazione dato un utente, la categoria e il documento
	 * @param utente String
	 * @param level String
	 * @param documentID int
	 * @param absoluteFrequency boolean
	 * @return Collection of Feature
	 * @throws SQLException
	 */
	public Collection getDocumentFeaturesByLevel(String utente, String level, int documentID, boolean absoluteFrequency) throws SQLException {
		ResultSet rs = null;
		PreparedStatement selDocumentAbstraction = null;
		ArrayList docFeatures = new ArrayList();

		try {
			String abstractQuery =
			       "SELECT docTokens.token, docTokens.TF AS relativeFrequency, docTokens.occorrenza AS absoluteFrequency FROM " +
			       "(SELECT token, TF, occorrenza FROM composizione WHERE idDocumento = ?) AS docTokens " +
			       "WHERE docTokens.token IN " +
			       "(SELECT token FROM feature WHERE feature.login=? AND feature.categoria = ?) " +
			       "ORDER BY docTokens.token";

			selDocumentAbstraction = con.prepareStatement(abstractQuery);
			selDocumentAbstraction.setInt(1,documentID);
			selDocumentAbstraction.setString(2,utente);
			selDocumentAbstraction.setString(3,level);

			rs = selDocumentAbstraction.executeQuery();

			while (rs.next()) {
				double score = 0;

				String currentToken = rs.getString("token");

				// Only tokens stored as features under the category named by level are returned.
				// absoluteFrequency picks the occorrenza column, otherwise TF is used.
				if (absoluteFrequency)
					score = rs.getDouble("absoluteFrequency");

				else
					score = rs.getDouble("relativeFrequency");

				Feature currentFeature = new Feature(currentToken, level, score);
				docFeatures.add(currentFeature);
			}

			rs.close();
			selDocumentAbstraction.close();

			return docFeatures;
		} catch (SQLException se) {
			se.printStackTrace();
			throw se;
		}
	}

	/**
	 * Ottiene l'estrazione dato un utente, la categoria e il documento
	 * @param utente String
	 * @param level String
	 * @param documentID int
	 * @return Collection of Feature
	 * @throws SQLException
	 */
	public Collection getDocumentFeaturesRelativeTFByLevel(String utente, String level, int documentID) throws SQLException {
		ResultSet rs = null;
		PreparedStatement selDocumentAbstraction = null;
		ArrayList docFeatures = new ArrayList();
		double totWords=0;

		try {
			String abstractQuery =
			       "SELECT docTokens.token, docTokens.TF AS relativeFrequency, docTokens.occorrenza AS absoluteFrequency FROM " +
			       "(SELECT token, TF, occorrenza FROM composizione WHERE idDocumento = ?) AS docTokens " +
			       "WHERE docTokens.token IN " +
			       "(SELECT token FROM feature WHERE feature.login=? AND feature.categoria = ?) " +
			       "ORDER BY docTokens.token" ;

			selDocumentAbstraction = con.prepareStatement(abstractQuery);
			selDocumentAbstraction.setInt(1,documentID);
			selDocumentAbstraction.setString(2,utente);
			selDocumentAbstraction.setString(3,level);

			totWords = this.getSumOcc(documentID);
			// The list always starts with this pseudo-feature carrying the document total from
			// getSumOcc. Token features follow in token order.
			Feature sumOccFeature = new Feature(new String("sum_occ_doc"), level, totWords);
			docFeatures.add(sumOccFeature);

			rs = selDocumentAbstraction.executeQuery();

			double score = 0;

			while (rs.next()) {
				String currentToken = rs.getString("token");

				// If totWords is zero this double division gives NaN or Infinity, not an
				// exception. Example: 3 occurrences in a document of 120 words scores 0.025.
				score = rs.getDouble("absoluteFrequency")/totWords;

				Feature currentFeature = new Feature(currentToken, level, score);
				docFeatures.add(currentFeature);
			}

			rs.close();
			selDocumentAbstraction.close();

			return docFeatures;
		} catch (SQLException se) {
			se.printStackTrace();
			throw se;
		}
	}

	/**
	 * @param utente String
	 * @param categoria String
	 * @param docType String
	 * @return int
	 * @throws SQLException
	 */
	public synchronized int pagesCardinality(String utente, String categoria, String docType)	throws SQLException {
		int cardinality = 0;
		ResultSet rs = null;
		PreparedStatement selPageCardinality = null;

		try {
			String query = "SELECT COUNT(*) AS cardinality FROM appartenenza WHERE appartenenza.login = ? AND appartenenza.nomeCategoria = ? AND appartenenza.tipo = ?";

			selPageCardinality = con.prepareStatement(query);
			selPageCardinality.setString(1,utente);
			selPageCardinality.setString(2,categoria);
			selPageCardinality.setString(3,docType);

			rs = selPageCardinality.executeQuery();

			// COUNT(*) returns exactly one row, so cardinality ends as that count, 0 when nothing
			// matches.
			while (rs.next())
				cardinality = rs.getInt("cardinality");

			rs.close();
			selPageCardinality.close();

			return cardinality;
		} catch (SQLException se) {
			se.printStackTrace();
			throw se;
		}
	}

	/**
	 * @param utente String
	 * @throws SQLException
	 */
	public synchronized void flattenOntology(String utente) throws SQLException {
		PreparedStatement updCategorieStmt = null;
		PreparedStatement updConfigurazioneStmt = null;

		try {
			// Both updates are committed together when auto-commit is restored in the finally
			// block; a failure in either rolls both back.
			con.setAutoCommit(false);

			// Every category of the user is reparented to "UNKNOWN". The configuration turns off
			// subcategories and hierarchical feature sets and turns on flat mode, so later builds
			// fall back to the document sets.
			String queryUpdateCategorie = "UPDATE categoria SET padreCategoria ='UNKNOWN' WHERE login = ?";
			String queryUpdateConfig = "UPDATE configurazione SET usaSottocategorie = ?, usaHierFeatureSets = ?, usaFlatMode = ? WHERE login = ?";

			updCategorieStmt = con.prepareStatement(queryUpdateCategorie);
			updCategorieStmt.setString(1,utente);
			updCategorieStmt.executeUpdate();
			updCategorieStmt.close();

			updConfigurazioneStmt = con.prepareStatement(queryUpdateConfig);
			updConfigurazioneStmt.setBoolean(1,false);
			updConfigurazioneStmt.setBoolean(2,false);
			updConfigurazioneStmt.setBoolean(3,true);
			updConfigurazioneStmt.setString(4,utente);
			updConfigurazioneStmt.executeUpdate();
			updConfigurazioneStmt.close();
		} catch (SQLException se) {
			con.rollback();
			throw se;
		} finally {
			try {
				con.setAutoCommit(true);
			} catch (SQLException ex) {
				throw ex;
			}
		}
	}

}
