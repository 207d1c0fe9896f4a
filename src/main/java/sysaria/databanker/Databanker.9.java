package sysaria.databanker;

import java.io.ByteArrayInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;
import sysaria.gui.TermBayesianProbability;

/**
 * Data access over one JDBC connection. Every public method is synchronized on the instance, so
 * statements and auto-commit switches from different threads never interleave on con.
 */
public class Databanker  {

  /**
   * Several methods change the auto-commit mode of this shared connection, so the mode a method
   * starts in depends on which method ran before it.
   */
  private Connection con;

  /*
   * Restituisce le soglie della categoria padre.
   * Dato il login utente, la categoriaPadre e il modo di apprendimento 
   * sone restituite in una tavola hash associata a ciascuna categoria figlia 
   * di categoriaPadre la rispettiva soglia memorizzatta nel db.
   */
  public synchronized Hashtable getLevelThresholds(String utente, String
     categoriaPadre, String modoApprendimento) throws SQLException {
     PreparedStatement st = null;
     ResultSet rs = null;

      try {

         // The learning mode is appended to the column name, so it selects which threshold column
         // is read; a column name cannot be a bind parameter.
         String query = "SELECT nomeCategoria, threshold" + modoApprendimento +" "+
         			"FROM categoria "+ 
         			"WHERE login = ? AND "+ 
                   	"padreCategoria = ? " +
                   	"ORDER BY nomeCategoria ASC"; 
         st = con.prepareStatement(query);
         st.setString(1, utente);
         st.setString(2, categoriaPadre);

        Hashtable categorieThrs = new Hashtable();

         rs = st.executeQuery();
         while (rs.next()) {

           // Hashtable refuses null keys, so a child row with a null name makes put throw
           // NullPointerException. Duplicate names keep the last row read. A NULL threshold is
           // read as 0.0.
           categorieThrs.put(rs.getString(1), new Double(rs.getDouble(2)));

         }
         // Cleared so the finally block skips it; closing st also closes its current result set
         // under JDBC.
         rs = null;
         return categorieThrs;

      } catch (SQLException se) {
         throw se;
      }
      finally {
                  
            if (rs != null) rs.close();
            if (st != null) st.close();
      }
  }

   //******************************************************************
   //update archivio
   public synchronized void updateThreshold(String utente, String categoria, 
      double soglia, String tipoApprendimento) throws SQLException
   {
         PreparedStatement st = null;
         // The threshold enters the SQL text through its decimal string form, e.g. 0.35 gives "=
         // 0.35"; the mode suffix picks the column as on the read side.
         String sql = "UPDATE categoria SET threshold" + tipoApprendimento + " = " + soglia + " " +
                      "WHERE login = ? " +
                        "AND nomeCategoria = ?";

         try {

            st = con.prepareStatement(sql);
            st.setString(1, utente);
            st.setString(2, categoria);
            st.executeUpdate();

         } catch (SQLException se) {
            con.rollback();
            throw se;
         } finally {

            if (st != null) st.close();
         }
   }

 /**
  * Maps each child of the parent category to its stored prior; empty when there are no children,
  * 0.0 for a NULL prior.
  */
 public synchronized HashMap getLevelProbPriori(String utente, String categoriaPadre) throws SQLException {
     PreparedStatement st = null;
     ResultSet rs = null;

      try {

         String query = "SELECT nomeCategoria, probPrioriNaiveBayesian "+
         			"FROM categoria "+ 
         			"WHERE login = ? AND "+ 
                   	"padreCategoria = ? "+
                   	"ORDER BY nomeCategoria ASC"; 
         st = con.prepareStatement(query);

         st.setString(1, utente);
         st.setString(2, categoriaPadre);

        HashMap categorieProbPriori = new HashMap();

         rs = st.executeQuery();
         while (rs.next()) {

           categorieProbPriori.put(rs.getString(1), new Double(rs.getDouble(2)));

         }

         return categorieProbPriori;

      } catch (SQLException se) {
         throw se;
      }
      finally {
                  
            if (rs != null) rs.close();
            if (st != null) st.close();
      }
  }
  
