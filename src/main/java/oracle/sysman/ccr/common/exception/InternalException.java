package oracle.sysman.ccr.common.exception;

/**
 * An internal error of the collector.
 */
public class InternalException extends CCRException
{
   public InternalException(String msg)
   {
      super(msg);
   }
}
