// Stand-in for the maker's XML binding runtime (oracle.xml.jaxb.JaxbDatatypeConverter): turns
// attribute and text values of the bound check files to and from Java values.
package oracle.xml.jaxb;

public class JaxbDatatypeConverter
{
   public static String printString(String value)
   {
      return value;
   }

   public static String parseString(String value)
   {
      return value;
   }

   public static String printAnySimpleType(String value)
   {
      return value;
   }

   public static String parseAnySimpleType(String value)
   {
      return value;
   }

   public static String printBoolean(boolean value)
   {
      return String.valueOf(value);
   }

   /**
    * xsd:boolean: "true" or "1" is true; anything else, or no value, is false.
    */
   public static boolean parseBoolean(String value)
   {
      return value != null && (value.trim().equals("true") || value.trim().equals("1"));
   }
}
