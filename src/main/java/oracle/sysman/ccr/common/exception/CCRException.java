package oracle.sysman.ccr.common.exception;

/**
 * Base of every error the collector reports; Collector.main prints the chain.
 */
public class CCRException extends Exception
{
   public CCRException(String msg)
   {
      super(msg);
   }

   public CCRException(String msg, Throwable cause)
   {
      super(msg, cause);
   }
}
