package oracle.sysman.ccr.util;

import java.io.Console;
import java.io.IOException;
import java.io.PushbackInputStream;

/**
 * Prompts for a secret and reads it without echo when a console is at hand.
 */
public class SecurePrompter
{
   private static PushbackInputStream s_in = null;

   /**
    * Reads the answers from this stream instead of the console.
    */
   public static synchronized void setInStream(PushbackInputStream in)
   {
      s_in = in;
   }

   /**
    * Prints the prompt and reads one line; null at the end of input.
    */
   public static synchronized char[] readResponse(String prompt)
   {
      Console console = System.console();
      if (s_in == null && console != null)
         return console.readPassword("%s", prompt);

      System.out.print(prompt);
      System.out.flush();
      try
      {
         PushbackInputStream in = s_in != null ? s_in : new PushbackInputStream(System.in);
         StringBuffer sb = new StringBuffer();
         int c = in.read();
         if (c < 0)
            return null;
         while (c >= 0 && c != '\n' && c != '\r')
         {
            sb.append((char) c);
            c = in.read();
         }
         if (c == '\r')
         {
            int next = in.read();
            if (next >= 0 && next != '\n')
               in.unread(next);
         }
         char[] result = new char[sb.length()];
         sb.getChars(0, sb.length(), result, 0);
         return result;
      }
      catch (IOException e)
      {
         return null;
      }
   }
}
