package oracle.sysman.ccr.ocmSDK.component;

/**
 * A string that is not a dotted numeric component version.
 */
public class InvalidComponentVersionException extends Exception
{
   public InvalidComponentVersionException(String message)
   {
      super(message);
   }
}