  public synchronized void updateProbPriori(String utente, String categoria, double value) throws SQLException
   {
         PreparedStatement p = null;
         String sql = "UPDATE categoria SET probPrioriNaiveBayesian = ? "+
                      "WHERE login = ? "+
                        "AND nomeCategoria = ?";

         
         try {

           p = con.prepareStatement(sql);
           p.setDouble(1, value);
           p.setString(2, utente);
           p.setString(3, categoria);
           p.executeUpdate();

         } catch (SQLException se) {
            con.rollback();
            throw se;
         } finally {

            if (p != null) p.close();
         }
   }

  public synchronized void putLearningVector(String utente, Vector prob, String
     modoApprendimento) throws OperationException, SQLException {

     PreparedStatement st = null;
     PreparedStatement p = null;

     try {
      // With auto-commit on, the delete and every insert commit on their own: a failure part way
      // leaves the old rows gone and only the first rows of prob stored. An empty vector just
      // clears the user's rows.
      con.setAutoCommit(true);
      String queryDelete = "DELETE FROM classificazione" + modoApprendimento + " " +
                           "WHERE classificazione" + modoApprendimento + ".login = ?";
      
      st = con.prepareStatement(queryDelete);
      st.setString(1, utente);
      st.executeUpdate();
      st.close();

      String queryInsert = "INSERT INTO classificazione"+modoApprendimento+
      	"(login, categoria, token, valore) "+
        "VALUES (?,?,?,?)";
    
      p = con.prepareStatement(queryInsert);

     // Each element must be a TermBayesianProbability, otherwise the cast throws
     // ClassCastException before its row is written.
     for (int i=0; i < prob.size(); i++) {

         p.setString(1, utente);
         p.setString(2, ((TermBayesianProbability) prob.elementAt(i)).getCat());
         p.setString(3, ((TermBayesianProbability) prob.elementAt(i)).getFea());
         p.setDouble(4, ((TermBayesianProbability) prob.elementAt(i)).getProb());
         p.executeUpdate();

     }
     p.close();

   } catch (SQLException se) {
      throw se;
   }
  }

  /**
   * Registra nel database il modello di apprendimento generato dal login
   * per la categoria "categoriaPadre", sostituendo quello gia' presente.
   */

 public synchronized void setClassifier(String utente, String
     categoriaPadre, ByteArrayInputStream outModel, String modoApprendimento,
     int lenght, int par1, ByteArrayInputStream outPar2, int lenghtPar2) throws
     SQLException {

     PreparedStatement st = null;
     PreparedStatement p = null;

     try {
      // Auto-commit is off so the delete and the insert form one transaction, and the rollback
      // keeps the previous model on failure. Auto-commit stays off when this method returns.
      con.setAutoCommit(false);
      String queryDelete = "DELETE FROM model" +
         		modoApprendimento +" "+ 
          	     "WHERE model" + modoApprendimento+".login = ?"+ 
          	     " AND categoria = ?";
      
      st = con.prepareStatement(queryDelete);
      st.setString(1, utente);
      st.setString(2, categoriaPadre);
      st.executeUpdate();
      st.close();

      String queryInsert = "INSERT INTO model" +
      	modoApprendimento+"(login, "+ 
      	"categoria, model, "+
                           "par1, par2) "+
                           "VALUES (?,?,?,?,?)";

      p = con.prepareStatement(queryInsert);

      p.setString(1, utente);
      p.setString(2, categoriaPadre);
      // lenght and lenghtPar2 give the number of bytes the driver takes from each stream.
      p.setBinaryStream(3, outModel, lenght);
      p.setInt(4, par1);
      p.setBinaryStream(5, outPar2, lenghtPar2);

      p.executeUpdate();
      // Delete and insert become visible together only here.
      con.commit();

   } catch (SQLException se) {
      con.rollback();
      throw se;
   } finally {
      if (st != null) st.close();
      if (p != null) p.close();
   }
  }

  /**
   * Restituisce il campo "par" del modello di apprendimento che il login ha
   * generato e registrato nel database per la categoria "categoriaPadre".
   */

