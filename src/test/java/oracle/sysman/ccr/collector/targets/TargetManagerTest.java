package oracle.sysman.ccr.collector.targets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.HashMap;

import oracle.sysman.ccr.collector.cmd.CommandException;

import org.junit.Test;

/**
 * The custom targets file (what enable_target/disable_target write) decides which targets are
 * collected; without a targets file the targets cannot be processed.
 */
public class TargetManagerTest
{
   @Test
   public void customTargetsDisableAndEnableTargets() throws Exception
   {
      TestHome.get();
      TestHome.write(TestHome.stateFile(""), "state/targets.xml", "<Targets><Target TYPE=\"x\" NAME=\"one\" ORACLE_HOME=\"/oh\">"
                     + "<Property NAME=\"P\" VALUE=\"v\"/></Target><Target TYPE=\"x\" NAME=\"two\"/></Targets>");
      TestHome.stateFile("config/targets_custom.xml").delete();
      TargetManager tm = TargetManager.getInstance();
      tm.processTargets();
      assertEquals(2, tm.getTargets(true).size());

      Target one = tm.getTargetByOracleHomeNameType("/oh", "one", "x");
      one.disable(true);
      HashMap custom = tm.getAllCustomTargets();
      HashMap byKey = new HashMap();
      byKey.put(one.getTargetKey(), one);
      custom.put("x", byKey);
      tm.writeCustomTargets(custom);

      tm.processTargets();
      assertEquals(1, tm.getTargets(true).size());
      Target disabled = (Target) tm.getTargets(false).get(0);
      assertEquals("one", disabled.getTargetName());
      assertEquals("v", disabled.getTargetProperty("P"));
      assertTrue(tm.getAllCustomTargets().containsKey("x"));

      TestHome.stateFile("config/targets_custom.xml").delete();
      TestHome.stateFile("state/targets.xml").delete();
      try
      {
         tm.processTargets();
         fail("targets processed without a targets file");
      }
      catch (CommandException e)
      {
         assertTrue(e.getMessage(), e.getMessage().contains("discover"));
      }
   }
}
