package oracle.sysman.ccr.collector.cmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;

import oracle.sysman.ccr.collector.targets.Target;
import oracle.sysman.ccr.collector.targets.TargetManager;
import oracle.sysman.ccr.collector.targets.TestHome;
import oracle.sysman.ccr.collector.util.Hostname;

import org.junit.Test;

/**
 * The discover command as the dispatcher runs it (behind the licence check): every script of
 * discover.lst runs, a failing one is skipped, and their targets land in the targets file.
 */
public class DiscoverCmdTest
{
   @Test
   public void discoverWritesTheTargetsOfEveryScript() throws Exception
   {
      File home = TestHome.get();
      assertEquals(CollectorCmd.CCR_SUCC, new DiscoverCmd(true).processRequest());

      TargetManager tm = TargetManager.getInstance();
      tm.processTargets();
      Target host = tm.getTargetByNameType(Hostname.getHostname(), "host");
      assertNotNull(host);
      assertEquals(System.getProperty("os.name"), host.getTargetProperty("OS"));
      assertEquals(32, host.getGUID().length());
      assertEquals(TestHome.dataFile(home).getPath(), tm.getTargetByNameType("t1", "test_type").getTargetProperty("DATA"));
   }
}
