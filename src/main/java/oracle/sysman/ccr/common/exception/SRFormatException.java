package oracle.sysman.ccr.common.exception;

/**
 * The service request number has a bad format.
 */
public class SRFormatException extends CCRException
{
   public SRFormatException(String msg)
   {
      super(msg);
   }
}
