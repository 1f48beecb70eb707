/*
 * A CommandException for collection failures. CollectionMgr throws it to wrap errors from reading,
 * writing or collecting metrics as the cause.
 */
package oracle.sysman.ccr.collector.cmd;

/**
 * A configuration collection failed.
 */
public class CollectCommandException extends CommandException
{
   public CollectCommandException(String strErr)
   {
      super(strErr);
   }

   public CollectCommandException(String strMsg, Throwable cause)
   {
      super(strMsg, cause);
   }
}
