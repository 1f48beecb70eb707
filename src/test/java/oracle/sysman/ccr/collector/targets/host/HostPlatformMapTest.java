/*
 * Looks up platform version IDs in the shipped host platform map; an unmatched architecture or
 * first argument yields -1.
 */
package oracle.sysman.ccr.collector.targets.host;

import static org.junit.Assert.*;

import org.junit.Test;

public class HostPlatformMapTest
{
   @Test
   public void looksUpTheShippedMap() throws Exception
   {
      HostPlatformMap map = HostPlatformMap.getInstance();
      assertEquals(Integer.valueOf(103), map.getPlatformVersionID("1", "Linux", "5.15.0", "amd64"));
      assertEquals(Integer.valueOf(399), map.getPlatformVersionID("3", "Other", "1", "x86"));
      // The same lookup as the first one but for sparc, so no entry matches and -1 comes back, not
      // null.
      assertEquals(Integer.valueOf(-1), map.getPlatformVersionID("1", "Linux", "5.15.0", "sparc"));
      assertEquals(Integer.valueOf(-1), map.getPlatformVersionID("77", "Linux", "5.15.0", "amd64"));
   }
}
