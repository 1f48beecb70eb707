/*
 * Implements the collector's crypto handler with the JCE: AES/CBC symmetric encryption from one
 * stored array, and RSA through the provider and algorithm OCMRSA supplies. The array is either
 * generated here or set by the caller. encrypt, decrypt and getCipherInputStream each build a
 * fresh cipher from it on every call, so the array must be set before any of them runs.
 */
package oracle.sysman.ccr.security;

import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import oracle.sysman.ccr.common.network.CryptoHandler;
import oracle.sysman.ccr.util.SecureRandomUtil;

/**
 * The JCE crypto that OCMTunnelCommon loads by name. Cipher type 2 is AES/CBC with PKCS5
 * padding; the IV and key travel as one array, the 16-byte IV first. RSA uses the provider and
 * algorithm OCMRSA picks.
 */
public class OCMCrypto implements CryptoHandler
{
   /**
    * The only cipher type getSymmetricCipher accepts; any other throws NoSuchAlgorithmException.
    */
   public static final int AES_CIPHER = 2;

   private static final String AES_TRANSFORMATION = "AES/CBC/PKCS5Padding";
   private static final int IV_LENGTH = 16;
   private static final int KEY_BITS = 128;

   private byte[] m_ivAndKey = null;

   public OCMCrypto()
   {
   }

   public void generateSymmetricKey()
      throws GeneralSecurityException
   {
      KeyGenerator keyGen = KeyGenerator.getInstance("AES");
      keyGen.init(KEY_BITS, SecureRandomUtil.getSecureRandomInstance());
      byte[] key = keyGen.generateKey().getEncoded();
      // With 128-bit keys the array is 32 bytes: the IV in bytes 0 to 15, the key in bytes 16 to
      // 31.
      byte[] ivAndKey = new byte[IV_LENGTH + key.length];
      // Filling the whole array randomly supplies the IV; the key then overwrites the tail.
      SecureRandomUtil.getSecureRandomInstance().nextBytes(ivAndKey);
      System.arraycopy(key, 0, ivAndKey, IV_LENGTH, key.length);
      m_ivAndKey = ivAndKey;
   }

   public byte[] getIvAndKey()
   {
      return m_ivAndKey;
   }

   public boolean getAesFlag()
   {
      try
      {
         // Reports only whether the JCE offers the transformation; no key is needed.
         Cipher.getInstance(AES_TRANSFORMATION);
         return true;
      }
      catch (GeneralSecurityException e)
      {
         return false;
      }
   }

   public void setSymmetricKey(byte[] ivAndKey)
   {
      m_ivAndKey = ivAndKey;
   }

   public byte[] encrypt(byte[] content, int cipherType)
      throws GeneralSecurityException
   {
      return getSymmetricCipher(Cipher.ENCRYPT_MODE, cipherType).doFinal(content);
   }

   public byte[] decrypt(byte[] content, int cipherType)
      throws GeneralSecurityException
   {
      return getSymmetricCipher(Cipher.DECRYPT_MODE, cipherType).doFinal(content);
   }

   public InputStream getCipherInputStream(InputStream in, int cipherType)
      throws GeneralSecurityException
   {
      // The stream decrypts as it is read, using the same key and IV as decrypt.
      return new CipherInputStream(in, getSymmetricCipher(Cipher.DECRYPT_MODE, cipherType));
   }

   public byte[] publicEncrypt(byte[] content, PublicKey key)
      throws GeneralSecurityException
   {
      Cipher cipher = getRSACipher();
      cipher.init(Cipher.ENCRYPT_MODE, key);
      return cipher.doFinal(content);
   }

   public byte[] privateDecrypt(byte[] content, PrivateKey key)
      throws GeneralSecurityException
   {
      Cipher cipher = getRSACipher();
      cipher.init(Cipher.DECRYPT_MODE, key);
      return cipher.doFinal(content);
   }

   private Cipher getSymmetricCipher(int mode, int cipherType)
      throws GeneralSecurityException
   {
      if (cipherType != AES_CIPHER)
         throw new NoSuchAlgorithmException("Unsupported cipher type " + cipherType);
      Cipher cipher = Cipher.getInstance(AES_TRANSFORMATION);
      // The key length is taken as the array length minus the IV, so a 32-byte array gives an
      // AES-128 key.
      cipher.init(mode,
         new SecretKeySpec(m_ivAndKey, IV_LENGTH, m_ivAndKey.length - IV_LENGTH, "AES"),
         new IvParameterSpec(m_ivAndKey, 0, IV_LENGTH));
      return cipher;
   }

   private static Cipher getRSACipher()
      throws GeneralSecurityException
   {
      OCMRSA rsa = OCMRSA.getInstance();
      // Fails with a GeneralSecurityException when the named provider or algorithm is not
      // available.
      return Cipher.getInstance(rsa.getRSAAlgorithm(), rsa.getRSAProviderName());
   }
}
