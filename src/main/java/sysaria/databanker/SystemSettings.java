package sysaria.databanker;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * a singleton class to manage the application settings
 */
public class SystemSettings {
    
    // dummy categories handling constants
    public static final int DUMMY_ONE    = 1;
    public static final int DUMMY_NEVER  = DUMMY_ONE + 1;
    public static final int DUMMY_ALWAYS = DUMMY_NEVER + 1;

    /**
     * Application properties
     */
    private Properties applicationProperties;
    
    /**
     * Singleton property
     */
    private static SystemSettings instance;
    
   /**
    * Gets the instance of the SystemSettings class
    * 
    * @return
    * The instance of the class
    */
    public static SystemSettings getInstance() {
      if(SystemSettings.instance == null)
        SystemSettings.instance = new SystemSettings();
      return SystemSettings.instance;
    }

    /**
     * SystemSettings constructor.
     */
    private SystemSettings() {
        Properties defaultProperties = new Properties();
        
        //Default values
        defaultProperties.put("webclass.dummyhandling", "one");
        defaultProperties.put("webclass.loglearner", "true");
        defaultProperties.put("webclass.logclassifier", "true");
        defaultProperties.put("webclass.logsmoinput", "true");
        defaultProperties.put("webclass.printeveryndocs", "1");
        
        // Defaults sit in the fallback table, so getProperty finds every key even when
        // webclass.ini lacks it.
        applicationProperties = new Properties(defaultProperties);
        try {
            try {
                // Relative path: the file is read from and written to the working directory.
                FileInputStream in = new FileInputStream("webclass.ini");
                applicationProperties.load(in);
            } catch (IOException ex1) {
                // Qualche problema con il file: proviamo con le impostazioni di default
                Set defaultEntries = defaultProperties.entrySet();
                // store writes only this object's own entries, not the fallback table, so the
                // defaults are copied in to appear in the new file.
                Iterator i = defaultEntries.iterator();
                while (i.hasNext()) {
                    Map.Entry currentEntry = (Map.Entry) i.next();
                    applicationProperties.put(currentEntry.getKey(), currentEntry.getValue());
                }
            }
            // Ora memorizziamo
            FileOutputStream out = new FileOutputStream("webclass.ini");
            applicationProperties.store(out, "WebClass Settings");
            out.close();
        } catch (Exception ex) {
           // Any failure is only printed; the instance is still built, and unset keys resolve to
           // the defaults.
           ex.printStackTrace();
        }
    }

    /**
     * Method to determine how WebClass handles dummy categories.
     *
     * @return
     * one of the following constants:
     *  - DUMMY_ONE
     *  - DUMMY_NEVER
     *  - DUMMY_ALWAYS
     */
    public int getDummyHandling() {
        int dummyHandling = DUMMY_ONE;
        String val = applicationProperties.getProperty("webclass.dummyhandling");
        // The key always resolves through the defaults, so val is not null; matching is
        // case-sensitive, and an unknown value gives DUMMY_ONE.
        if (val.equals("one")) {
            dummyHandling = DUMMY_ONE;
        } else if (val.equals("never")) {
            dummyHandling = DUMMY_NEVER;
        } else if (val.equals("always")) {
            dummyHandling = DUMMY_ALWAYS;
        }
        
        return dummyHandling;
    }

    /**
     * Determines if learner procedure must be logged.
     *
     * @return value
     */
    public boolean getLogLearner() {
        boolean logLearner = true;
        String val = applicationProperties.getProperty("webclass.loglearner");
        
        // Only "true", in any case, gives true; any other text gives false, so the initial value
        // never survives.
        logLearner = Boolean.valueOf(val).booleanValue();
        return logLearner;
    }
    
    /**
     * Determines if classification procedure must be logged.
     *
     * @return value
     */
    public boolean getLogClassifier() {
        boolean logClassifier = true;
        String val = applicationProperties.getProperty("webclass.logclassifier");
        
        logClassifier = Boolean.valueOf(val).booleanValue();
        return logClassifier;
    }
    
    /**
     * Determines if learner must log the raw data.
     *
     * @return value
     */
    public boolean getLogSMOInput() {
        boolean logSMOInput = true;
        String val = applicationProperties.getProperty("webclass.logsmoinput");
        
        logSMOInput = Boolean.valueOf(val).booleanValue();
        return logSMOInput;
    }

    /**
     * Get value for printing test results report
     *
     * @return number of documents
     */
    public int getPrintEveryNDocs() {
        int nDocs = 1;
        String val = applicationProperties.getProperty("webclass.printeveryndocs");
        
        // A non-numeric value in the file makes parseInt throw NumberFormatException.
        nDocs = Integer.parseInt(val);
        return nDocs;
    }

    //-- Setters --

    /**
     * Set method for dummy handling preference
     *
     * @param dummyHandling one of DUMMY_ONE, DUMMY_NEVER, DUMMY_ALWAYS
     */
    public void setDummyHandling(int dummyHandling) {
        // Other values leave the setting unchanged; the change stays in memory, since only the
        // constructor writes webclass.ini.
        switch (dummyHandling) {
            case DUMMY_ONE:
                this.applicationProperties.setProperty("webclass.dummyhandling", "one");
                break;
            case DUMMY_NEVER:
                this.applicationProperties.setProperty("webclass.dummyhandling", "never");
                break;
            case DUMMY_ALWAYS:
                this.applicationProperties.setProperty("webclass.dummyhandling", "always");
                break;
        }
    }
}
