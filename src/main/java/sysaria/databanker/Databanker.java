package sysaria.databanker;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;
import sysaria.core.Ancore;
import sysaria.core.Feature;
import sysaria.core.File;
import sysaria.core.HtmlPage;
import sysaria.core.HtmlWord;
import java.sql.CallableStatement;
import sysaria.core.DoubleWeightedWord;
import sysaria.gui.TermBayesianProbability;
import sysaria.core.CategoriesManager;
import sysaria.core.kNNVectorElement;
import java.util.Hashtable;
import java.util.HashSet;
import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.ArrayList;
import java.util.Collection;

/**
 * All methods are synchronized on this instance because they share one Connection and some toggle
 * its autocommit, so one call's transaction cannot interleave with another call on the same
 * object.
 */
public class Databanker
{
  /**
   * Connessione al database.
   */
  private Connection con;

  // Modi tecniche di classificazione gerarchica
  public final String HMAXTF = "HMaxTF"; 
  public final String HAMI = "HAmi"; 
  public final String HODDS = "HOdds"; 
  public final String HNaiveBayesian = "HNaiveBayesian"; 
  public final String HModNaiveBayesian = "HModNaiveBayesian";
  public final String HCentroids = "HCentroids";
  public final String HSMO = "HSMO";
  
  // Tipo di documenti
  public final String TRAINING_DOC = "TRAINING";
  /**
   * Both document types are matched ignoring case in inserisciDocumentoTT and stored as given in
   * appartenenza.tipo.
   */
  public final String TESTING_DOC = "TESTING";
  private final int blocco = 20;

  // Gestisce lo stato dell'automa
  public Automa automa;
  private boolean enable;

  /**
   * Leaves con null, so every query method throws NullPointerException on this object.
   */
  public Databanker() 
  {
  }

  public Databanker(String databaseName) throws SQLException,ClassNotFoundException
  {
    String stringSun = "sun.jdbc.odbc.JdbcOdbcDriver";
    String stringMS = "com.ms.jdbc.odbc.JdbcOdbcDriver";
    // The Microsoft driver is tried first. Only a missing driver class falls back to the Sun
    // bridge; an SQLException from getConnection goes straight to the caller. Both connect with
    // empty user and password.
    try
    {
      Class.forName(stringMS);
      con = DriverManager.getConnection ("jdbc:odbc:" + databaseName, "", "");
      System.out.println("Starting with Microsoft JDBC Driver");
    }
    catch (ClassNotFoundException e)
    {
      // If this class is also missing, ClassNotFoundException reaches the caller.
      Class.forName(stringSun);
      con = DriverManager.getConnection ("jdbc:odbc:" + databaseName, "", "");
      System.out.println("Starting with Sun JDBC Driver");
    }
  }

  public synchronized Vector getStopword(String user) throws SQLException
  {
    Vector stopword = new Vector();

    PreparedStatement st = null;
    ResultSet rs = null;

    try
    {
      String stringa = "SELECT parolaNonValida FROM stopword WHERE login = ?";
      st = con.prepareStatement(stringa); // Prepara la query
      st.setString(1, user);
      rs = st.executeQuery();
      while (rs.next())
        stopword.addElement(rs.getString(1));
      return stopword;
    }
    catch (SQLException s)
    {
      throw s;
    }
    finally
    {
      // A failure while closing replaces any exception already thrown by the query; the same holds
      // in every method below.
      try
      {
        if(rs != null) rs.close();
        if(st != null) st.close();
      }
      catch (SQLException s)
      {
        throw s;
      }
    }
  }
  /**
   * Esegue una ricerca dei centroidi di una categoria nella tabella
   * classificazioneHCentroids.
   * @param user Login dell'utente
   * @param category Nome della categoria, oppure "-All-" per tutte
   * @return Un array con i valori dei centroidi ordinati per token
   * @throws sysaria.databanker.OperationException
   * @throws java.sql.SQLException
   */
  public synchronized double[] getCentroid(String user, String category) throws OperationException,SQLException
  {
    PreparedStatement st = null;
    ResultSet rs = null;
    try
    {
      String stringa;
      // With "-All-" the rows of every category come back in one array, so several values can
      // share a token and the length can exceed the number of tokens. A null category throws
      // NullPointerException here.
      boolean tutte = category.equals("-All-");
      if (tutte)
        stringa = "SELECT valore FROM classificazioneHCentroids WHERE login = ? " +
          "ORDER BY token ASC";
      else
        stringa = "SELECT valore,token FROM classificazioneHCentroids WHERE login = " +
          "? and categoria = ? " +
          "ORDER BY token ASC";
      st = con.prepareStatement(stringa);
      st.setString(1, user);
      if (!tutte)
        st.setString(2, category);
      rs = st.executeQuery();
      Vector v = new Vector();
      while (rs.next())
      {
          v.addElement(new Double(rs.getDouble("valore")));
      }
      double[] centroid = new double[v.size()];
      for (int i = 0; i<centroid.length;i++)
        centroid[i] = ((Double)v.elementAt(i)).doubleValue();
      return centroid;
    }
    catch (SQLException s)
    {
      throw s;
    }
    finally
    {
      try
      {
          if(rs != null) rs.close();
          if(st != null) st.close();
      }
      catch (SQLException s)
      {
          throw s;
      }
    }
  }  
  /**
   * Esegue una ricerca delle probabilità di una categoria nella tabella 
   * classificazione.
   * @param user Login dell'utente
   * @param category Nome della categoria
   * @return Un array con le Probabilità in modo ordinato
   * @throws sysaria.databanker.OperationException
   * @throws java.sql.SQLException
   */
  public synchronized double[] getProbabilities(String user, String category) throws OperationException,SQLException
  {
    PreparedStatement st = null;
    ResultSet rs = null;
    try
    {
      Vector v = new Vector();
      // Rows are sorted by token so index i matches the i-th token in ascending order; an unknown
      // user or category yields an empty array.
      String stringa = "SELECT probabilitaBayes FROM classificazione WHERE login = ? and " +
                       "categoria = ? " +
                       "ORDER BY token ASC";
      st = con.prepareStatement(stringa);
      st.setString(1, user);
      st.setString(2, category);
      rs = st.executeQuery();
      v = new Vector();
      while (rs.next())
          v.addElement(new Double(rs.getDouble(1)));
      double[] probabilities = new double[v.size()];
      for (int i = 0; i<probabilities.length;i++)
        probabilities[i] = ((Double)v.elementAt(i)).doubleValue();
      return probabilities;
    }
    catch (SQLException s)
    {
      throw s;
    }
    finally
    {
      try
      {
          if(rs != null) rs.close();
          if(st != null) st.close();
      }
      catch (SQLException s)
      {
          throw s;
      }
    }
  }
  public synchronized double[] getProbabilitiesGerarchico(String user, String category) throws OperationException,SQLException
  {
    PreparedStatement st = null;
    ResultSet rs = null;
    try
    {
      Vector v = new Vector();
      // Same rules as getProbabilities, read from classificazioneGerarchico instead.
      String stringa = "SELECT probabilitaBayes FROM classificazioneGerarchico WHERE login = ? and " +
                       "categoria = ? " +
                       "ORDER BY token ASC";
      st = con.prepareStatement(stringa);
      st.setString(1, user);
      st.setString(2, category);
      rs = st.executeQuery();
      v = new Vector();
      while (rs.next())
          v.addElement(new Double(rs.getDouble(1)));
      double[] probabilities = new double[v.size()];
      for (int i = 0; i<probabilities.length;i++)
        probabilities[i] = ((Double)v.elementAt(i)).doubleValue();
      return probabilities;
    }
    catch (SQLException s)
    {
      throw s;
    }
    finally
    {
      try
      {
          if(rs != null) rs.close();
          if(st != null) st.close();
      }
      catch (SQLException s)
      {
          throw s;
      }
    }
  }
  public synchronized double getThreshold(String user, String category) throws OperationException,SQLException
  {
    PreparedStatement st = null;
    ResultSet rs = null;
    try
    {
      double threshold = 0;
      String stringa = "SELECT * FROM categoria " +
          "WHERE login = ?" + " AND " +
          "nomeCategoria = ?";
      st = con.prepareStatement(stringa);
      st.setString(1, user);
      st.setString(2, category);
      rs = st.executeQuery();
      // Only the first matching row is read; with no category row the threshold is 0.
      if (rs.next())
        threshold = rs.getDouble("thresholdHCentroids");
      return threshold;
    }
    catch (SQLException s)
    {
      throw s;
    }
    finally
    {
      try
      {
          if(rs != null) rs.close();
          if(st != null) st.close();
      }
      catch (SQLException s)
      {
          throw s;
      }
    }
  }



