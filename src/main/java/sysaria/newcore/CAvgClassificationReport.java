/*
 * Holds the evaluation results of a classifier over a category hierarchy: six measures per
 * category, their per-category averages and an accuracy figure. It moves them between the
 * Databanker, averaged copies and text tables. The static init must run first: it loads the user's
 * categories with UNKNOWN last, their testing documents and their sub- and superclass index
 * tables, and every instance sizes its arrays from that shared category list. Instances are filled
 * by load, combined by avg, saved by store according to the user's Configuration flags, and
 * printed by toString or msg. Most per-category loops leave out the final UNKNOWN row.
 */
package sysaria.newcore;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

import sysaria.databanker.Configuration;
import sysaria.databanker.Databanker;

public class CAvgClassificationReport {
    protected static String utente;
    protected static Databanker db;
    /**
     * Beta weight for the F-score; it stays 1.0 until init reads it from the user's configuration.
     */
    protected static double fScoreBeta = 1.0;

    /**
     * Category names indexed by position; init puts UNKNOWN at the last index, which the
     * per-category loops below use to skip it.
     */
    protected static String categorie[];
    /**
     * Per category, the indices into categorie of its subclasses and superclasses; the row for
     * UNKNOWN is never filled and stays null.
     */
    protected static int hierSubClasses[][], hierSuperClasses[][];
    /**
     * Maps a category name to its Integer index in categorie.
     */
    protected static Hashtable indiciCategorie;
    /**
     * Testing document ids for each category, at the same index as in categorie.
     */
    protected static HashSet tabCategorieTestingDocs[];
    /**
     * Testing documents summed over all categories, so a document listed under two categories
     * counts twice.
     */
    protected static int nDocs = 0;

    /**
     * Column indices into the measure dimension of risultati and risultatiCatAvg; NUMMEASURE is
     * the number of columns.
     */
    public static final int PRECISION = 0;
    public static final int RECALL = 1;
    public static final int FSCORE = 2;
    public static final int GENERR = 3;
    public static final int SPECERR = 4;
    public static final int NCERR = 5;

    public static final int FIRSTMEASURE = 0;
    public static final int NUMMEASURE = 6;

    /**
     * Loads the shared static state for one user. It must be called before any instance is built,
     * since instance arrays are sized from categorie, and calling it again replaces the state for
     * every report.
     */
    public static void init(String utente, Databanker db) throws SQLException {
        CAvgClassificationReport.utente = utente;
        CAvgClassificationReport.db = db;

        // the "UNKNOWN" category is moved to the last position
        Vector vCategorie = db.hierSubClasses(utente, "UNKNOWN");
        // removeElement drops only the first occurrence; if UNKNOWN was absent nothing is removed
        // and it is still appended, so the last slot always holds UNKNOWN.
        vCategorie.removeElement("UNKNOWN");
        vCategorie.addElement("UNKNOWN");

        categorie = new String[vCategorie.size()];
        indiciCategorie = new Hashtable(categorie.length);
        tabCategorieTestingDocs = new HashSet[categorie.length];
        hierSuperClasses = new int[categorie.length][];
        hierSubClasses = new int[categorie.length][];
        // Reset so that a repeated init does not add to the previous count.
        nDocs = 0;
        for (int iCat = 0; iCat < categorie.length; iCat++) {
            categorie[iCat] = (String) vCategorie.elementAt(iCat);
            indiciCategorie.put(categorie[iCat], new Integer(iCat));
            Vector vDocs = db.pages(utente, categorie[iCat], "TESTING");
            tabCategorieTestingDocs[iCat] = new HashSet(vDocs);
            nDocs += vDocs.size();
        }
        // Stops before the last index, so UNKNOWN gets no sub- or superclass table.
        for (int iCat = 0; iCat < categorie.length - 1; iCat++) {
            Vector vSubClasses = db.hierSubClasses(utente, categorie[iCat]);
            // The first element of the subclass vector is skipped, so the array is one shorter
            // than the vector.
            hierSubClasses[iCat] = new int[vSubClasses.size() - 1];
            for (int iSubCat = 1; iSubCat < vSubClasses.size(); iSubCat++) {
                String subCategoria = (String) vSubClasses.elementAt(iSubCat);
                // Each subclass name must be among the categories loaded above; otherwise get
                // returns null and intValue throws a NullPointerException.
                hierSubClasses[iCat][iSubCat - 1] = ((Integer) indiciCategorie.get(subCategoria)).intValue();
            }
            Vector vSuperClasses = db.hierSuperClasses(utente, categorie[iCat]);
            // Both the first and the last element of the superclass vector are skipped, so the
            // vector must hold at least two entries or the array size is negative; four entries
            // give a table of two indices.
            hierSuperClasses[iCat] = new int[vSuperClasses.size() - 2];
            for (int iSuperCat = 1; iSuperCat < vSuperClasses.size() - 1; iSuperCat++) {
                String superCategoria = (String) vSuperClasses.elementAt(iSuperCat);
                hierSuperClasses[iCat][iSuperCat - 1] = ((Integer) indiciCategorie.get(superCategoria)).intValue();
            }
        }
        fScoreBeta = db.getConfiguration(utente).getFScoreBeta();
    }

