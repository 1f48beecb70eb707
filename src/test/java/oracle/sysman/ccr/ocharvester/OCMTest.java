package oracle.sysman.ccr.ocharvester;

import static org.junit.Assert.*;

import com.sun.hss.domain.types.CpuInfo;
import com.sun.hss.domain.types.FanInfo;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import oracle.sysman.ccr.collector.collectionMgr.CollectionMgr;
import oracle.sysman.ccr.collector.collectionMgr.CollectionResultList;
import oracle.sysman.ccr.collector.fetchlets.ValueRow;
import oracle.sysman.ccr.collector.targets.TestHome;
import oracle.sysman.ccr.collector.util.UplinkSystemConfigWriter;

import javax.management.MBeanServer;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.host.HardwareHost;
import standin.service.ServiceStandIn;

/**
 * The hardware harvester as its host runs it, in a copy of the shipped home: OCMinit and
 * harvestSystems, and configureOCM against the service's stand-in.
 */
public class OCMTest
{
   private static File s_home;

   @BeforeClass
   public static void setUpHome() throws Exception
   {
      s_home = TestHome.get();
   }

   @Test
   public void harvestPersistsHostConfigOfEachSystemOnce() throws Exception
   {
      // Insertion order keeps the systems in the order written.
      Map systems = new LinkedHashMap();
      CpuInfo[] cpus = { new CpuInfo("EPYC", "AMD", "P-1", "S-1"), new CpuInfo("EPYC", "AMD", "P-1", "S-2") };
      FanInfo[] fans = { new FanInfo("FAN 0", "Delta", "F-1", "S-3") };
      String[] fs = { "/", "/var" };
      systems.put(HardwareHost.server("sys1", "Server", cpus, fans), HardwareHost.os("sys1.example.com", fs));
      systems.put(HardwareHost.server("gz1", "GlobalZone", cpus, fans), HardwareHost.os("gz1.example.com", fs));
      systems.put(HardwareHost.server("bare1", "Server", cpus, fans), null);
      // The CollectionMgr from OCMinit is passed to both harvests below.
      CollectionMgr cmgr = OCM.OCMinit();
      assertNotNull(cmgr);
      OCM.harvestSystems(cmgr, systems, null);

      List<Path> files = persisted();
      assertEquals(1, files.size());
      CollectionResultList crl = CollectionResultList.inflate(files.get(0).toString());
      assertEquals("sys1.example.com", crl.getTargetInstance().getTargetName());
      // Both CPUs share model and vendor, so ECM_HW_CPU holds one row counting 2, while
      // ECM_HW_COMPONENT keeps one row for each CPU and fan, each with the OS host name.
      assertEquals("[2|EPYC]", rows(crl, "ECM_HW_CPU"));
      assertEquals("[EPYC|AMD|sys1.example.com|P-1|S-1, EPYC|AMD|sys1.example.com|P-1|S-2, " +
                   "FAN 0|Delta|sys1.example.com|F-1|S-3]", rows(crl, "ECM_HW_COMPONENT"));
      assertEquals("[Linux|5.15]", rows(crl, "ECM_OS"));
      assertEquals("[/, /var]", rows(crl, "ECM_OS_FILESYSTEM"));
      assertNull(crl.getResult("ECM_HW"));

      // The timestamp is kept to show that the repeat harvest does not rewrite the file.
      long modified = files.get(0).toFile().lastModified();
      OCM.harvestSystems(cmgr, systems, null);
      assertEquals(files, persisted());
      assertEquals(modified, files.get(0).toFile().lastModified());
   }

   @Test
   public void configureSetsUpAnonymousRegistrationBehindTheLicenceCheck() throws Exception
   {
      ServiceStandIn service = new ServiceStandIn(Files.createTempDirectory("service").toFile());
      service.start(0);
      try
      {
         String endpoint = "http://127.0.0.1:" + service.getPort();
         UplinkSystemConfigWriter ccr = UplinkSystemConfigWriter.getInstance();
         ccr.setProperty("ccr.endpoint", endpoint);
         ccr.persistProperties();
         // The MBean server read by both configureOCM and ocm_oc_environment.
         MBeanServer mbs = HardwareHost.offerAccounts();

         OCConfigureCCR.configureOCM(mbs);
         String env = OCConfigureCCR.ocm_oc_environment(mbs);
         assertTrue(env, env.contains("Connected:  yes"));
         assertTrue(env, env.contains("Configured Endpoint = " + endpoint));
         assertTrue(env, env.contains("Registration method = anon"));
         assertTrue(env, env.contains("Email Id = anonymous-user@example.com"));
         assertTrue(env, env.contains("Number of configured MOS users = 0"));
         // The collector registers through its own start, which refuses while the licence
         // agreement has not been accepted: no key is issued.
         assertFalse(new File(service.getDataDir(), "keys.properties").isFile());
      }
      finally
      {
         service.stop();
      }
   }

   private static List<Path> persisted() throws Exception
   {
      // Walks the whole upload tree under the home's ccr/state and keeps only files named
      // ll_host_config.ser.
      try (Stream<Path> s = Files.walk(new File(s_home, "ccr/state/upload").toPath()))
      {
         return s.filter(p -> p.getFileName().toString().contains("ll_host_config.ser"))
                 .collect(Collectors.toList());
      }
   }

   private static String rows(CollectionResultList crl, String metric)
   {
      List<String> values = new ArrayList<String>();
      // Each row becomes its getRowString form, and the list prints as, for example, [2|EPYC].
      Vector rows = crl.getResult(metric).getCollectionResult().getValueRows();
      for (int i = 0; i < rows.size(); i++)
         values.add(((ValueRow) rows.get(i)).getRowString());
      return values.toString();
   }
}
