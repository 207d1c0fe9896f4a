package sysaria.databanker;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;
import sysaria.core.Feature;

public class Databanker {
// dati di connessione al database	
private Connection con;	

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
	
			rs =(ResultSet)ps.executeQuery();
			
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
						rs =(ResultSet)ps.executeQuery();
						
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
}
