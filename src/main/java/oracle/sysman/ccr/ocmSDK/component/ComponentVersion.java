package oracle.sysman.ccr.ocmSDK.component;

import oracle.sysman.ccr.util.Utils;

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
      try
      {
         return Utils.compareVersions(a, b);
      }
      catch (NumberFormatException e)
      {
         throw new InvalidComponentVersionException("Invalid component version: " + a + " or " + b);
      }
   }
}
