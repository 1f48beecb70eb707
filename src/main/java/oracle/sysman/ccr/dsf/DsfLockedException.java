package oracle.sysman.ccr.dsf;

/**
 * An Exception that indicates the Digest is locked by another process.
 */

public class DsfLockedException extends Exception
{

    /**
     * Carries no message; only the exception type tells the caller the digest is locked.
     */
    private static final long serialVersionUID = 1L;

}
