/*
 * Launches an external program to show a document: the browser path is split on whitespace into
 * command words, and the url is appended as the last argument.
 */
package sysaria.gui;

import java.io.IOException;
import java.util.StringTokenizer;

/**
 * Classe che apre il browser
 */

public class Explorer {
	// costruttore che apre il documento
	public Explorer(String browserPath,String url){

		try { 
			Runtime rt = Runtime.getRuntime();
			StringTokenizer st = new StringTokenizer(String.valueOf(browserPath));
			String[] cmd = new String[st.countTokens() + 1];
			int i = 0;
			while (st.hasMoreTokens()) {
				cmd[i++] = st.nextToken();
			}
			cmd[i] = String.valueOf(url);
			// exec starts the process without waiting for it.
			rt.exec(cmd); 		
		} 
		catch (IOException ex) {
			ex.printStackTrace(); 
		}
	}  
}
