package sysaria.databanker;

import java.util.Vector;

/**
 * ControlloreTraining.java
 * 
 * Mantiene le informazioni relative ad ogni categoria (identificata con 
 * un nome), con il numero di esempi di addestramento (training) ed i documenti 
 * di test (testing).
 * 
 */
public class ControlloreTraining {

    /**
     * Holds Categoria objects in insertion order; names are matched ignoring case, and duplicates
     * are not rejected.
     */
    Vector ct;

    /** Costruttore della classe
     */
    public ControlloreTraining() {
        ct = new Vector();
    }

    /**
     * Aggiunge una categoria con i relativi contatori
     *
     * @param cat category
     * @param train numero di documenti di training
     * @param test numero di documenti di test
     */
    public void addElement(String cat, int train, int test) {
        ct.addElement(new Categoria(cat, train, test));
    }

    /**
     * Aggiunge una categoria
     *
     * @param cat category
     * @param stato stato del classificatore
     * 
     * @return nuovo stato del classificatore
     */
    public int addElement(String cat, int stato) {
        int s = stato;
        ct.addElement(new Categoria(cat));
        return s;
    }

    /**
     * Rimuove una categoria
     *
     * @param categoria category
     * @param stato stato del classificatore
     * 
     * @return nuovo stato del classificatore
     */
    public int remElement(String categoria, int stato) {
        // State codes: 1 when no category is left, otherwise 2, or 3 when any training document
        // remains, plus 20 when any test document remains.
        ct.removeElementAt(indexOf(categoria));
        if (ct.size() == 0) {
            return 1;
        } else {
            if ((getAllTesting() > 0)) {
                return getAllTraining() > 0 ? 23 : 22;
            } else {
                return getAllTraining() > 0 ? 3 : 2;
            }
        }
    }

    /**
     * Aggiunge un documento di training alla didascalia della categoria
     * corrispondente.
     *
     * @param categoria categoria per cui si vuole aggiungere il documento di training
     * @param stato stato del classificatore
     * 
     * @return stato del classificatore dopo aggiunta
     */
    public int addDocTraining(String categoria, int stato) {
        // The state is returned unchanged, since adding training never changes the code.
        int s = stato;
        ((Categoria) ct.elementAt(indexOf(categoria))).incTraining();
        return s;
    }
       
    /**
     * Rimuove un documento di training dalla didascalia della categoria
     * corrispondente.
     *
     * @param categoria categoria per cui si vuole rimuovere il documento di training
     * @param stato stato del classificatore
     * 
     * @return stato del classificatore dopo rimozione
     */
    public int remDocTraining(String categoria, int stato) {
        int s = stato;
        ((Categoria) ct.elementAt(indexOf(categoria))).decTraining();

        // Keeps only the test offset: any state above 20 gives 20, otherwise 0, and an input of
        // exactly 20 also gives 0. For example, 23 with training left gives 23, and with none
        // gives 22.
        if (s > 20) {
            s = 20;
        } else {
            s = 0;
        }

        if (getAllTraining() == 0) {
            return 2 + s;
        } else {
            return 3 + s;
        }
    }
      
    /**
     * Aggiunge un documento di test alla didascalia della categoria
     * corrispondente.
     *
     * @param categoria categoria per cui si vuole aggiungere il documento di test
     * @param stato stato del classificatore
     * 
     * @return stato del classificatore dopo aggiunta
     */
    public int addDocTesting(String categoria, int stato) {
        int s = stato;
        ((Categoria) ct.elementAt(indexOf(categoria))).incTesting();

        // Adding a test document sets the +20 offset once, so 3 becomes 23 and 23 stays 23.
        if (s < 20) {
            return s + 20;
        } else {
            return s;
        }
    }

    /**
     * Rimuove un documento di test a categoria
     *
     * @param categoria categoria per cui si vuole rimuovere il documento di test
     * @param stato stato del classificatore
     * 
     * @return stato del classificatore dopo rimozione
     */
    public int remDocTesting(String categoria, int stato) {
        int s = stato;
        ((Categoria) ct.elementAt(indexOf(categoria))).decTesting();

        // The offset is dropped only when the last test document goes, so 23 becomes 3; a state of
        // exactly 20 is left as is.
        if (getAllTesting() == 0) {
            if (s > 20) {
               return s - 20;
            } else {
                return s;
            }
        } else {
            return s;
        }
    }

    // Cerca la posizione della categoria nel vettore ct; se non la trova restituisce l'ultima posizione
    private int indexOf(String categoria) {
        boolean found = false;
        int i = 0;
        while ((i < ct.size()) && (!found)) {
            if (((Categoria) ct.elementAt(i)).getCategory().equalsIgnoreCase(categoria)) {
                found = true;
            } else {
                i++;
            }
        }

        // On an empty vector this gives -1, and the Vector accessors then throw
        // ArrayIndexOutOfBoundsException; with duplicate names the first match wins.
        if (found) {
            return i;
        } else {
            return ct.size() - 1;
        }
    }

    private int getAllTesting() {
        int tot = 0;
        for (int i = 0; i < ct.size(); i++) {
            tot += ((Categoria) ct.elementAt(i)).getTesting();
        }   
        
        return tot;
    }
    
    private int getAllTraining() {
        int tot = 0;
        for (int i = 0; i < ct.size(); i++) {
            tot += ((Categoria) ct.elementAt(i)).getTraining();
        }
        
        return tot;
    }
    
    /**
     * Restituisce il numero di categorie
     *
     * @return numero di categorie
     */
    public int size() {
        return ct.size();
    }

    /**
     * Restituisce il report 
     *
     * @return report
     */
    public String getReport() {
        // Reports are joined in insertion order; with no categories the result is an empty string.
        String result = "";
        
        for (int i = 0; i < ct.size(); i++) {
            result += ((Categoria) ct.elementAt(i)).reportCategoria();
        }
        
        return result;
    }
}
