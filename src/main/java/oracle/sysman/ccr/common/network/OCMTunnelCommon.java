/*
 * A static facade over a crypto implementation that is loaded by class name at runtime. Each
 * public method gets a fresh CryptoHandler from getCryptoObject, sets the symmetric key where
 * needed, and delegates the work. Only the Class object is cached, in s_crypto_class under
 * double-checked locking. Because handler instances are never shared, a key set by one call cannot
 * leak into another. The symmetric methods take the combined IV-and-key array that
 * generateSymmetricKey returns. main is a console self-test that round-trips a string.
 */
package oracle.sysman.ccr.common.network;

import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Properties;

import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.util.Utils;

import org.apache.log4j.PropertyConfigurator;

public class OCMTunnelCommon
{
  private static final Logger s_logger =
    Logger.getInstance(OCMTunnelCommon.class);

  private static String OCMCRYPTO_CLASS = "oracle.sysman.ccr.security.OCMCrypto";

  /**
   * Stays null until the first successful lookup. A failed lookup leaves it null, so the next call
   * tries loading again.
   */
  private static Class s_crypto_class = null;

  public static byte[] generateSymmetricKey()
    throws GeneralSecurityException
  {
    CryptoHandler crypto = getCryptoObject();
    if (crypto == null) {
      throw new GeneralSecurityException("Failed to get dynamic crypto object");
    }

    if (s_logger.isDebugEnabled()) {
      s_logger.debug("OCMTunnelCommon: generating a sym key\n");
    }
    crypto.generateSymmetricKey();
    // Exports the key material generated inside this handler as the single array that
    // encryptSymmetric, decryptSymmetric and getCipherInputStream accept.
    return crypto.getIvAndKey();
  }

  private static CryptoHandler getCryptoObject()
  {
    CryptoHandler cryptoObject = null;
    if (s_crypto_class == null)
    {
      synchronized (OCMTunnelCommon.class)
      {
        // The second check inside the lock stops a thread that waited on the lock from loading the
        // class again after another thread has already set it.
        if (s_crypto_class == null)
        {
          try {
            s_crypto_class = Class.forName(OCMCRYPTO_CLASS);
          }
          catch (ClassNotFoundException e)
          {
            s_crypto_class = null;
            throw new JCEInitializationException("Class " + OCMCRYPTO_CLASS + " Never loaded");
          }
          catch (NoClassDefFoundError e)
          {
            s_crypto_class = null;
            // NoClassDefFoundError means the class name was found but a class it depends on could
            // not be linked. This is reported as missing JCE support.
            throw new JCEInitializationException("\nSupporting JDK does not contain required JCE support\nOracle Support Hub can not be used with the JDK version in use.");
          }
        }
      }
    }
    try
    {
      // A new handler is created on every call, so this relies on OCMCrypto having an accessible
      // no-argument constructor.
      cryptoObject = (CryptoHandler)s_crypto_class.newInstance();
    }
    catch (InstantiationException e)
    {
      throw new JCEInitializationException("Unable to instantiate the " + OCMCRYPTO_CLASS + " class" + e.toString());
    }
    catch (IllegalAccessException e)
    {
      throw new JCEInitializationException(e.toString());
    }

    return cryptoObject;
  }

  /**
   * Returns false instead of throwing when the crypto class cannot be loaded or instantiated.
   * Otherwise it returns whatever the handler's getAesFlag reports.
   */
  public static boolean JceSupport()
  {
    boolean aesFlag = false;
    try {
      aesFlag = getCryptoObject().getAesFlag();
    }
    catch (JCEInitializationException e) {
      aesFlag = false;
    }
    if (s_logger.isDebugEnabled()) {
      s_logger.debug("JCE support Returning " + aesFlag);
    }
    return aesFlag;
  }

  /**
   * ciphertype is passed through unchanged and its meaning is left to the handler. The same
   * ivAndKey and ciphertype must be given to decryptSymmetric to recover the content.
   */
  public static byte[] encryptSymmetric(byte[] content, byte[] ivAndKey, int ciphertype)
    throws GeneralSecurityException
  {
    CryptoHandler crypto = getCryptoObject();

    crypto.setSymmetricKey(ivAndKey);
    return crypto.encrypt(content, ciphertype);
  }

  public static byte[] decryptSymmetric(byte[] content, byte[] ivAndKey, int ciphertype)
    throws GeneralSecurityException
  {
    CryptoHandler crypto = getCryptoObject();

    crypto.setSymmetricKey(ivAndKey);
    return crypto.decrypt(content, ciphertype);
  }

  public static byte[] encryptAsymmetric(byte[] content, PublicKey key)
    throws GeneralSecurityException
  {
    CryptoHandler crypto = getCryptoObject();

    return crypto.publicEncrypt(content, key);
  }

  public static byte[] decryptAsymmetric(byte[] content, PrivateKey key)
    throws GeneralSecurityException
  {
    CryptoHandler crypto = getCryptoObject();

    return crypto.privateDecrypt(content, key);
  }

  /**
   * The returned stream wraps is with a cipher keyed by ivAndKey. Keying happens before the wrap,
   * so the stream is ready to read immediately.
   */
  public static InputStream getCipherInputStream(InputStream is, byte[] ivAndKey, int ciphertype)
    throws GeneralSecurityException
  {
    CryptoHandler crypto = getCryptoObject();
    crypto.setSymmetricKey(ivAndKey);
    return crypto.getCipherInputStream(is, ciphertype);
  }

  public static void main(String[] args)
  {
    try
    {
      Properties props = new Properties();
      props.put("log4j.appender.Console", "org.apache.log4j.ConsoleAppender");
      props.put("log4j.appender.Console.layout", "org.apache.log4j.PatternLayout");
      props.put("log4j.appender.Console.layout.ConversionPattern", "%d [%t] %-5p - %m%n");
      props.put("log4j.rootCategory", "DEBUG, Console");
      PropertyConfigurator.configure(props);

      String message = "This is a test message";
      System.out.println("Message = '" + message + "'");

      byte[] ivAndKey = generateSymmetricKey();
      System.out.println("Key = '" + Utils.toHex(ivAndKey) + "'");

      // Cipher type 2 is used in both directions, so a correct run prints the decrypted text
      // identical to the original message.
      byte[] encrypted = encryptSymmetric(message.getBytes(), ivAndKey, 2);
      System.out.println("Encrypted = '" + Utils.toHex(encrypted) + "'");

      String decryptedString = new String(decryptSymmetric(encrypted, ivAndKey, 2));
      System.out.println("Decrypted = '" + decryptedString + "'");
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