 public synchronized byte[] getClassifier(String utente, String
     categoriaPadre, String modoApprendimento, String par) throws SQLException {
     // Returns null when the user has no model for this parent, else the raw bytes of column par.
     // The par text is placed in the SQL as a column name and is also the label used to read it
     // back.
     PreparedStatement st = null;
     ResultSet rs = null;
     byte[] ris = null;

      try {

         String query = "SELECT "+ par+" "+
         			"FROM model" + modoApprendimento +" WHERE "+ 
                   	"login = ? AND "+
                   	"categoria = ? "; 
         st = con.prepareStatement(query);

         st.setString(1, utente);
         st.setString(2, categoriaPadre);

         rs = st.executeQuery();
         if (rs.next()) 
         	ris = rs.getBytes(par);

         return ris;

      } catch (SQLException se) {
         throw se;
      } 
      finally {
                  
            if (rs != null) rs.close();
            if (st != null) st.close();
      }
   } 
  
   public synchronized int getClassifierPar1(String utente, String categoriaPadre, String modoApprendimento) throws SQLException {
     PreparedStatement st = null;
     ResultSet rs = null;
     // Stays 0 when no model row exists, so a missing model and a stored par1 of 0 look the same
     // to callers.
     int par1 = 0;

      try {

         String query = "SELECT * FROM model" + modoApprendimento +" WHERE "+ 
                   	"login = ? AND "+
                   	"categoria = ? "; 
         st = con.prepareStatement(query);

         st.setString(1, utente);
         st.setString(2, categoriaPadre);

         rs = st.executeQuery();
         if (rs.next()) 
         	par1 = rs.getInt("par1");

         return par1;

      } catch (SQLException se) {
         throw se;
      } 
      finally {
                  
            if (rs != null) rs.close();
            if (st != null) st.close();
      }
   } 

   public synchronized double [] getCategoryResults(String utente, String modoEstrazione,
                                                    String modoClassificazione,
                                                    String tipoTest,
                                                    int wordsXfeatSet,
                                                    String nomeCategoria)
                                                    throws SQLException
    {

        String q = "SELECT precision, recall, fScore, genErr, specErr, ncErr " +
                   "FROM risultatiCategoria " +
                   "WHERE login = ? AND " +
                            "modoEstrazione = ? AND " +
                            "modoClassificazione = ? AND " +
                            "tipoTest = ? AND " +
                            "wordsXfeatSet = ? AND " +
                            "nomeCategoria = ?";

        PreparedStatement st = null;
        ResultSet rs = null;

        try {

            st = con.prepareStatement(q);
            st.setString(1, utente);
            st.setString(2, modoEstrazione);
            st.setString(3, modoClassificazione);
            st.setString(4, tipoTest);
            st.setInt(5, wordsXfeatSet);
            st.setString(6, nomeCategoria);

            rs = st.executeQuery();

            // Stays all zeros when no row matches. Indices follow the SELECT: 0 precision, 1
            // recall, 2 fScore, 3 genErr, 4 specErr, 5 ncErr.
            double [] ris = new double[6];
            int nTuple = 0;
            for (;rs.next();) {

                // The key columns allow at most one row; the second row read finds nTuple at 1
                // before the increment and throws.
                if (nTuple++ == 1) throw new SQLException("Violazione della "
                +"chiave primaria nella tabella 'risultatiCategoria'");

                for (int iMeasure = 0; iMeasure < 6; iMeasure++)

                    ris[iMeasure] = rs.getDouble(iMeasure + 1);

            }

            rs = null;
            return ris;

        } catch (SQLException se) {

                throw se;

        } finally {

            if (rs != null) rs.close();
            if (st != null) st.close();
        }
    }

