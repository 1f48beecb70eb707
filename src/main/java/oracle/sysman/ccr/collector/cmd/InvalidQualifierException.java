package oracle.sysman.ccr.collector.cmd;

/**
 * A diagnostic qualifier is missing, malformed or not allowed for the command.
 */
public class InvalidQualifierException extends CommandException
{
   public InvalidQualifierException(String message)
   {
      super(message);
   }
}
