/*
 * Checked exception for diagnostic-check failures, with an optional message.
 */
package oracle.sysman.gcagent.addon.ocheck;

public class DiagCheckerException extends Exception
{
    public DiagCheckerException(final String msg) {
        super(msg);
    }
    
    public DiagCheckerException() {
    }
}
