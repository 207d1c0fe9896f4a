package sysaria.databanker;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Vector;
import sysaria.core.DoubleWeightedWord;
import sysaria.core.Feature;
import sysaria.core.HtmlWord;

/**
 * All methods share one connection, and putFeature and getWords switch its auto-commit mode.
 * Synchronizing every method stops one caller's transaction from mixing with another caller's
 * statements.
 */
public class Databanker {

  private Connection con;

  /*
   * RETRIEVES
   */

  /**
   * Ritorna le feature associate ad una determinata categoria
   * @param username l'utente di cui estrarre le feature
   * @param categoria la categoria alla quale sono associate le feature
   * @return un Vector di oggetti di tipo Feature con token, score e categoria associati
   */
  public synchronized Vector getFeatureCategoria(String username, String categoria)
       throws SQLException  {
    PreparedStatement stmt = null;
    ResultSet rs = null;
    Vector<Feature> f = null;

    try {
        f = new Vector<Feature>();
        // Rows come back highest score first, so callers can take the top features from the front
        // of the vector.
        String query = "SELECT token, categoria, valore " +
                          "FROM feature WHERE " +
                          "login = ? " +
                          "AND categoria = ? " +
                          "ORDER BY valore DESC";
        stmt = con.prepareStatement(query);
        stmt.setString(1, username);
        stmt.setString(2, categoria);
        rs = stmt.executeQuery();
        while (rs.next())
           f.addElement(new Feature(rs.getString(1), rs.getString(2), rs.getDouble(3)));

    }
    catch (SQLException e) {
       throw e;
    }
    finally {
      if (rs != null) {
        rs.close();
      }
      if (stmt!= null) {
        stmt.close();
      }
    }
    return f;
  }

  /**
   * Ritorna tutti i token associati ad una categoria
   * @param username l'utente di cui estrarre le feature
   * @param categoria la categoria alla quale sono associati i tokens
   * @return un Vector di oggetti di tipo DoubleWeightedWord con token, e peso associati
   */
  public synchronized Vector getTokensCategoria(String username, String categoria)
       throws SQLException  {
    CallableStatement stmt = null;
    ResultSet rs = null;
    Vector<DoubleWeightedWord> tokens = null;

    try {
        tokens = new Vector<DoubleWeightedWord>();
        // The stored procedure must return the token in column 1 and its weight in column 2.
        String query = "{ call vocabolarioCategoria(?, ?) }";
        stmt = con.prepareCall(query);
        stmt.setString(1, username);
        stmt.setString(2, categoria);
        rs = stmt.executeQuery();
        while (rs.next())
           tokens.addElement(new DoubleWeightedWord(rs.getString(1), rs.getDouble(2)));
    }
    catch (SQLException e) {
       throw e;
    }
    finally {
      if (rs != null) {
        rs.close();
      }
      if (stmt!= null) {
        stmt.close();
      }
    }
    return tokens;
  }

  /**
   * Ritorna le feature estratte in un punto dell'albero
   * @param username il nome dell'utente di cui estrarre le feature
   * @param categoriaPadre il nodo dell'albero a cui sono associate le feature
   * @return un Vector di oggetti di tipo Feature con token e categoria
   */
  public synchronized Vector getFeatureLivello(String username, String categoriaPadre) throws SQLException {
    PreparedStatement stmt = null;
    ResultSet rs = null;
    Vector<Feature> f = null;

    try {
        // The initial capacity of 5000 avoids repeated regrowth when a tree node has many
        // features.
        f = new Vector<Feature>(5000);
        String query = "SELECT feature.token " +
                          "FROM feature WHERE feature.login = ? " +
                          "AND feature.categoria = ? " +
                          "ORDER BY feature.token";

        stmt = con.prepareStatement(query);
        stmt.setString(1, username);
        stmt.setString(2, categoriaPadre);
        rs = stmt.executeQuery();
        while (rs.next())
           f.addElement(new Feature(rs.getString(1), categoriaPadre, 0.0));
    }
    catch (SQLException e) {
       throw e;
    }
    finally {
      if (rs != null) {
        rs.close();
      }
      if (stmt!= null) {
        stmt.close();
      }
    }
    return f;
  }

  
  /*
   * INSERTS/UPDATES
   */

