/*
 * Runs discover with ccr.fail_on_error set in the test home and expects it to throw
 * DiscoveryCommandException. The message has to name the failing script, and no targets file may
 * be written.
 */
package oracle.sysman.ccr.collector.cmd;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import oracle.sysman.ccr.collector.targets.TestHome;

import org.junit.Test;

/**
 * With ccr.fail_on_error=true a failing discovery script fails the discover command, and no
 * targets file is written.
 */
public class DiscoveryFailureTest
{
   @Test
   public void failingScriptFailsDiscoveryWhenAskedTo() throws Exception
   {
      TestHome.get();
      // The home has to exist before its collector.properties is written.
      TestHome.write(TestHome.stateFile(""), "config/collector.properties", "ccr.fail_on_error=true\n");
      File targets = TestHome.stateFile("state/targets.xml");
      // Deleting the old targets file first means the final check sees only what this run wrote.
      targets.delete();
      try
      {
         new DiscoverCmd(true).processRequest();
         fail("discovery succeeded with a failing script");
      }
      catch (DiscoveryCommandException e)
      {
         assertTrue(e.getMessage(), e.getMessage().contains("broken.pl"));
      }
      assertFalse(targets.exists());
   }
}
