package oracle.sysman.ccr.common.network;

import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * Symmetric and asymmetric encryption behind one object. The symmetric key travels as one array
 * that holds the IV followed by the key.
 */
public interface CryptoHandler
{
   void generateSymmetricKey() throws GeneralSecurityException;

   byte[] getIvAndKey() throws GeneralSecurityException;

   /**
    * True when the JDK can do AES.
    */
   boolean getAesFlag();

   void setSymmetricKey(byte[] ivAndKey) throws GeneralSecurityException;

   byte[] encrypt(byte[] content, int cipherType) throws GeneralSecurityException;

   byte[] decrypt(byte[] content, int cipherType) throws GeneralSecurityException;

   byte[] publicEncrypt(byte[] content, PublicKey key) throws GeneralSecurityException;

   byte[] privateDecrypt(byte[] content, PrivateKey key) throws GeneralSecurityException;

   /**
    * A stream that decrypts what it reads from the given one.
    */
   InputStream getCipherInputStream(InputStream in, int cipherType) throws GeneralSecurityException;
}
