/*
 * Dataset preparation that takes the first N document IDs of each category, in the Vector's order,
 * as the training set. The signature records N; for example, N=10 gives "fixedsplit10". A category
 * with fewer than N documents is used in full, and N of zero or less yields an empty set.
 */
package sysaria.batch;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;


public class FixedSplitDataset extends DatasetPreparationTask
{
	private int numTrainingDocsPerCategory;

	public FixedSplitDataset(int numTrainingDocsPerCategory)
	{
		this.numTrainingDocsPerCategory = numTrainingDocsPerCategory;
		datasetSignature = "fixedsplit"+numTrainingDocsPerCategory;
	}

	protected HashSet prepareTrainingSet(Vector categoryDocs)
	{
		HashSet trainingSet = new HashSet();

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
