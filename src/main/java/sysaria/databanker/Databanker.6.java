package sysaria.databanker;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import sysaria.core.CategoriesManager;
import sysaria.core.DoubleWeightedWord;
import sysaria.core.kNNVectorElement;
import sysaria.gui.TermBayesianProbability;

public class Databanker {

	private Connection con;

	/**
	 * Retituisce il dictionary
	 */
	public synchronized Vector dictionary(String utente, String categoria)
		throws SQLException {

		CallableStatement dict = null;
		ResultSet rs = null;

		Vector result = new Vector();

		try{
			Configuration config = this.getConfiguration(utente);
			int maxSize = config.getCategoryDictionaryMaxSize() * 3;

		    String query = "{ call vocabolarioCategoria(?, ?) }";
		 	dict = con.prepareCall(query);
			dict.setString(1, utente);
			dict.setString(2, categoria);
			rs = dict.executeQuery();

			result = new Vector();
			int i = 0;
			while(i<maxSize && rs.next()){
				result.addElement(new DoubleWeightedWord(rs.getString(1), rs.getDouble(2)));
				i++;
			}
			return result;
		}
        finally{
			if (rs != null) {
				rs.close();
			}
			if (dict != null) {
				dict.close();
			}
		}
	}

	public synchronized String makeBayesianProbabilities(String utente)
		throws OperationException, SQLException{

		CallableStatement cs = null;
		ResultSet rs = null;

		try{
			con.setAutoCommit(false);

			Vector prob = new Vector();

			String result = "Features            Bayes Probabilities    Category\n";
			double probab = 0.0;

			String query2 = "{ call makeBayesian(?) }";
			cs = con.prepareCall(query2);
			cs.setString(1, utente);
			rs = cs.executeQuery();

			while(rs.next()){
				prob.addElement(new TermBayesianProbability(
					rs.getString(2), rs.getDouble(3), rs.getString(1)));
			}
    	    System.out.println("-------->"+prob.size());

			rs.close();
			cs.close();
			System.out.println("---->chiama putBayesianProbabilities");
			this.putBayesianProbabilities(utente, prob, "HNaiveBayesian");

			result += "\n\n Bayesian Probabilities created";

			con.commit();
			return result;
		}
		catch(SQLException se){
			con.rollback();
			throw se;
		}
		finally{
			con.setAutoCommit(true);
		}
	}

	/**
	 * Esegue il KNN test.
	 */
	public synchronized Vector KNNTest(int kFactor, Enumeration testPage, String utente)throws SQLException {

		CallableStatement creaTr = null;
		CallableStatement creaTs = null;
		CallableStatement knn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		CallableStatement dropTr = null;
		CallableStatement dropTs = null;
		CallableStatement dropKNN = null;

		try{
			con.setAutoCommit(false);
			Vector test = new Vector();
			int idDoc = 0;
			String urlDoc = "";

			String s = "{call createTraining(?)}";
			creaTr = con.prepareCall(s);
			creaTr.setString(1, utente);
			s = "{call createTesting(?)}";
			creaTs = con.prepareCall(s);
			creaTs.setString(1, utente);
			creaTr.executeUpdate();
			creaTs.executeUpdate();

			CategoriesManager cgm = new CategoriesManager(this, utente);
			knn = con.prepareCall("{ call creaKNNclassifica}");
			knn.executeUpdate();

			String query = "SELECT TOP "+kFactor +" risultato, distanza "
				+ "FROM "
				+"KNNclassifica "
				+"WHERE idDocTest = ?";
			try {
				ps = con.prepareStatement(query);
				while(testPage.hasMoreElements()){
					StringTokenizer st = new StringTokenizer((String)testPage.nextElement());
					idDoc = new Integer(st.nextToken()).intValue();
					ps.setInt(1, idDoc);
					rs = ps.executeQuery();
					Vector page = new Vector();
					while(rs.next()){
						double d = rs.getDouble(2);
						String c = rs.getString(1);
						page.addElement(new kNNVectorElement(d, cgm.categoryIndex(c)));
					}
					test.addElement(page);
					rs.close();
				}
				ps.close();
			} catch(SQLException sqle) {

				// elimina tabelle di supporto nel caso di fallimento parziale
				dropTr = con.prepareCall("{call dropTraining}");
				dropTs = con.prepareCall("{call dropTesting}");
				dropKNN = con.prepareCall("{call dropKNNclassifica}");
				dropTr.executeUpdate();
				dropTs.executeUpdate();
				dropKNN.executeUpdate();
				dropTr.close();
				dropTs.close();
				dropKNN.close();

				// rilancia eccezione
				throw sqle;
			}

			// elimina tabelle di supporto nel caso di esecuzione ok
			dropTr = con.prepareCall("{call dropTraining}");
			dropTs = con.prepareCall("{call dropTesting}");
			dropKNN = con.prepareCall("{call dropKNNclassifica}");
			dropTr.executeUpdate();
			dropTs.executeUpdate();
			dropKNN.executeUpdate();

			creaTr.close();
			creaTs.close();
			knn.close();
			dropTr.close();
			dropTs.close();
			dropKNN.close();
			con.commit();
			return test;
		}
		catch(SQLException se){
			con.rollback();
			throw se;
		}
		finally{
			con.setAutoCommit(true);
		}
	}

