package oracle.sysman.ccr.util.crypt;

import oracle.sysman.ccr.util.Utils;

/**
 * Printable (hex) form of binary values kept in the settings.
 */
public class Crypt
{
   public static String byteArrayToAsciiString(byte[] bytes)
   {
      return Utils.toHex(bytes);
   }

   public static byte[] asciiStringToByteArray(String str)
   {
      return Utils.fromHex(str);
   }
}
