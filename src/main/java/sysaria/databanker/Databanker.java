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
      // OperationException from it skips the rollback harmlessly. Only TRAINING and TESTING types
      // move automa, which must be assigned beforehand; any other type is stored with no
      // transition.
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

      // Only here do all inserts become visible together; any SQLException before this point
      // undoes them all.
      con.commit();/////////////////// commit
    }
    catch (SQLException sq)
    {
      // If the rollback itself fails, its exception is thrown and the original SQLException is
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
}
