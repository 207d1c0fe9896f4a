/*
 * Collects the settings of a batch of text-classification experiments and turns them into an
 * ordered queue of tasks for a TaskManager. Callers fill it through the add and set methods.
 * setDatasetType must come before setDatasetParameter, because the parameter is checked against
 * the type held at that moment. startBatch then creates a TaskManager, queues the tasks for the
 * chosen dataset type followed by the common tasks, and calls executeAll. The common tasks build
 * one dictionary sized from the largest requested size. Then, for every dictionary size and
 * feature-set flag, they queue a feature extraction followed by learning and classification for
 * every method and dummy-handling pair.
 */
package sysaria.batch;

import java.io.File;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import sysaria.core.TestingPagesManager;
import sysaria.databanker.Databanker;

public class BatchAssistant
{
	/**
	 * Values read by the switch in startBatch; any other value matches no case there, so only
	 * executeAll runs, with nothing queued.
	 */
	public static final int DATASET_ASIS = 0;
	public static final int DATASET_FIXEDSPLIT = 1;
	public static final int DATASET_SPLIT = 2;
	public static final int DATASET_CROSSVALIDATION = 3;
	
	private String utente;
	private Databanker db;
	private TestingPagesManager tspm;
	private TaskManager tm;
	private String basePath;
	
	/**
	 * These lists hold Integer sizes, Boolean feature-set flags, Integer method codes and Integer
	 * dummy-handling codes, as cast in prepareCommonTasks. They start empty, and each add method
	 * replaces a list's whole content.
	 */
	private LinkedList featuresPerDictionarySizes = new LinkedList();
	private LinkedList featureSetsTypes = new LinkedList();
	private LinkedList methods = new LinkedList();
	private LinkedList dummyHandling = new LinkedList();
	/**
	 * Meaning depends on datasetType: number of training documents for fixed split, training
	 * percentage for split, fold count for cross-validation; unused for as-is.
	 */
	private int datasetType;
	private int datasetParameter;
	
	public BatchAssistant(String utente, Databanker db, TestingPagesManager tspm)
		throws Exception
	{
		this.utente = utente;
		this.db = db;
		this.tspm = tspm;
		this.datasetType = DATASET_ASIS;
		this.datasetParameter = 0;
		// Output directory is the working directory until setBasePath accepts another.
		this.basePath = System.getProperty("user.dir");
	}
	
	public void startBatch()
		throws Exception
	{
		// A new TaskManager is assigned on every call, so each start queues onto a fresh instance.
		this.tm = new TaskManager(utente, db, basePath, tspm);
		
		switch (datasetType)
		{
			case DATASET_ASIS: prepareAsIs();
							   break;

			case DATASET_FIXEDSPLIT: prepareFixedSplit(datasetParameter);
										break;
										
			case DATASET_SPLIT: prepareSplit(datasetParameter);
										break;
										
			case DATASET_CROSSVALIDATION: prepareCrossValidation(datasetParameter);
										  break;
		}
		
		tm.executeAll();
	}
	
	public void addMethods(Collection methods)
		throws Exception
	{
		// An empty collection throws and leaves the previously stored methods unchanged.
		if (methods.size() > 0)
		{
			this.methods.clear();
			this.methods.addAll(methods);
		}
		else
			throw new Exception("No methods selected");
	}
	
	public void addDummiesHandling(Collection dummyHandling)
		throws Exception
	{
		if (dummyHandling.size() > 0)
		{
			this.dummyHandling.clear();
			this.dummyHandling.addAll(dummyHandling);
		}
		else
			throw new Exception("No dummy handling selected");
	}
	
	public void addDictionarySizes(Collection featuresPerDictionarySizes, Collection featureSetsTypes)
		throws Exception
	{
		// Both collections must be non-empty. If only the feature-set types are empty, the sizes
		// have already been replaced when the exception is thrown.
		if (featuresPerDictionarySizes.size() > 0)
		{
			this.featuresPerDictionarySizes.clear();
			this.featuresPerDictionarySizes.addAll(featuresPerDictionarySizes);
			
			if (featureSetsTypes.size() > 0)
			{
				this.featureSetsTypes.clear();
				this.featureSetsTypes.addAll(featureSetsTypes);
			}
			else
				throw new Exception("No feature set type selected");
		}
		else
			throw new Exception("No dictionary size selected");
	}
	
