/*
 * Checks that VersionRangeComputerFetchlet returns the name of the range holding the Version
 * property, and DefaultRange when Version is absent.
 */
package oracle.sysman.ccr.collector.fetchlets;

import static org.junit.Assert.assertEquals;

import java.util.Properties;

import org.junit.Test;

/**
 * The version-range selector: the name of the range holding Version, else DefaultRange.
 */
public class VersionRangeComputerFetchletTest
{
   /**
    * Builds the fetchlet's properties with ranges written as lower;upper (one side may be empty)
    * and one single value, then returns the first column of the first row.
    */
   private static String select(String version) throws Exception
   {
      Properties p = new Properties();
      if (version != null)
      {
         p.setProperty("Version", version);
      }
      p.setProperty("DefaultRange", "unknown");
      p.setProperty("old", ";10.2");
      p.setProperty("current", "10.2;11.1");
      p.setProperty("new", "11.1;");
      p.setProperty("exact", "9.0.1");
      return ((ValueRow) new VersionRangeComputerFetchlet().getMetric(p).getValueRows().get(0)).getValue(0);
   }

   @Test
   public void selectsTheRangeHoldingTheVersion() throws Exception
   {
      assertEquals("old", select("9.2.0.8"));
      assertEquals("current", select("10.2.0.4"));
      assertEquals("new", select("11.1"));
      assertEquals("unknown", select(null));
      // 9.0.1 also lies below 10.2, yet the exact entry is the one expected.
      assertEquals("exact", select("9.0.1"));
   }
}
