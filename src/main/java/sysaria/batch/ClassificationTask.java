/*
 * Runs one classification pass over the current testing pages with a given method and
 * dummy-handling code. Attaching the shared settings manager records both codes there. The file
 * names and signature built later combine them with the current features and dataset signatures.
 * execute sets the global dummy handling, builds the per-document file name, clears static
 * classifier state and initialises the static classifier table for the chosen method.
 * classifyAllTestingPages then classifies each page with the classifier stored under UNKNOWN,
 * writes per-document and summary reports, and clears the static state again.
 */
package sysaria.batch;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.StringTokenizer;

import sysaria.core.TestingPagesManager;
import sysaria.databanker.SystemSettings;
import sysaria.newcore.CAvgClassificationReport;
import sysaria.newcore.CBayesianClassifier;
import sysaria.newcore.CCentroidsClassifier;
import sysaria.newcore.CClassificationPath;
import sysaria.newcore.CClassificationReport;
import sysaria.newcore.CClassifier;
import sysaria.newcore.CModBayesianClassifier;
import sysaria.newcore.CSMOClassifier;
import sysaria.newcore.DocumentClassificationReport;

public class ClassificationTask extends Task
{
	private TestingPagesManager tspm;
	
	/**
	 * Codes compared in execute with TaskSettingsManager.NB, CENTROIDS, SMO and MODNB; any other
	 * value throws there.
	 */
	private int classificationMethod;
	private int dummyHandling;
	
	/**
	 * Per-document report path: set by setupClassifier and read by classifyAllTestingPages, so
	 * setupClassifier must run first.
	 */
	private String filename;
	
	public ClassificationTask(int classificationMethod, int dummyHandling)
	{
		this.classificationMethod = classificationMethod;
		this.dummyHandling = dummyHandling;
	}
	
	public void attachTaskSettingsManager(TaskSettingsManager tsm)
	{
		super.attachTaskSettingsManager(tsm);
		this.tspm = settings.getTestingPagesManager();
		
		// Writes into the shared settings, so toString and the report paths pick up this task's
		// method and dummy codes unless a later attach overwrites them.
		settings.setCurrentDummyHandling(dummyHandling);
		settings.setCurrentMethod(classificationMethod);
	}
	
	protected void execute()
		throws Exception
	{
		// Set on the process-wide SystemSettings instance, not only on this task.
		SystemSettings.getInstance().setDummyHandling(dummyHandling);
		
		setupClassifier();
		
		// An unknown method throws after the classifier state has already been cleared.
		switch (classificationMethod)
		{
			case TaskSettingsManager.NB: classifyByNaiveBayes();
					break;
											  	  		 
			case TaskSettingsManager.CENTROIDS: classifyByCentroids();
					break;
											  	  		
			case TaskSettingsManager.SMO: classifyBySMO();
					break;
											   	  
			case TaskSettingsManager.MODNB: classifyByModNaiveBayes();
					break;
			
			default: throw new Exception("Classification method not implemented!");
		}
	}
	
	public String toString()
	{
		// Reads the current values from settings rather than this task's fields, giving
		// class_<features>_<dataset>_<method>_<dummy>.
		String datasetPrefix = settings.getCurrentDataset();
		String featuresPrefix = settings.getCurrentFeaturesSignature();
		String method = settings.getCurrentMethod();
		String dummy = settings.getCurrentDummyHandling();
		return "class_" + featuresPrefix + "_" + datasetPrefix + "_" + method + "_" + dummy;
	}
	
	private void setupClassifier()
		throws Exception
	{
		String featuresPrefix = settings.getCurrentFeaturesSignature();
		String datasetPrefix = settings.getCurrentDataset();
		String method = settings.getCurrentMethod();
		String dummy = settings.getCurrentDummyHandling();
		
		// Built from the same parts as toString, without the class_ prefix, ending in _class.txt
		// under the base path.
		filename = settings.getBasePath() + File.separator + featuresPrefix + "_" + datasetPrefix + "_" + method + "_" + dummy + "_class.txt"; 
		CClassifier.clear();
	}
	
	private void classifyByNaiveBayes()
		throws Exception
	{
		// The initialised table replaces the static field; its entry under UNKNOWN is the
		// classifier used for every page.
		CClassifier.tabCategorieClassificatori = CClassifier.init(
			utente,
			db,
			CClassifier.Bayesian);

		classifyAllTestingPages();
	}
	
	private void classifyByModNaiveBayes()
		throws Exception
	{
		CClassifier.tabCategorieClassificatori = CClassifier.init(
			utente,
			db,
			CClassifier.ModBayesian);

		classifyAllTestingPages();
	}
	
	private void classifyByCentroids()
		throws Exception
	{
		CClassifier.tabCategorieClassificatori = CClassifier.init(
			utente,
			db,
			CClassifier.Centroids);
		
		classifyAllTestingPages();
	}
	
	private void classifyBySMO()
		throws Exception
	{
		CClassifier.tabCategorieClassificatori = CClassifier.init(
			utente,
			db,
			CClassifier.SMO);

		classifyAllTestingPages();
	}
	
