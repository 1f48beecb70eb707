package oracle.sysman.ccr.collector.diagcheck;

import oracle.sysman.ccr.common.exception.CCRException;

/**
 * A diagnostic check credential or wallet operation failed.
 */
public class DiagcheckException extends CCRException
{
    public DiagcheckException(String msg)
    {
        super(msg);
    }

    public DiagcheckException(String msg, Throwable cause)
    {
        super(msg, cause);
    }
}
