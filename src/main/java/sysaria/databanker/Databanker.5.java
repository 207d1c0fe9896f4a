package sysaria.databanker;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Vector;
import sysaria.core.CategoriesManager;
import sysaria.core.HtmlWord;
import sysaria.core.kNNVectorElement;

/**
 * Every public method except existQuery is synchronized because they all share one Connection and
 * switch its auto-commit mode. Two threads interleaving would commit or roll back each other's
 * work.
 */
public class Databanker {
    private Connection con;
    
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
            // errors are swallowed: the partial result is always returned
            return result;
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
            String urlDoc = "";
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
}