    /**
     * aggiorna la tabella "risultatiCategoria":
     * prima cancella i risultati dell'utente per la configurazione corrente,
     * dopo li reinserisce per ciascuna categoria.
     */
    public synchronized void updateCategoryResults(String utente, String
      modoClassificazione, String tipoTest, String[] categorie, double[]
      Precision, double[] Recall, double[] FScore, double[] GenErr, double[]
      SpecErr, double[] NcErr) throws SQLException {

      // Extraction mode and feature count come from the user's stored configuration, not from the
      // caller, so results are filed under the configuration current at call time.
      Configuration conf = getConfiguration(utente);
      String modoEstrazione = conf.getModoEstrazione();
      int wordsXfeatSet = conf.getMaxWordsPerCategoryAsFeatures();

        // delete
        String q = "DELETE FROM risultatiCategoria " +
                   "WHERE login = ? AND " +
                              "modoEstrazione = ? AND " +
                              "modoClassificazione = ? AND " +
                              "tipoTest = ? AND " +
                              "wordsXfeatSet = ?";

        // insert
        String q1 = "INSERT INTO risultatiCategoria " +
                    "(login, "
                        + "modoEstrazione, "
                        + "modoClassificazione, "
                        + "tipoTest, "
                        + "wordsXfeatSet, "
                        + "nomeCategoria, "
                        + "precision, recall, "
                        + "fScore, genErr, "
                        + "specErr, ncErr) " +
                    "VALUES (?, ?, ?, ?, ?, " +
                                  "?, ?, ?, ?, ?, ?, ?)";

        PreparedStatement st = null;
        PreparedStatement ps = null;

        try {

            con.setAutoCommit(false);

            // for ciascuna categoria si inseriscono le rispettive misure di performance
            st = con.prepareStatement(q);
            st.setString(1, utente);
            st.setString(2, modoEstrazione);
            st.setString(3, modoClassificazione);
            st.setString(4, tipoTest);
            st.setInt(5, wordsXfeatSet);
            // Removes every category of this configuration, including categories not in categorie,
            // before the new rows go in.
            st.executeUpdate();

            ps = con.prepareStatement(q1);
            ps.setString(1, utente);
            ps.setString(2, modoEstrazione);
            ps.setString(3, modoClassificazione);
            ps.setString(4, tipoTest);
            // These five parameters stay bound across executeUpdate calls, so only 6 to 12 are
            // reset per category.
            ps.setInt(5, wordsXfeatSet);

            // Each measure array is indexed in step with categorie and must be at least as long.
            // An empty categorie leaves the configuration with no rows.
            for (int iCat = 0; iCat < categorie.length; iCat++) {

                ps.setString(6, categorie[iCat]);
                ps.setDouble(7, Precision[iCat]);
                ps.setDouble(8, Recall[iCat]);
                ps.setDouble(9, FScore[iCat]);
                ps.setDouble(10, GenErr[iCat]);
                ps.setDouble(11, SpecErr[iCat]);
                ps.setDouble(12, NcErr[iCat]);

                ps.executeUpdate();
          }

        } catch (SQLException ex) {

            con.rollback();
            throw ex;

        } finally {

            st.close();
            ps.close();
            // Switching auto-commit back on commits the pending delete and inserts under JDBC;
            // after a failure the rollback above has already discarded them.
            con.setAutoCommit(true);
        }
    }

    public synchronized void clearCategoryResults(String utente,
                                                  String modoEstrazione,
                                                  String modoClassificazione,
                                                  String tipoTest,
                                                  int wordsXfeatSet,
                                                  String nomeCategoria) throws SQLException {

        // Removes the rows of all categories for this configuration.
        String queryCompleta = "DELETE FROM risultatiCategoria " +
                   "WHERE login = ? AND " +
                              "modoEstrazione = ? AND " +
                              "modoClassificazione = ? AND " +
                              "tipoTest = ? AND " +
                              "wordsXfeatSet = ?";

        PreparedStatement ps = null;

        try {

            con.setAutoCommit(false);
            ps = con.prepareStatement(queryCompleta);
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
            if (ps != null) ps.close();
            // Turning auto-commit back on commits the delete.
            con.setAutoCommit(true);
        }

    }

