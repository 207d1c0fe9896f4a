/*
 * Splits each category for fold k of n in a cross-validation. Documents at the positions of the
 * k-th contiguous block are held out, and all others form the training set; the last fold also
 * takes any remainder. Categories with fewer documents than folds go entirely to training, so they
 * yield no testing documents.
 */
package sysaria.batch;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

public class CrossFoldDataset extends DatasetPreparationTask
{
	private int currentFold;
	private int totalFolds;
	
	public CrossFoldDataset(int currentFold, int totalFolds)
	{
		this.currentFold = currentFold;
		this.totalFolds = totalFolds;
		
		this.datasetSignature = "fold" + currentFold + "_" + totalFolds;
	}
	
	protected HashSet prepareTrainingSet(Vector categoryDocs)
	{
		HashSet trainingSet = new HashSet();
		
		int numDocsCurrentCategory = categoryDocs.size();
		
		if (numDocsCurrentCategory >= totalFolds)
		{
			// calculates fold size
			int foldSize = (int)Math.floor((double)numDocsCurrentCategory / (double)totalFolds);
			
			// calculates lower/upper bounds for folds
			int lowerBound = (currentFold - 1) * foldSize + 1;
			int upperBound;
			
			if (currentFold < totalFolds)
				upperBound = lowerBound + foldSize - 1;
			else
				upperBound = numDocsCurrentCategory;
				
			// prepare the training set
			Iterator i = categoryDocs.iterator();
			// Positions are 1-based and follow the vector's order, so fold membership depends on
			// the order in which the database lists the category's documents.
			int index = 1;
			
			while (i.hasNext())
			{
				Integer currentDocID = (Integer)i.next();
				
				if (!((index >= lowerBound) &&
					  (index <= upperBound)))
				{
					// add element in the training set
					trainingSet.add(currentDocID);
				}
				
				index++;
			}
		}
		else
			trainingSet.addAll(categoryDocs);
			
		// return training set
		return trainingSet;
	}
}