	public void setDatasetType(int datasetType)
		throws Exception
	{
		// No check here; an unknown value is stored and later matches no case in startBatch.
		this.datasetType = datasetType;
	}
	
	public void setDatasetParameter(int datasetParam)
		throws Exception
	{
		// Starts true, so as-is or unknown types accept any value. Split needs a percentage
		// strictly between 0 and 100 (70 passes, 100 throws); fixed split and cross-validation
		// need a value above 0.
		boolean valid = true;
		switch (datasetType)
		{
			case DATASET_FIXEDSPLIT: valid = (datasetParam > 0);
									 break;
									 
			case DATASET_SPLIT: valid = (datasetParam > 0) && (datasetParam < 100);
									break;
									 
			case DATASET_CROSSVALIDATION: valid = (datasetParam > 0);
								 		  break;
		}		
		
		if (valid)
			datasetParameter = datasetParam;
		else
			throw new Exception("Invalid dataset parameter");
	}
	
	public void setBasePath(String path)
		throws Exception
	{
		File f = new File(path);
		
		// File.exists is true for a file as well as a directory, so either kind of existing path
		// is accepted.
		if (f.exists())
			basePath = path;
		else
			throw new Exception("Invalid path");
	}
	
	private void prepareCrossValidation(int numFolds)
	{
		// Folds run from 1 to numFolds, and each gets its own dataset task followed by a full copy
		// of the common tasks. For example, 5 folds with 37 common tasks queue 5 × 38 = 190 tasks.
		for (int i = 1;i <= numFolds;i++)
		{
			Task t = new CrossFoldDataset(i,numFolds);
			tm.addTask(t);
			prepareCommonTasks();
		}
	}
	
	private void prepareFixedSplit(int numTrainingDocs)
	{
		Task t = new FixedSplitDataset(numTrainingDocs);
		tm.addTask(t);
		prepareCommonTasks();
	}
	
	private void prepareSplit(int percTrainingDocs)
	{
		Task t = new SplitDataset(percTrainingDocs);
		tm.addTask(t);
		prepareCommonTasks();
	}
	
	private void prepareAsIs()
	{
		prepareCommonTasks();
	}
	
	private void prepareCommonTasks()
	{
		// looking for the maximum number of features
		Iterator featIterator = featuresPerDictionarySizes.iterator();
		// Starts at 0, so with no sizes selected the dictionary task gets size 0 and no extraction
		// tasks follow.
		int maxFeaturePerDictionary = 0;
		while (featIterator.hasNext())
		{
			int currentDictionarySize = ((Integer)featIterator.next()).intValue();
			
			if (currentDictionarySize > maxFeaturePerDictionary)
				maxFeaturePerDictionary = currentDictionarySize;
		}
		
		// add the dictionary preparation
		Task t = new DictionaryBuildingTask(maxFeaturePerDictionary * 10);
		// The dictionary task is queued once, at ten times the largest requested size: sizes 100
		// and 500 give 5000.
		tm.addTask(t);
		
		// then do everything
		Iterator featPerdictIterator = featuresPerDictionarySizes.iterator();
		
		// Worked count: 2 sizes, 2 flags, 2 methods and 2 dummy modes give 1 dictionary task plus
		// 4 extraction tasks. Each extraction is followed by 4 learning/classification pairs, for
		// 37 tasks in all.
		while (featPerdictIterator.hasNext())
		{
			int currentFeaturesPerDictionarySize = ((Integer)featPerdictIterator.next()).intValue();
			Iterator featSetTypeIterator = featureSetsTypes.iterator();
			while (featSetTypeIterator.hasNext())
			{
				boolean currentFeatureSetType = ((Boolean)featSetTypeIterator.next()).booleanValue();
				
				t = new FeatureExtractionTask(currentFeaturesPerDictionarySize, currentFeatureSetType);
				tm.addTask(t);
				Iterator methodIterator = methods.iterator();
				while (methodIterator.hasNext())
				{
					int currentMethod = ((Integer)methodIterator.next()).intValue();
					Iterator dummyIterator = dummyHandling.iterator();
					while (dummyIterator.hasNext())
					{
						int currentDummyHandling = ((Integer)dummyIterator.next()).intValue();
						
						// Each classification task is queued right after the learning task for the
						// same method and dummy pair.
						t = new LearningTask(currentMethod, currentDummyHandling);
						tm.addTask(t);
						
						t = new ClassificationTask(currentMethod, currentDummyHandling);
						tm.addTask(t);
					}
				}
			}
		}
	}
}