    /*
     * Restituisce un array di dimensione 7 con, nell'ordine, precision,
     * recall, fScore, genErr, specErr, ncErr e microAverage memorizzati
     * nella tabella "risultatiAverage" per l'utente e la configurazione
     * indicati.
     */
    public synchronized double [] getResults(String utente, String
      modoEstrazione, String modoClassificazione, String tipoTest, int
      wordsXfeatSet) throws SQLException {

        // microAverage is selected last, so callers find it at index 6 even though updateResults
        // binds it before precision.
        String q = "SELECT precision, recall, fScore, genErr, specErr, ncErr, microAverage " +
                   "FROM risultatiAverage " +
                   "WHERE login = ? AND " +
                            "modoEstrazione = ? AND " +
                            "modoClassificazione = ? AND " +
                            "tipoTest = ? AND " +
                            "wordsXfeatSet = ?";

        PreparedStatement st = null;
        ResultSet rs = null;

        try {

            st = con.prepareStatement(q);
            st.setString(1, utente);
            st.setString(2, modoEstrazione);
            st.setString(3, modoClassificazione);
            st.setString(4, tipoTest);
            st.setInt(5, wordsXfeatSet);

            rs = st.executeQuery();

            // All zeros when no row matches; a second row throws, as in getCategoryResults.
            double [] ris = new double[7];
            int nTuple = 0;
            for (;rs.next();) {

                if (nTuple++ == 1) throw new SQLException("Violazione della "
                  +"chiave primaria nella tabella 'risultatiAverage'");

                for (int iMeasure = 0; iMeasure < 7; iMeasure++)

                    ris[iMeasure] = rs.getDouble(iMeasure + 1);

            }

            rs = null;
            return ris;

        } catch (SQLException se) {

                throw se;

        } finally {

            if (rs != null) rs.close();
            if (st != null) st.close();
        }
    }

    /**
     * aggiorna la tabella "risultatiAverage":
     * prima cancella i risultati dell'utente per la configurazione corrente,
     * dopo li reinserisce.
     */
    public synchronized void updateResults(String utente,
                                              String modoClassificazione,
                                              String tipoTest,
                                              double microAverage,
                                              double precision,
                                              double recall,
                                              double fscore,
                                              double genErr,
                                              double specErr,
                                              double ncErr) throws SQLException {

        //getting configuration information
        Configuration conf = getConfiguration(utente);

        // Read at call time, as in updateCategoryResults, and fixes which row is replaced.
        String modoEstrazione = conf.getModoEstrazione();
        int wordsXfeatSet = conf.getMaxWordsPerCategoryAsFeatures();

        // delete
        String q = "DELETE FROM risultatiAverage " +
                   "WHERE login = ? AND " +
                              "modoEstrazione = ? AND " +
                              "modoClassificazione = ? AND " +
                              "tipoTest = ? AND " +
                              "wordsXfeatSet = ?";

        // insert
        String q1 = "INSERT INTO risultatiAverage " +
                    "(login, modoEstrazione, modoClassificazione, " +
                          "tipoTest, wordsXfeatSet, " +
                          "microAverage, precision, recall, fScore, " +
                          "genErr, specErr, ncErr) " +
                    "VALUES (?, ?, ?, ?, ?, " +
                                    "?, ?, ?, ?, ?, ?, ?)";

        PreparedStatement st = null;
        PreparedStatement ps = null;

        try {

            con.setAutoCommit(false);

            st = con.prepareStatement(q);
            st.setString(1, utente);
            st.setString(2, modoEstrazione);
            st.setString(3, modoClassificazione);
            st.setString(4, tipoTest);
            st.setInt(5, wordsXfeatSet);
            st.executeUpdate();

            ps = con.prepareStatement(q1);
            ps.setString(1, utente);
            ps.setString(2, modoEstrazione);
            ps.setString(3, modoClassificazione);
            ps.setString(4, tipoTest);
            ps.setInt(5, wordsXfeatSet);
            // Binding follows the INSERT column list, where microAverage comes sixth.
            ps.setDouble(6, microAverage);
            ps.setDouble(7, precision);
            ps.setDouble(8, recall);
            ps.setDouble(9, fscore);
            ps.setDouble(10, genErr);
            ps.setDouble(11, specErr);
            ps.setDouble(12, ncErr);
            ps.executeUpdate();

        } catch (SQLException ex) {

            con.rollback();
            throw ex;

        } finally {

            st.close();
            if (ps != null) ps.close();
            // Commits the delete and insert together, as in updateCategoryResults.
            con.setAutoCommit(true);
        }
    }

}
