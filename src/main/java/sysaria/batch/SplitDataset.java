/*
 * Dataset preparation that puts a percentage of each category's documents into the training set,
 * taking them in the Vector's order. The signature records the percentage; for example, 50 gives
 * "split50".
 */
package sysaria.batch;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;


public class SplitDataset extends DatasetPreparationTask
{
	private int percTrainingDocsPerCategory;

	public SplitDataset(int percTrainingDocsPerCategory)
	{
		this.percTrainingDocsPerCategory = percTrainingDocsPerCategory;
		datasetSignature = "split"+percTrainingDocsPerCategory;
	}

	protected HashSet prepareTrainingSet(Vector categoryDocs)
	{
		HashSet trainingSet = new HashSet();


		int numDocsCurrentCategory = categoryDocs.size();
		// The count is multiplied as ints, then divided and rounded half up. For example, 7
		// documents at 50% gives 3.5, which rounds to 4, and 5 documents at 30% gives 1.5, which
		// rounds to 2. A percentage over 100 still takes at most every document.
		int numTrainingDocsPerCategory = (int)Math.round((float)(numDocsCurrentCategory * percTrainingDocsPerCategory)/100.0);

		Iterator i = categoryDocs.iterator();
		int numSelectedDocs = 0;
		while(i.hasNext() && numSelectedDocs < numTrainingDocsPerCategory){
			Integer currentDocID = (Integer)i.next();
			trainingSet.add(currentDocID);
			numSelectedDocs++;
		}
  		return trainingSet;
	}
}