	/**
	 * Carica in una Hashtable le parole in una certa categoria.<br>
	 * Le chiavi sono le parole, con valore associato il numero di occorrenze di
	 * ciascuna parola, ovvero il numero di pagine nelle quali la parola e' presente.
	 *
	 * @params utente, categoria
	 */
	public synchronized Hashtable getWordsInCategory(String utente, String categoria)
		throws SQLException{

		ResultSet rs = null;
		CallableStatement rep = null;

		try{
			rep = con.prepareCall(
				"{ call occCategory(?, ?) }"
			);
			rep.setString(1, utente);
			rep.setString(2, categoria);

			rs = rep.executeQuery();

			Hashtable h = new Hashtable();
			while(rs.next()){
				h.put(rs.getString("token"), new Integer(rs.getInt("numeroPagine")));
			}
			return h;
		}
		finally {
			if (rs != null) {
				rs.close();
			}
			if (rep != null) {
				rep.close();
			}
		}
	}

	/**
	 * Controlla se esiste un utente.<br>
	 * Viene utilizzato ricercato l'utente nella tabella utente.
	 *
	 * @param login
	 * @return true se l'utente esiste, altremi false.
	 */
	public synchronized boolean existUser(String login)
		throws SQLException {

		PreparedStatement stmt = null;
		ResultSet rs = null;

		try{
			String query = "SELECT * FROM utente WHERE login = ?";
			stmt = con.prepareStatement(query);
			stmt.setString(1, login);
			rs = stmt.executeQuery();

			boolean result = rs.next();
			return result;
		}
		finally {
			if (rs != null) {
				rs.close();
			}
			if (stmt != null) {
				stmt.close();
			}
		}
	}

	/**
	 * Restituisce un Vector contenente i primi cinque campi della tabella
	 * utente relativi all'utente.
	 *
	 * @param login
	 * @return un Vector contenente i dati relativi all'utente.
	 */
	public synchronized Vector getUser(String login) throws SQLException{
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try{
			String query = "SELECT * FROM utente WHERE login = ?";
			stmt = con.prepareStatement(query);
			stmt.setString(1, login);
			rs = stmt.executeQuery();

			Vector result = new Vector();
			if(rs.next())
				for(int i=1; i<=5; i++){
					result.addElement(rs.getString(i));
				}
			return result;
		}
		finally {
			if (rs != null) {
				rs.close();
			}
			if (stmt != null) {
				stmt.close();
			}
		}
	}

