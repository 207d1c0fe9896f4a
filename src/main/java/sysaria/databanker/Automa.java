/*
 * Runs a per-user state machine over a training set and logs each step to the database. The
 * constructor stores the connection and login, then, when enabled, opens a new session number in
 * configurazione and loads per-category training and testing page counts into a
 * ControlloreTraining. Each Transizione call looks up the target state and message code for the
 * current state and operation in configurazioneIstantanea, optionally updates the controller
 * counts, and writes a sessione row plus any state change in one commit. A transition with a
 * message code still commits before its message is thrown as an OperationException. report()
 * formats the last transition and the controller's report as aligned text.
 */
package sysaria.databanker;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
   Descrizione della classe <B>automa</B> della verifica
   Component: JAR
*/
public class Automa {
  /**
   * statoIn is the state at the start of the latest transition; statoOut is the state it reached,
   * which Transizione copies into statoIn at the next call.
   */
  int statoIn=0;
  int statoOut=0;       // prossimo stato
  /**
   * Set by getState from the transition table; zero means the transition has no message, while any
   * other value makes Transizione throw that message's text.
   */
  int codiceMsg=0;
  int  nroSessione=0;
  int  nroTestPage=0;
  int  nroTrainPage=0;
  int  nroOperazione=0;
  int  disp=0;
  boolean enable=true;
  
 Connection connect;
 ControlloreTraining control = new ControlloreTraining();
  
