/*
 * Checked exception that carries only a message string.
 */
package oracle.sysman.ccr.dsf;

public class DsfConfigHomeNotFoundException extends Exception
{
        private static final long serialVersionUID = 1L;

	public DsfConfigHomeNotFoundException( String message )
        {
                super( message );
        }
}