	/**
	 * Registra o aggiorna i dati di un utente.<br>
	 * Viene effettuato un controllo iniziale per verificare se l'utene gia'
	 * esiste. Nel caso di aggiornamento viene eseguito un UPDATE sulla
	 * tabella utente.
	 *
	 * @param login, password, nome, cognome
	 */
	public synchronized void putUser(
		String login,
		String password,
		String nome,
		String cognome,
		String email,
		String userType,
		int minLT,
		int maxLT,
		int maxWCF,
		int maxSCD,
		int repType,
		int kFactor,
		String localHost,
		String porta) throws SQLException {

		PreparedStatement stmt = null;
		ResultSet rs = null;
		PreparedStatement stmt1 = null;
		PreparedStatement stmt2 = null;
		PreparedStatement stmt3 = null;
		PreparedStatement stmt4 = null;
		PreparedStatement stmt5 = null;
		PreparedStatement s = null;

		try{
			con.setAutoCommit(false);
			/*inserimento dell'utente se non esiste gia'*/
		    String query = "SELECT * FROM utente WHERE login = ?";
			String query1;
		    String query2;
			// valori dei segnaposto di query1, nell'ordine in cui compaiono
			String[] params1;
			boolean inesistente=true;
        	stmt = con.prepareStatement(query);
			stmt.setString(1, login);
		    rs = stmt.executeQuery();

		    if (rs.next()) {
				inesistente=false;
				if (email.equals("")){
					query1 ="UPDATE utente SET nome = ?, " +
						"cognome = ?, " +
						"password = ? " +
						"WHERE login = ?";
					params1 = new String[]{nome, cognome, password, login};
				}
				else {
					query1 ="UPDATE utente SET nome = ?, " +
						"cognome = ?, " +
						"password = ?, " +
						"email = ? " +
						"WHERE login = ?";
					params1 = new String[]{nome, cognome, password, email, login};
					}
			query2 = "UPDATE configurazione SET minLenghtThreshold = "+minLT+", "+
						"maxLenghtThreshold = "+maxLT+", "+
						"maxWordsPerCategoryAsFeatures = "+maxWCF+", "+
						"categoryDictionaryMaxSize = "+maxSCD+", "+
						"representationType = "+repType+", "+
						"kFactor = "+kFactor+" "+
						"WHERE login = ?";
			}
			else {
				if (email.equals("")){
					query1 = "INSERT INTO utente " +
						"(login, password, nome, cognome) " +
						"values (?, ?, ?, ?)";
					params1 = new String[]{login, password, nome, cognome};
				}
				else {
						query1 = "INSERT INTO utente " +
						"(login, password, nome, cognome, email) " +
						"values (?, ?, ?, ?, ?)";
						params1 = new String[]{login, password, nome, cognome, email};
				}
				query2 = "INSERT INTO configurazione (login, minLenghtThreshold, maxLenghtThreshold,"+
				" maxWordsPerCategoryAsFeatures, categoryDictionaryMaxSize,"+
				" representationType, nroSessione, stato, kFactor) values("
				+"?, "+minLT+", "+maxLT+", "+maxWCF+", "+maxSCD+", "+repType+", 1, 1,"+
				kFactor+")";
				}

			rs.close();
			stmt.close();
			stmt1 = con.prepareStatement(query1);
			for(int i=0; i<params1.length; i++){
				stmt1.setString(i+1, params1[i]);
			}
			stmt1.executeUpdate();
			stmt1.close();
			stmt2 = con.prepareStatement(query2);
			stmt2.setString(1, login);
			stmt2.executeUpdate();
			stmt2.close();
			if(inesistente){
				String q = "INSERT INTO categoria(login, nomeCategoria, " +
					"threshold"+"HNaiveBayesian"+", " +
					"threshold"+"HCentroids"+") " +
					"VALUES(" +
					"?, " +
					"'Reject', " +
					"0, " +
					"0)";
				s = con.prepareStatement(q);
				s.setString(1, login);
				s.executeUpdate();
				s.close();
			}
			if(localHost!=null && !localHost.equals("")) {
				String query3 = "UPDATE configurazione SET localhost = ?"+
				" WHERE login = ?";
				stmt3 = con.prepareStatement(query3);
				stmt3.setString(1, localHost);
				stmt3.setString(2, login);
				stmt3.executeUpdate();
				stmt3.close();
			}
			if(porta!=null && !porta.equals("")) {
				String query4 = "UPDATE configurazione SET porta = ?"+
				" WHERE login = ?";
				stmt4 = con.prepareStatement(query4);
				stmt4.setString(1, porta);
				stmt4.setString(2, login);
				stmt4.executeUpdate();
				stmt4.close();
			}
			if(userType!=null && !userType.equals("") && inesistente) {
				String query5 = "UPDATE utente SET tipoUtente = ?"+
				" WHERE login = ?";
				stmt5 = con.prepareStatement(query5);
				stmt5.setString(1, userType);
				stmt5.setString(2, login);
				stmt5.executeUpdate();
				stmt5.close();
			}
			this.con.commit();
		}
		catch(SQLException se){
			this.con.rollback();
			throw se;
		}
		finally{
			this.con.setAutoCommit(true);
		}
	}

