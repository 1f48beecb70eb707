package oracle.sysman.ccr.util;

import java.io.File;

/**
 * File path helpers.
 */
public class FileSpec
{
   /**
    * Joins the parts with the file separator, without doubling a separator between them.
    */
   public static String catfile(String[] parts)
   {
      StringBuffer sb = new StringBuffer();
      for (int i = 0; i < parts.length; i++)
      {
         String part = parts[i];
         if (i > 0)
         {
            while (part.startsWith("/") || part.startsWith(File.separator))
               part = part.substring(1);
            int len = sb.length();
            if (len > 0 && sb.charAt(len - 1) != '/' && sb.charAt(len - 1) != File.separatorChar)
               sb.append(File.separator);
         }
         sb.append(part);
      }
      return sb.toString();
   }
}
