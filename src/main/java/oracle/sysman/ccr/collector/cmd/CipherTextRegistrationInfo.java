package oracle.sysman.ccr.collector.cmd;

/**
 * Registration that sends a cipher text token the service issued (ccr.registration_ct, or the
 * result of authenticating with the support id and CSI).
 */
public abstract class CipherTextRegistrationInfo extends RegistrationInfo
{
   private String m_strCipherText;

   CipherTextRegistrationInfo(String strCipherText)
   {
      m_strCipherText = strCipherText;
   }

   public String getCipherText()
   {
      return m_strCipherText;
   }
}
