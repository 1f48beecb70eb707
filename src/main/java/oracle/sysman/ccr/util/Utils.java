package oracle.sysman.ccr.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Properties;
import java.util.StringTokenizer;

import oracle.sysman.ccr.common.exception.CredentialsNotFoundException;

/**
 * Static helpers shared by the collector parts.
 */
public class Utils
{
   private static final char[] HEX = "0123456789ABCDEF".toCharArray();

   /**
    * Compares dotted versions numerically, component by component; a missing component counts
    * as 0, so "11.2" equals "11.2.0.0".
    *
    * @return 1 when a is higher, -1 when b is higher, 0 when equal
    */
   public static int compareVersions(String a, String b)
   {
      StringTokenizer ta = new StringTokenizer(a, ".");
      StringTokenizer tb = new StringTokenizer(b, ".");
      while (ta.hasMoreTokens() || tb.hasMoreTokens())
      {
         long va = ta.hasMoreTokens() ? Long.parseLong(ta.nextToken().trim()) : 0;
         long vb = tb.hasMoreTokens() ? Long.parseLong(tb.nextToken().trim()) : 0;
         if (va != vb)
            return va > vb ? 1 : -1;
      }
      return 0;
   }

   /**
    * Decodes a credentials value: hex digits of the characters, each XOR-ed with the character
    * of the seed at the same position (the seed repeats).
    */
   public static char[] decryptValue(String value, String seed)
   {
      byte[] bytes = fromHex(value);
      char[] result = new char[bytes.length];
      for (int i = 0; i < bytes.length; i++)
         result[i] = (char) ((bytes[i] & 0xff) ^ seed.charAt(i % seed.length()));
      return result;
   }

   /**
    * A deterministic upper-case hex MD5 digest of the parts joined.
    */
   public static String generateGUID(String[] parts)
      throws Exception
   {
      MessageDigest md = MessageDigest.getInstance("MD5");
      for (int i = 0; i < parts.length; i++)
         md.update(parts[i].getBytes("UTF-8"));
      return toHex(md.digest());
   }

   /**
    * Loads a credentials (CRD) properties file.
    *
    * @throws CredentialsNotFoundException when the file cannot be read
    */
   public static Properties getCredInfo(String crdPath)
      throws CredentialsNotFoundException
   {
      Properties props = new Properties();
      try
      {
         InputStream in = new FileInputStream(crdPath);
         try
         {
            props.load(in);
         }
         finally
         {
            in.close();
         }
      }
      catch (IOException e)
      {
         throw new CredentialsNotFoundException("Credentials file " + crdPath + " could not be read.", e);
      }
      return props;
   }

   public static String toHex(byte[] bytes)
   {
      StringBuffer sb = new StringBuffer(bytes.length * 2);
      for (int i = 0; i < bytes.length; i++)
         sb.append(HEX[(bytes[i] >> 4) & 0xf]).append(HEX[bytes[i] & 0xf]);
      return sb.toString();
   }

   /**
    * Reverse of toHex. An odd trailing digit is an ArrayIndexOutOfBoundsException.
    */
   public static byte[] fromHex(String hex)
   {
      byte[] bytes = new byte[(hex.length() + 1) / 2];
      for (int i = 0; i < bytes.length; i++)
      {
         char[] pair = { hex.charAt(2 * i), (2 * i + 1 < hex.length()) ? hex.charAt(2 * i + 1) : 'x' };
         int hi = Character.digit(pair[0], 16);
         int lo = Character.digit(pair[1], 16);
         if (hi < 0 || lo < 0)
            throw new ArrayIndexOutOfBoundsException("Not a hex value: " + hex);
         bytes[i] = (byte) ((hi << 4) | lo);
      }
      return bytes;
   }
}