    /**
     * Drops the shared category tables; after this, building a new report, avg, load or toString
     * fails until init runs again. db, utente, nDocs and fScoreBeta keep their values.
     */
    public static void clear() throws SQLException {
        categorie = null;
        indiciCategorie = null;
        tabCategorieTestingDocs = null;
        hierSuperClasses = null;
        hierSubClasses = null;
    }

    /**
     * Averages the reports field by field: it sums each measure of every category row (UNKNOWN
     * included), each averaged measure and the accuracy, then divides by the number of reports.
     * Accuracies 80 and 90 give 85, and an empty array makes every value 0/0, i.e. NaN.
     */
    public static CAvgClassificationReport avg(CAvgClassificationReport reports[]) {
        CAvgClassificationReport avgReport = new CAvgClassificationReport();

        for (int iReport = 0; iReport < reports.length; iReport++) {
            for (int iMeasure = 0; iMeasure < NUMMEASURE; iMeasure++) {
                for (int iCat = 0; iCat < categorie.length; iCat++) {
                    avgReport.risultati[iCat][iMeasure] += reports[iReport].risultati[iCat][iMeasure];
                }
                avgReport.risultatiCatAvg[iMeasure] += reports[iReport].risultatiCatAvg[iMeasure];
            }
            avgReport.accuracy += reports[iReport].accuracy;
        }

        for (int iMeasure = 0; iMeasure < NUMMEASURE; iMeasure++) {
            for (int iCat = 0; iCat < categorie.length; iCat++) {
                avgReport.risultati[iCat][iMeasure] /= reports.length;
            }
            avgReport.risultatiCatAvg[iMeasure] /= reports.length;
        }
        avgReport.accuracy /= reports.length;
        return avgReport;
    }

    /**
     * Deletes the stored overall results for this extraction mode, classification mode, test type
     * and feature-set size, then the per-category results of every category except UNKNOWN.
     */
    public static void clear(String modoEstrazione, String modoClassificazione, String tipoTest, int wordsXfeatSet) throws SQLException {
        db.clearResults(utente, modoEstrazione, modoClassificazione, tipoTest, wordsXfeatSet);
        for (int iCat = 0; iCat < categorie.length - 1; iCat++) {
            db.clearCategoryResults(utente, modoEstrazione, modoClassificazione, tipoTest, wordsXfeatSet, categorie[iCat]);
        }
    }

    /**
     * Sized from the static categorie when the instance is created, so init must have run; rows
     * follow category order and columns follow the measure constants.
     */
    protected double risultati[][] = new double[categorie.length][NUMMEASURE];
    protected double risultatiCatAvg[] = new double[NUMMEASURE];
    protected double accuracy;

