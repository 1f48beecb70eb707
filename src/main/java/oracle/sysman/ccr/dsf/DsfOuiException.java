package oracle.sysman.ccr.dsf;

/**
 * An Exception that indicates a general error from the OUI inventory classes.
 */

public class DsfOuiException extends Exception {

    private static final long serialVersionUID = 1L;
    /**
     * @param msg
     *      Message describing the cause of the Exception.
     */
    public DsfOuiException(String msg) {
        // The message is passed straight to Exception; no cause is attached.
        super(msg);
    }
    
}
