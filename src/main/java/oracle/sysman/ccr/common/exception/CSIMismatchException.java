package oracle.sysman.ccr.common.exception;

/**
 * The service request belongs to another customer support identifier.
 */
public class CSIMismatchException extends CCRException
{
   public CSIMismatchException(String msg)
   {
      super(msg);
   }
}
