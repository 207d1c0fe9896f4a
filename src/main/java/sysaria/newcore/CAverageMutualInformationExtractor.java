/*
 * Scores how strongly a word marks a category against its parent category, as the log of the
 * word's page frequency in the child over its frequency in the parent scaled by the child's share
 * of the parent's training documents; features are stored and loaded through the Databanker.
 */
package sysaria.newcore;

import java.util.Vector;

import sysaria.databanker.Databanker;

public class CAverageMutualInformationExtractor extends CExtractor {
    // Informazione mutua della parola rispetto alla categoria, relativa alla categoria padre.
    protected double mutualInformation(String categoriaPadre,
				       String categoria,
				       String parola) {
	
	Vector hierTrainingPadre = (Vector)tabCategorieTrainingDocs.get(categoriaPadre);
	Vector hierTraining = (Vector)tabCategorieTrainingDocs.get(categoria);
        // Child's share of the parent's training documents, e.g. 20 of 80 gives 0.25; an empty
        // parent yields 1 instead of a division by zero.
        double priori = ( hierTrainingPadre.size() == 0)?1:((double) hierTraining.size()/(double)hierTrainingPadre.size());
        double PF = pageFrequency(categoria,parola);
        double PFPadre = pageFrequency(categoriaPadre,parola);

        // E.g. PF 0.5, PFPadre 0.5, priori 0.25 gives ln(4) ≈ 1.386; a child with no documents
        // scores Double.MAX_VALUE.
        double score = priori==0?Double.MAX_VALUE: Math.log(PF/(PFPadre*priori));
        
        // NaN or infinite scores are only logged and still returned.
        if(Double.isNaN(score)){
            System.out.println("CAverageMutualInformationExtractor.mutualInformation("+categoriaPadre+","+categoria+","+parola+") : Nan cnd bk");
        }
        if(Double.isInfinite(score)){
            System.out.println("CAverageMutualInformationExtractor.mutualInformation("+categoriaPadre+","+categoria+","+parola+") : Infinite cnd bk");
        }

	return score;
    }

    protected double extractionScore(String categoriaPadre,
				     String categoria,
				     String parola) {
	return mutualInformation(categoriaPadre,categoria,parola);
	
    }


  protected void storeFeatures(Vector features) throws Exception{
    db.putFeature(utente,features,"ef2","HAmi");
  }
  
  public Vector loadFeatures(String utente,Databanker db)throws Exception{
      return db.getFeature(utente);
  }

  public CAverageMutualInformationExtractor(String utente,
                         Databanker db)throws Exception{
    super(utente,db);
   }
}
