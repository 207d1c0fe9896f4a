package sysaria.newcore;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Il file della classificazione di ogni documento di testing: una riga per documento con
 * id;categoria vera;percorso assegnato, ad esempio 42;Calcio;UNKNOWN -> Sport -> Calcio.
 */
public class DocumentClassificationReport {

	private PrintWriter out;

	public DocumentClassificationReport(String filename) throws IOException {
		out = new PrintWriter(new FileWriter(filename), true);
	}

	public void addDocument(int idDocumento, String categoria, CClassificationPath path) {
		out.println(idDocumento + ";" + categoria + ";" + path.categoriesPath());
	}

	public void close() {
		out.close();
	}
}
