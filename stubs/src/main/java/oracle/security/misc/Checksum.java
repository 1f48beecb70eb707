/*
 * Stand-in for the maker's checksum helper (oracle.security.misc.Checksum), with the two calls the
 * collector makes. Both hand on to the JDK's MessageDigest.
 */
package oracle.security.misc;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Checksum
{
   /**
    * MD5 digest of data, followed by extra when it is given.
    */
   public static byte[] MD5(byte[] data, byte[] extra) throws NoSuchAlgorithmException
   {
      return digest("MD5", data, extra);
   }

   /**
    * SHA-1 digest of data, followed by extra when it is given.
    */
   public static byte[] SHA(byte[] data, byte[] extra) throws NoSuchAlgorithmException
   {
      return digest("SHA-1", data, extra);
   }

   private static byte[] digest(String algorithm, byte[] data, byte[] extra) throws NoSuchAlgorithmException
   {
      MessageDigest md = MessageDigest.getInstance(algorithm);
      md.update(data);
      if (extra != null)
         md.update(extra);
      return md.digest();
   }
}
