package oracle.sysman.ccr.collector.fetchlets;

/**
 * Thrown when a fetchlet cannot be found or fails to collect its metric.
 */
public class FetchletException extends Exception
{
   public FetchletException()
   {
      super();
   }

   public FetchletException(String strErr)
   {
      super(strErr);
   }

   public FetchletException(String strErr, Throwable cause)
   {
      super(strErr, cause);
   }
}