  public synchronized void inserisciDocumentoTT(String user, String
                                              category, HtmlPage pagina, String tipoDocumento) throws Exception, OperationException, SQLException
  {
    ResultSet rs = null;
    Statement st = null;
    PreparedStatement ps1 = null,
                      ps2 = null,
                      ps3 = null,
                      ps4 = null,
                      ps5 = null,
                      ps7 = null,
                      ps8 = null;

    try
    {
      /**
       * Disabilita l'autocommit al database.
       */
      con.setAutoCommit(false);
      // The automaton transition runs after autocommit is off but before any write, so an
      // OperationException from it meets a rollback with nothing to undo. Only TRAINING and
      // TESTING types move automa, which must be assigned beforehand; any other type is stored
      // with no transition.
      try
      {
         if (tipoDocumento.equalsIgnoreCase(TRAINING_DOC))
           automa.Transizione("atp", category);
         else if (tipoDocumento.equalsIgnoreCase(TESTING_DOC))
           automa.Transizione("asp", category);
      }
      catch (OperationException e)
      {
        throw e;
      }

      ////// inserimento nella tabella documento //////////////////////////////////
      ps1 = con.prepareStatement("INSERT INTO documento (URL, immagineBackground, titolo) VALUES (?, ?, ?)");
      ps1.setString(1, pagina.getUrl().toString());
      ps1.setString(2, pagina.getBackgroundImage());
      ps1.setString(3, pagina.getTitle());
      ps1.executeUpdate();

      st = con.createStatement();
      // The new document's id is taken as the highest idDocumento, read inside the same
      // uncommitted transaction as the insert above; with no row it stays 0 and the rows below
      // would point at 0.
      rs = st.executeQuery("SELECT MAX(idDocumento) FROM documento");
      int idDocumento = 0;
      if (rs.next())
        idDocumento = rs.getInt(1);

      // il testo della pagina, che MultiServerThread restituisce
      ps2 = con.prepareStatement("UPDATE documento SET testo = ? WHERE idDocumento = ?");
      ps2.setString(1, pagina.getSource());
      ps2.setInt(2, idDocumento);
      ps2.executeUpdate();
      ps2.close();

      ////// inserimento della relazione appartenenza //////////////////////////////
      ps2 = con.prepareStatement("INSERT INTO appartenenza "+
      "(login, nomeCategoria, idDocumento, tipo) VALUES (?, ?, ?, ?)");
      ps2.setString(1, user);
      ps2.setString(2, category);
      ps2.setInt(3, idDocumento);
      ps2.setString(4, tipoDocumento);
      ps2.executeUpdate();

      //////// inserimento nella tabella immagine ///////////////////////////////////////
      ps3 = con.prepareStatement("INSERT INTO immagine " +
                                 "(idDocumento, URL) VALUES (?, ?)");
      Enumeration e;
      for (e = pagina.getLinkIMG(); e.hasMoreElements();)
      {
        String string = (String) e.nextElement();
        ps3.setInt(1, idDocumento);
        ps3.setString(2, string);
        ps3.executeUpdate();
      }

      ////// inserimento nella tabella immagineLink e testoLink ///////////////////////////
      ps7 = con.prepareStatement("INSERT INTO immagineLink (idDocumento, URL, immagine) VALUES (?, ?, ?)");
      ps8 = con.prepareStatement("INSERT INTO testoLink (idDocumento, URL, parola) VALUES (?, ?, ?)");
      Ancore ancore = pagina.getLinkA();
      String url = "";
      while (!ancore.endOfLink)
      {
        url = ancore.getHref();
        while (!ancore.endOfElements)
        {
          String testo = ancore.nextElement();
          if (testo != null)
          {
            // Anchor texts with a known file extension go to immagineLink, other texts to
            // testoLink; null texts are skipped.
            if (File.estensioneNota(testo))
            {
              ps7.setInt(1, idDocumento);
              ps7.setString(2, url);
              ps7.setString(3, testo);
              ps7.executeUpdate();
            }
            else
            {
              ps8.setInt(1, idDocumento);
              ps8.setString(2, url);
              ps8.setString(3, testo);
              ps8.executeUpdate();
            }
        }
        }
        // Without this call the outer loop never reaches endOfLink.
        ancore.nextLink();
      }
      ////// inserimento nella tabella composizione e contesto /////////////////////
      ps4 = con.prepareStatement("INSERT INTO composizione " +
                                 "(idDocumento, token, TF, occorrenza) VALUES " +
                                 "(?, ?, ?, ?)");
      ps5 = con.prepareStatement("INSERT INTO contesto " +
                                 "(token, idDocumento, tag) VALUES " +
                                 "(?, ?, ?)");

      for (e = pagina.getWords(); e.hasMoreElements();)
      {
        HtmlWord parola = (HtmlWord) e.nextElement();
        ps4.setInt(1, idDocumento);
        ps4.setString(2, parola.getText());
        ps4.setDouble(3, parola.getTF());
        ps4.setDouble(4, parola.getOcc());
        ps4.executeUpdate();
        if (parola.getAttributes() != null)
        {
          // Attributes are split on whitespace, and each tag gives its own contesto row for this
          // token and document.
          StringTokenizer st2 = new
            StringTokenizer(parola.getAttributes());
          while (st2.hasMoreTokens())
          {
            String att = st2.nextToken();
            ps5.setString(1, parola.getText());
            ps5.setInt(2, idDocumento);
            ps5.setString(3, att);
            ps5.executeUpdate();
          }
        }
      }

      // Only here do all inserts become visible together; any exception before this point
      // undoes them all.
      con.commit();/////////////////// commit
    }
    catch (Exception sq)
    {
      // If the rollback itself fails, its exception is thrown and the original exception is
      // lost.
      try
      {
        con.rollback();
        System.out.println("Database Rolled Back");
      }
      catch (SQLException e1)
      {
        System.out.println("Rollback Impossible: " + e1.getMessage());
        throw e1;
      }
      throw sq;
    }
    finally
    {
      try
      {
        // Autocommit is restored before closing; if this call throws, none of the statements below
        // are closed.
        con.setAutoCommit(true);

        if(rs != null) rs.close();
        if(st != null) st.close();
        if(ps2 != null) ps2.close();
        if(ps1 != null) ps1.close();
        if(ps3 != null) ps3.close();
        if(ps4 != null) ps4.close();
        if(ps5 != null) ps5.close();
        if(ps7 != null) ps7.close();
        if(ps8 != null) ps8.close();
      }
      catch (SQLException s)
      {
        throw s;
      }
    }
  }

/**
 * Restituisce il modo di estrazione corrispondente ad una particolare
 * configurazione di uno specifico user.
 * @param user Login dell'user
 * @return Una stringa documentante il modo di estrazione
 * @throws java.sql.SQLException
 */
  public synchronized String getFeatureMode(String user) throws SQLException
  {
    String returnValue = null;
    PreparedStatement ps = null;
    ResultSet rs = null;

    try
    {
      // A single select wrapped in a transaction, with autocommit restored in finally. Returns
      // null when the user has no configurazione row.
      con.setAutoCommit(false);

      ps = con.prepareStatement("SELECT modoEstrazione " +
          "FROM configurazione WHERE login = ?");
      ps.setString(1, user);
      rs = ps.executeQuery();
      if (rs.next())
        returnValue = rs.getString(1);

      con.commit();
    }
    catch (SQLException s)
    {
      throw s;
    }
    finally
    {
      try
      {
        con.setAutoCommit(true);
        if(rs != null) rs.close();
        if (ps != null) ps.close();
      }
      catch (SQLException s)
      {
        throw s;
      }
    }
    return returnValue;
  }
/**
 * Restituisce un insieme delle caratteristiche estratte progressivamente in
 * questo database 
 * @param user Login dell'user
 * @return Un insieme di features
 * @throws java.sql.SQLException
 */
  public synchronized Vector getFeature(String user) throws SQLException
  {
    PreparedStatement st = null;
    ResultSet rs = null;
    try
    {
      Vector returnValue = new Vector();
      // One Feature per row, sorted by token; an empty Vector when the user has none.
      String query = "SELECT token, categoria, valore FROM feature WHERE " +
                     "login = ? " +
                     "ORDER BY token ASC";
      st = con.prepareStatement(query);
      st.setString(1, user);
      rs = st.executeQuery();
      while (rs.next())
        returnValue.addElement(new Feature(rs.getString(1),
                                           rs.getString(2),
                                           rs.getDouble(3)));
      return returnValue;
    }
    catch (SQLException s)
    {
      throw s;
    }
    finally
    {
      try
      {
        if(rs != null) rs.close();
        if (st != null) st.close();
      }
      catch (SQLException s)
      {
        throw s;
      }
    }
  }
  /*
   * All methods share one connection, and putFeature and getWords switch its auto-commit mode.
   * Synchronizing every method stops one caller's transaction from mixing with another caller's
   * statements.
   */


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
          hw = words.elementAt(i);
          tagStmt.setInt(1, idPage);
          tagStmt.setString(2, hw.getText());
          tagRs = tagStmt.executeQuery();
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

 
  /*
   * Data access for one user's categories, documents and settings over a single shared Connection.
   * Methods are synchronized because the transactional ones switch that connection's auto-commit off
   * and back on, so two callers must not interleave.
   */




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

