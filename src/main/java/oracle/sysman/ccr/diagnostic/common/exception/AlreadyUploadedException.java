package oracle.sysman.ccr.diagnostic.common.exception;

import oracle.sysman.ccr.common.exception.CCRException;

/**
 * Thrown when a restart is asked for an upload that has already completed.
 */
public class AlreadyUploadedException extends CCRException
{
   public AlreadyUploadedException(String strMsg)
   {
      super(strMsg);
   }
}