	/**
	 * Aggiorna la threshold (soglia) di una categoria.
	 *
	 * @param utente, categoria, soglia
	 */
	public synchronized void updateThreshold(String utente,
		String categoria,
		double soglia) throws SQLException {
		PreparedStatement stmt = null;

		try {
			String query = "UPDATE categoria SET " +
				"threshold = ? WHERE login = ? " +
				"AND nomeCategoria = ?";
			stmt = con.prepareStatement(query);
			stmt.setDouble(1, soglia);
			stmt.setString(2, utente);
			stmt.setString(3, categoria);
			stmt.executeUpdate();
		}
		catch(SQLException se){
			this.con.rollback();
			throw se;
		}
		finally {
			/* rilascia risorsea*/
			if (stmt != null) {
				stmt.close();
			}
		}
	}

	/**
	 * Restutuisce le pagine Reject di un utente.
	 * @param utente
	 * @return il vettore contenente gli ID delle pagine Reject
	 */
	public synchronized Vector getRejectPages(String utente) throws SQLException{

		PreparedStatement stmt = null;
		ResultSet rs	 = null;

		try {
			Vector ris = new Vector();
			stmt = con.prepareStatement(
				"SELECT idDocumento FROM appartenenza WHERE login = ?"+
				" AND tipo = "+"'REJECT'"
			);
			stmt.setString(1, utente);
			rs = stmt.executeQuery();

			while(rs.next()){
				ris.addElement(rs.getInt(1)+"");
			}
			return ris;
		}
		finally {
			if (rs != null) {
				rs.close();
			}
			if (stmt != null) {
				stmt.close();
			}
		}
 	}

	/**
	 * Restutuisce i thresholdes di un utente per tutte le categoria meno che
	 * per quella relativa alle pagine Reject.
	 *
	 * @param utente
	 * @return un Vector contenente coppie [nomeCategoria
	 * threshold]<code>+</code>.
	 */
	public synchronized Vector getThresholdes(String utente) throws SQLException{

		PreparedStatement stmt = null;
		ResultSet rs	 = null;

		try
		{
			Vector ris = new Vector();
			stmt = con.prepareStatement("SELECT nomeCategoria, threshold " +
				"FROM categoria " +
				"WHERE login = ?");
			stmt.setString(1, utente);
			rs = stmt.executeQuery();

			String cat = "";
			while(rs.next()){
				cat = rs.getString(1);
				if(!cat.equalsIgnoreCase("REJECT"))
					ris.addElement(cat+" "+rs.getDouble(2));
			}
			return ris;
		}
		finally {
			if (rs != null) {
				rs.close();
			}
			if (stmt != null) {
				stmt.close();
			}
		}
	}
}
