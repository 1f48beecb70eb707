// Stand-in for the installer's exception (oracle.sysman.oii.oiii) raised when there is no
// inventory; oracle.sysman.ccr.dsf matches it by name and then works with a placeholder input source.
package oracle.sysman.oii.oiii;

public class OiiiInventoryDoesNotExistException extends Exception
{
   public OiiiInventoryDoesNotExistException(String message)
   {
      super(message);
   }
}
