package oracle.sysman.ccr.collector.cmd;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import oracle.sysman.ccr.collector.targets.TestHome;
import oracle.sysman.ccr.dsf.SampleHomes;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A central collector's discover also runs the per-home scripts for the other homes of the
 * inventory that it collects (here a home with a disconnected collector), in that home's
 * environment.
 */
public class CentralDiscoveryTest
{
   @Rule
   public TemporaryFolder m_tmp = new TemporaryFolder();

   @Test
   public void centralCollectorDiscoversTheOtherHomes() throws Exception
   {
      SampleHomes homes = new SampleHomes(m_tmp.getRoot());
      File discover = new File(homes.m_oh, "ccr/sysman/admin/discover");
      TestHome.write(new File(discover, "discover.lst"), "HOME|home.pl|DAILY\n");
      TestHome.write(new File(discover, "ocm/home.pl"),
                        "print \"<Target TYPE=\\\"oracle_home\\\" NAME=\\\"$ENV{ORACLE_HOME}\\\"/>\\n\";\n");

      new DesignateCentralCollectorCmd().processRequest();
      new DiscoverCmd(true).processRequest();

      String targets = new String(Files.readAllBytes(new File(homes.m_oh, "ccr/state/targets.xml").toPath()), "UTF-8");
      assertTrue(targets, targets.contains("NAME=\"" + homes.m_oh + "\""));
      assertTrue(targets, targets.contains("NAME=\"" + homes.m_dbHome.getPath() + "\""));
   }
}
