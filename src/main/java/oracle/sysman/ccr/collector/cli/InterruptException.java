package oracle.sysman.ccr.collector.cli;

import oracle.sysman.ccr.common.exception.CCRException;

/**
 * The user ended a prompt with an empty line or end of input: the command is aborted, not failed.
 */
public class InterruptException extends CCRException
{
   public InterruptException(String message)
   {
      super(message);
   }
}
