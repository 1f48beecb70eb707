package oracle.sysman.ccr.collector.cmd;

import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;

/**
 * <p>
 * Represents a collector command qualifier specified by the user.
 * 
 **/

public class CommandQualifier
{
   private String m_strQualifierName = "";
   private String m_strQualifierValue = null;
   
   private static RE s_qualifierPattern = null;
   
   /**
    * If the pattern failed to compile, s_qualifierPattern stays null, and every constructor call
    * would then throw NullPointerException.
    */
   static
   {
      try
      {
         // Note a qualifier begins with "-".  The name can contain anything
         // except "=", value is optional and can contain anything
         s_qualifierPattern = new RE( "-([^=]*)=?(.*)" );
      }
      catch (RESyntaxException e)
      {
      }
   }
   
   /**
    * Only the leading "-" is checked, which is all the pattern needs to match. A null argument
    * throws NullPointerException.
    */
   public static boolean isQualifier( String strArg )
   {
      return strArg.startsWith( "-" );
   }
   
   public CommandQualifier( String strArg )
   {
      // parse the argument from the command line
      synchronized (CommandQualifier.class) {
         // The RE object keeps the state of the last match. The class lock therefore covers both
         // match and getParen, so threads cannot see each other's groups.
         if( !s_qualifierPattern.match( strArg ) )
         {
            // Our calling sequence is such that we've already checked to see
            // if this is a qualifier before creating a CollectorQualifier. So
            // this should never happen.
            throw new RuntimeException("Invalid calling sequence. Should have "
                  + "checked to see if this is a qualifier.");
         }
         
         // The name is stored in lower case; an empty value becomes null.
         m_strQualifierName = s_qualifierPattern.getParen(1).toLowerCase();
         // The value is everything after the first "=". For example, "-Proxy=host:80" gives name
         // "proxy" and value "host:80", and "-a=b=c" gives name "a" and value "b=c".
         m_strQualifierValue = s_qualifierPattern.getParen(2);
         
         // "-x" and "-x=" both yield a null value, and a bare "-" yields name "" and value null.
         if( m_strQualifierValue.length() == 0 ) m_strQualifierValue = null;
      }
   }
   
   public String getQualifierName()
   {
      return m_strQualifierName;
   }
   
   public String getQualifierValue()
   {
      return m_strQualifierValue;
   }
}
