package oracle.sysman.ccr.ocmSDK.component;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ComponentVersionTest
{
   @Test
   public void comparesPartByPartAsNumbers() throws Exception
   {
      assertTrue(ComponentVersion.compare("10.2.0.4", "10.10") < 0);
      assertEquals(0, ComponentVersion.compare("10.2", "10.2.0"));
      assertTrue(ComponentVersion.compare("11", "10.9.9") > 0);
   }

   @Test
   public void aNullBoundIsOpen() throws Exception
   {
      assertTrue(ComponentVersion.compare(null, "1.0") < 0);
      assertTrue(ComponentVersion.compare("1.0", null) < 0);
   }

   @Test(expected = InvalidComponentVersionException.class)
   public void refusesAVersionThatIsNotNumeric() throws Exception
   {
      ComponentVersion.compare("10.2.beta", "10.2");
   }
}
