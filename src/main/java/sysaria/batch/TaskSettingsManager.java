/*
 * Holds the shared parameters for one batch run. The user, Databanker, base path, task ID and
 * TestingPagesManager are fixed at construction, while the "current" experiment settings are
 * mutable and can be read or changed by tasks. The defaults are dataset "asis", method NB and
 * dummy handling DUMMY_ONE. Dictionary size, features per dictionary and the hierarchical-feature
 * flag are loaded from the user's Configuration. The signature getters turn numeric codes and
 * flags into short strings.
 */
package sysaria.batch;

import java.sql.SQLException;

import sysaria.core.TestingPagesManager;
import sysaria.databanker.Configuration;
import sysaria.databanker.Databanker;
import sysaria.databanker.SystemSettings;

public class TaskSettingsManager {
	
	/**
	 * Method codes are accepted by setCurrentMethod and mapped to names by getCurrentMethod.
	 */
	public static final int NB = 0;
	public static final int CENTROIDS = 1;
	public static final int SMO = 2;
	public static final int MODNB = 3;
	
	private String taskID;
	private Databanker db;
	private String user;
	private String basePath;
	private TestingPagesManager tspm;
	private int currentDictionarySize;
	private int currentFeaturesPerDictionary;
	private boolean currentUseHierFeatureSets;
	private String currentDataset;
	private int currentMethod;
	private int currentDummyHandling;
	
	public TaskSettingsManager (String user, Databanker db, String basePath, String taskID, TestingPagesManager tspm) {
		this.db = db;
		this.user = user;
		this.basePath = basePath;
		this.taskID = taskID;
		this.tspm = tspm;
		this.currentDataset = "asis";
		this.currentMethod = NB;
		// Dummy handling uses the SystemSettings codes, and DUMMY_ONE is the default.
		this.currentDummyHandling = SystemSettings.DUMMY_ONE;
		// If the configuration lookup throws SQLException, construction still succeeds. The three
		// fields below then keep their Java defaults of 0, 0 and false.
		try {
			Configuration config = this.db.getConfiguration(this.user);
			this.currentDictionarySize = config.getCategoryDictionaryMaxSize();
			this.currentFeaturesPerDictionary = config.getMaxWordsPerCategoryAsFeatures();
			this.currentUseHierFeatureSets = config.getUsaHierFeatureSets();
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
	}
	
	public Databanker getDatabanker() {
		return db;
	}
	
	public String getUser() {
		return user;
	}
	
	public TestingPagesManager getTestingPagesManager() {
		return tspm;
	}
	
	public String getTaskID() {
		return taskID;
	}

	public String getBasePath() {
		return basePath;
	}

	public int getCurrentFeaturesPerDictionary() {
		return currentFeaturesPerDictionary;
	}
	
	public boolean getCurrentUseHierFeatureSets() {
		return currentUseHierFeatureSets;
	}
	
	public int getCurrentDictionarySize() {
		return currentDictionarySize;
	}

	public String getCurrentDataset() {
		return currentDataset;
	}
	
	/**
	 * Combines the hierarchical flag and the per-dictionary count. For example, true with 50 gives
	 * "hierfeat_50", and false with 50 gives "feat_50".
	 */
	public String getCurrentFeaturesSignature() {
		String featuresPrefix;
		if (currentUseHierFeatureSets) {
			featuresPrefix = "hierfeat";
		} else {
			featuresPrefix = "feat";
		}
		String featuresSignature = featuresPrefix + "_" + currentFeaturesPerDictionary;
		return featuresSignature;
	}
	
	/**
	 * Maps the stored code to its name, for example SMO (2) gives "smo". Any code outside 0 to 3
	 * returns null.
	 */
	public String getCurrentMethod() {
		String signature = null;
		switch (currentMethod) {
		case NB : signature = "nb"; break; 
		case CENTROIDS : signature = "centroids"; break; 
		case SMO : signature = "smo"; break;
		case MODNB : signature = "modnb"; break;
		}
		return signature;
	}
	
	/**
	 * A code other than the three SystemSettings constants returns null.
	 */
	public String getCurrentDummyHandling() {
		String dummySignature = null;
		switch (currentDummyHandling) {
		case SystemSettings.DUMMY_ONE : dummySignature = "onedummy"; break; 
		case SystemSettings.DUMMY_NEVER : dummySignature = "neverdummy"; break; 
		case SystemSettings.DUMMY_ALWAYS : dummySignature = "alwaysdummy"; break;
		}
		return dummySignature;
	}

	public void setCurrentDictionarySize(int dictionarySize) {
		currentDictionarySize = dictionarySize;
	}

	/**
	 * Both values are set together because getCurrentFeaturesSignature builds a single string from
	 * the pair.
	 */
	public void setCurrentFeaturesPerDictionary(int featuresPerDictionary, boolean useHierFeatureSets) {
		currentFeaturesPerDictionary = featuresPerDictionary;
		currentUseHierFeatureSets = useHierFeatureSets;
	}

	public void setCurrentDataset(String dataset) {
		currentDataset = dataset;
	}
	
	/**
	 * No range check is done here, so an unknown code is only noticed when getCurrentMethod
	 * returns null.
	 */
	public void setCurrentMethod(int method) {
		currentMethod = method;
	}
	
	public void setCurrentDummyHandling(int dummyHandling) {
		currentDummyHandling = dummyHandling;
	}

}
