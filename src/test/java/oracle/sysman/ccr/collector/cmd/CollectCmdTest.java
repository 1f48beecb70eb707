/*
 * Runs discover and then collect in disconnected mode on the test home, and checks the files that
 * collect writes. The upload XML must name os.name and carry an ARCHITECTURE element; a .ser copy
 * and a review copy must exist beside it; and ocmconfig.jar must hold the XML and a HostName
 * manifest attribute.
 */
package oracle.sysman.ccr.collector.cmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.jar.JarFile;

import oracle.sysman.ccr.collector.targets.TargetManager;
import oracle.sysman.ccr.collector.targets.TestHome;
import oracle.sysman.ccr.collector.util.Hostname;

import org.junit.Test;

/**
 * The disconnected collect command as the dispatcher runs it after discover: the upload XML with
 * this host's values, the serialized results, the review copy and the configuration jar.
 */
public class CollectCmdTest
{
   @Test
   public void collectWritesTheUploadFilesAndTheJar() throws Exception
   {
      TestHome.write(TestHome.get(), "test_rows.txt", "a,1\n");
      new DiscoverCmd(true).processRequest();
      assertEquals(CollectorCmd.CCR_SUCC, new CollectCmd(true).processRequest());

      // Every file name is built from the GUID of this host's host target plus "-ll_host_config",
      // so an absent host target fails here with a NullPointerException.
      String base = TargetManager.getInstance().getTargetByNameType(Hostname.getHostname(), "host").getGUID() + "-ll_host_config";
      File xml = TestHome.stateFile("state/upload/" + base + ".xml");
      String upload = new String(Files.readAllBytes(xml.toPath()), "UTF-8");
      assertTrue(upload, upload.contains("<NAME>" + System.getProperty("os.name") + "</NAME>"));
      assertTrue(upload, upload.contains("<ARCHITECTURE>"));
      assertTrue(TestHome.stateFile("state/upload/" + base + ".ser").exists());
      assertTrue(TestHome.stateFile("state/review/" + base + ".xml").exists());

      JarFile jar = new JarFile(TestHome.stateFile("state/upload/ocmconfig.jar"));
      assertNotNull(jar.getEntry(base + ".xml"));
      // The manifest host name must match the name used to find the host target above.
      assertEquals(Hostname.getHostname(), jar.getManifest().getMainAttributes().getValue("HostName"));
      jar.close();
   }
}
