package sysaria.databanker;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Vector;
import sysaria.gui.TermBayesianProbability;

/**
 * Calsse che consente l'accesso al database.
 * Tutte le istruzioni SQL per la manipolazione di dati
 * sono eseguite prendendo in input alcuni parametri, passando a delle stored procedure se
 * necessario.
 * Questa classe è usata in tutto il sistema.
 */
public class Databanker {
    /**
     * This single connection is shared by every method. All methods are synchronized on this
     * object, so one method's switch to manual commit, and its commit or rollback, cannot
     * interleave with statements from another method on the same instance.
     */
    private java.sql.Connection con;


    /** Registra il centroide relativo ad una categoria.
     * Se non è presente all'interno del database allora lo inserisce;
     * altrimenti lo aggiorna con il nuovo valore.
     *
     * @param utente l'utente.
     * @param categoria la categoria di cui si vuole registrare il centroide
     * @param feature a vettore di feature.
     * @param centroidi il vettore contenente i centroidi.
     * @exception SQLException in caso di errore di connessione all'interno del DB.
     * @see java.sql.PreparedStatement#close.
     * @see java.sql.PreparedStatement#executeUpdate.
     * @see java.sql.PreparedStatement#setDouble.
     * @see java.sql.PreparedStatement#setString.
     * @see java.sql.PreparedStatement#executeQuery.
     * @see java.sql.ResultSet#next.
     * @see java.sql.ResultSet#close.
    */
    private synchronized void putCentroid(String utente , String categoria,  String[] feature,double[] centroidi) throws OperationException,SQLException{
		java.sql.PreparedStatement st = null;
		java.sql.ResultSet rs = null;
		java.sql.PreparedStatement cen;
		try {
			// Autocommit is off so that all rows for the category become visible together. The
			// finally block turns it back on because the read-only methods here do not manage
			// transactions themselves.
			con.setAutoCommit(false);
			String query = "SELECT * FROM classificazioneHCentroids WHERE login = ? AND"
			+" categoria = ?";
			st = con.prepareStatement(query);
			st.setString(1,utente);
			st.setString(2,categoria);
			rs = st.executeQuery();
			// The branch is chosen once for the whole category. If any row exists for this user
			// and category, every token is updated; otherwise every token is inserted. An UPDATE
			// whose token has no row matches nothing and raises no error.
			if (rs.next()){
				query = "UPDATE classificazioneHCentroids SET valore = ? "+
						"WHERE login = ? AND categoria = ?"+
						" AND token = ?";
				cen = con.prepareStatement(query);
				// centroidi[i] is the value for feature[i]. The loop is bounded by feature.length,
				// so centroidi must be at least that long. An empty feature array writes nothing
				// but still commits.
				for (int i = 0; i < feature.length; i++) {
					cen.setDouble(1,centroidi[i]);
					cen.setString(2,utente);
					cen.setString(3,categoria);
					cen.setString(4,feature[i]);
					cen.executeUpdate();
				}
				cen.close();
			}
			else{
				query = "INSERT INTO classificazioneHCentroids(login, categoria, token, valore) VALUES (?, ?, ?, ?)";
				cen = con.prepareStatement(query);
				for (int i = 0; i < feature.length; i++) {
					cen.setString(1,utente);
					cen.setString(2,categoria);
					cen.setString(3,feature[i]);
					cen.setDouble(4,centroidi[i]);
					cen.executeUpdate();
				}
				cen.close();
			}
			con.commit();
		}
		catch(java.sql.SQLException se){
			// Only an SQLException triggers the rollback. It is rethrown so callers see the
			// original error.
			con.rollback();
			throw se;
		}
		finally{
			con.setAutoCommit(true);
			if (rs!=null)
				rs.close();
			if (st!=null)
				st.close();
			}

}