			return ris;
		} catch (SQLException e) {
			throw e;
		} finally {
			if (rs != null) rs.close();
			if (count != null) count.close();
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
  /*
   * Calsse che consente l'accesso al database.
   * Tutte le istruzioni SQL per la manipolazione di dati
   * sono eseguite prendendo in input alcuni parametri, passando a delle stored procedure se
   * necessario.
   * Questa classe è usata in tutto il sistema.
   */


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
			con.setAutoCommit(true);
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
  /*
   * Every public method except existQuery is synchronized because they all share one Connection and
   * switch its auto-commit mode. Two threads interleaving would commit or roll back each other's
   * work.
   */
    
    /**
     * Restituisce un'Enumeration con i nomi delle query di una certa categoria
     */
    public synchronized Enumeration getQueryNames(String utente, String categoria) throws SQLException {
        PreparedStatement st = null;
        ResultSet rs = null;
        Vector allQuery = new Vector();
        String query ="SELECT query FROM attinenza " +
        "WHERE ((categoria = ?) AND (login = ?))";
        try {
            st = con.prepareStatement( query );
            st.setString(1, categoria);
            st.setString(2, utente);
            rs = st.executeQuery();
            
            while ( rs.next() ) {
                String riga = rs.getString("query");
                allQuery.addElement(riga);
            }
            // The Vector is filled completely before the ResultSet closes, so the Enumeration does
            // not depend on the closed cursor. A category with no queries gives an empty
            // Enumeration.
            return allQuery.elements();
        }
        catch (SQLException ex) {
            throw ex;
        } finally {
            if (rs != null)
                rs.close();
            if (st != null)
                st.close();
        }
    }
    
    /**
     * Restituisce il testo di una query dato il nome
     */
    public synchronized String getQueryText(String utente, String nomeQuery) throws SQLException {
        PreparedStatement st = null;
        ResultSet rs = null;
        String query="SELECT testoQuery FROM query WHERE login = ? "+
        "AND nomeQuery = ?";
        try{
            st = con.prepareStatement( query );
            st.setString(1, utente);
            st.setString(2, nomeQuery);
            rs = st.executeQuery();
            // The return value of next() is ignored. If the user has no query with that name,
            // getString has no current row and throws SQLException.
            rs.next();
            return rs.getString(1);
        }
        catch (SQLException ex) {
            throw ex;
        } finally {
            if (rs != null)
                rs.close();
            if (st != null)
                st.close();
        }
    }
    
    /**
     * Elimina una query dato il nome.
     */ 
    public synchronized void eraseQuery(String utente, String nomeQuery) throws SQLException {
        PreparedStatement ps = null;
        try {
            con.setAutoCommit(false);
            String query = "DELETE FROM query WHERE login = ? "+
            "and nomeQuery = ?";
            ps = con.prepareStatement( query );
            ps.setString(1, utente);
            ps.setString(2, nomeQuery);
            ps.executeUpdate();
        } catch (SQLException se) {
            con.rollback();
            throw se;
        } finally {
            // By JDBC rules, turning auto-commit back on commits the open transaction. That is the
            // only place the DELETE becomes permanent, since this method never calls commit.
            con.setAutoCommit(true);
            if (ps != null)
                ps.close();
        }
    }
    
    /**
     * Inserisce una query
     */
    public synchronized void setQuery(String utente,String nomeQuery, String testoQuery, Vector tokens, Vector categories ) throws SQLException {
        PreparedStatement ps1 = null;
        PreparedStatement ps2 = null;
        PreparedStatement ps3 = null;
        PreparedStatement ps4 = null;
        String query1="";
        String query2="";
        String query3="";
        String query4="";
        try {
            // The delete of an existing query and all the inserts that follow run in one
            // transaction. Replacing a query is all-or-nothing, and a rollback restores the
            // previous version.
            con.setAutoCommit(false);
            // existQuery uses the same connection, so its SELECT sees this transaction. Calling it
            // here does not deadlock: the lock is already held, and existQuery is not
            // synchronized.
            if (existQuery(utente, nomeQuery)) {
                query1 = "DELETE FROM query WHERE login = ? AND "+
                "nomeQuery = ?";
                ps1 = con.prepareStatement( query1 );
                ps1.setString(1, utente);
                ps1.setString(2, nomeQuery);
                ps1.executeUpdate();
                ps1.close();
                System.out.println("Eliminazione di "+ nomeQuery);
            }
            // This insert relies on the columns of table query being in the order login,
            // nomeQuery, testoQuery.
            query2="INSERT INTO query VALUES (?,?,?)";
            query3="INSERT INTO tokenQuery (token, query, login) VALUES (?, ?, ?)";
            query4="INSERT INTO attinenza (query, categoria, login) VALUES (?, ?, ?)";
            
            ps2 = con.prepareStatement( query2 );
            ps2.setString(1,utente);
            ps2.setString(2,nomeQuery);
            ps2.setString(3,testoQuery);
            ps3 = con.prepareStatement( query3 );
            ps4 = con.prepareStatement( query4 );
            
            ps2.executeUpdate();
            System.out.println("Inserimento di "+ nomeQuery);
            
            // Every element of tokens must be an HtmlWord and every element of categories a
            // String. An empty Vector simply inserts no rows.
            for (int i = 0; i < tokens.size(); i++) {
                ps3.setString(3,utente);
                ps3.setString(2,nomeQuery);
                ps3.setString(1,((HtmlWord)tokens.elementAt(i)).getText());
                ps3.executeUpdate();
            }
            System.out.println("Inserimento token");
            
            for (int j = 0; j < categories.size(); j++) {
                ps4.setString(1,nomeQuery);
                ps4.setString(2,(String)categories.elementAt(j));
                ps4.setString(3,utente);
                ps4.executeUpdate();
            }
            System.out.println("Inserimento categorie");
            con.commit();
        } catch (SQLException se) {
            con.rollback();
            throw se;
        } finally {
            con.setAutoCommit(true);
            if (ps2 != null)
                ps2.close();
            if (ps3 != null)
                ps3.close();
            if (ps4 != null)
                ps4.close();
        }
    }
    
    /**
     * Verifica se un particolare utente possiede una query di nome $nomeQuery
     */
    public boolean existQuery(String utente, String nomeQuery) throws SQLException {
        String query1="SELECT * FROM query WHERE login = ?" +
        " AND "+"nomeQuery = ?";
        PreparedStatement st = con.prepareStatement( query1 );
        st.setString(1, utente);
        st.setString(2, nomeQuery);
        ResultSet rs = st.executeQuery();
        
        boolean result = rs.next();
        rs.close();
        st.close();
        return result;
    }
    
    
    /**
     * Restituisce un Vector formato da stringhe di questo tipo:
     * "identificativo url significatività categoria"
     * dato il nome di una query verifica
     *  la significatività delle pagine di test
     */
    public synchronized Vector getSignificance(String utente, String nomeQuery, Vector categorie) throws SQLException {
        Vector result = new Vector();
        CallableStatement ril = null;
        ResultSet rs = null;
        Configuration config = getConfiguration(utente);
        int repType = config.getRepresentationType();
        try {
            String tavola="";
            // repType selects the stored procedure: 0 uses creaRilevanza2, 1 uses
            // creaRilevanzaAdd, 2 uses creaRilevanzaMol. Any other value leaves tavola empty and
            // the call has no procedure name.
            switch (repType) {
                case 0:
                    tavola="creaRilevanza2";
                    break;
                case 1:
                    tavola="creaRilevanzaAdd";
                    break;
                case 2:
                    tavola="creaRilevanzaMol";
                    break;
            }
            con.setAutoCommit(false);
            ril = con.prepareCall("{ call " + tavola + "(?, ?)}");
            ril.setString(1, utente);
            ril.setString(2, nomeQuery);
            rs = ril.executeQuery();
            
            int h=1;
            while (rs.next()) {
                int idDoc = rs.getInt(1);
                String url = rs.getString(2);
                double sig = rs.getDouble(3);
                String cat = rs.getString(4);
                // Each entry is "idDoc url significance category" separated by single spaces. For
                // example, a row (7, url, 0.5, cat) becomes "7 url 0.5 cat".
                result.addElement(""+ idDoc + " "+ url + " " +sig + " " +cat);
                h++;
            }
            return result;
        } catch (SQLException ex) {
            System.out.println(ex.getMessage());
            ex.printStackTrace();
            con.rollback();
            throw ex;
        } finally {
            con.setAutoCommit(true);
            if (rs != null)
                rs.close();
            if (ril != null)
                ril.close();
        }
    }
    
    /**
     * Restituisce la categoria in cui si classifica un certo doc
     */
    public synchronized String getCategory(int idDoc) throws SQLException {
        Statement st = null;
        ResultSet rs = null;
        // idDoc is an int, so the concatenated SQL text can only contain digits and a sign. Only
        // the first matching row is read.
        String query ="SELECT nomeCategoria FROM appartenenza WHERE idDocumento = "+ idDoc;
        try {
            st = con.createStatement();
            rs = st.executeQuery( query );
            rs.next();
            String result = rs.getString(1);
            
            return result;
        } catch (SQLException ex) {
            throw ex;
        } finally {
            if (rs != null)
                rs.close();
            if (st != null)
                st.close();
        }
    }
    
    /**
     * Controlla la classificazione del NN
     */
    public synchronized Vector NNTest(String utente, CategoriesManager cgm) throws OperationException, SQLException {
        CallableStatement creaTr = null;
        CallableStatement creaTs = null;
        CallableStatement nnTest = null;
        CallableStatement classify = null;
        CallableStatement dropTr = null;
        CallableStatement dropTs = null;
        CallableStatement dropNN = null;
        ResultSet rs = null;
        Configuration config = getConfiguration(utente);
        int repType = config.getRepresentationType();
        try {
            Vector pagine = new Vector();
            // Thresholds are read before the transaction starts. They are indexed by the
            // CategoriesManager position, so categoryIndex below must use the same numbering.
            double [] tVector = new double[cgm.totalCategories()];
            for (int i = 0; i < cgm.totalCategories(); i++)
                tVector[i] = getThreshold(utente, cgm.categoryName(i));
            
            String result = null;
            con.setAutoCommit(false);
            
            // repType must be 0, 1 or 2. Otherwise creaTr and creaTs remain null.
            switch (repType) {
                case 0:
                    creaTr = con.prepareCall("{call createTraining(?)}");
                    creaTs = con.prepareCall("{call createTesting(?)}");
                    break;
                case 1:
                    creaTr = con.prepareCall("{call createTrainingAdd(?)}");
                    creaTs = con.prepareCall("{call createTestingAdd(?)}");
                    break;
                case 2:
                    creaTr = con.prepareCall("{call createTrainingMol(?)}");
                    creaTs = con.prepareCall("{call createTestingMol(?)}");
                    break;
            }
            // The training and testing tables are created, used and dropped inside one
            // transaction. A failure rolls back their creation as well.
            creaTr.setString(1, utente);
            creaTs.setString(1, utente);
            System.out.println("Sta per eseguire la creazione");
            creaTr.executeUpdate();
            System.out.println("Tavola Training creata");
            creaTs.executeUpdate();
            System.out.println("Tavola Testing creata");
            
            int fineIntervallo = 0;
            int inizioIntervallo = getMinIdDoc(utente);
            int ultimo = getMaxIdDoc(utente);
            
            while (inizioIntervallo <= ultimo) {
                // Test documents are classified in windows whose start advances by 21. With ids
                // starting at 1, the windows start at 1, 22, 43 and so on, until the start passes
                // the maximum id.
                fineIntervallo = inizioIntervallo + 20;
                nnTest = con.prepareCall("{ call creaNNclassifica "+ inizioIntervallo + ", "+ fineIntervallo + "}");
                nnTest.executeUpdate();
                nnTest.close();
                
                classify = con.prepareCall("{ call risultato(?, ?, ?)}");
                classify.setString(1, utente);
                classify.setInt(2, inizioIntervallo);
                classify.setInt(3, fineIntervallo);
                rs = classify.executeQuery();
                System.out.println("Query eseguita da " + inizioIntervallo + " a " + fineIntervallo);
                int pred = -1;
                int succ = -1;
                // Consecutive rows with the same document id are collapsed, and only the first one
                // is kept. This relies on risultato returning rows grouped by id.
                while (rs.next()) {
                    succ = rs.getInt(1);
                    if (succ != pred) {
                        String reale = rs.getString(2);
                        double dis = rs.getDouble(4);
                        result = rs.getString(3);
                        // A null predicted category is reported as UNKNOWN.
                        if (rs.wasNull())
                            result = "UNKNOWN";
                        else {
                            // The threshold is a percentage of distance. A threshold of 40 turns
                            // any prediction with distance ≤ 0.4 into UNKNOWN. For "Reject"
                            // documents no threshold applies, and categoryIndex is never called
                            // with that name.
                            if (!reale.equals("Reject"))
                                if (dis <= tVector[cgm.categoryIndex(reale)]/100)
                                    result = "UNKNOWN";
                        }
                        // Each entry is "id realCategory predictedCategory".
                        pagine.addElement(""+succ+" "+reale+" "+result);
                        pred = succ;
                    }
                }
                rs.close();
                classify.close();
                // The per-window classification table is dropped before the next window creates it
                // again.
                dropNN = con.prepareCall("{call DropNNclassifica}");
                dropNN.executeUpdate();
                dropNN.close();
                inizioIntervallo = fineIntervallo + 1;
            }
            dropTr = con.prepareCall("{call dropTraining}");
            dropTs = con.prepareCall("{call dropTesting}");
            dropTr.executeUpdate();
            dropTs.executeUpdate();
            con.commit();
            return pagine;
        } catch (SQLException ex) {
            con.rollback();
            throw ex;
        } finally {
            con.setAutoCommit(true);
            if (creaTr != null)
                creaTr.close();
            if (creaTs != null)
                creaTs.close();
            if (dropTr != null)
                dropTr.close();
            if (dropTs != null)
                dropTs.close();
        }
    }
    
    
    /**
     * Controlla la classificazione del KNN
     */
    public synchronized Vector KNNTest2(int kFactor, String utente) throws SQLException {
        CallableStatement creaTr = null;
        CallableStatement creaTs = null;
        CallableStatement knn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        CallableStatement dropTr = null;
        CallableStatement dropTs = null;
        CallableStatement dropKNN = null;
        String query ="";
        Configuration config = getConfiguration(utente);
        int repType = config.getRepresentationType();
        try {
            con.setAutoCommit(false);
            Vector test = new Vector();
            int idDoc = 0;
            System.out.println("Sta per eseguire la creazione");
            switch (repType) {
                case 0:
                    creaTr = con.prepareCall("{call createTraining(?)}");
                    creaTs = con.prepareCall("{call createTesting(?)}");
                    break;
                case 1:
                    creaTr = con.prepareCall("{call createTrainingAdd(?)}");
                    creaTs = con.prepareCall("{call createTestingAdd(?)}");
                    break;
                case 2:
                    creaTr = con.prepareCall("{call createTrainingMol(?)}");
                    creaTs = con.prepareCall("{call createTestingMol(?)}");
                    break;
            }
            creaTr.setString(1, utente);
            creaTs.setString(1, utente);
            creaTr.executeUpdate();
            System.out.println("Tavola training creata");
            creaTs.executeUpdate();
            System.out.println("Tavola testing creata");
            
            // CategoriesManager receives this object. Java monitors are reentrant, so any calls it
            // makes back into synchronized methods run on the lock already held.
            CategoriesManager cgm = new CategoriesManager(this, utente);
            
            int fineIntervallo = 0;
            int inizioIntervallo = getMinIdDoc(utente);
            int ultimo = getMaxIdDoc(utente);
            
            while (inizioIntervallo <= ultimo) {
                // Windows follow the same stepping as in NNTest: each new start is the previous
                // end plus 1.
                fineIntervallo = inizioIntervallo + 20;
                knn = con.prepareCall("{ call creaKNNclassifica "+ inizioIntervallo + ", "+ fineIntervallo + "}");
                knn.executeUpdate();
                System.out.println("Tavola KNNclassifica da " + inizioIntervallo + " a " + fineIntervallo + " creata");
                // kFactor is an int, so only a number can appear after TOP. At most kFactor
                // neighbour rows are read per test document.
                query ="SELECT TOP "+ kFactor + " risultato, distanza FROM " + "KNNclassifica WHERE idDocTest = ?";
                
                ps=con.prepareStatement(query);
                Vector pages = new Vector();
                // Pages are processed in the order returned by getSortedTestingPages. The position
                // of each page in the result matches that order across all windows.
                pages = getSortedTestingPages(utente, inizioIntervallo, fineIntervallo);
                for (int j = 0; j < pages.size(); j++) {
                    idDoc = ((Integer) pages.elementAt(j)).intValue();
                    ps.setInt(1, idDoc);
                    rs = ps.executeQuery();
                    Vector page = new Vector();
                    String c;
                    double d;
                    while (rs.next()) {
                        d = rs.getDouble(2);
                        c = rs.getString(1);
                        // Each neighbour becomes its distance plus the index of its category. A
                        // test document with no neighbour rows adds an empty Vector.
                        page.addElement(new kNNVectorElement(d,cgm.categoryIndex(c)));
                    }
                    test.addElement(page);
                    rs.close();
                }
                ps.close();
                knn.close();
                dropKNN = con.prepareCall("{call DropKNNclassifica}");
                dropKNN.executeUpdate();
                dropKNN.close();
                inizioIntervallo = fineIntervallo + 1;
            }
            
            dropTr = con.prepareCall("{call dropTraining}");
            dropTs = con.prepareCall("{call dropTesting}");
            dropTr.executeUpdate();
            dropTs.executeUpdate();
            
            // These statements are closed only on success. The finally block just restores
            // auto-commit, which after a rollback commits nothing.
            creaTr.close();
            creaTs.close();
            dropTr.close();
            dropTs.close();
            con.commit();
            return test;
        } catch (SQLException ex) {
            con.rollback();
            throw ex;
        } finally {
            con.setAutoCommit(true);
        }
    }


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

    /**
     * delUser
     * Elimina l'utente di nome utente
     * @param utente String
     * @throws SQLException
     * @throws Exception
     */
    public synchronized void delUser(String utente) throws SQLException, Exception {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        PreparedStatement stmt1 = null;
        try {

            con.setAutoCommit(false);

            // Controllo se ha documenti
            String query = "SELECT * FROM appartenenza WHERE login = ?";
            stmt = con.prepareStatement(query);
            stmt.setString(1, utente);
            rs = stmt.executeQuery();
            if (rs.next()) {
                //vuol dire che ci sono documenti appartenenti a questo utente
                throw new Exception("Prima di eliminare l'utente " + utente + "\n" +
                                    "occorre eliminare ogni suo documento.");
            }
            else {
                // Cancellazione dell'utente
                stmt1 = con.prepareStatement("DELETE FROM utente WHERE login = ?");
                stmt1.setString(1, utente);
                stmt1.executeUpdate();
                stmt1.close();
                con.commit();
            }
        }
        catch (SQLException se) {
            con.rollback();
            throw se;
        }
        finally {

            con.setAutoCommit(true);

            if (rs != null) {
                rs.close();
            }
            if (stmt != null) {
                stmt.close();
            }
        }
    }

    /**
     * getType
     * Ritorna il tipo della pagina con Id idPage
     * @param idPage int
     * @throws SQLException
     * @return String
     */

    public synchronized String getType(int idPage) throws SQLException {
        Statement text = null;
        ResultSet rs = null;
        try {

            text = con.createStatement();
            rs = text.executeQuery("SELECT tipo FROM appartenenza WHERE idDocumento = " + idPage);
            String toReturn = null;
            if (rs.next()) {
                toReturn = rs.getString(1);
            }
            return toReturn;
        }
        catch (SQLException se) {
            throw se;
        }
        finally {

            if (rs != null) {
                rs.close();
            }
            if (text != null) {
                text.close();
            }
        }
    }

    /**
     * updateDocument
     * Modifica il documento con Id idPage, di categoria cat e tipo type
     * @param idPage int
     * @param urlPage String
     * @param cat String
     * @param type String
     * @throws SQLException
     */
    public synchronized void updateDocument(int idPage, String urlPage, String cat, String type) throws SQLException {
        // creo un oggetto di tipo Statement per comunicare col DBMS
        PreparedStatement st1 = null, st2 = null;
        try {
            con.setAutoCommit(false);
            String q1 = "UPDATE documento SET URL = ? WHERE idDocumento = ?";
            String q2 = "UPDATE appartenenza SET nomeCategoria = ?, tipo = ? WHERE idDocumento = ?";
            st1 = con.prepareStatement(q1);
            st2 = con.prepareStatement(q2);

            //aggiorno il documento col nuovo url
            st1.setString(1, urlPage);
            st1.setInt(2, idPage);
            st1.executeUpdate();

            //aggiorno l'appartenenza col nuovo tipo e la nuova categoria
            st2.setString(1, cat);
            st2.setString(2, type);
            st2.setInt(3, idPage);
            st2.executeUpdate();

            con.commit();

        }
        catch (SQLException se) {
            con.rollback();
            throw se;
        }
        finally {

            con.setAutoCommit(true);
            if (st1 != null) {
                st1.close();
            }
            if (st2 != null) {
                st2.close();
            }

        }

    }

    /**
     * getUrl
     * Ritorna l'url del documento con id idDoc
     * @param idDoc int
     * @throws SQLException
     * @return String
     */
    public synchronized String getUrl(int idDoc) throws SQLException {

        PreparedStatement st1 = null;
        ResultSet rs = null;
        try {
            String ris = null;
            st1 = con.prepareStatement("SELECT URL FROM documento WHERE idDocumento = ?");
            st1.setInt(1, idDoc);
            rs = st1.executeQuery();
            if (rs.next()) {
                ris = rs.getString(1);
            }

            return ris;

        }
        catch (SQLException se) {
            throw se;
        }
        finally {

            if (rs != null) {
                rs.close();
            }
            if (st1 != null) {
                st1.close();
            }
        }
    }

    /**
     * makeCentroids
     * Calcola i centroidi delle categorie dell'utente,
     * e li memorizza nel database
     * @param utente String
     * @param cgm CategoriesManager
     * @return String
     * @exception Exception
     * @throws OperationException
     * @throws SQLException
     */
    public synchronized String makeCentroids(String utente, CategoriesManager cgm) throws Exception, OperationException,
            SQLException {
        int numeroFeature = getFeature(utente).size();
        int numeroCategorie = getCategories(utente).size();
        double[] value = new double[numeroFeature];
        double[][] sum = new double[numeroFeature][numeroCategorie];
        int[] totPageInCategory = new int[numeroCategorie];
        String result = "Making clusters...\n";
        int j;

        for (j = 0; j < numeroCategorie; j++) {
            totPageInCategory[j] = 0;
        }
        for (int i = 0; i < numeroFeature; i++) {
            value[i] = 0;
            for (j = 0; j < numeroCategorie; j++) {
                sum[i][j] = 0;
            }
        }

        int currentCategory = 0;
        Enumeration trainingPages = getTrainingPages(utente).elements();
        while (trainingPages.hasMoreElements()) {
            StringTokenizer stk = new StringTokenizer( (String) trainingPages.nextElement());
            int idDoc = new Integer(stk.nextToken()).intValue();
            String extractedCategoryName = getCategory(idDoc);

            if (!extractedCategoryName.equals("")) {
                value = getRepresentedPage(idDoc, utente);
                currentCategory = cgm.categoryIndex(extractedCategoryName);
                totPageInCategory[currentCategory]++;
                for (int i = 0; i < numeroFeature; i++) {
                    sum[i][currentCategory] += value[i];
                }
            } //end if
        } //end loop over the training pages
        String vec = "", res = "";

        Vector features = new Vector();
        features = getFeature(utente);

        for (j = 0; j < numeroCategorie; j++) {
            vec = "";
            res = "";
            String[] fea = new String[numeroFeature];
            double[] centroid = new double[numeroFeature];
            for (int i = 0; i < numeroFeature; i++) {
                // a category with no training pages keeps a zero centroid
                centroid[i] = totPageInCategory[j] == 0 ? 0 : sum[i][j] / totPageInCategory[j];
                fea[i] = ( (Feature) features.elementAt(i)).getFeature();
                res = fea[i] + "                                 ";
                vec += res.substring(0, 20) + centroid[i] + "\n";
            }
            putCentroid(utente, cgm.categoryName(j), fea, centroid);

            System.out.println("-->" + j);
        }
        result += "\n Clusters created";
        return result;

    }

    /**
     * initAMI
     * Inizializza i dati per l'AMI
     * @param utente String
     * @throws SQLException
     */
    public void initAMI(String utente) throws SQLException {

        con.setAutoCommit(false);

        CallableStatement num = null;
        CallableStatement numc = null;
        try {
            //creo tabella dei conteggi dei documenti in cui compare un token
            num = con.prepareCall("{call creaNum(?)}");
            num.setString(1, utente);
            num.executeUpdate();
            num.close();

            //creo tabella dei conteggi dei documenti di una categoria in cui
            //compare un token
            numc = con.prepareCall("{call creaNumc(?)}");
            numc.setString(1, utente);
            numc.executeUpdate();
            numc.close();

        }
        catch (SQLException se) {
            throw se;
        }
        finally {
            con.setAutoCommit(true);
        }

    }

    /**
     * extractAMI
     * estrae i token per l'AMI
     * @param utente String
     * @param cat String
     * @param totPag int
     * @param numDoc int
     * @throws SQLException
     * @return Hashtable
     */
    public Hashtable extractAMI(String utente, String cat, int totPag, int numDoc) throws
            SQLException {
        con.setAutoCommit(false);
        //tabella in cui memorizzo i token e il loro valore di AMI
        Hashtable result = new Hashtable();

        //dimensione del dizionario di categoria
        int cdms = getConfiguration(utente).getCategoryDictionaryMaxSize();

        CallableStatement numc2 = null;
        CallableStatement ami = null;
        CallableStatement agg = null;
        CallableStatement Dnumc2 = null;
        ResultSet rs = null;

        try {
            int docPerCat = getTrainingPages(utente, cat).size();
            int totDoc = getTrainingPages(utente).size();

            double probCat = (double) docPerCat / (double) totDoc;
            System.out.println("Probabilit\u00e0 di Categoria: " + probCat);

            //creo tabella in cui conto le occorrenze nei documenti di una categoria con
            //parametri categoria e login
            numc2 = con.prepareCall("{call creaNumc2(?, ?)}");
            numc2.setString(1, cat);
            numc2.setString(2, utente);
            numc2.executeUpdate();
            numc2.close();

            //calcolo AMI
            ami = con.prepareCall("{call ami(?, ?, ?)}");
            ami.setDouble(1, probCat);
            ami.setInt(2, totPag);
            ami.setString(3, utente);
            rs = ami.executeQuery();

            //memorizzo ogni riga in un elemento di result
            //i cdms valori di AMI piu' alti
            int i = 0;

            while ( (rs.next()) && (i < cdms)) {
                result.put(rs.getString(2), new Double(rs.getDouble(1)));
                i++;
            }

            rs.close();
            ami.close();

            //aggiorna i contatori per l'estrazione successiva
            agg = con.prepareCall("{call aggiornaTokenVisti(?)}");
            agg.setString(1, cat);
            agg.executeUpdate();
            agg.close();

            //elimina tabelle di lavoro
            Dnumc2 = con.prepareCall("{call DropNumc2 }");
            Dnumc2.executeUpdate();
            Dnumc2.close();

            con.commit();

        }
        catch (SQLException se) {
            con.rollback();
        }
        finally {
            con.setAutoCommit(true);
            //qualsiasi errore viene ignorato: si ritorna quanto estratto
            return result;
        }

    }

    /**
     * commitAMI
     * Conferma l'esito dell'estrazione AMI
     * @throws SQLException
     */
    public void commitAMI() throws SQLException {

        con.setAutoCommit(false);
        CallableStatement Dnum = null;
        CallableStatement Dnumc = null;
        try {
            //elimina tabelle di lavoro
            Dnum = con.prepareCall("{call DropNum }");
            Dnum.executeUpdate();
            Dnum.close();

            Dnumc = con.prepareCall("{call DropNumc }");
            Dnumc.executeUpdate();
            Dnumc.close();

        }
        catch (SQLException se) {
            throw se;
        }
        finally {
            con.setAutoCommit(true);
        }
    }

    /**
     * existStopword
     * Controlla se la stopword è già stata inserita
     * @param utente String
     * @param parola String
     * @throws SQLException
     * @return boolean
     */
    private boolean existStopword(String utente, String parola) throws SQLException {
        boolean exist = false;
        String query = "SELECT parolaNonValida FROM stopword WHERE login = ? AND parolaNonValida = ?";
        // creo un oggetto di tipo Statement per comunicare col DBMS
        PreparedStatement st = null;
        ResultSet rs = null;

        try {
            st = con.prepareStatement(query);
            st.setString(1, utente);
            st.setString(2, parola);

            rs = st.executeQuery();

            exist = rs.next();
        }
        catch (SQLException ex) {
            throw ex;
        }
        finally {
            if (rs != null) {
                rs.close();
            }
            if (st != null) {
                st.close();
            }
            //in caso di errore la stopword risulta non presente
            return exist;
        }
    }

    /**
     * putStopWord
     * Inserisce la stopword all'interno del database
     * @param utente String
     * @param parola String
     * @throws SQLException
     */
    private void putStopword(String utente, String parola) throws SQLException {
        String query = "INSERT INTO stopword (login, parolaNonValida) VALUES (?, ?)";
        PreparedStatement st = null;

        st = con.prepareStatement(query);
        try {
            st.setString(1, utente);
            st.setString(2, parola);
            st.executeUpdate();
        }
        catch (SQLException ex) {
            throw ex;
        }
        finally {
            if (st != null) {
                st.close();
            }
        }
    }

    /**
     * insertStopwords
     * Inserisce nel database tutte le stopword dell'utente
     * @param utente String
     * @param stopwords Vector
     * @throws SQLException
     */
    public void insertStopwords(String utente, Vector stopwords) throws SQLException {
        con.setAutoCommit(false);
        try {
                for (int i = 0; i < stopwords.size(); i++) {
                    String parola = (String)stopwords.elementAt(i);
                    if (!existStopword(utente, parola))
                        putStopword(utente,parola);
                }
        }
        catch (SQLException ex) {
            con.rollback();
            throw ex;
        }
        finally {
            con.setAutoCommit(true);
        }

    }

    /**
     * insertStopword
     * Inserisce la parola dentro le stopword
     * @param utente String
     * @param parola String
     * @throws SQLException
     */
    public void insertStopword(String utente, String parola) throws SQLException {

        con.setAutoCommit(false);

        try {
            if (!existStopword(utente, parola)) {
                putStopword(utente, parola);
            }
        }
        catch (SQLException ex) {
            con.rollback();
            throw ex;
        }
        finally {
            con.setAutoCommit(true);
        }
    }

    /**
     * getUserType
     * Ritorna il tipo dell'utente
     * @param utente String
     * @param passw String
     * @throws SQLException
     * @return String
     */
    public String getUserType(String utente, String passw) throws SQLException {
        String result = "";
        String query = "SELECT tipoUtente FROM utente WHERE login = ? AND password = ?";

        PreparedStatement stmt = con.prepareStatement(query);
        stmt.setString(1, utente);
        stmt.setString(2, passw);

        ResultSet rs = stmt.executeQuery();
        if (rs.next()) {
            result = rs.getString(1);
        }
        rs.close();
        stmt.close();
        return result;
    }

    /**
     * Ritorna il titolo di una pagina con identificatore idDoc
     * @param idDoc int
     * @throws SQLException
     * @return String
     */
    public String getTitle(int idDoc) throws SQLException {
        String result = "No Title";
        String query = "SELECT titolo FROM documento WHERE idDocumento = " +
                       idDoc;

        Statement stmt = con.createStatement();
        ResultSet rs = stmt.executeQuery(query);

        if (rs.next()) {
            result = rs.getString(1);
        }

        rs.close();
        stmt.close();

        if (result == null || result.length() == 0) {
            return "No Title";
        }

        String c = result.substring(0, 1);
        result = c.toUpperCase() + result.substring(1, result.length());

        return result.replace('_', ' ');
    }

    /**
     * Ritorna le categorie associate alla query nomeQuery dell'utente
     * @param utente String
     * @param nomeQuery String
     * @return Vector
     */
    public synchronized Vector getQueryCategories(String utente, String nomeQuery) throws SQLException {
        PreparedStatement ps = con.prepareStatement(
                "SELECT categoria FROM attinenza WHERE login = ? AND query = ?");
        ps.setString(1, utente);
        ps.setString(2, nomeQuery);
        ResultSet rs = ps.executeQuery();
        Vector ris = new Vector();
        while (rs.next()) {
            ris.addElement(rs.getString(1));
        }
        rs.close();
        ps.close();
        return ris;
    }

    /**
     * getDocumentsWith
     * Ritorna i documenti che contengono il token
     * @param token String
     * @param utente String
     * @throws SQLException
     * @return Vector
     */
    public synchronized Vector getDocumentsWith(String token, String utente) throws SQLException {
        PreparedStatement ps = con.prepareStatement(
                "SELECT appartenenza.idDocumento FROM composizione INNER JOIN appartenenza" +
                " ON (composizione.idDocumento = appartenenza.idDocumento)" +
                " WHERE composizione.token = ? AND appartenenza.login = ?");
        ps.setString(1, token);
        ps.setString(2, utente);
        ResultSet rs = ps.executeQuery();
        Vector ris = new Vector();
        while (rs.next()) {
            ris.addElement(rs.getInt(1) + "");
        }
        rs.close();
        ps.close();
        return ris;
    }

    /**
     * Sostituisce la categoria oldCategory con la categoria newCategory
     * @param utente String
     * @param oldCategory String
     * @param newCategory String
     * @throws SQLException
     */
    public void replaceCategory(String utente, String oldCategory, String newCategory) throws SQLException {

        String query = "UPDATE categoria SET nomeCategoria = ?" +
                " WHERE ((nomeCategoria = ?) AND (login = ?))";

        String query1 = "UPDATE feature SET categoria = ?" +
                " WHERE ((categoria = ?) AND (login = ?))";

        PreparedStatement stmt = null;
        PreparedStatement stmt1 = null;
        try {

            con.setAutoCommit(false);
            stmt = con.prepareStatement(query);
            stmt.setString(1, newCategory);
            stmt.setString(2, oldCategory);
            stmt.setString(3, utente);
            stmt.executeUpdate();

            stmt1 = con.prepareStatement(query1);
            stmt1.setString(1, newCategory);
            stmt1.setString(2, oldCategory);
            stmt1.setString(3, utente);
            stmt1.executeUpdate();
        }
        catch (SQLException ex) {
            con.rollback();
            throw ex;
        }
        finally {
            if (stmt != null) {
                stmt.close();
            }
            if (stmt1 != null) {
                stmt1.close();
            }
            con.setAutoCommit(true);
        }
    }

    /**
     * getMaxIdDoc
     * Ritorna il massimo id dei documenti di testing
     * @param utente String
     * @throws SQLException
     * @return int
     */
    public int getMaxIdDoc(String utente) throws SQLException {
        String query = "SELECT Max(idDocumento) FROM appartenenza " +
                "GROUP BY login, tipo HAVING ((login = ?) AND (tipo = 'TESTING'))";
        PreparedStatement stmt = con.prepareStatement(query);
        stmt.setString(1, utente);
        ResultSet rs = stmt.executeQuery();
        int result = -1;
        if (rs.next()) {
            result = rs.getInt(1);
        }
        rs.close();
        stmt.close();
        return result;
    }

    /**
     * getMinIdDoc
     * Ritorna il minimo id dei documenti di testing
     * @param utente String
     * @throws SQLException
     * @return int
     */
    public int getMinIdDoc(String utente) throws SQLException {
        String query = "SELECT Min(idDocumento) FROM appartenenza " +
                "GROUP BY login, tipo HAVING ((login = ?) AND (tipo = 'TESTING'))";
        PreparedStatement stmt = con.prepareStatement(query);
        stmt.setString(1, utente);
        ResultSet rs = stmt.executeQuery();
        int result = -1;
        if (rs.next()) {
            result = rs.getInt(1);
        }
        rs.close();
        stmt.close();
        return result;
    }

    /**
     * getEmphasis
     * Ottiene la tabella con tag HTML e coeff di enfasi
     * @throws SQLException,
     * @return Hashtable
     */
    public Hashtable getEmphasis() throws SQLException {
        String query = "SELECT tagHTML, coefficiente FROM tagHTML";
        Statement stmt = con.createStatement();
        ResultSet rs = stmt.executeQuery(query);
        Hashtable ht = new Hashtable();
        while (rs.next()) {
            ht.put(rs.getString(1), new Integer(rs.getInt(2)));
        }

        rs.close();
        stmt.close();
        return ht;
    }


    /**
     * setEnfRepresentation
     * Calcola i nuovi valori tf delle enfasi, che vengono memorizzati in tabella
     * @param utente String
     * @throws SQLException
     */
    public void setEnfRepresentation(String utente) throws SQLException {
            Vector allDoc = new Vector();
		    allDoc = getAllDocuments(utente);
		    CallableStatement enfcs = null;
		    PreparedStatement ps = null;
		    ResultSet rs2 = null;
		    String query = "UPDATE composizione SET enfasiAdditiva = ? , enfasiMoltiplicativa = ? " +
		    			   "WHERE idDocumento = ? AND token = ?";

			try {
				con.setAutoCommit(false);
				ps = con.prepareStatement(query);
				for (int i = 0; i < allDoc.size(); i++) {
		            StringTokenizer st = new StringTokenizer( (String) allDoc.elementAt(i));
		            int idDoc = new Integer(st.nextToken()).intValue();
		            Enumeration en = getWords(idDoc);
		            while (en.hasMoreElements()) {
		    		    HtmlWord token = (HtmlWord) en.nextElement();
		    		    double tf = token.getTF();
		    		    enfcs = con.prepareCall("{call EnfasiTagToken(?, ?)}");
		    		    enfcs.setInt(1, idDoc);
		    		    enfcs.setString(2, token.getText());
		    		    rs2 = enfcs.executeQuery();
		    		    double add = 0, mol = 0, peso = 0;
		    		    while (rs2.next()){
							peso = rs2.getDouble(1);
							add += peso;
							mol += peso;
		    		    }
		    		    rs2.close();
		    		    enfcs.close();
		    		    ps.setDouble(1, tf+add);
		    		    ps.setDouble(2, tf*(1+mol));
		    		    ps.setInt(3,idDoc);
		    		    ps.setString(4, token.getText());
		    		    ps.executeUpdate();

		            }
		        }
			    ps.close();

			}
			catch (SQLException ex) {
				con.rollback();
				throw ex;
			}
			finally {
		        con.setAutoCommit(true);

			}
    }

    /**
     * Ritorna l'insieme delle pagine dell'utente di training della categoria cat anche le sotto e sotto sotto categorie
     * @param utente String
     * @param categoria String
     * @return Vettore delle pagine
     */
    public synchronized Vector getTrainingPagesWithSubCat(String utente, String categoria) throws SQLException {
      Vector toReturn = getTrainingPages(utente,categoria);
      Vector categorie = getCategories(utente,categoria);
      for (int iCat=0; iCat<categorie.size(); iCat++){
        String categoriaFiglia = (String) categorie.elementAt(iCat);
        toReturn.addAll(getTrainingPagesWithSubCat(utente,categoriaFiglia));
      }
      return toReturn;
    }

    public synchronized void updateParameters(String utente, double fScoreBeta,
                                              boolean usaThresholding, boolean
                                              usaReiezione, boolean
                                              usaSottoCategorie, boolean
                                              salvaMedie, boolean
                                              salvaCategorie, int nPunti) throws
            SQLException {
        String query = "UPDATE configurazione SET fScoreBeta = " + fScoreBeta +
                       ", " +
                       "usaThresholding = " + usaThresholding + ", " +
                       "usaReiezione = " + usaReiezione + ", " +
                       "usaSottoCategorie = " + usaSottoCategorie + ", " +
                       "salvaMedie = " + salvaMedie + ", " +
                       "salvaCategorie = " + salvaCategorie + ", " +
                       "nPunti = " + nPunti + " " +
                       "WHERE (login = ?)";

        PreparedStatement stmt = null;
        try {

            con.setAutoCommit(false);
            stmt = con.prepareStatement(query);
            stmt.setString(1, utente);
            stmt.executeUpdate();
        }
        catch (SQLException ex) {
            con.rollback();
            throw ex;
        }
        finally {
            stmt.close();
            con.setAutoCommit(true);
        }

    }

// dati di connessione al database	

	/*---------------------------*/	
	/*----------MATERIA----------*/
	/*---------------------------*/
	
	/** Aggiorna nel database la riga della tabella
	 *  'configurazione' corrispondente all'utente con quelle passate al metodo.
	 * 
	 * @param utente login dell'utente attuale
	 * @param features valore da inserire corrispondente al massimo numero di parole per categoria utilizzate come features.
	 * 							Il numero deve essere non negativo, 0 indica tutte le parole possibili,
	 * 							un altro valore l'inizio di stop-list
	 * @param dictionaries dimensione massima del dizionario di ogni categoria
	 * @param useHierFeatureSets indica se usare feature set gerarchici
	 * 
	 * @throws SQLException
	 */
	public synchronized void updateFeatDict(String utente, int features, int dictionaries, boolean useHierFeatureSets) throws SQLException{
		 PreparedStatement st=null;
			String queryUpdate = "UPDATE configurazione " +
			"SET maxWordsPerCategoryAsFeatures = ?, " +
			"categoryDictionaryMaxSize = ?, " +
			" usaHierFeatureSets = ? " +
			"WHERE login = ?";
	   try{
	   			con.setAutoCommit(false);
	   			st= con.prepareStatement(queryUpdate);
	   			st.setInt(1, features);
	   			st.setInt(2, dictionaries);
	   			st.setBoolean(3, useHierFeatureSets);
	   			st.setString(4, utente);
	   			st.executeUpdate();
	   
		}catch(SQLException se){
			con.rollback();
			throw se;
			}finally{
						try{
							if(st!=null)
								st.close();
							con.setAutoCommit(true);							
						}catch(SQLException sqe){
							throw sqe;
							}
			}
	}
/** Aggiorna nel database la riga della tabella
 *  'configurazione' corrispondente all'utente con quelle passate al metodo.
 * 
 * @param utente login dell'utente attuale
 * @param features valore da inserire corrispondente al massimo numero di parole per categoria utilizzate come features.
 * 							Il numero deve essere non negativo, 0 indica tutte le parole possibili,
 * 							un altro valore l'inizio di stop-list
 * @param useHierFeatureSets indica se usare feature set gerarchici
 * 
 * @throws SQLException
 */
public synchronized void updateFeature(String utente, int features, boolean useHierFeatureSets) throws SQLException{
	 PreparedStatement st=null;
		String queryUpdate = "UPDATE configurazione " +
		"SET maxWordsPerCategoryAsFeatures = ?, " +
		"usaHierFeatureSets = ? " +
		"WHERE login = ?";
   try{
   			con.setAutoCommit(false);
   			st= con.prepareStatement(queryUpdate);
   			st.setInt(1, features);
   			st.setBoolean(2, useHierFeatureSets);
   			st.setString(3, utente);
   			st.executeUpdate();
   
	}catch(SQLException se){
		con.rollback();
		throw se;
		}finally{
					try{
						if(st!=null)
							st.close();
						con.setAutoCommit(true);							
					}catch(SQLException sqe){
						throw sqe;
						}
		}
}
/** Aggiorna nel database la riga della tabella
 *  'configurazione' corrispondente all'utente con quelle passate al metodo.
 * 
 * @param utente login dell'utente attuale
 * @param dictionaries dimensione massima del dizionario di ogni categoria
 * 
 * @throws SQLException
 */
public synchronized void updateDictionary(String utente, int dictionaries) throws SQLException{
	 PreparedStatement st=null;
		String queryUpdate = "UPDATE configurazione " +
		"SET categoryDictionaryMaxSize = ? " +
		"WHERE login = ?";
   try{
   			con.setAutoCommit(false);
   			st= con.prepareStatement(queryUpdate);
   			st.setInt(1, dictionaries);
   			st.setString(2, utente);
   			st.executeUpdate();
   
	}catch(SQLException se){
		con.rollback();
		throw se;
		}finally{
					try{
						if(st!=null)
							st.close();
						con.setAutoCommit(true);							
					}catch(SQLException sqe){
						throw sqe;
						}
		}
}

	
	
	/*---++++++++++++++++++++++++++---*/	
	/*---------CLASSIFICAZIONE---------*/
	/*---++++++++++++++++++++++++++---*/
	
	/** Ritorna true se la classe è terminale (non ha sottoclassi).
	 * 			Ritorna false se la classe non è terminale.
	 * 
	 * @param utente login dell'utente
	 * @param categoria categoria da esaminare
	 * @return true se la categoria non ha sottoclassi dirette
	 */
	public synchronized boolean terminalClass(String utente, String categoria) throws SQLException{		
		return this.getCategories(utente, categoria).isEmpty();
		
		}
	
	/** Ritorna la stringa della super classe della classe passata alla funzione.
	 * 
	 * @param utente login dell'utente
	 * @param categoria categoria di cui si vuole la super classe 
	 *  
	 * @return Il nome della super classe. Se non ha nessuna super classe ritorna null.
	 * @throws SQLException
	 */
	public synchronized String superClass(String utente, String categoria) throws SQLException {

				
		PreparedStatement stmt=null;
		ResultSet rs = null;

		String querySQL=new String("SELECT categoria.padreCategoria FROM categoria "+
				"WHERE login = ? AND " +
						"nomeCategoria = ?"	);

		try {
				String ris = null;
				stmt=con.prepareStatement(querySQL);
				stmt.setString(1, utente);
				stmt.setString(2, categoria);
				rs = stmt.executeQuery();
				
				boolean found = false;
				while( rs.next() ) {
					ris =  rs.getString(1);
					if( found )
						throw new SQLException("E' stata trovata più di una superclasse diretta di '" + categoria +
												"' per l'utente '" + utente + "'");
					found = true;
					}			
				
				return ris;
				
			} catch (SQLException e) {
				throw e;
			} finally {
				if( rs 	 != null ) rs.close();
				if( stmt != null ) stmt.close();
				}
			
		}
	
	/** Controlla se la categoria è radice, cioè non ha super classe
	 * 
	 * @throws SQLException 
	 */
	public synchronized boolean radixClass(String utente, String categoria) throws SQLException {

		return (this.superClass(utente, categoria) == null);
		
		}
	
	// Ritorna la categoria seguita da tutte le sue sotto-classi, dirette e indirette
	public synchronized Vector hierSubClasses(String utente, String categoria) throws SQLException{
		
		Vector toReturn = new Vector();
		toReturn.addElement(categoria);
		for(int iRun = 0; iRun < toReturn.size(); iRun++) {
			
			String attuale = (String)toReturn.elementAt(iRun);
			
			Vector categorie = this.getCategories(utente, attuale);
			if( categorie.size() == 0 )
				continue;
				
			toReturn.addAll(categorie);
			
			}
		
		return toReturn;
		
		}
	
	// Ritorna la categoria seguita da tutte le sue super classi
	public synchronized Vector hierSuperClasses(String utente, String categoria) throws SQLException{
		
		Vector toReturn = new Vector();
		toReturn.addElement(categoria);
		for(int iRun = 0; iRun < toReturn.size(); iRun++) {
			
			String attuale = (String)toReturn.elementAt(iRun);
			
			String superCategoria = this.superClass(utente, attuale);
			if( superCategoria == null )
				continue;
				
			toReturn.addElement(superCategoria);
			
			}
		
		return toReturn;
		
		}
	
	
	//  seleziona da documento tutti gli id dei documenti di questa categoria
		public synchronized Vector pages(String utente, String categoria, String docType) throws SQLException {
			
			PreparedStatement stmt=null;
			ResultSet rs = null;
			String querySQL=new String("SELECT appartenenza.idDocumento FROM appartenenza "+
								"WHERE login = ? AND " +
								"tipo = ? AND " +
								"nomeCategoria = ?"	); 
			/*usa la query che ritorna un risultatoSet, quindi uno stamente di select
			  poi per ogni tupla chiama con ris.getInt() il metodo che corrisponde al tipo dell'attributo */
			  
			try{   
				Vector ris=new Vector();
				
				stmt=con.prepareStatement(querySQL);
				stmt.setString(1, utente);
				stmt.setString(2, docType);
				stmt.setString(3, categoria);
				
				rs = stmt.executeQuery();  
				
				while(rs.next()){
				  	ris.addElement(new Integer(rs.getInt(1)));  
					}
					
				// Se non ci sono risultati lista deve ritornare vuota indicando che
				// la categoria esiste ma non ha pagine
				return ris;
				
				}catch(SQLException e){  
					throw e;
				}finally{
					if(rs!=null)
						rs.close();
					if(stmt !=null)
						stmt.close();
					} 
			}
		
	public synchronized Vector hierPages(String utente, String categoria, String docType) throws SQLException {
		
		// Ritornerà un vettore contenente le pagine di tutta la gerarchia
		// a partire da 'categoria' inclusa
		Vector ris = this.pages(utente, categoria, docType);

		Vector categorieDirette = this.getCategories(utente, categoria);
		for(int iCat = 0; iCat < categorieDirette.size(); iCat++ ) {
			String categoriaDiretta = (String)categorieDirette.elementAt(iCat);
			Vector categoriaCorrente = this.hierPages(utente, categoriaDiretta, docType);
			ris.addAll(categoriaCorrente);
			}
			
		return ris;
		
		}
		
	public synchronized Hashtable getWordTable(int idPage, HashSet features) throws SQLException {
			
			Statement stmt=null;
			ResultSet rs = null;
			
			try{
				Hashtable ris=new Hashtable();
				
				stmt=con.createStatement();
				
				rs = stmt.executeQuery( new String("SELECT token, TF FROM composizione WHERE " + 
								            	   "idDocumento = " + idPage + " ORDER BY " +
								            	   "token ASC"));
				
				if( features == null ) {
					// Accetta tutti
					while(rs.next())
						ris.put(rs.getString(1), new Double(rs.getDouble(2)));
					}
				
				else {
					// Accetta solo stringhe nel feature set
					
					while(rs.next()) {
	String word = rs.getString(1);
	if( features.contains(word) )
		ris.put(word, new Double(rs.getDouble(2)));
						
						}
					
					}
						
				return ris;
				
				}catch(SQLException e){  
					throw e;
				}finally{
					con.setAutoCommit(true);
					if(rs!=null)
						rs.close();
					if(stmt !=null)
						stmt.close();
					
				}
			
			}
	
	public synchronized Hashtable getWordTableByOcc(int idPage, HashSet features) throws SQLException {
		
		Statement stmt=null;
		ResultSet rs = null;
		
		try{
			Hashtable ris=new Hashtable();
			
			stmt=con.createStatement();
			
			rs = stmt.executeQuery( new String("SELECT token, occorrenza FROM composizione WHERE " + 
							            	   "idDocumento = " + idPage + " ORDER BY " +
							            	   "token ASC"));
			
			if( features == null ) {
				// Accetta tutti
				while(rs.next())
					ris.put(rs.getString(1), new Double(rs.getDouble(2)));
				}
			
			else {
				// Accetta solo stringhe nel feature set
				
				while(rs.next()) {
String word = rs.getString(1);
if( features.contains(word) )
	ris.put(word, new Double(rs.getDouble(2)));
					
					}
				
				}
					
			return ris;
			
			}catch(SQLException e){  
				throw e;
			}finally{
				con.setAutoCommit(true);
				if(rs!=null)
					rs.close();
				if(stmt !=null)
					stmt.close();
				
			}
		
		}
	
	/**
	 * Ritorna una pseudo-pagina rappresentante tutta una categoria
	 * @param idDocsString stringa contenente tutti gli id dei documenti della categoria
	 */
	public synchronized Hashtable getWordTableByOcc(String idDocsString) throws SQLException {
		
		Statement stmt=null;
		ResultSet rs = null;
		
		try{
			Hashtable ris=new Hashtable();
			
			stmt=con.createStatement();
			
			rs = stmt.executeQuery( new String("SELECT token, count (token) FROM composizione  " + 
							            	   "WHERE composizione.idDocumento in (" + idDocsString + " ) " +
							            	   "GROUP BY token " + 
							            	   "ORDER BY token ASC" ));
			
			// Accetta tutti

			while(rs.next())
				ris.put(rs.getString(1), new Double(rs.getDouble(2)));
					
			return ris;
			
			}catch(SQLException e){  
				throw e;
			}finally{
				con.setAutoCommit(true);
				if(rs!=null)
					rs.close();
				if(stmt !=null)
					stmt.close();
				
			}
		
		}
	
public synchronized Hashtable getRepresentedPage(int idDoc, String utente, HashSet features) throws SQLException	{
					
	CallableStatement rep =null;
	ResultSet rs2= null;
	Configuration config=getConfiguration(utente);
	int repType=config.getRepresentationType();		

	try {
		
		switch(repType){
			case 0: 
				rep= con.prepareCall("{ call rappresentazioneGlobale(?, ?) }");
				break;
			case 1: 
				rep= con.prepareCall("{ call rappresentazioneGlobaleAdd(?, ?) }");
				break;
			case 2: 
				rep= con.prepareCall("{ call rappresentazioneGlobaleMol(?, ?) }");
				break;			
		}
		rep.setInt(1, idDoc);
		rep.setString(2, utente);
		rs2=rep.executeQuery();  
	
	/* ---------- CALCOLO NUOVA PAGINA --- */
	
	Hashtable v= new Hashtable();
	
	if( features == null ) {
		
		// Inserisce tutte le parole restituite per la pagina.
		while(rs2.next()) 
			v.put( rs2.getString(1), new Double( rs2.getDouble(2) ) );
			
		}
		
	else {
		
		// Inserisce solo le parole nel feature set.
		String w;
		while (rs2.next()){
			w=rs2.getString(1);
			if( features.contains(w) ) {
				double g=rs2.getDouble(2);
				v.put(w, new Double(g));
				}
			}
		}
	
	return v;
} finally {
	
	if( rs2 	!= null ) rs2.close();
	if( rep 	!= null ) rep.close();
	
	}
	}

	
	public synchronized Vector getLearningVector(String utente, String modoApprendimento)throws SQLException {
		
		PreparedStatement ps= null;
		ResultSet rs = null;
		
		try {
			/* modoApprendimento dovrebbe essere "IDF" o equivalenti che richiamano la tabella rispettiva
			   a quella scelta dall'utente (classificazioneIDF, classificazionePC...
			*/
			
			Vector ris= new Vector();
			String preparedQuery = new String("SELECT categoria, token, valore FROM classificazione" + modoApprendimento + " "+
									"WHERE "+
									"login = ? " +
									"ORDER BY " +
									"categoria ASC, " +
									"token ASC");
			
			ps= con.prepareStatement(preparedQuery);
			ps.setString(1, utente);
	
			rs =ps.executeQuery();
			
			while(rs.next()){
				ris.addElement(new Feature( rs.getString(2), rs.getString(1), rs.getDouble(3)));					  	
				}
			rs=null;
			return ris;
		}catch(SQLException se){
			throw se;			
		}finally{
			if(rs!=null)
				rs.close();
			if(ps !=null)
				ps.close();
			
		} 
	}

	public synchronized Hashtable getLevelLearningVector(String utente, String categoriaPadre, String modoApprendimento, boolean oneCatFiglia)throws SQLException {
				
				PreparedStatement ps= null;
				ResultSet rs = null;
				
				try {
					/* modoApprendimento dovrebbe essere "IDF" o equivalenti che richiamano la tabella rispettiva
					   a quella scelta dall'utente (classificazioneIDF, classificazionePC...
					*/
					
					Hashtable ris= new Hashtable();
					String preparedQuery = new String("SELECT token, valore FROM classificazione" + modoApprendimento + " "+
											"WHERE "+
											"login = ? AND " +
											"categoria = ? " +
											"ORDER BY " +
											"token ASC");
					
					ps= con.prepareStatement(preparedQuery);
					ps.setString(1, utente);
					
					Vector categorieFiglie = this.getCategories(utente, categoriaPadre);
					if( oneCatFiglia )
						// Aggiunta anche questa sola classe fratello rispetto a quelle in esame.
						categorieFiglie.addElement(categoriaPadre + "_sibling");
					
					for(int iCat=0; iCat < categorieFiglie.size(); iCat++) {
					
						Hashtable featuresScore = new Hashtable(20000);
						
						String categoriaFiglia = (String)categorieFiglie.elementAt(iCat);
						ps.setString(2, categoriaFiglia);	
						rs =ps.executeQuery();
						
						while(rs.next()){
		featuresScore.put(rs.getString(1), new Double(rs.getDouble(2)));
							}
						rs.close();
						
						ris.put(categoriaFiglia, featuresScore);
						
						}
	
					return ris;
				}catch(SQLException se){
					throw se;			
				}finally{
					if(ps !=null)
						ps.close();
					
				} 
			}
  /*
   * Data access over one JDBC connection. Every public method is synchronized on the instance, so
   * statements and auto-commit switches from different threads never interleave on con.
   */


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
      // keeps the previous model on failure. Auto-commit is back on when this method returns.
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
      con.setAutoCommit(true);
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
            if (ps != null) ps.close();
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

  /*
   * All methods share one connection. The synchronized ones switch it to manual commit and restore
   * auto-commit in finally, so they run one at a time per instance.
   */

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

			// That call commits its own work and turns auto-commit back on, so it is turned off
			// again: the dictionary inserts are committed together at the final commit.
			this.buildHierSubCategoriesTable(utente,category);
			con.setAutoCommit(false);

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
