package sysaria.gui;

import java.io.IOException;
import java.net.ServerSocket;

import sysaria.databanker.Databanker;

/**
 * Serves the stored text of the documents: on its own thread it accepts connections on the port
 * of the user's configuration and hands each to a MultiServerThread.
 */
public class MultiServer extends Thread {

	private Databanker db;
	private int porta;

	public MultiServer(Databanker db, String utente) throws Exception {
		super("MultiServer");
		this.db = db;
		this.porta = Integer.parseInt(db.getConfiguration(utente).getPorta().trim());
		setDaemon(true);
		start();
	}

	public void run() {
		try {
			ServerSocket server = new ServerSocket(porta);
			while (true)
				new MultiServerThread(server.accept(), db).start();
		} catch (IOException e) {
			System.out.println("MultiServer: " + e.getMessage());
		}
	}
}