	/** Cancella l'insieme delle feature per un utente.
	 * La feature estratte vengono cancellate dal DB per l'utente fornito.
	 * @param utente l'utente,
     * @exception SQLException in caso di errore di connessione all'interno del DB.
     * @see java.sql.PreparedStatement#close.
     * @see java.sql.PreparedStatement#executeUpdate.
     * @see java.sql.PreparedStatement#setString.
   */
   public synchronized void deleteFeature (String utente) throws SQLException{
   		java.sql.PreparedStatement delFea = null;
   		java.sql.PreparedStatement upConf = null;
   		try {
   			// Deleting the features and setting modoEstrazione to HMaxTF happen in one
   			// transaction, so either both apply or neither does.
   			con.setAutoCommit(false);
   			delFea = con.prepareStatement("DELETE FROM feature WHERE login = ?");
   			delFea.setString(1,utente);
   			delFea.executeUpdate();
   			upConf = con.prepareStatement("UPDATE configurazione SET modoEstrazione = ? WHERE login = ?");
   			upConf.setString(1, "HMaxTF");
   			upConf.setString(2,utente);
   			upConf.executeUpdate();
   			con.commit();
   		}catch(SQLException se) {
   			con.rollback();
   			throw se;
   		}finally{
   			con.setAutoCommit(true);
   			if(delFea != null)
   				delFea.close();
   			if(upConf != null)
   				upConf.close();
   		}

   }



	/** Cancella il dizionario dal database per l'utente.
	 * <br><b>Importante</b>: viene eliminato solo il contenuto della tabella <b>dizionario<b>.
	 * @param utente l'utente.
     * @exception SQLException in caso di errore di connessione all'interno del DB.
     * @see java.sql.PreparedStatement#close.
     * @see java.sql.PreparedStatement#executeUpdate.
     * @see java.sql.PreparedStatement#setString.
   */
   public synchronized void deleteDictionary (String utente) throws SQLException{
   		java.sql.PreparedStatement delDictionary = null;
   		java.sql.PreparedStatement upConf = null;

   		try {
   			// As in deleteFeature, the delete and the reset of modoEstrazione to HMaxTF commit
   			// together. Only this user's rows of dizionario are removed.
   			con.setAutoCommit(false);
   			delDictionary = con.prepareStatement("DELETE FROM dizionario WHERE login = ?");
   			delDictionary.setString(1,utente);
   			delDictionary.executeUpdate();
   			upConf = con.prepareStatement("UPDATE configurazione SET modoEstrazione = ? WHERE login = ?");
   			upConf.setString(1, "HMaxTF");
   			upConf.setString(2,utente);
   			upConf.executeUpdate();
   			con.commit();
   		}
   		catch(SQLException se){
   			con.rollback();
   			throw se;
   		}
   		finally{
   			con.setAutoCommit(true);
   			if(delDictionary != null)
   				delDictionary.close();
   			if(upConf != null)
   				upConf.close();
   		}
   }


	/** Registra le probabilità per l'apprendimento Bayesiano.
	 * Memorizza le liste delle feature con le rispettive probabilità per ciascuna categoria.
	 * @param utente l'utente.
	 * @param prob il vettore contenente gli oggetti TermBayesianProbability.
	 * @param modoApprendimento il modo di apprendimento con cui sono state calate probabilità.
	 * @exception SQLException in caso di errore di connessione all'interno del DB.
	 * @see java.sql.PreparedStatement#close.
	 * @see java.sql.PreparedStatement#executeUpdate.
	 * @see java.sql.PreparedStatement#setDouble.
	 * @see java.sql.PreparedStatement#setString.
	 * @see java.util.Vector#elementAt.
	 * @see sysaria.gui.TermBayesianProbability#getCat.
	 * @see sysaria.gui.TermBayesianProbability#getFea.
	 * @see sysaria.gui.TermBayesianProbability#getProb.
	*/
   public synchronized void putBayesianProbabilities (String utente ,Vector prob,String modoApprendimento) throws OperationException,SQLException {
		java.sql.PreparedStatement delete = null;
		java.sql.PreparedStatement insert = null;
		try {
				// The user's old probabilities are deleted and the new ones inserted in one
				// transaction. A failure during the inserts therefore rolls back to the previous
				// set instead of leaving it partly replaced.
				con.setAutoCommit(false);
				String query = "DELETE * FROM classificazioneHNaiveBayesian WHERE login = ?";
				delete = con.prepareStatement(query);
				delete.setString(1,utente);
				delete.executeUpdate();
				delete.close();
				query = "INSERT INTO classificazioneHNaiveBayesian (login, categoria, token, valore) VALUES (?,?,?,?)";
				insert = con.prepareStatement(query);
				// Each element of prob must be a TermBayesianProbability. An empty vector leaves
				// the user with no rows after the commit. The printed index is progress output
				// only.
				for (int i = 0; i < prob.size(); i++){
					insert.setString(1,utente);
					insert.setString(2,((TermBayesianProbability)prob.elementAt(i)).getCat());
					insert.setString(3,((TermBayesianProbability)prob.elementAt(i)).getFea());
					insert.setDouble(4,((TermBayesianProbability)prob.elementAt(i)).getProb());
					insert.executeUpdate();
					System.out.print("-"+i);
				}
				con.commit();
		} catch (java.sql.SQLException se){
				con.rollback();
				throw se;
		} finally{
			if (delete!=null)
				delete.close();
			if (insert!=null)
				insert.close();
		}
	}






