package sysaria.databanker;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import sysaria.core.CategoriesManager;
import sysaria.core.Feature;
import sysaria.core.HtmlWord;

public class Databanker {
    private Connection con;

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
            int rowCount = 0;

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
                centroid[i] = sum[i][j] / totPageInCategory[j];
                fea[i] = ( (Feature) features.elementAt(i)).getFeature();
                res = String.valueOf(fea[i]).concat("                                 ");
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
		    Vector results = new Vector();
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
		    		    double add = 0, mol = 1, peso = 0;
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

}