    public CAvgClassificationReport() {
        for (int iMeasure = 0; iMeasure < NUMMEASURE; iMeasure++) {
            for (int iCat = 0; iCat < categorie.length; iCat++) {
                risultati[iCat][iMeasure] = 0.0;
            }
            risultatiCatAvg[iMeasure] = 0.0;
        }
        accuracy = 0.0;
    }

    /**
     * The overall array holds the six averaged measures in its first entries and the accuracy in
     * its last. Each category row except UNKNOWN is replaced by the array returned for that
     * category, so the UNKNOWN row keeps whatever it held.
     */
    public void load(String modoEstrazione, String modoClassificazione, String tipoTest, int wordsXfeatSet) throws SQLException {
        double mediati[] = db.getResults(utente, modoEstrazione, modoClassificazione, tipoTest, wordsXfeatSet);
        accuracy = mediati[mediati.length-1];
        for (int iMeasure = 0; iMeasure < NUMMEASURE; iMeasure++) {
            risultatiCatAvg[iMeasure] = mediati[iMeasure];
        }
        for (int iCat = 0; iCat < categorie.length - 1; iCat++) {
            risultati[iCat] = db.getCategoryResults(utente, modoEstrazione, modoClassificazione,
                                                          tipoTest, wordsXfeatSet, categorie[iCat]);
        }
    }

    /**
     * Saves the report under a name built from the active options and the test name; the
     * Configuration decides whether the averaged results, the per-category results, both or
     * neither are written.
     */
    public void store(String modoClassificazione, String nomeTest) throws SQLException {
        Configuration conf = db.getConfiguration(utente);
        boolean useThrs = conf.getUsaThresholding();
        boolean useRej = conf.getUsaReiezione();
        boolean useSubCat = conf.getUsaSottoCategorie();

        // Prefixes are added in a fixed order: with thresholding and subcategories on and test
        // name T1, the name is Thrs_SubCat_T1.
        String prefix = "";
        if (useThrs) prefix += "Thrs_";
        if (useRej) prefix += "Rej_";
        if (useSubCat) prefix += "SubCat_";
        prefix += nomeTest;

        boolean salvaMedie = conf.getSalvaMedie();
        boolean salvaCategorie = conf.getSalvaCategorie();

        if (salvaMedie) {
            db.updateResults(utente, modoClassificazione, prefix,
                                       accuracy,
                                       risultatiCatAvg[PRECISION], risultatiCatAvg[RECALL], risultatiCatAvg[FSCORE],
                                       risultatiCatAvg[GENERR], risultatiCatAvg[SPECERR], risultatiCatAvg[NCERR]);
        }

        if (salvaCategorie) {
            // Transposes the table so each measure becomes one array indexed by category, the
            // shape updateCategoryResults takes; UNKNOWN is left out of both catValide and the
            // copied values.
            double transRisultati[][] = new double[risultati[0].length][risultati.length];
            String catValide[] = new String[categorie.length - 1];
            for (int iCat = 0; iCat < categorie.length - 1; iCat++) {
                catValide[iCat] = categorie[iCat];
                for (int iMeasure = 0; iMeasure < NUMMEASURE; iMeasure++) {
                    transRisultati[iMeasure][iCat] = risultati[iCat][iMeasure];
                }
            }
            db.updateCategoryResults(utente, modoClassificazione, prefix,
                                               catValide,
                                               transRisultati[PRECISION],
                                               transRisultati[RECALL],
                                               transRisultati[FSCORE],
                                               transRisultati[GENERR],
                                               transRisultati[SPECERR],
                                               transRisultati[NCERR]);
        }
    }

    /**
     * Column width used by toString and by the one-argument ensureWithSpaces.
     */
    protected static int maxLen = 20;

    /**
     * Returns s cut or right-padded with spaces to exactly len characters: Recall with len 20
     * gains 14 spaces, and a 25-character name keeps its first 20. The returned buffer is new, so
     * callers append to it directly.
     */
    protected static StringBuffer ensureWithSpaces(String s, int len) {
        StringBuffer b = new StringBuffer(s.substring(0, Math.min(s.length(), len)));
        while (b.length() < len) {
            b = b.append(" ");
        }
        return b;
    }

