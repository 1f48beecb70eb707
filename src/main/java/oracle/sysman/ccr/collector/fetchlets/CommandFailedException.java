package oracle.sysman.ccr.collector.fetchlets;

/**
 * An operating system command of a fetchlet ended with a non-zero exit code. The message holds
 * the exit code and the (filtered) output of the command.
 */
public class CommandFailedException extends Exception
{
   public CommandFailedException(String strErr, int exitCode)
   {
      super("Exit code " + exitCode + ": " + strErr);
   }
}
