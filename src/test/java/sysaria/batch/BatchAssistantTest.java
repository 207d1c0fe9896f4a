/*
 * Runs BatchAssistant end to end on the corpus from pages() and checks the files it writes and the
 * rows it leaves in the database. batch() prepares and starts one run in a new temporary folder,
 * so runs never share output. The tests then read the zipped and plain result files by names built
 * from feature set, dataset, method and dummy mode.
 */
package sysaria.batch;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.Test;

import sysaria.DbTestCase;
import sysaria.core.TestingPagesManager;

public class BatchAssistantTest extends DbTestCase {

	/** Runs the batch as the frame's Start button does; gives back its exp folder. */
	private File batch(int datasetType, int datasetParameter, List methods, List dummies) throws Exception {
		// Created under the working folder; the batch writes one exp folder inside it, and
		// listFiles()[0] takes that folder.
		File out = Files.createTempDirectory(new File(".").toPath(), "batch").toFile();
		BatchAssistant ba = new BatchAssistant(U, db, new TestingPagesManager(db, U));
		ba.setBasePath(out.getPath());
		ba.addMethods(methods);
		// One size, 5, run once with false and once with true, which gives the feat_5 and
		// hierfeat_5 files checked later.
		ba.addDictionarySizes(Arrays.asList(5), Arrays.asList(false, true));
		ba.addDummiesHandling(dummies);
		ba.setDatasetType(datasetType);
		ba.setDatasetParameter(datasetParameter);
		ba.startBatch();
		return out.listFiles()[0];
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()));
	}

	private static String unzip(File f) throws Exception {
		ZipFile z = new ZipFile(f);
		// Only the first entry of the zip is read.
		String s = new String(z.getInputStream(z.entries().nextElement()).readAllBytes());
		z.close();
		return s;
	}

	@Test
	public void batchRun() throws Exception {
		pages();
		update("UPDATE configurazione SET usaSottoCategorie = true, usaThresholding = true, salvaMedie = true WHERE login = ?", U);
		// The loops check every combination: 2 feature sets × 4 methods × 3 dummy modes make 24
		// file groups.
		File exp = batch(BatchAssistant.DATASET_ASIS, 0, Arrays.asList(0, 3, 1, 2), Arrays.asList(1, 2, 3));
		for (String feat : new String[] { "feat_5", "hierfeat_5" })
			for (String method : new String[] { "nb", "modnb", "centroids", "smo" })
				for (String dummy : new String[] { "onedummy", "alwaysdummy", "neverdummy" }) {
					String name = feat + "_asis_" + method + "_" + dummy;
					String thresholds = unzip(new File(exp, name + "_thresholds.txt.zip"));
					assertTrue(thresholds, thresholds.contains("UNKNOWN -> Sport threshold: "));
					assertTrue(thresholds.contains("Sport -> Calcio threshold: "));
					assertTrue(unzip(new File(exp, name + "_report.txt.zip")).contains("Precision"));
					// Reports are kept only zipped, so no plain _report.txt may remain.
					assertFalse(new File(exp, name + "_report.txt").exists());
					String[] lines = read(new File(exp, name + "_class.txt")).split("\n");
					// Four lines, one for each testing page, since every leaf has one.
					assertEquals(4, lines.length);
					// Except for modnb, each line's third field is the path from UNKNOWN through a
					// parent to the category named in the second field, e.g. UNKNOWN -> Sport ->
					// Calcio.
					if (!method.equals("modnb"))
						for (String line : lines) {
							String[] f = line.split(";");
							assertTrue(line, f[2].matches("UNKNOWN -> (Sport|Cucina) -> " + f[1]));
						}
				}
		// the dummy class of "alwaysdummy", learned last for SMO
		assertNotNull(value("SELECT token FROM classificazioneHSMO WHERE login = ? AND categoria = 'Sport_sibling'", U));
		assertNotNull(value("SELECT model FROM modelHSMO WHERE login = ? AND categoria = 'Sport'", U));
		// The LIKE pattern is matched under the C collation.
		assertEquals(4L, value("SELECT COUNT(*) FROM risultatiAverage WHERE login = ? AND tipoTest COLLATE \"C\" LIKE 'Thrs_SubCat_exp%hierfeat_5_asis_onedummy'", U));
	}

	@Test
	public void datasetPreparations() throws Exception {
		pages();
		// Method 1 and dummy mode 2, whose files are named centroids and neverdummy.
		List centroids = Arrays.asList(1), never = Arrays.asList(2);
		String[] signatures = { "fixedsplit2", "split50", "fold1_2", "fold2_2" };
		int[][] types = { { BatchAssistant.DATASET_FIXEDSPLIT, 2 }, { BatchAssistant.DATASET_SPLIT, 50 },
				{ BatchAssistant.DATASET_CROSSVALIDATION, 2 } };
		for (int t = 0; t < types.length; t++) {
			File exp = batch(types[t][0], types[t][1], centroids, never);
			// Each dataset type has one signature, except cross-validation (t = 2), which has two
			// folds. So s is 0 for t 0, 1 for t 1, and 2 and 3 for t 2.
			for (int s = t; s < (t == 2 ? 4 : t + 1); s++) {
				String report = read(new File(exp, "dataset_preparation_" + signatures[s] + ".txt"));
				assertTrue(report, report.startsWith("category;training_docs;testing_docs"));
				for (String leaf : new String[] { "Calcio", "Tennis", "Pasta", "Dolci" })
					assertTrue(report, report.contains(leaf + ";2;2"));
				assertTrue(new File(exp, "feat_5_" + signatures[s] + "_centroids_neverdummy_class.txt").exists());
			}
		}
	}
}
