package oracle.sysman.ccr.dsf;

/**
 * An Exception that indicates the Input Source is locked by another process.
 * IDsfInputSource.beginSession may throw this Exception when the input
 * source is locked by another process.
 */

public class DsfInputSourceInputIsLockedException extends Exception {

    /**
     * Checked, so callers of beginSession must handle a locked input source on its own.
     */
    private static final long serialVersionUID = 1L;

    /**
     * @param msg
     *      Message describing the cause of the Exception.
     */
    public DsfInputSourceInputIsLockedException(String msg) {
        // beginSession builds this message from the DSF_INPUT_SOURCE_INPUT_IS_LOCKED resource.
        super(msg);
    }
    
}
