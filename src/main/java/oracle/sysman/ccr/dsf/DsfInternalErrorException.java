package oracle.sysman.ccr.dsf;

/**
 * An Exception that indicates a programming error in the Dsf module.
 */

public class DsfInternalErrorException extends RuntimeException
{
    /**
     * Unchecked, so reflection failures propagate out of methods that have no throws clause for
     * them.
     */
    private static final long serialVersionUID = 1L;

    /**
     * @param aMsg
     *      Message describing the cause of the Exception.
     */
    public DsfInternalErrorException(String aMsg)
    {
        super(aMsg);
        return;
    }
}
