package oracle.sysman.ccr.gcharvester;

/**
 * The harvester's single error type. Its message is what the host sees and what is stored in
 * the harv_error row of mgmt_ocm_upl_props.
 */
public class HarvesterException extends Exception
{
    public HarvesterException( String msg )
    {
        super( msg );
    }

    public HarvesterException( String msg, Throwable cause )
    {
        super( msg, cause );
    }
}
