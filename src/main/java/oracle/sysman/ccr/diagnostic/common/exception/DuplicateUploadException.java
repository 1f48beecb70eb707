package oracle.sysman.ccr.diagnostic.common.exception;

import oracle.sysman.ccr.common.exception.CCRException;

/**
 * Thrown when the service already holds this package for the service request.
 */
public class DuplicateUploadException extends CCRException
{
   public DuplicateUploadException(String strMsg)
   {
      super(strMsg);
   }
}
