/*
 * Serves one client connection by reading the header lines of an HTTP-style request up to the
 * first blank line, then taking the path between the first slash and "HTTP". It answers with the
 * text that the Databanker returns for the page number in that path. The out writer is opened in
 * run and closed by processInput, so processInput only works after run has set it up.
 */
package sysaria.gui;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.StringTokenizer;

import sysaria.databanker.Databanker;

class MultiServerThread extends Thread {
    private Socket socket = null;
    private Databanker db = null;
    PrintWriter out;

    MultiServerThread(Socket socket, Databanker db) {
        super("MultiServerThread");
        this.socket = socket;
        this.db = db;
    }

    public void run() {
        try {
            out = new PrintWriter(socket.getOutputStream(), true);
            BufferedReader in = new BufferedReader(
                new InputStreamReader(socket.getInputStream()));
            String inputLine = null, richiesta = "";
            // Collects header lines until the first empty line or end of stream. Each line is
            // prefixed with a newline, so the collected request starts with one.
            while ((inputLine = in.readLine()) != null && !inputLine.equals("")) {
                richiesta = richiesta + "\n" + inputLine;
            }
            processInput(richiesta);
            in.close();
            socket.close();
        } catch (Exception e) {}
    }

    private void processInput(String richiesta) throws Exception {
        try {
            //estraggo l'id del documento e l'utente
            String iden = richiesta.substring(richiesta.indexOf("/") +
                                              1, richiesta.indexOf("HTTP") - 1);
            // Example: for "GET /12%ab HTTP/1.1" the path is "12%ab", which splits into the tokens
            // "12" and "ab" and gives page 12.
            StringTokenizer st = new StringTokenizer(iden.trim(), "%");
            int tokenCount = st.countTokens();
            int idPage = (new Integer(st.nextToken())).intValue();
            // The second token must exist and have at least two characters; otherwise the
            // exception is caught below and nothing is sent.
            st.nextToken().substring(2);
            // Only a path with exactly two %-separated tokens gets a reply.
            if (tokenCount == 2) {

                String ris = db.getText(idPage);

                out.println(ris);
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            out.close();
        }
    }

}