  /**
   * Effettua l'inserimento di nuove feature nell'IDB
   * @param username l'utente per il quale inserire le feature
   * @param feature il Vector di oggetti di tipo Feature da inserire nell'IDB
   * @param operazione il tipo di operazione (non utilizzato)
   * @param mode il modo di estrazione scelto dall'utente
   */
  public synchronized void putFeature(String username, Vector feature, String operazione, String mode) throws OperationException, SQLException {
    PreparedStatement stmt = null;
    PreparedStatement updateStmt = null;
    Feature f = null;

    try {
        // Auto-commit is off, so the feature inserts and the configurazione update below are
        // committed together or rolled back together.
        con.setAutoCommit(false);
        String query = "INSERT INTO feature (login, token, categoria, valore) " +
                       "VALUES (?, ?, ?, ?)";
        stmt = con.prepareStatement(query);
        // An empty vector inserts nothing, but the extraction mode is still updated and committed.
        Enumeration e = feature.elements();

        while (e.hasMoreElements()) {
           f = (Feature)e.nextElement();
           stmt.setString(1, username);
           stmt.setString(2, f.getFeature());
           stmt.setString(3, f.getCategoria());
           stmt.setDouble(4, f.getScore());
           stmt.executeUpdate();
        }

        // This update runs only after every insert has succeeded, so the stored mode never changes
        // without its features.
        String systemQuery = "UPDATE configurazione SET modoEstrazione = ? WHERE login = ?";
        updateStmt = con.prepareStatement(systemQuery);
        updateStmt.setString(1, mode);
        updateStmt.setString(2, username);
        updateStmt.executeUpdate();

        con.commit();
    }
    catch(SQLException se) {
       // The rollback undoes the inserts that already ran, and the original exception is rethrown
       // to the caller.
       con.rollback();
       throw se;
    }
    finally {
      // Auto-commit is restored on every path so later single-statement methods commit straight
      // away.
      con.setAutoCommit(true);
      if(stmt != null) stmt.close();
      if(updateStmt!=null) updateStmt.close();
    }
  }

  

  /*
   * OPERAZIONI SUI DOCUMENTI
   */

  /**
   * Recupera da IDB tutte le parole di una pagina etichettate per estrarre le Feature
   * @param idPage l'identificativo della pagina da recuperare
   * @return un'Enumeration di oggetti di tipo HtmlWord contenente i token e le loro informazioni
   */

  public synchronized Enumeration getWords(int idPage) throws SQLException {

    Statement stmt = null;
    ResultSet rs = null;
    PreparedStatement tagStmt = null;
    ResultSet tagRs = null;
    Vector<HtmlWord> words = null;
    Enumeration e = null;

    try {
        // Both the word query and the per-word tag queries run inside one transaction and commit
        // together.
        con.setAutoCommit(false);

        words = new Vector<HtmlWord>();
        stmt = con.createStatement();
        HtmlWord hw = null;
        String query = "SELECT token, TF, occorrenza "+
                       "FROM composizione "+
                       "WHERE idDocumento = "+idPage;
        // There is no ORDER BY, so the word order follows whatever order the database returns.
        rs = stmt.executeQuery(query);
        while (rs.next()) {
          hw = new HtmlWord(rs.getString(1));
          hw.setTF(rs.getDouble(2));
          hw.setOcc(rs.getInt(3));
           words.addElement(hw);
        }
        String tagQuery = "SELECT tag FROM contesto WHERE idDocumento = ? " +
                          "AND token = ?";
        tagStmt = con.prepareStatement(tagQuery);
        // One prepared statement is reused for each word, and each word's tag result set is closed
        // before the next query runs.
        for (int i = 0; i < words.size(); i++) {
          hw = (HtmlWord)words.elementAt(i);
          tagStmt.setInt(1, idPage);
          tagStmt.setString(2, hw.getText());
          tagRs = tagStmt.executeQuery();
          String tag = "";
          while(tagRs.next())
            hw.addAttribute(tagRs.getString(1)+" ");
          words.setElementAt(hw, i);
          tagRs.close();
        }
        con.commit();
        // The Enumeration is built only after the commit, so the caller gets words that already
        // carry their tags.
        e = words.elements();
    }
    catch(SQLException exc) {
        throw exc;
    }
    finally {
      con.setAutoCommit(true);
      if(rs!=null) rs.close();
      if(tagStmt!=null) tagStmt.close();
      if(stmt != null) stmt.close();
    }
    return e;
  }

