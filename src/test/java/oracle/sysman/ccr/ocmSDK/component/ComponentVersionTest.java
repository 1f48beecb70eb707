package oracle.sysman.ccr.ocmSDK.component;

import org.junit.Test;

/**
 * The ordering itself is covered through VersionRangeComputerFetchletTest; here its error path.
 */
public class ComponentVersionTest
{
   @Test(expected = InvalidComponentVersionException.class)
   public void refusesAVersionThatIsNotNumeric() throws Exception
   {
      ComponentVersion.compare("10.2.beta", "10.2");
   }
}