	private void classifyAllTestingPages()
		throws Exception
	{
		int idDoc = 0;
		String urlDoc = "";
		String category = "";
		int totPage = 0;
		
		DocumentClassificationReport docClassReport = new DocumentClassificationReport(filename);

		// prendo una lista di tutti i documenti del testing set
		Enumeration testPages = tspm.listPages();

		// creo un classificatore di categorie vuoto e un report
		// delle valutazioni al variare delle specie in uso
		CAvgClassificationReport.init(utente, db);
		CClassificationReport clsReport = new CClassificationReport();
		// per ogni pagina della lista di testing
		// devo estrarre l'identificativo del documento e la categoria corretta
		CClassifier cls = (CClassifier) CClassifier.tabCategorieClassificatori.get("UNKNOWN");
		CClassificationPath.showScores = false;
		// multipleDocuments counts documents that got more than one path; alternativePaths sums
		// the paths of those documents only.
		int multipleDocuments = 0;
		int alternativePaths = 0;
		
		// A value of 0 or less turns off the periodic progress line.
		int printEveryNDocs = SystemSettings.getInstance().getPrintEveryNDocs();
		long startTime = System.currentTimeMillis();
		
		while (testPages.hasMoreElements())
		{
			// Each testing-page entry holds whitespace-separated document id, correct category and
			// URL. A missing token throws NoSuchElementException, and a non-numeric id throws
			// NumberFormatException.
			StringTokenizer sT = new StringTokenizer( (String) testPages.nextElement());
			idDoc = new Integer(sT.nextToken()).intValue();
			category = sT.nextToken();
			// Rejected pages are scored as UNKNOWN, the same key the classifier was fetched under.
			if (category.equals("Reject")) {
				category = "UNKNOWN";
			}
			urlDoc = sT.nextToken();
			
			totPage++;
			
			// With printEveryNDocs at 100, a line is printed after documents 100, 200 and so on,
			// showing the rate since the start.
			if ((printEveryNDocs > 0) &&
				((totPage % printEveryNDocs) == 0))
			{
				long currentTime = System.currentTimeMillis();
				double docsPerSecond = (double)totPage / ((currentTime - startTime)/1000.0);
				System.out.println("Documento n.ro " + totPage + " DocId " + idDoc + " docs/s: " + docsPerSecond);
			}

			//Categorizzo
			CClassificationPath[] paths = cls.run(idDoc);
			
			// The prediction is the category of the last item of the first path. Extra paths are
			// only counted and printed as one asterisk each, and both reports get the first path
			// alone.
			String result = paths[0].elementAt(paths[0].items.size() - 1).getCategory();
			if (paths.length > 1)
			{
				multipleDocuments++;
				
				for (int iP = 0;iP < paths.length;iP++)
				{
					alternativePaths++;
					System.out.print("*");
				}
			}

			clsReport.addDoc(category, result, idDoc);

			docClassReport.addDocument(idDoc, category, paths[0]);
		}
		
		if (multipleDocuments == 0)
			System.out.println("No documents with multiple classification.");
		else
		{
			System.out.println(multipleDocuments + " documents with multiple classification.");
			// Example: 10 documents, 2 of them with 3 paths each, give alternativePaths 6. The
			// average is 3.0 over the multi-classified documents and (6 + 10 - 2) / 10 = 1.4 over
			// all, since each single-path document counts as one path.
			double avgAltPathsMulti = (double)alternativePaths / (double)multipleDocuments;
			System.out.println(avgAltPathsMulti + " alternative paths averaged on multiclassified documents.");
			double avgAltPathsAll = (double)(alternativePaths + totPage - multipleDocuments) / (double)totPage;
			System.out.println(avgAltPathsAll + " alternative paths averaged on all documents.");
		}
		
		// Closed before the statistics are computed, so the per-document file is finished even if
		// computing or storing fails.
		docClassReport.close();
		
		long currentTime = System.currentTimeMillis();
		double docsPerSecond = (double)totPage / ((currentTime - startTime)/1000.0);
		System.out.println("Total docs " + totPage + " docs/s: " + docsPerSecond);

		System.out.print("Computing statistics ... ");
		clsReport.compute();
		
		String method = settings.getCurrentMethod();
		String featuresPrefix = settings.getCurrentFeaturesSignature();
		String dummyMode = settings.getCurrentDummyHandling();
		String dataset = settings.getCurrentDataset();
		
		// Unlike the file names, this signature starts with the task id and leaves out the method,
		// which the label chosen below conveys.
		String signature = settings.getTaskID() + "_" + featuresPrefix + "_" + dataset + "_" + dummyMode;
		
		// The label follows the classifier's runtime class; a classifier matching none of these
		// four is not passed to store.
		if (cls instanceof CBayesianClassifier)
			clsReport.store("HNaiveBayesian", signature);
		else if (cls instanceof CModBayesianClassifier)
			clsReport.store("HModNaiveBayesian", signature);
		else if (cls instanceof CCentroidsClassifier)
			clsReport.store("HCentroids", signature);
		else if (cls instanceof CSMOClassifier)
			clsReport.store("HSMO", signature);
		System.out.println("done.");
		
		// write the report in a .txt file
		String reportFilename = 
			settings.getBasePath() + File.separator + featuresPrefix + "_" + dataset + "_" + method + "_" + dummyMode + "_report.txt";
		// Named like the per-document file but ending in _report.txt, and written with autoflush
		// on.
		PrintWriter reportStampa = new PrintWriter(new FileWriter(reportFilename), true);
		reportStampa.println(clsReport.toString());
		reportStampa.close();
		
		compressFile(reportFilename, true);
		
		// Static state is cleared here as well as in setupClassifier, at both ends of the pass.
		CAvgClassificationReport.clear();
		CClassifier.clear();
	}
}
