/*
 * Runs the test, register, upload, getupdates and end-ping commands against a local service, which
 * is started on a free port for each test. connectedHome fixes the homes once per class, and setUp
 * wipes the config home and inventory and clears the cached key. setSystemConfig then points the
 * collector at the service's port and reloads the config. Most tests register first and then check
 * the key file, ccr.properties, the files the service received or the command's return code.
 * output and deleteTree are also used by the diagnostic upload tests.
 */
package oracle.sysman.ccr.collector.cmd;

import static oracle.sysman.ccr.collector.targets.TestHome.write;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Properties;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.security.AuthenticationFailure;
import oracle.sysman.ccr.collector.security.SecurityMgr;
import oracle.sysman.ccr.collector.security.UnregisteredException;
import oracle.sysman.ccr.collector.util.UplinkHomeConfig;
import oracle.sysman.ccr.collector.util.UplinkSystemConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.service.ServiceStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * test, register, upload, getupdates and the end ping against the service's stand-in.
 */
public class RemoteServiceCommandsTest
{
   @ClassRule
   public static TemporaryFolder s_home = new TemporaryFolder();
   @Rule
   public TemporaryFolder m_tmp = new TemporaryFolder();

   private static File s_ccr;
   /**
    * The inventory under the Oracle home, where getupdates puts the jars it downloads.
    */
   private static File s_inventory;
   private ServiceStandIn m_service;
   private File m_data;

   @BeforeClass
   public static void setUpHome()
   {
      s_ccr = connectedHome(s_home.getRoot());
      s_inventory = new File(Collector.getOracleHome(), "ccr/inventory");
   }

   /**
    * Collector keeps the first homes it is asked for, so an earlier test's homes are used as they
    * are. The commands run connected, as with -connect. Returns the config home.
    */
   static File connectedHome(File root)
   {
      System.setProperty("ORACLE_HOME", root.getPath());
      // After a candidate config home is proposed, the one Collector actually uses is read back
      // and set as the property, so both agree when an earlier test fixed the home first.
      System.setProperty("CCR_CONFIG_HOME", new File(root, "ccr").getPath());
      File ccr = new File(Collector.getCCRConfigHome());
      System.setProperty("CCR_CONFIG_HOME", ccr.getPath());
      System.setProperty("CCR_HOME", new File(Collector.getOracleHome(), "ccr").getPath());
      // Runs the commands connected, as -connect does.
      UplinkHomeConfig.setConnected();
      return ccr;
   }

   @Before
   public void setUp() throws IOException
   {
      deleteTree(s_ccr);
      deleteTree(s_inventory);
      // The key is cached in SecurityMgr, so it has to be cleared together with the files.
      SecurityMgr.getInstance().setAuthenticationKey(null);
      new File(s_ccr, "config/default").mkdirs();
      new File(s_ccr, "state/upload").mkdirs();
      m_data = m_tmp.newFolder("service");
      // CSI1 belongs to jdoe, and the email address maps back to CSI1.
      write(new File(m_data, "accounts.properties"), "csi.CSI1=jdoe\nemail.jdoe@example.com=CSI1\n");
      m_service = new ServiceStandIn(m_data);
      m_service.start(0);
      setSystemConfig(s_ccr, m_service, "");
   }

   @After
   public void tearDown()
   {
      m_service.stop();
   }

   @Test
   public void testConnectsAndReportsAStoppedService() throws Exception
   {
      assertEquals(0, new TestCmd(true).processRequest());

      m_service.stop();
      try
      {
         new TestCmd(true).processRequest();
         fail("test passed with the service stopped");
      }
      catch (TestCmdException e)
      {
         // The wrapped cause carries the connection failure.
         assertTrue(e.getCause().getMessage().startsWith("Unable to connect"));
      }
      // Started again so tearDown has a running service to stop.
      m_service.start(0);
   }

   @Test
   public void registerAnonymouslyThenAgainWithTheSavedKey() throws Exception
   {
      setSystemConfig(s_ccr, m_service, "ccr.registration_mode=anon\n");
      assertEquals(0, new RegisterCmd(true).processRequest());
      Properties key = keyFile();
      assertEquals("anonymous", key.getProperty("key.registration_method"));

      // With the cache cleared, the second register reads the saved key file, and the key id must
      // stay the same.
      SecurityMgr.getInstance().setAuthenticationKey(null);
      new RegisterCmd(true).processRequest();
      assertEquals(key.getProperty("key.id"), keyFile().getProperty("key.id"));
   }