    protected static StringBuffer ensureWithSpaces(String s) {
        return ensureWithSpaces(s, maxLen);
    }

    /**
     * Renders a fixed-width table: a header of measure names, one row per category except UNKNOWN,
     * a row of per-category averages, then the accuracy line. Every cell is the value plus a
     * percent sign, padded or cut to 20 characters, with four spaces between cells.
     */
    public String toString() {
        StringBuffer gap = ensureWithSpaces("", 4);

        // The accuracy row is built first but placed at the end of the report.
        StringBuffer tabAccuracy = ensureWithSpaces("Sconosciuti", maxLen)
                                       .append(gap)
                                       .append(ensureWithSpaces(
                                                       Double.toString(accuracy) + "%", maxLen))
                                       .append("\n");

        // Begins with an empty 20-character label column so the measure names line up above the
        // values; this buffer also grows into the whole report below.
        StringBuffer tabHeader = ensureWithSpaces("")
                                     .append(gap)
                                     .append(ensureWithSpaces("Precision"))
                                     .append(gap)
                                     .append(ensureWithSpaces("Recall"))
                                     .append(gap)
                                     .append(ensureWithSpaces("FScore"))
                                     .append(gap)
                                     .append(ensureWithSpaces("GenError"))
                                     .append(gap)
                                     .append(ensureWithSpaces("SpecError"))
                                     .append(gap)
                                     .append(ensureWithSpaces("NotClassError"));

        StringBuffer tabRisultati = new StringBuffer();
        for (int iCat = 0; iCat < categorie.length-1; iCat++) {
            tabRisultati = tabRisultati.append(ensureWithSpaces(categorie[iCat]));
            for (int iMeasure = 0; iMeasure < NUMMEASURE; iMeasure++) {
                tabRisultati = tabRisultati.append(gap)
                                       .append(ensureWithSpaces(
                                                       Double.toString(risultati[iCat][iMeasure]) + "%",
                                                       maxLen));
            }
            tabRisultati = tabRisultati.append("\n");
        }

        StringBuffer tabRiassunto = ensureWithSpaces("Medie per cat.");
        for (int iMeasure = 0; iMeasure < NUMMEASURE; iMeasure++) {
            tabRiassunto = tabRiassunto.append(gap)
                                   .append(ensureWithSpaces(
                                                       Double.toString(risultatiCatAvg[iMeasure]) + "%",
                                                       maxLen));
        }

        // Appends onto tabHeader rather than a fresh buffer, giving the header, the category rows,
        // a blank line, the averages, a blank line and the accuracy row.
        StringBuffer report = tabHeader
                                  .append("\n")
                                  .append(tabRisultati)
                                  .append("\n")
                                  .append(tabRiassunto)
                                  .append("\n\n")
                                  .append(tabAccuracy)
                                  .append("\n");

        return report.toString();
    }

    /**
     * Builds a one-line summary of accuracy and the first three averaged measures, each value cut
     * or padded to five characters.
     */
    public String msg() {
        StringBuffer gap = new StringBuffer(" - ");
        // Five characters fit 85.0% exactly, but 33.333333333333336% is shown as 33.33, losing the
        // percent sign and the remaining digits.
        StringBuffer tabAccuracy = new StringBuffer().append("UNK.")
                                       .append(ensureWithSpaces(
                                                       Double.toString(accuracy) + "%", 5)
                                              );
        StringBuffer tabRiassunto = new StringBuffer();
        String s[] = {"Prec.", "Rec.", "FScore"};
        // Runs from PRECISION to FSCORE, matching the three labels in s.
        for (int iMeasure = 0; iMeasure <= FSCORE; iMeasure++) {
            tabRiassunto = tabRiassunto.append(gap)
                                   .append(s[iMeasure])
                                   .append(": ")
                                   .append(ensureWithSpaces(
                                                   Double.toString(risultatiCatAvg[iMeasure]) + "%", 5)
                                          );
        }
        return tabAccuracy.toString() + tabRiassunto.toString();
    }

}
