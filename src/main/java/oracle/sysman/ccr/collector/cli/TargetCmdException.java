/*
 * A failure of a target command, typed as a CommandException so any handler of CommandException
 * catches it too.
 */
package oracle.sysman.ccr.collector.cli;

import oracle.sysman.ccr.collector.cmd.CommandException;

/**
 * An enable_target or disable_target command failed.
 */
public class TargetCmdException extends CommandException
{
   public TargetCmdException(String message)
   {
      super(message);
   }

   /**
    * Use this form to keep the underlying error in the cause chain.
    */
   public TargetCmdException(String message, Throwable cause)
   {
      super(message, cause);
   }
}
