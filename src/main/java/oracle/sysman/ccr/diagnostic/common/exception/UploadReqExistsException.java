package oracle.sysman.ccr.diagnostic.common.exception;

import oracle.sysman.ccr.common.exception.CCRException;

/**
 * Thrown when an unfinished upload request exists for the package and -force was not given.
 */
public class UploadReqExistsException extends CCRException
{
   public UploadReqExistsException(String strMsg)
   {
      super(strMsg);
   }
}
