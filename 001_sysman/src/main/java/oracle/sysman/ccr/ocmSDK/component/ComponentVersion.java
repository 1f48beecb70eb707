package oracle.sysman.ccr.ocmSDK.component;

/**
 * Ordering of dotted numeric versions such as 10.2.0.4.
 */
public class ComponentVersion
{
   /**
    * Compares like compareTo; missing trailing parts count as 0, so 10.2 equals 10.2.0. A null
    * bound is unbounded: as the first argument it is below every version, as the second above.
    */
   public static int compare(String a, String b) throws InvalidComponentVersionException
   {
      if (a == null || b == null)
         return (a == b) ? 0 : -1;
      String[] pa = parts(a);
      String[] pb = parts(b);
      for (int i = 0; i < Math.max(pa.length, pb.length); i++)
      {
         long va = (i < pa.length) ? number(pa[i], a) : 0;
         long vb = (i < pb.length) ? number(pb[i], b) : 0;
         if (va != vb)
            return (va < vb) ? -1 : 1;
      }
      return 0;
   }

   private static String[] parts(String v)
   {
      return v.trim().split("\\.", -1);
   }

   private static long number(String part, String version) throws InvalidComponentVersionException
   {
      try
      {
         return Long.parseLong(part);
      }
      catch (NumberFormatException e)
      {
         throw new InvalidComponentVersionException("Invalid component version: " + version);
      }
   }
}