   @Test
   public void registerWithSupportIdAndCSIPersistsTheToken() throws Exception
   {
      setSystemConfig(s_ccr, m_service, "ccr.support_id=CSI1\nccr.metalink_id=jdoe\n");
      new RegisterCmd(true).processRequest();

      assertEquals("CSI", keyFile().getProperty("key.registration_method"));
      Properties system = load(new File(s_ccr, "config/ccr.properties"));
      assertEquals("csi", system.getProperty("ccr.registration_mode"));
      // The registration token is written to both the key file and the system config.
      assertEquals(keyFile().getProperty("key.ciphertext"), system.getProperty("ccr.registration_ct"));
   }

   @Test
   public void registerByEmailTakesTheAccountsCSI() throws Exception
   {
      write(new File(m_data, "tokens.properties"), "TOKEN1=email\\:jdoe@example.com\n");
      setSystemConfig(s_ccr, m_service, "ccr.registration_mode=email\nccr.metalink_email.address=jdoe@example.com\nccr.registration_ct=TOKEN1\n");
      new RegisterCmd(true).processRequest();

      assertEquals("email", keyFile().getProperty("key.registration_method"));
      assertEquals("CSI1", load(new File(s_ccr, "config/ccr.properties")).getProperty("ccr.support_id"));
   }

   @Test
   public void registerWithAnUnknownCSIFailsAndWritesNothing() throws Exception
   {
      setSystemConfig(s_ccr, m_service, "ccr.support_id=CSI9\nccr.metalink_id=jdoe\n");
      try
      {
         new RegisterCmd(true).processRequest();
         fail("an unknown CSI registered");
      }
      catch (CommandException e)
      {
         assertTrue(e.getCause().getMessage().startsWith("The service refused"));
      }
      // A refused registration must leave neither the key file nor ccr.properties behind.
      assertFalse(new File(s_ccr, "config/default/uplinkreg.bin").exists());
      assertFalse(new File(s_ccr, "config/ccr.properties").exists());
   }

   @Test
   public void uploadSendsAndClearsTheUploadFiles() throws Exception
   {
      register();
      File xml = new File(s_ccr, "state/upload/G1-host.xml");
      write(xml, "<UPLOAD/>");
      write(new File(s_ccr, "state/upload/G1-host.ser"), "snapshot");
      // A harvested file under external/3 is expected to be uploaded and removed just like a
      // top-level upload file.
      File harvested = new File(s_ccr, "state/upload/external/3/G2-host.ser");
      harvested.getParentFile().mkdirs();
      write(harvested, "harvested");

      assertEquals(0, new UploadCmd(true).processRequest());
      // The service files uploads under the key's id.
      File received = new File(m_data, "uploads/" + keyFile().getProperty("key.id"));
      assertEquals("<UPLOAD/>", Files.readString(new File(received, "G1-host.xml").toPath()));
      assertEquals("harvested", Files.readString(new File(received, "G2-host.ser").toPath()));
      assertFalse(xml.exists() || harvested.exists());

      // A key the service never issued is refused.
      Properties key = keyFile();
      // Storing an altered key.value and clearing the cache makes the next upload present a key
      // the service never issued, and the upload file must stay in place.
      key.setProperty("key.value", "FORGED");
      key.store(new FileOutputStream(new File(s_ccr, "config/default/uplinkreg.bin")), null);
      SecurityMgr.getInstance().setAuthenticationKey(null);
      write(xml, "<UPLOAD/>");
      try
      {
         new UploadCmd(true).processRequest();
         fail("a forged key uploaded");
      }
      catch (CommandException e)
      {
         assertTrue(xml.exists());
      }
   }

   @Test
   public void commandsRefuseAMissingOrUnknownKeyFile() throws Exception
   {
      assertRefused(UnregisteredException.class);

      // A key file with an unknown key.version gives AuthenticationFailure, while a missing file
      // gives UnregisteredException.
      write(new File(s_ccr, "config/default/uplinkreg.bin"), "key.version=9.9\nkey.value=K\nkey.id=G\n");
      assertRefused(AuthenticationFailure.class);
   }

   private void assertRefused(Class failure) throws Exception
   {
      SecurityMgr.getInstance().setAuthenticationKey(null);
      try
      {
         new UploadCmd(true).processRequest();
         fail("ran without a valid registration key");
      }
      catch (CommandException e)
      {
         // The cause class must match exactly; a subclass does not pass.
         assertEquals(failure, e.getCause().getClass());
      }
   }

