package oracle.sysman.ccr.util;

/**
 * A proxy specification could not be accepted; the code is one of OCMProxySpec.OCMPROXY_E_*.
 */
public class OCMProxySpecException extends Exception
{
   private final int m_errorCode;

   public OCMProxySpecException(int errorCode, String detail)
   {
      super(detail);
      m_errorCode = errorCode;
   }

   public int getErrorCode()
   {
      return m_errorCode;
   }
}
