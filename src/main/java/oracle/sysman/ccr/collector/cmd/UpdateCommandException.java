/*
 * A CommandException for getupdates failures, built from a message alone or from a message and its
 * cause.
 */
package oracle.sysman.ccr.collector.cmd;

/**
 * The getupdates command failed.
 */
public class UpdateCommandException extends CommandException
{
   public UpdateCommandException(String message)
   {
      super(message);
   }

   public UpdateCommandException(String message, Throwable cause)
   {
      super(message, cause);
   }
}
