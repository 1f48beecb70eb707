/*
 * A CommandException subtype whose two constructors, message and message plus cause, only pass
 * their arguments to the parent.
 */
package oracle.sysman.ccr.collector.cmd;

public class EstablishCentralCollectorCommandException extends CommandException
{

    public EstablishCentralCollectorCommandException(String message)
    {
        super(message);
    }

    public EstablishCentralCollectorCommandException(String message, Throwable t)
    {
        super(message, t);
    }

}
