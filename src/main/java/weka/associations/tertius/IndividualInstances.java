/*
 * Builds a dataset with the header of the individuals set. Each of its rows is an
 * IndividualInstance that pairs one individual with every parts row sharing its id value. Both
 * sets need an attribute named id, or construction throws an Exception.
 */
package weka.associations.tertius;

import java.io.IOException;
import java.util.Enumeration;

import weka.core.Attribute;
import weka.core.Instance;
import weka.core.Instances;

public class IndividualInstances
  extends Instances {

  public IndividualInstances(Instances individuals, Instances parts)
    throws IOException, Exception {

    super(individuals, individuals.numInstances());

    Attribute individualsId = this.attribute("id");
    if (individualsId == null) {
      throw new Exception("No identifier found in individuals dataset.");
    }

    Attribute partsId = parts.attribute("id");
    if (partsId == null) {
      throw new Exception("No identifier found in parts dataset.");
    }

    Instances nextInstances;
    Instance nextInstance;
    Instance nextPartsInstance;
    IndividualInstance nextIndividualInstance;
    Enumeration individualsEnum;
    Enumeration partsEnum;

    individualsEnum = individuals.enumerateInstances();
    while (individualsEnum.hasMoreElements()) {
      nextInstance = (Instance) individualsEnum.nextElement();

      // A fresh empty set with the parts header collects this individual's matching parts.
      nextInstances = new Instances(parts, 0);

      partsEnum = parts.enumerateInstances();
      while (partsEnum.hasMoreElements()) {
        nextPartsInstance = (Instance) partsEnum.nextElement();
        // Ids are compared as stored numeric values, so the whole parts set is scanned once for
        // each individual.
        if (nextInstance.value(individualsId)==nextPartsInstance.value(partsId)) {
          nextInstances.add(nextPartsInstance);
        }
      }

      nextIndividualInstance = new IndividualInstance(nextInstance, nextInstances);
      this.add(nextIndividualInstance);
    }

  }

}