  /**
   * Seleziona tutti i documenti di training da IDB
   * @param username il nome dell'utente di cui recuperare le pagine
   * @return un Vector di Stringhe contenente per ogni documento id, categoria ed URL
   */

  public synchronized Vector getTrainingPages(String username) throws SQLException {
    PreparedStatement stmt = null;
    ResultSet rs = null;
    Vector<String> ids = null;

    try {
        ids = new Vector<String>();
        String query = "SELECT appartenenza.idDocumento, appartenenza.nomeCategoria, "+
                       "documento.URL "+
                       "FROM appartenenza INNER JOIN documento ON (appartenenza.idDocumento = documento.idDocumento ) "+
                       "WHERE login = ? AND tipo = "+"'TRAINING'";

        stmt = con.prepareStatement(query);
        stmt.setString(1, username);
        rs = stmt.executeQuery();
        while (rs.next())
           ids.addElement(rs.getInt(1)+" "+rs.getString(2)+" "+rs.getString(3));
    }
    catch (SQLException e) {
       throw e;
    }
    finally {
      if (rs != null) {
        rs.close();
      }
      if (stmt!= null) {
        stmt.close();
      }
    }
    return ids;
  }

/**
   * Recupera i valori delle categorie di appartenenza di tutti i documenti di un utente
   * @param username il nome dell'utente di cui recuperare le pagine
   * @return un Vector di Stringhe contenente per ogni documento id, categoria ed URL
   */

  public synchronized Vector getAllDocuments(String username) throws SQLException {
    PreparedStatement stmt = null;
    ResultSet rs = null;
    Vector<String> ids = null;

    try {
      ids = new Vector<String>();
      // There is no tipo filter, so training and testing documents are both returned.
      String query = "SELECT appartenenza.idDocumento, appartenenza.nomeCategoria, documento.URL FROM appartenenza INNER JOIN documento ON (appartenenza.idDocumento = documento.idDocumento ) WHERE login = ?";

      stmt = con.prepareStatement(query);
      stmt.setString(1, username);
      rs = stmt.executeQuery();
      while (rs.next())
        ids.addElement(rs.getInt(1)+" "+rs.getString(2)+" "+rs.getString(3));
    }
    catch (SQLException e) {
      throw e;
    }
    finally {
      if (rs != null) {
        rs.close();
      }
      if (stmt!= null) {
        stmt.close();
      }
    }
    return ids;
  }

  /**
   * Seleziona tutti i documenti di training assegnati ad una data categoria da IDB
   * @param username il nome dell'utente di cui recuperare le pagine
   * @param categoria la categoria di cui recuperare le pagine di training
   * @return un Vector di Stringhe contenente per ogni documento id, categoria ed URL
   */

  public synchronized Vector getTrainingPages(String username, String categoria) throws SQLException {
    PreparedStatement stmt = null;
    ResultSet rs = null;
    Vector<String> ids = null;

    try {
        ids = new Vector<String>();

        String query = "SELECT appartenenza.idDocumento, appartenenza.nomeCategoria, "+
                        "documento.URL "+
                        "FROM appartenenza INNER JOIN documento ON (appartenenza.idDocumento = documento.idDocumento ) "+
                        "WHERE login = ? AND tipo = "+"'TRAINING' AND "+
                        "nomeCategoria = ?";
        stmt = con.prepareStatement(query);
        stmt.setString(1, username);
        stmt.setString(2, categoria);
        rs = stmt.executeQuery();

        while (rs.next())
           ids.addElement(rs.getInt(1)+" "+rs.getString(2)+" "+rs.getString(3));
    }
    catch (SQLException e) {
       throw e;
    }
    finally {
      if (rs != null) {
        rs.close();
      }
      if (stmt!= null) {
        stmt.close();
      }
    }
    return ids;
  }

