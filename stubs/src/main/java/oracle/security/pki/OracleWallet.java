// Stand-in for the maker's PKI wallet (oracle.security.pki.OracleWallet), not available here:
// a wallet is the file ewallet.p12 in a directory, a JDK PKCS12 key store locked by the wallet
// password, whose entries are the secrets of its OracleSecretStore.
package oracle.security.pki;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

public class OracleWallet
{
   private static final String WALLET_FILE = "ewallet.p12";

   private KeyStore m_keyStore;
   private char[] m_password;
   private File m_file;

   /**
    * Starts a new, empty wallet in memory; saveAs writes it.
    */
   public void create(char[] password) throws IOException
   {
      m_password = keyStorePassword(password);
      m_keyStore = load(null);
   }

   /**
    * Writes the wallet as dir/ewallet.p12, creating dir when needed; later saves go there.
    */
   public void saveAs(String dir) throws IOException
   {
      new File(dir).mkdirs();
      m_file = new File(dir, WALLET_FILE);
      save();
   }

   /**
    * Reads dir/ewallet.p12; a wrong password or a damaged file gives an IOException.
    */
   public void open(String dir, char[] password) throws IOException
   {
      m_file = new File(dir, WALLET_FILE);
      m_password = keyStorePassword(password);
      FileInputStream in = new FileInputStream(m_file);
      try
      {
         m_keyStore = load(in);
      }
      finally
      {
         in.close();
      }
   }

   public OracleSecretStore getSecretStore()
   {
      return new OracleSecretStore(m_keyStore, m_password);
   }

   public void setSecretStore(OracleSecretStore store)
   {
      m_keyStore = store.getKeyStore();
   }

   /**
    * Rewrites the file the wallet was opened from or saved as.
    */
   public void save() throws IOException
   {
      FileOutputStream out = new FileOutputStream(m_file);
      try
      {
         m_keyStore.store(out, m_password);
      }
      catch (GeneralSecurityException e)
      {
         throw new IOException(e.getMessage(), e);
      }
      finally
      {
         out.close();
      }
   }

   /**
    * A PKCS12 password must be ASCII while a wallet password may hold any character: the key
    * store is locked with the hex digits of the wallet password's characters.
    */
   private static char[] keyStorePassword(char[] password)
   {
      StringBuilder hex = new StringBuilder();
      for (char c : password)
      {
         hex.append(String.format("%04x", (int) c));
      }
      return hex.toString().toCharArray();
   }

   private KeyStore load(FileInputStream in) throws IOException
   {
      try
      {
         KeyStore ks = KeyStore.getInstance("PKCS12");
         ks.load(in, m_password);
         return ks;
      }
      catch (GeneralSecurityException e)
      {
         throw new IOException(e.getMessage(), e);
      }
   }
}
