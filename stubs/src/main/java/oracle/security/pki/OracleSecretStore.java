// Stand-in for the maker's wallet secret store (oracle.security.pki.OracleSecretStore), not
// available here: each secret is one secret-key entry of the wallet's PKCS12 key store, under its
// alias, protected by the wallet password.
package oracle.security.pki;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import javax.crypto.spec.SecretKeySpec;

public class OracleSecretStore
{
   private static final String SECRET_ALGORITHM = "AES";

   private KeyStore m_keyStore;
   private KeyStore.PasswordProtection m_protection;

   OracleSecretStore(KeyStore keyStore, char[] password)
   {
      m_keyStore = keyStore;
      m_protection = new KeyStore.PasswordProtection(password);
   }

   KeyStore getKeyStore()
   {
      return m_keyStore;
   }

   public boolean containsAlias(String alias) throws GeneralSecurityException
   {
      return m_keyStore.containsAlias(alias);
   }

   /**
    * The secret as the bytes of its characters in the default charset.
    */
   public byte[] getSecret(String alias) throws GeneralSecurityException
   {
      KeyStore.SecretKeyEntry entry = (KeyStore.SecretKeyEntry) m_keyStore.getEntry(alias, m_protection);
      return entry.getSecretKey().getEncoded();
   }

   /**
    * Stores a copy of the value; the caller may clear its array afterwards.
    */
   public void setSecret(String alias, char[] value) throws GeneralSecurityException
   {
      byte[] bytes = new String(value).getBytes();
      m_keyStore.setEntry(alias, new KeyStore.SecretKeyEntry(new SecretKeySpec(bytes, SECRET_ALGORITHM)), m_protection);
   }
}