   /**
    * Ritorna un vettore contenete sotto forma di stringa
    * feature, valore e categoria,
    * dalla tabella <b>classificazioneHNaiveBayesian</b>.
    * @param utente l'utente.
    * @return il vettore contenente le stringhe della forma: feature valore
    * e categoria.
    * @exception SQLException in caso di errore di connessione all'interno del DB.
    * @see java.sql.PreparedStatement#setString.
    * @see java.sql.PreparedStatement#executeQuery.
    * @see java.sql.PreparedStatement#close.
    * @see java.sql.ResultSet#next.
    * @see java.sql.ResultSet#close.
   */
   public synchronized Vector getBayesianProbabilities (String utente) throws SQLException {
   		java.sql.PreparedStatement stmt = null;
   		java.sql.ResultSet rs = null;
        try {
        	Vector ris  = new Vector();
            // Each string is token, valore and categoria separated by two spaces. For example, a
            // row (t, 0.25, c) gives "t  0.25  c". Rows are sorted by categoria, then token.
            String query = "SELECT token, valore, categoria FROM classificazioneHNaiveBayesian WHERE login = ? "+
            "ORDER BY categoria ASC, token ASC";
            stmt = con.prepareStatement(query);
            stmt.setString(1,utente);
      		rs = stmt.executeQuery();
      		String riga;
      		int i=0;
      		while (rs.next()) {
        		riga = rs.getString(1)+"  "+rs.getDouble(2)+"  "+rs.getString(3);
        		ris.addElement(riga);
        		i++;
        		System.out.print("-"+i);
      		}
        	return ris;
        }catch (java.sql.SQLException se){
        	throw se;
		}finally{
			if (rs!=null)
				rs.close();
			if (stmt!=null)
				stmt.close();
		}
    }

   /** Aggiorna il tipo di un documento per una certa categoria.
   * E' utilizzato per modificare il tipo di un documento contenuto nella classe.
   * @param utente l'utente,
   * @param cat la categoria,
   * @param idPage l'identificativo del documento di cui aggiornare il tipo,
   * @param newType il nuovo tipo del documento
   * @exception SQLException in caso di errore di connessione all'interno del DB.
   * @see java.sql.PreparedStatement#executeUpdate.
   * @see java.sql.PreparedStatement#close.
   * @see java.sql.Connection#prepareStatement.
   * @see java.sql.Connection#setAutoCommit.
   * @see java.sql.Connection#commit.
   * @see java.sql.Connection#rollback.
 */
   public synchronized void updateType (String utente ,String cat, int idPage , String newType) throws SQLException{

   		java.sql.PreparedStatement app = null;
   		try {
   			// If no row matches the document, user and category, nothing changes and no error is
   			// raised.
   			con.setAutoCommit(false);
   			app = con.prepareStatement("UPDATE appartenenza SET tipo = ? WHERE "+
   					"idDocumento = ? AND login = ? "+
   					"AND nomeCategoria = ?");
   			app.setString(1,newType);
   			app.setInt(2,idPage);
   			app.setString(3,utente);
   			app.setString(4,cat);
   			app.executeUpdate();
   			con.commit();
   		}
   		catch(java.sql.SQLException se){
   			con.rollback();
   			throw se;
   		}
   		finally{
   			con.setAutoCommit(true);
   			if (app!=null)
   				app.close();
   		}
   }


