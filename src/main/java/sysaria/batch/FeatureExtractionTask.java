/*
 * Task that extracts features for the current user through CMaxTfExtractor. Each run uses a set
 * number of features per dictionary and a flag for hierarchical feature sets. Attaching a settings
 * manager records both values in the shared settings, which also supply the features signature
 * used in toString. Executing stores the values in the database, deletes any stored features, and
 * runs the extractor's feature building.
 */
package sysaria.batch;

import sysaria.newcore.CMaxTfExtractor;

public class FeatureExtractionTask extends Task
{
	private CMaxTfExtractor extractor;

	private int featuresPerDictionary;

	private boolean useHierFeatureSets;

    public FeatureExtractionTask(int featuresPerDictionary, boolean useHierFeatureSets)
	{
		this.featuresPerDictionary = featuresPerDictionary;
		this.useHierFeatureSets = useHierFeatureSets;
	}

    public void attachTaskSettingsManager(TaskSettingsManager tsm)
    {
    	super.attachTaskSettingsManager(tsm);
    	settings.setCurrentFeaturesPerDictionary(featuresPerDictionary, useHierFeatureSets);
    }

    protected void execute() throws Exception
	{
    	setupFeatureExtraction();
		extractFeaturesByHMaxTF();
    }

     public String toString()
     {
     	String datasetPrefix = settings.getCurrentDataset();
     	// The name joins the features signature and the dataset as
     	// "feature_extraction_<features>_<dataset>".
     	String featuresPrefix = settings.getCurrentFeaturesSignature();
     	return "feature_extraction_"+featuresPrefix+"_"+datasetPrefix;
     }

     private void setupFeatureExtraction() throws Exception
     {
    	 db.updateFeature(utente, featuresPerDictionary, useHierFeatureSets);
    	 // The new parameters are written first, so clearing removes only the old feature content
    	 // before extraction.
    	 if(db.existFeature(utente))
    		 clearFeatures();
     }

     private void extractFeaturesByHMaxTF() throws Exception
	{
 		extractor = new CMaxTfExtractor(utente, db);
 		extractor.runFeaturesBuilding();
	}

     private void clearFeatures() throws Exception
	{
		db.deleteFeature(utente);
	}
}
