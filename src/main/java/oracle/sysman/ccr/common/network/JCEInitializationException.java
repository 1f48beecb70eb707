package oracle.sysman.ccr.common.network;

/**
 * The crypto implementation class cannot be loaded or instantiated.
 */
public class JCEInitializationException extends RuntimeException
{
   public JCEInitializationException(String msg)
   {
      super(msg);
   }
}
