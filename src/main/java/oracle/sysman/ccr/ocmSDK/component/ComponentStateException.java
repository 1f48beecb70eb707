package oracle.sysman.ccr.ocmSDK.component;

import oracle.sysman.ccr.common.exception.CCRException;

/**
 * The state of a component is unknown or inconsistent.
 */
public class ComponentStateException extends CCRException
{
   public ComponentStateException(String message)
   {
      super(message);
   }
}
