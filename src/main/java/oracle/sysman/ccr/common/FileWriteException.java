package oracle.sysman.ccr.common;

import oracle.sysman.ccr.common.exception.CCRException;

/**
 * A configuration file could not be written.
 */
public class FileWriteException extends CCRException
{
   public FileWriteException(String msg, Throwable cause)
   {
      super(msg, cause);
   }
}
