package sysaria.batch;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

/**
 * Splits each category into training and testing documents through a subclass rule and writes
 * per-category counts to a semicolon-separated file.
 */
public abstract class DatasetPreparationTask extends Task
{
	protected String datasetSignature = "asis";
	
	/**
	 * The signature is stored at attach time, so later tasks name their files after this dataset.
	 */
	public void attachTaskSettingsManager(TaskSettingsManager tsm)
	{
		super.attachTaskSettingsManager(tsm);
		settings.setCurrentDataset(datasetSignature);
	}
	
	public String toString()
	{
		return "dataset_preparation_" + datasetSignature;
	}
	
	protected void execute()
		throws Exception
	{
		// gets categories
		Vector categories = db.getCategories(utente);
		
		// prepares training set/testing set
		PrintWriter datasetReport = new PrintWriter(new FileWriter(settings.getBasePath() + File.separator + toString() + ".txt"));
		datasetReport.println("category;training_docs;testing_docs");
		
		// for each category
		Iterator i = categories.iterator();
		while (i.hasNext())
		{
			String currentCategory = (String)i.next();
			// get a vector from the current category
			Vector categoryDocs = db.getAllDocumentsSet(utente, currentCategory);
			// prepares the current category training set
			HashSet categoryTrainingSet = prepareTrainingSet(categoryDocs);
			// the rest of the list is devoted to the test set
			Vector categoryTestingSet = new Vector(categoryDocs);
			
			// if there's something in the training set, continues...
			if (categoryTrainingSet.size() > 0)
			{
				// adds the current category documents to the training set
				db.setDocsSet(utente, new Vector(categoryTrainingSet), "TRAINING");
				// reduces documents of the current category & sets the testing set
				categoryTestingSet.removeAll(categoryTrainingSet);
				
				// An empty testing remainder is not written.
				if (categoryTestingSet.size() > 0)
					db.setDocsSet(utente, categoryTestingSet, "TESTING");
			}
			
			int numTrainingDocs = db.pagesCardinality(utente, currentCategory, "TRAINING");
			int numTestingDocs = db.pagesCardinality(utente, currentCategory, "TESTING");
			
			datasetReport.println(currentCategory + ";" + numTrainingDocs + ";" + numTestingDocs);
		}
		
		datasetReport.close();
		// The testing pages are refreshed once every category has been written.
		settings.getTestingPagesManager().updateTestingPages();
	}
	
	protected abstract HashSet prepareTrainingSet(Vector categoryDocs); 
}
