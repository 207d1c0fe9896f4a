/*
 * Task that builds the current user's dictionary through CMaxTfExtractor at a fixed size.
 * Attaching a settings manager records that size in the shared settings. Executing writes the size
 * to the database, deletes any dictionary already stored, and then runs the extractor's dictionary
 * building.
 */
package sysaria.batch;

import sysaria.newcore.CMaxTfExtractor;

public class DictionaryBuildingTask extends Task
{
	private CMaxTfExtractor extractor;

	private int dictionarySize;

    public DictionaryBuildingTask(int dictionarySize)
	{
		this.dictionarySize = dictionarySize;
    }

    public void attachTaskSettingsManager(TaskSettingsManager tsm)
    {
    	super.attachTaskSettingsManager(tsm);
    	settings.setCurrentDictionarySize(dictionarySize);
    }

    protected void execute() throws Exception
	{
    	setupDictionaryBuilding();
		buildDictionariesByHMaxTF();
    }

     public String toString()
     {
     	String datasetPrefix = settings.getCurrentDataset();
     	return "dictionary_building_"+datasetPrefix;
     }

     private void setupDictionaryBuilding() throws Exception
     {
    	 db.updateDictionary(utente, dictionarySize);


    	 // The size is stored before this check, so only the old dictionary content is dropped and
    	 // the rebuild uses the new size.
    	 if(db.existDictionary(utente))
    		 clearDictionaries();
     }

     private void buildDictionariesByHMaxTF() throws Exception
	{
		extractor = new CMaxTfExtractor(utente, db);
		extractor.runDictionaryBuilding();
	}

     private void clearDictionaries() throws Exception
	{
		db.deleteDictionary(utente);
	}
}