  String utente;          // login
  String operazione;

/**
 * Constructor.
 * @param con
 * @param login
 * @param enable
 * @throws java.sql.SQLException
 */
public Automa(Connection con, String login, boolean enable) throws SQLException {
     connect=con;
     utente=login;
     // The flag is set before init() because init() reads the database only when enabled. A
     // disabled instance keeps an empty controller.
     if(enable) enable();
     else disable();
     init();
  
  }
  
/**
 * Abilita l'automa.
 */
public void enable(){
	enable=true;
}

/**
 * Disabilita l'automa.
 */
public void disable(){
	enable=false;
}

/**
 * Inizializzazione:
 * 1) legge lo stato e il numero di sessione dell'utente (consulta configurazione) e incrementa la sessione
 * 2) cicla per ogni categoria dell'utente (consulta categoria)
 * 3) legge il numero di pagine di addestramento e di test della categoria (consulta appartenenza)
 * 4) aggiunge nel controllore i contatori della categoria
 * @throws java.sql.SQLException
 */
private void init() throws SQLException{
	
// A disabled instance reads and writes nothing here, so its session and page counters stay at
// zero.
if(enable){
// reinizializza il controllore
control=new ControlloreTraining();

String query = "SELECT * FROM configurazione WHERE configurazione.login = ?";
PreparedStatement stmt = connect.prepareStatement(query);
stmt.setString(1,utente);
ResultSet rs = stmt.executeQuery();
// Only the first matching row is read, so the login is expected to identify a single configuration
// row.
rs.next();
statoOut = rs.getInt("stato");
statoIn=statoOut;
nroSessione = rs.getInt("nroSessione");
// The incremented number is written back at once, so each enabled instance logs under a new
// session; for example, a stored value of 4 makes this instance record its operations under
// session 5.
nroSessione++;
rs.close(); stmt.close();
//aggiorna configurazione col nrSessione aggiornato
query = "UPDATE configurazione SET nroSessione = ? WHERE login = ?";
PreparedStatement stmt1 = connect.prepareStatement(query);
stmt1.setInt(1,nroSessione);
stmt1.setString(2,utente);
stmt1.executeUpdate();
stmt1.close();

//Tutte le categorie dell'utente
Enumeration categorie = getRowCateg();
while(categorie.hasMoreElements()) {
    String c = (String)categorie.nextElement();
    nroTestPage=getRowPage(c,"testing");
    nroTrainPage=getRowPage(c,"training");
    control.addElement(c,nroTrainPage,nroTestPage);
    }

  }//if
}



private Enumeration getRowCateg() throws SQLException{
String query = "SELECT * FROM categoria WHERE login = ?";
PreparedStatement stmt=connect.prepareStatement(query);
stmt.setString(1,utente);
ResultSet rs = stmt.executeQuery();
Vector cat = new Vector();
    while(rs.next()) {
	cat.addElement(rs.getString("nomeCategoria"));
	}
rs.close(); stmt.close();
return cat.elements();
}


/**
 * Counts the matching rows by stepping through them; init passes "testing" or "training" as tipo.
 */
private int getRowPage(String categoria, String tipo) throws SQLException {
String query = "SELECT * FROM appartenenza WHERE appartenenza.login = ? and "+
	"appartenenza.tipo = ? and "+
        "appartenenza.nomeCategoria = ?";
PreparedStatement stmt = connect.prepareStatement(query);
stmt.setString(1,utente);
stmt.setString(2,tipo);
stmt.setString(3,categoria);
ResultSet rs = stmt.executeQuery();
int count=0;
    while(rs.next()) {
	count++;
	} //while
rs.close(); stmt.close();
return count;

}

/**
 * Each recognised code, compared ignoring case, hands the state taken from the transition table to
 * the controller and keeps the state it returns. Any other code leaves statoOut as getState set
 * it. The operazione field must already be set, which Transizione does before calling this.
 */
private void AddRemFromSet(String categoria) {

if (operazione.equalsIgnoreCase("rc")) { // remCateg
	statoOut = control.remElement(categoria,statoOut);
}
if (operazione.equalsIgnoreCase("rtp")) { // remTrainingPage
	statoOut = control.remDocTraining(categoria,statoOut);
}
if (operazione.equalsIgnoreCase("rsp")) { // remTestingPage
	statoOut = control.remDocTesting(categoria,statoOut);
}
if (operazione.equalsIgnoreCase("ac")) { // addCateg
	statoOut = control.addElement(categoria,statoOut); 
}
if (operazione.equalsIgnoreCase("atp")) { // addTrainingPage
	statoOut = control.addDocTraining(categoria,statoOut);
}
if (operazione.equalsIgnoreCase("asp")) { // addTestingPage
	statoOut = control.addDocTesting(categoria,statoOut);
}
}

/**
 * Looks up the row for the pair (statoIn, operazione); when no row matches, it closes its
 * resources and throws before anything is written.
 */
private void getState()  throws OperationException, SQLException{

String query = "SELECT * FROM configurazioneIstantanea WHERE stato = ? and operazione = ?";
PreparedStatement stmt = connect.prepareStatement(query);
stmt.setInt(1,statoIn);
stmt.setString(2,operazione);
ResultSet rs = stmt.executeQuery();

if(rs.next()) {
	statoOut= rs.getInt("statoArrivo");
	codiceMsg= rs.getInt("codMessaggio");
	rs.close();stmt.close();
  	}
       
   else { 
   rs.close();stmt.close();
   String msg="Operazione inesistente o codice operazione errato!";
   throw new OperationException(msg);
  }
  
 
}

/**
 * nroOperazione counts from 1 within this instance, so its first committed transition is operation
 * 1. The sessione row stores the starting state statoIn, and configurazione is updated only when
 * the state actually changed. connect.commit() depends on Transizione having turned auto-commit
 * off.
 */
private void commit() throws SQLException {
if(enable){     
     Date data=new Date(System.currentTimeMillis()); 
     Time ora=new Time(System.currentTimeMillis());
    
     nroOperazione++;
     
     String query1 = "INSERT INTO sessione (login,nroSessione,nroOperazione,data,ora,stato,operazione) VALUES (?,?,?,?,?,?,?)";
     PreparedStatement stmt = connect.prepareStatement(query1);
      //inserisco transizione in sessione
         stmt.setString(1,utente);
         stmt.setInt(2,nroSessione);
         stmt.setInt(3,nroOperazione);
         stmt.setString(4,data.toString());
         stmt.setString(5,ora.toString());
         stmt.setInt(6,statoIn);
         stmt.setString(7,operazione);
   
    stmt.executeUpdate();  
    stmt.close();

//cambia stato in configurazione
    if(statoIn!=statoOut) {
    String query2="UPDATE configurazione SET stato = ? WHERE login = ?";
      PreparedStatement stmt1 = connect.prepareStatement(query2);
         stmt1.setInt(1,statoOut);
         stmt1.setString(2,utente);
      stmt1.executeUpdate();
      stmt1.close();
      }
    
   connect.commit();
 }//if
}

/**
 * The order matters: statoIn takes the previous result, getState picks the target and message
 * code, AddRemFromSet may adjust the target, and commit persists it. The message exception is
 * raised only after commit, so a transition that has a message is still recorded.
 */
public void Transizione(String operazione, String categoria) throws OperationException, SQLException{
  if(enable){
  statoIn=statoOut;
  String msg="";
  this.operazione=operazione;
  connect.setAutoCommit(false);
  
  getState();  
//logica dei controlli principali--->
  AddRemFromSet(categoria);  //se remcateg,addcateg,addrow,remrow l'operazione aggiunge/rim categoria/pagina al set
  commit();
  
  if(codiceMsg!=0){  //la transizione ha un messaggio associato
    msg=getMessage();  //recupero il messaggio da inviare
  
   throw new OperationException(msg);
   
    }

  }//if
 
 }
 
