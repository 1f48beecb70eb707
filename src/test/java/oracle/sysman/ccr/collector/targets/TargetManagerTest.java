/*
 * Checks that processing targets fails with a CommandException mentioning discover once the
 * targets file under the config home has been deleted.
 */
package oracle.sysman.ccr.collector.targets;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import oracle.sysman.ccr.collector.cmd.CommandException;

import org.junit.Test;

/**
 * Without a targets file (no discover run yet) the targets cannot be processed.
 */
public class TargetManagerTest
{
   @Test
   public void targetsFileIsRequired() throws Exception
   {
      // Sets the system properties of the shared home, so stateFile resolves under its config
      // home.
      TestHome.get();
      TestHome.stateFile("state/targets.xml").delete();
      try
      {
         TargetManager.getInstance().processTargets();
         fail("targets processed without a targets file");
      }
      catch (CommandException e)
      {
         assertTrue(e.getMessage(), e.getMessage().contains("discover"));
      }
   }
}