   @Test
   public void getupdatesDownloadsWhatIsNewer() throws Exception
   {
      register();
      // With nothing offered the return is 0, a successful download gives 5, and a repeat with
      // nothing newer gives 0.
      assertEquals(0, new UpdateCmd(true).processRequest());

      File comps = new File(m_data, "components");
      comps.mkdirs();
      write(new File(comps, "components.properties"), "core=1.2\n");
      write(new File(comps, "core-1.2.jar"), "bytes");
      assertEquals(5, new UpdateCmd(true).processRequest());
      assertEquals("bytes", Files.readString(new File(s_inventory, "core-1.2.jar").toPath()));
      assertEquals(0, new UpdateCmd(true).processRequest());

      // offered but not on the service: a failed optional download
      write(new File(comps, "components.properties"), "core=1.10\n");
      // The test expects 1.10 to be taken as newer than 1.2, and since no jar is served for it the
      // return is 6.
      assertEquals(6, new UpdateCmd(true).processRequest());
   }

   @Test
   public void getupdatesRunsTheCSIRegistrationTheListCarries() throws Exception
   {
      register();
      write(new File(m_data, "tokens.properties"), "TOKEN2=CSI1\n");
      new File(m_data, "actions").mkdirs();
      // The action file is looked up by key id, and TOKEN2 maps to CSI1 in the service's tokens.
      write(new File(m_data, "actions/" + keyFile().getProperty("key.id") + ".xml"),
            "<CSI_REGISTRATION CSI=\"CSI1\" REGISTRATION_CIPHER=\"TOKEN2\"/>");

      assertEquals(0, new UpdateCmd(true).processRequest());
      assertEquals("CSI1", keyFile().getProperty("key.registration.CSI"));
   }

   @Test
   public void aPendingMandatoryComponentStopsCollection() throws Exception
   {
      register();
      File comps = new File(m_data, "components");
      comps.mkdirs();
      // The mandatory flag makes the pending component block collection, even though it has not
      // been downloaded.
      write(new File(comps, "components.properties"), "core=2.0,mandatory\n");
      try
      {
         new UploadCmd(true).checkMandPackagesAvailable();
         fail("collection allowed with a mandatory component pending");
      }
      catch (CommandException e)
      {
         assertEquals(CommandException.s_msgBundle.getMessage(CollectorCmdMsgID.MAND_PACK_PENDING_DOWNLOAD, false),
                      e.getMessage());
      }
   }

   @Test
   public void endPingReachesTheService() throws Exception
   {
      register();
      // The service logs each ping, and the command and error are checked in its log.
      Lifecycle.endPing("collect -silent", "it failed", "host1", "/oh", "", keyFile().getProperty("key.id"));
      String log = Files.readString(new File(m_data, "pings.log").toPath());
      assertTrue(log, log.contains("command=[collect -silent] error=[it failed]"));
   }

   private void register() throws Exception
   {
      setSystemConfig(s_ccr, m_service, "ccr.registration_mode=anon\n");
      new RegisterCmd(true).processRequest();
   }

   private Properties keyFile() throws IOException
   {
      return load(new File(s_ccr, "config/default/uplinkreg.bin"));
   }

   /**
    * Points the collector of the config home at the service, with more settings after the endpoint.
    */
   static void setSystemConfig(File ccr, ServiceStandIn service, String more) throws IOException
   {
      // The endpoint uses the loopback address and the service's current port; reload makes the
      // new file take effect within the same run.
      write(new File(ccr, "config/default/ccr.properties"),
            "ccr.endpoint=http://127.0.0.1:" + service.getPort() + "/\n" + more);
      UplinkSystemConfig.reload();
   }

   /**
    * Runs the command, which must succeed, and returns what it printed.
    */
   static String output(CollectorCmd cmd) throws Exception
   {
      PrintStream out = System.out;
      ByteArrayOutputStream text = new ByteArrayOutputStream();
      // Output is captured in memory and System.out is restored in finally, even when the command
      // fails its assertion.
      System.setOut(new PrintStream(text, true));
      try
      {
         assertEquals(0, cmd.processRequest());
      }
      finally
      {
         System.setOut(out);
      }
      return text.toString();
   }

   private static Properties load(File f) throws IOException
   {
      Properties p = new Properties();
      FileInputStream in = new FileInputStream(f);
      p.load(in);
      in.close();
      return p;
   }

   static void deleteTree(File f)
   {
      // listFiles returns null for a plain file or a missing path, which ends the recursion;
      // failed deletes are ignored.
      File[] children = f.listFiles();
      for (int i = 0; children != null && i < children.length; i++)
         deleteTree(children[i]);
      f.delete();
   }
}
