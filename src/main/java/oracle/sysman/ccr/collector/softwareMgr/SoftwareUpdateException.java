package oracle.sysman.ccr.collector.softwareMgr;

import oracle.sysman.ccr.common.exception.CCRException;

/**
 * The update list from the remote service could not be used.
 */
public class SoftwareUpdateException extends CCRException
{
   public SoftwareUpdateException(String message, Throwable cause)
   {
      super(message, cause);
   }
}
