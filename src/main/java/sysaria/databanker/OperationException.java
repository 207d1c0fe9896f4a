package sysaria.databanker;

/**
 * OperationException.java
 * 
 * Eccezione che viene scatenata quando si verifica un'operazione falsa (non riuscita).
 * 
 */
public class OperationException extends Exception {

    /**
     * Checked exception, so callers must catch or declare it.
     */
    public OperationException() {
        super();
    }

    public OperationException(String msg) {
        super(msg);
    }
}
