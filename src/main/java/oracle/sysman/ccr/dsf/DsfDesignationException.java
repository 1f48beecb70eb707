/*
 * Checked exception that carries only a message string.
 */
package oracle.sysman.ccr.dsf;

public class DsfDesignationException extends Exception
{
        private static final long serialVersionUID = 1L;

	public DsfDesignationException( String message )
        {
                super( message );
        }
}