   /** Ottiene la rappresentazione di una pagina.
   * Usa uno stored procedure che ritorna un vettore contenente le feature che
   * rappresentano una pagina. La rappresentazione è di tipo globale, mentre il tipo
   * di rappresentazione viene letto dalla configurazione dell'utente.
   * @param idDoc l'identificavito del documento di cui si vuole la rappresentazione,
   * @param utente l'utente.
   * @return un vettore di double contenente le feature di una pagina.
   * @exception SQLException in caso di errore di connessione all'interno del DB.
   * @see java.sql.ResultSet#close.
   * @see java.sql.ResultSet#next.
   * @see java.sql.ResultSet#getDouble.
   * @see java.sql.CallableStatement#close.
   * @see java.sql.CallableStatement#executeQuery.
   * @see java.sql.Connection#prepareCall.
 */


   public synchronized double[] getRepresentedPage (int idDoc , String utente) throws SQLException {
        java.sql.CallableStatement rep = null;
        ResultSet rs = null;
        // The configuration is read before the try block, so an error there propagates before any
        // statement is prepared.
        Configuration config = this.getConfiguration(utente);
        int repType = config.getRepresentationType();
        try {
        	// la stored procedure dipende dal tipo di rappresentazione
        	switch(repType){
        		case 0 : rep = con.prepareCall("{ call rappresentazioneGlobale(?, ?) }");
        			break;
        		case 1 : rep = con.prepareCall("{ call rappresentazioneGlobaleAdd(?, ?) }");
        			break;
        		case 2 : rep = con.prepareCall("{ call rappresentazioneGlobaleMol(?, ?) }");
        			break;
    		}

            rep.setInt(1, idDoc);
            rep.setString(2, utente);
            rs = rep.executeQuery();
            Vector v = new Vector();
            // Only the second column of each row is kept, in the row order returned by the
            // procedure. An empty result gives a zero-length array.
            while (rs.next()) {
                v.addElement(new Double(rs.getDouble(2)));
            }
            double[] value = new double[v.size()];
            for (int i=0; i < value.length; i++) {
                value[i] = ((Double)v.elementAt(i)).doubleValue();
            }
            return value;
        }finally{
        	if (rs!=null)
        		rs.close();
        	if (rep!=null)
            	rep.close();
		}
   }

  /** Ritorna la lista dei documenti per un utente.
  * Se categoria è null allora la ricerca verrà effettuata su tutti i documenti senza quindi
  * tenere conto della categoria.
  * @param utente l'utente.
  * @param categoria la categoria dei documenti.
  * @return il vettore di stringhe contenete i documenti.
  * @exception SQLException in caso di errore di connessione all'interno del DB.
  * @see java.sql.PreparedStatement#close.
  * @see java.sql.PreparedStatement#executeQuery.
  * @see java.sql.ResultSet#close.
  * @see java.sql.ResultSet#getInt.
  * @see java.sql.Connection#prepareStatement.
*/
   public synchronized Vector getAllDocuments (String utente,String categoria) throws SQLException {
        java.sql.PreparedStatement stmt = null;
        java.sql.ResultSet rs = null;
        try {
        	Vector ris  = new Vector();
        	// A null categoria drops the category filter. A document then appears once for each of
        	// the user's categories it belongs to, because the join returns one row per
        	// appartenenza entry.
        	if (categoria==null){
            	stmt = con.prepareStatement( "SELECT appartenenza.idDocumento, documento.URL"+
                " FROM appartenenza"+
                " INNER JOIN documento"+
                " ON (appartenenza.idDocumento = documento.idDocumento)"+
                " WHERE login = ? ORDER BY appartenenza.idDocumento");
            	stmt.setString(1,utente);
            }
            else{
            	stmt = con.prepareStatement( "SELECT appartenenza.idDocumento, documento.URL"+
                " FROM appartenenza"+
                " INNER JOIN documento"+
                " ON (appartenenza.idDocumento = documento.idDocumento)"+
                " WHERE login = ? AND nomeCategoria = ? "+
                " ORDER BY appartenenza.idDocumento");
            	stmt.setString(1,utente);
            	stmt.setString(2,categoria);
            }
            rs = stmt.executeQuery();
            String riga;
            while (rs.next()) {
                // Each string is the document id and URL separated by one space, ordered by id.
                riga = rs.getInt(1) + " " + rs.getString(2);
                ris.addElement(riga);
            }
            return ris;
        }finally{
        	if (rs!=null)
                rs.close();
            if (stmt!=null)
                stmt.close();
        }
    }