 /**
  * Same sequence as the two-argument form, but it leaves the controller's category and page counts
  * untouched.
  */
 public void Transizione(String operazione) throws OperationException, SQLException{
 if(enable){
 statoIn=statoOut;
 String msg="";
 this.operazione=operazione;
 connect.setAutoCommit(false);
 
 getState();
 commit();
  
  if(codiceMsg!=0){  //la transizione ha un messaggio associato
    msg=getMessage();  //recupero il messaggio da inviare
  
   throw new OperationException(msg);
  }
  
  }//if
  }
  
  
  // REPORT.........................
public String report() throws SQLException{
   // Uses the message code of the latest transition and falls back to a fixed text when no
   // messaggio row matches.
   String msg=getMessage();
   String spazi=":.............................";
   String result="";
   
   // Each label is padded to 20 characters by appending spazi and cutting; for example, "Login" (5
   // characters) gains ":" and 14 dots.
   result=result+("Login".concat(spazi).substring(0,20))+utente+"\n\n";
   
   result=result+("Nro Sessione".concat(spazi).substring(0,20))+nroSessione+"\n\n";
   
   result=result+("Nro Operazione".concat(spazi).substring(0,20))+nroOperazione+"\n\n";
   
   result=result+("Stato Partenza".concat(spazi).substring(0,20))+statoIn+"\n";
   result=result+("Descrizione".concat(spazi).substring(0,20))+formattaStringa(getDesStato(statoIn))+"\n\n" ;
   
   result=result+("Operazione".concat(spazi).substring(0,20))+operazione+"\n";
   result=result+("Descrizione".concat(spazi).substring(0,20))+formattaStringa(getDesOperazione(operazione))+"\n\n";
   
   result=result+("Stato Arrivo".concat(spazi).substring(0,20))+statoOut+"\n";
   result=result+("Descrizione".concat(spazi).substring(0,20))+formattaStringa(getDesStato(statoOut))+"\n\n" ;
   
   result=result+("Testo Messaggio".concat(spazi).substring(0,20))+formattaStringa(msg)+"\n\n";
   
   
   result=result+control.getReport();
  
   
   return result;
 }
 

private String getMessage() throws SQLException {
   String msg="";
   
   String query = "SELECT * FROM messaggio WHERE codMessaggio = "+codiceMsg;
   Statement stmt = connect.createStatement();
   ResultSet rs = stmt.executeQuery(query);
   if(rs.next()) {
  
    msg=rs.getString("testoMessaggio");
  
   } 
   else msg="Situazione non gestita dal sistema";
   
   rs.close();
   stmt.close();
   return msg;
  }
  
  
private String getDesStato(int st) throws SQLException {
  String result="";
  
  String query = "SELECT descrizione FROM stato WHERE codStato = "+st;
  Statement stmt = connect.createStatement();
  ResultSet rs = stmt.executeQuery(query);
  
   
   if(rs.next()) 
  
   result= rs.getString(1);
  
   else result="Nessuna descrizione";
   
  
   rs.close();stmt.close();
   
   return result;
}

private String getDesOperazione(String op) throws SQLException {
  String result="";
  
  String query = "SELECT descrizione FROM operazione WHERE codOperazione = ?";
  PreparedStatement stmt = connect.prepareStatement(query);
  stmt.setString(1,op);
  ResultSet rs = stmt.executeQuery();
  
   
   if(rs.next()) 
   result= rs.getString(1);
   
   else result="Nessuna descrizione";
   
  
   rs.close();stmt.close();
   
   return result;
   }
    
/**
 * Va a capo quando la riga, con i 20 caratteri di rientro, supererebbe i 58 caratteri.
 */
private String formattaStringa(String msg) {
  String fs="";
  String line="";
  
  StringTokenizer st = new StringTokenizer(msg);
  while(st.hasMoreTokens()) {
  	String token = st.nextToken();  //prelevo parola di msg
  	// The 20 covers the indent added after each break. For example, a 35-character line plus a
  	// 5-character word gives 40 + 20 = 60 > 58, so the line is flushed and the word starts the
  	// next indented line.
  	if((line+token).length()+20>58){
  	  fs=fs+line+"\n"+"                    ";
  	  line=token+" ";}
  	else line=line+token+" ";
  	}
  	
  fs=fs+line;
  return fs;
  
}


}
