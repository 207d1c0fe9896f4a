/*
 * Learning task whose constructor fixes a method code and a dummy-handling code. Attaching a
 * settings manager records both in the shared settings. execute first sets the same dummy handling
 * in the SystemSettings singleton. It then reads the user's configuration and opens the thresholds
 * file, named from the settings signatures. Next it runs the learner for the method code and
 * stores its results through the database. Finally it closes the file and hands it to
 * Task.compressFile.
 */
package sysaria.batch;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Vector;

import sysaria.databanker.Configuration;
import sysaria.databanker.SystemSettings;
import sysaria.newcore.CBayesianLearner;
import sysaria.newcore.CCentroidsLearner;
import sysaria.newcore.CLearner;
import sysaria.newcore.CModBayesianLearner;
import sysaria.newcore.CSMOLearner;

/**
 * Task that trains one learner chosen by learningMethod (a TaskSettingsManager method code). It
 * writes thresholds to a text file, which is then compressed.
 */
public class LearningTask extends Task
{
	private double fScoreBeta;

	private boolean useThresholding;

	private boolean useRejection;

	private boolean useSubcategories;

	/**
	 * Opened in setupLearner, passed to whichever learner is built, and closed in execute. It is
	 * valid only between those steps.
	 */
	private PrintWriter outputFile;

	private String filename;

	private int learningMethod;

	private int dummyHandling;

    public LearningTask(int learningMethod, int dummyHandling)
	{
		this.learningMethod = learningMethod;
		this.dummyHandling = dummyHandling;
    }

    public void attachTaskSettingsManager(TaskSettingsManager tsm)
    {
    	super.attachTaskSettingsManager(tsm);
    	settings.setCurrentDummyHandling(dummyHandling);
    	settings.setCurrentMethod(learningMethod);
    }

    protected void execute() throws Exception
	{
    	// Sets the process-wide dummy handling before any learner is constructed.
    	SystemSettings.getInstance().setDummyHandling(dummyHandling);
		setupLearner();
		switch(learningMethod){
			case TaskSettingsManager.NB: learnByNaiveBayes();
										 break;
			case TaskSettingsManager.CENTROIDS: learnByCentroids();
												break;
			case TaskSettingsManager.SMO: learnBySMO();
										  break;
			case TaskSettingsManager.MODNB: learnByModNaiveBayes();
											break;
			default: throw new Exception("Learning method not implemented");
		}
		// The file is closed before compression, so all written lines are on disk when
		// compressFile reads it.
		outputFile.close();
		Task.compressFile(filename, true);
    }

     public String toString()
     {
     	String datasetPrefix = settings.getCurrentDataset();
     	String featuresPrefix = settings.getCurrentFeaturesSignature();
     	String method = settings.getCurrentMethod();
     	String dummy = settings.getCurrentDummyHandling();
     	// Uses the same four parts, in the same order, as the thresholds filename built in
     	// setupLearner.
     	return "learn_"+featuresPrefix+"_"+datasetPrefix+"_"+method+"_"+dummy;
     }

     private void setupLearner() throws Exception
     {
    	 Configuration conf = db.getConfiguration(utente);
    	 fScoreBeta = conf.getFScoreBeta();
    	 useThresholding = conf.getUsaThresholding();
    	 useRejection = conf.getUsaReiezione();
    	 useSubcategories = conf.getUsaSottoCategorie();

    	 String featuresPrefix = settings.getCurrentFeaturesSignature();
    	 String datasetPrefix = settings.getCurrentDataset();
    	 String method = settings.getCurrentMethod();
    	 String dummy = settings.getCurrentDummyHandling();

    	 // For example, the base path plus "<features>_<dataset>_<method>_<dummy>_thresholds.txt".
    	 // Two tasks with the same four settings write to the same file.
    	 filename = settings.getBasePath() + File.separator
    		+ featuresPrefix + "_" + datasetPrefix + "_" + method + "_" + dummy + "_thresholds.txt";
		 // FileWriter replaces any existing file, and the true flag makes the PrintWriter flush on
		 // each println.
		 outputFile = new PrintWriter( new FileWriter(filename), true);

		CLearner.clearLearners();
     }

     private void learnByNaiveBayes() throws Exception
     {
    	 // The same literal is passed again to storeLearner in executeLearner.
    	 CLearner learner = new CBayesianLearner(utente, db, "UNKNOWN", useThresholding, useRejection, useSubcategories,
    			 											fScoreBeta, outputFile);
    	 executeLearner(learner);
     }

     private void learnByModNaiveBayes() throws Exception
     {
    	 CLearner learner = new CModBayesianLearner(utente, db, "UNKNOWN", useThresholding, useRejection, useSubcategories,
    			 											fScoreBeta, outputFile);
    	 executeLearner(learner);
     }

     private void learnByCentroids() throws Exception
     {
    	 CLearner learner = new CCentroidsLearner(utente, db, "UNKNOWN", useThresholding, useRejection, useSubcategories,
					fScoreBeta, outputFile);
    	 executeLearner(learner);
     }

     private void learnBySMO() throws Exception
     {
    	 CLearner learner = new CSMOLearner(utente, db, "UNKNOWN", useThresholding, useRejection, useSubcategories,
							fScoreBeta, outputFile);
    	 executeLearner(learner);
     }

     /**
      * Runs the learner first, then stores the learner and the Vector that run returned. Both
      * stores depend on run having completed.
      */
     private void executeLearner(CLearner learner) throws Exception
     {

    	 Vector prob = learner.run();
    	 learner.storeLearner(utente, db, "UNKNOWN");
    	 learner.storeLearningVector(utente, db, prob);
     }



}
