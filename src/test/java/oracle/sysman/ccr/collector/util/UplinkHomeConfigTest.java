/*
 * Builds a throwaway CCR_HOME that holds the shipped default collector.properties and a config
 * home that overrides two keys. It then checks that UplinkHomeConfig reads keys from the later
 * layer, and that the logger initialised from those properties writes a formatted line into the
 * config home's log.
 */
package oracle.sysman.ccr.collector.util;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import oracle.sysman.ccr.collector.targets.TestHome;
import oracle.sysman.ccr.common.ResourceID;
import oracle.sysman.ccr.common.logging.Logger;

import org.apache.log4j.LogManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The shipped defaults under CCR_HOME, overridden by the config home, as Collector.main reads
 * them.
 */
public class UplinkHomeConfigTest
{
   private File m_root;

   @Before
   public void setUp() throws Exception
   {
      // A fresh root per test keeps each test's layers and log apart.
      m_root = Files.createTempDirectory("cch").toFile();
      File defaults = new File(m_root, "ccr/config/default");
      defaults.mkdirs();
      Files.copy(new File("home/ccr/config/default/collector.properties").toPath(),
         new File(defaults, "collector.properties").toPath());
      // The config-home layer: it clears the disconnected flag and sets the timeout to 42.
      TestHome.write(m_root, "cch/config/collector.properties", "ccr.disconnected=false\nccr.process.timeout=42\n");
      System.setProperty("CCR_HOME", new File(m_root, "ccr").getPath());
      System.setProperty("CCR_CONFIG_HOME", new File(m_root, "cch").getPath());
      // Rereads the configuration so the properties just set take effect rather than settings
      // loaded earlier in this JVM.
      UplinkHomeConfig.reload();
   }

   @After
   public void tearDown()
   {
      System.clearProperty("CCR_HOME");
      System.clearProperty("CCR_CONFIG_HOME");
      // Reloading after clearing keeps later tests off this root; resetting log4j drops the
      // appender writing under it.
      UplinkHomeConfig.reload();
      LogManager.resetConfiguration();
   }

   @Test
   public void laterLayerWinsAndMissingLayersAreSkipped()
   {
      UplinkHomeConfig config = UplinkHomeConfig.getInstance();
      assertFalse(UplinkHomeConfig.isDisconnected());
      // 42 comes from the config home; the 300 default would apply only if no layer had the key.
      assertEquals(42, config.getProperty("ccr.process.timeout", 300));
      // The config-home layer does not set this key, so the value comes from a lower layer.
      assertEquals("false", config.getProperty("httpclient.log.enable"));
   }

   @Test
   public void loggerLineLandsInTheLogUnderTheConfigHome() throws Exception
   {
      Logger.init(UplinkHomeConfig.getInstance().getProperties());
      Logger.getInstance(UplinkHomeConfigTest.class).warn(
         new ResourceID("oracle.sysman.ccr.common.TestMessages", "FILLED"), new String[] { "f", "g" });
      // The log is under cch/log, the config home, and shows f and g filled into the FILLED text.
      String log = new String(Files.readAllBytes(new File(m_root, "cch/log/collector.log").toPath()));
      assertTrue(log, log.contains("WARN") && log.contains("Cannot open f: g"));
   }
}