	/** Verifica se esistono feature per l'utente.
	 * @param utente.
	 * @return true se l'utente ha delle feature, false altrimenti.
  	* @exception SQLException in caso di errore di connessione all'interno del DB.
  	* @see java.sql.PreparedStatement#close.
  	* @see java.sql.PreparedStatement#executeQuery.
  	* @see java.sql.ResultSet#close.
  	* @see java.sql.ResultSet#next.
  	* @see java.sql.Connection#prepareStatement.
	*/
	public synchronized boolean existFeature(String utente) throws SQLException{
		java.sql.PreparedStatement st = null;
		java.sql.ResultSet rs = null;
		try {
			st = con.prepareStatement("SELECT * FROM feature WHERE login = ?");
			st.setString(1,utente);
			rs = st.executeQuery();
			// Only the first row is fetched; any feature row for the user gives true.
			boolean ris = rs.next();
			return ris;
		} finally{
			if(rs != null)
				rs.close();
			if(st != null)
				st.close();
		}
	}



	/** Verifica se esiste il dizionario per l'utente.
	 * @param utente.
	 * @return true se l'utente ha un dizionario, false altrimenti.
  	* @exception SQLException in caso di errore di connessione all'interno del DB.
  	* @see java.sql.PreparedStatement#close.
  	* @see java.sql.ResultSet#close.
  	* @see java.sql.PreparedStatement#executeQuery.
  	* @see java.sql.ResultSet#next.
  	* @see java.sql.Connection#prepareStatement.
	*/
	public synchronized boolean existDictionary(String utente) throws SQLException{
		java.sql.PreparedStatement st = null;
		java.sql.ResultSet rs = null;
		try {
			st = con.prepareStatement("SELECT * FROM dizionario WHERE login = ?");
			st.setString(1,utente);
			rs = st.executeQuery();
			// Any dizionario row for the user gives true; no further rows are read.
			boolean ris = rs.next();
			return ris;
		} finally{
			if(rs != null)
				rs.close();
			if(st != null)
				st.close();
		}
	}


	/** Chiude la connessione con il database.
	 * @exception SQLException in caso di errore di connessione all'interno del DB.
	 * @see java.sql.Connection#close.
	*/
	public synchronized void close() throws SQLException{
		// Every other method uses this connection, so after closing it their calls end in
		// SQLException.
		con.close();
	}

