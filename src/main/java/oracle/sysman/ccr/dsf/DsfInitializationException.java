/*
 * Checked exception with a message; store and input source initialization declare it.
 */
package oracle.sysman.ccr.dsf;

public class DsfInitializationException extends Exception
{
        private static final long serialVersionUID = 1L;
 
	public DsfInitializationException(String msg)
	{
		super(msg);
	}
}