  /**
   * Seleziona tutti i documenti di testing da IDB per un utente dato
   * @param username il nome dell'utente di cui recuperare le pagine
   * @return un Vector di Stringhe contenente per ogni documento id, categoria ed URL
   */
  public synchronized Vector getTestingPages(String username) throws SQLException {
    PreparedStatement stmt = null;
    ResultSet rs = null;
    Vector<String> ids = null;

    try {
        ids = new Vector<String>();
        String query = "SELECT appartenenza.idDocumento, appartenenza.nomeCategoria, "+
                       "documento.URL "+
                       "FROM appartenenza INNER JOIN documento ON (appartenenza.idDocumento = documento.idDocumento ) "+
                       "WHERE login = ? AND tipo = "+"'TESTING'";

        stmt = con.prepareStatement(query);
        stmt.setString(1, username);
        rs = stmt.executeQuery();
        while (rs.next())
          ids.addElement(rs.getInt(1)+" "+rs.getString(2)+" "+rs.getString(3));
    }
    catch (SQLException e) {
       throw e;
    }
    finally {
      if (rs != null) {
        rs.close();
      }
      if (stmt!= null) {
        stmt.close();
      }
    }
    return ids;
  }


  /**
   * Seleziona tutti i documenti di testing da IDB per un utente dato
   * ordinate per id del documento
   * @param username il nome dell'utente di cui recuperare le pagine
   * @return un Vector di Stringhe contenente per ogni documento id, categoria ed URL
   */

  public synchronized Vector getSortedTestingPages(String username) throws SQLException {
    PreparedStatement stmt = null;
    ResultSet rs = null;
    Vector<String> ids = null;

    try {
        ids = new Vector<String>();
        String query = "SELECT appartenenza.idDocumento, appartenenza.nomeCategoria, "+
                       "documento.URL "+
                       "FROM appartenenza INNER JOIN documento ON (appartenenza.idDocumento = documento.idDocumento ) "+
                       "WHERE login = ? AND tipo = "+"'TESTING'"+ "ORDER BY appartenenza.idDocumento ASC";

        stmt = con.prepareStatement(query);
        stmt.setString(1, username);
        rs = stmt.executeQuery();
        while (rs.next())
          ids.addElement(rs.getInt(1)+" "+rs.getString(2)+" "+rs.getString(3));
    }
    catch (SQLException e) {
       throw e;
    }
    finally {
      if (rs != null) {
        rs.close();
      }
      if (stmt!= null) {
        stmt.close();
      }
    }
    return ids;
  }

  /**
   * Seleziona tutti i documenti di testing da IDB per un utente dato
   * ordinate per id del documento compreso tra idIniziale ed idFinale
   * @param username il nome dell'utente di cui recuperare le pagine
   * @param idIniziale l'id minimo dei documenti da selezionare
   * @param idFinale l'id massimo dei documenti da selezionare
   * @return un Vector di Integer contenente gli id dei documenti di testing selezionati
   */

  public synchronized Vector getSortedTestingPages(String username, int idIniziale, int idFinale) throws SQLException {
    PreparedStatement stmt = null;
    ResultSet rs = null;
    Vector<Integer> ids = null;

    try {
        ids = new Vector<Integer>();
        // Both bounds are inclusive. The ids are ints, so concatenating them yields plain numeric
        // literals. If idIniziale is greater than idFinale, the vector is empty.
        String query = "SELECT idDocumento FROM appartenenza "+
                       "WHERE login = ? AND tipo = "+"'TESTING' "+
                       "AND idDocumento >= "+(idIniziale)+" AND "+
                       "idDocumento <= "+(idFinale)+" "+
                       "ORDER BY idDocumento";
        stmt = con.prepareStatement(query);
        stmt.setString(1, username);
        rs = stmt.executeQuery();

        while (rs.next())
          ids.addElement(new Integer(rs.getInt(1)));
    }
    catch (SQLException e) {
       throw e;
    }
    finally {
      if (rs != null) {
        rs.close();
      }
      if (stmt!= null) {
        stmt.close();
      }
    }
    return ids;
  }

 
}