   /** Ritorna la lista dei documenti ordinari, ovvero diversi da
    * TRAINING , TESTING e REJECT.
    * @param utente l'utente.
    * @return il vettore di stringhe contenete i documenti.
    * @exception SQLException in caso di errore di connessione all'interno del DB.
    * @see java.sql.PreparedStatement#close.
    * @see java.sql.PreparedStatement#executeQuery.
    * @see java.sql.ResultSet#close.
    * @see java.sql.ResultSet#getInt.
    * @see java.sql.Connection#prepareStatement.
   */
   public synchronized Vector getOrdinaryPages (String utente) throws SQLException {
        PreparedStatement st = null;
        ResultSet rs = null;
        try {
            Vector ris  = new Vector();
            // In SQL a NULL tipo makes each <> comparison unknown, so documents with no type are
            // left out along with TRAINING, TESTING and REJECT.
            st = con.prepareStatement("SELECT appartenenza.idDocumento, documento.URL"+
                                 " FROM appartenenza"+
                                 " INNER JOIN documento"+
                                 " ON (appartenenza.idDocumento = documento.idDocumento)"+
                                 " WHERE login = ? AND "+
                                 "tipo <> 'TRAINING' AND tipo <> 'TESTING' AND tipo <> 'REJECT'");
            st.setString(1,utente);
            rs = st.executeQuery();
            String riga;
            while (rs.next()){
                riga = rs.getInt(1) + " " + rs.getString(2);
                ris.addElement(riga);
            }
            return ris;
        } finally{
            if(rs != null)
                rs.close();
            if (st!=null)
                st.close();
        }
    }



	/** Ritorna la lista delle feature.
	 * @param utente l'utente,
	 * @param category la categoria.
	 * @return un oggetto enumeration contenente le stringhe nella forma: token valore.
	 * @exception  SQLException in caso di errore di connessione all'interno del DB.
	  * @see java.sql.PreparedStatement#close.
	  * @see java.sql.PreparedStatement#executeQuery.
	  * @see java.sql.ResultSet#close.
	  * @see java.sql.ResultSet#getString.
	  * @see java.sql.ResultSet#getDouble.
	  * @see java.sql.ResultSet#next.
	  * @see java.util.Vector#elements.
	  * @see java.util.Vector#addElement.
	  * @see java.sql.Connection#prepareStatement.
	*/
	public synchronized Enumeration listDictionary(String utente, String category) throws SQLException {
		PreparedStatement st = null;
		ResultSet rs = null;
		try{
			Vector ris = new Vector();
			// Rows are read from the feature table, filtered by user and category. Each string is
			// token and valore separated by two spaces, sorted by token.
			st = con.prepareStatement("SELECT token, valore"+
							" FROM feature"+
							" WHERE login = ? AND "+
							"categoria = ? "+
							"ORDER BY token ASC");
			st.setString(1,utente);
			st.setString(2,category);
			rs = st.executeQuery();
			String riga;
			while (rs.next()){
				riga = rs.getString(1) + "  " + rs.getDouble(2);
				ris.addElement(riga);
				}
				// The vector is filled completely before the result set is closed, so the returned
				// Enumeration stays usable after the finally block runs.
				return ris.elements();
		}finally{
			if(rs != null)
				rs.close();
			if (st!=null)
				st.close();
		}
	}



  /** Ritorna una lista delle query memorizzate.
	* Le query vengono identificate per utente.
	* @param utente l'utente.
	* @return l'enumerazione dei nomi delle query.
	* @exception SQLException in caso di errore di connessione all'interno del DB.
	* @see java.sql.PreparedStatement#close.
	* @see java.sql.PreparedStatement#executeQuery.
	* @see java.sql.ResultSet#close.
	* @see java.sql.ResultSet#getString.
	* @see java.sql.Connection#prepareStatement.
	*/

	public synchronized Enumeration getQueryNames(String utente) throws SQLException{
		java.sql.PreparedStatement stmt = null;
		java.sql.ResultSet rs = null;
		try{
			Vector allQuery = new Vector();
			// Costruisco la query
			String query = "SELECT nomeQuery FROM query WHERE login = ?" +
			" ORDER BY nomeQuery ASC";
			stmt = con.prepareStatement(query);
			stmt.setString(1,utente);
	  		rs = stmt.executeQuery();
	  		String riga;
	  		// Names come back sorted ascending; a user with no stored queries gets an empty
	  		// Enumeration.
	  		while (rs.next()) {
	    		riga = rs.getString(1);
	    		allQuery.addElement(riga);
	  		}
	  		return allQuery.elements();
		}
		finally{
			if (rs!=null)
				rs.close();
			if (stmt!=null)
				stmt.close();
		}

	}
}
