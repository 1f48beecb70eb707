package oracle.sysman.ccr.util;

/**
 * Checks of text that goes into XML.
 */
public class XMLOps
{
   private static boolean isValidXMLChar(char c)
   {
      return c == 0x9 || c == 0xA || c == 0xD || (c >= 0x20 && c <= 0xFFFD);
   }

   /**
    * True when the text holds a character XML 1.0 does not allow, or "]]>", which would end a
    * CDATA section.
    */
   public static boolean hasInvalidCDATA(String str)
   {
      if (str.indexOf("]]>") >= 0)
         return true;
      for (int i = 0; i < str.length(); i++)
         if (!isValidXMLChar(str.charAt(i)))
            return true;
      return false;
   }

   /**
    * Removes the characters XML 1.0 does not allow and breaks up "]]>".
    */
   public static String filterInvalidCDATA(String str)
   {
      StringBuffer sb = new StringBuffer(str.length());
      for (int i = 0; i < str.length(); i++)
         if (isValidXMLChar(str.charAt(i)))
            sb.append(str.charAt(i));
      String result = sb.toString();
      int idx;
      while ((idx = result.indexOf("]]>")) >= 0)
         result = result.substring(0, idx) + "]]" + result.substring(idx + 3);
      return result;
   }

   /**
    * The text with &amp; &lt; &gt; and " written as entities, for element text or an attribute value.
    */
   public static String escape(String str)
   {
      return str.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("\"", "&quot;");
   }

   /**
    * True when the text holds a character that XML markup gives a meaning: &lt; &gt; &amp; ' ".
    */
   public static boolean hasSpecialChars(String str)
   {
      for (int i = 0; i < str.length(); i++)
         if ("<>&'\"".indexOf(str.charAt(i)) >= 0)
            return true;
      return false;
   }
}
