/*
 * A CommandException for register failures; its only constructor requires a cause.
 */
package oracle.sysman.ccr.collector.cmd;

/**
 * The register command failed.
 */
public class RegisterCmdException extends CommandException
{
   public RegisterCmdException(String message, Throwable cause)
   {
      super(message, cause);
   }
}
