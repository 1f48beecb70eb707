package oracle.sysman.ccr.ocharvester;

import static org.junit.Assert.*;

import com.sun.hss.domain.types.CpuInfo;
import com.sun.hss.domain.types.CpuInfoSet;
import com.sun.hss.domain.types.FanInfo;
import com.sun.hss.domain.types.FanInfoSet;
import com.sun.hss.type.os.OperatingSystem;
import com.sun.hss.type.server.Server;
import com.sun.scn.vo.MOSUser;

import java.io.File;
import java.lang.management.ManagementFactory;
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
import oracle.sysman.ccr.collector.util.UplinkSystemConfigWriter;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;

import org.junit.BeforeClass;
import org.junit.Test;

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
      s_home = Files.createTempDirectory("ocm").toFile();
      copy(new File("home").toPath(), s_home.toPath());
      System.setProperty("ORACLE_HOME", s_home.getPath());
      System.setProperty("CCR_HOME", new File(s_home, "ccr").getPath());
      System.setProperty("CCR_CONFIG_HOME", new File(s_home, "ccr").getPath());
   }

   @Test
   public void harvestPersistsHostConfigOfEachSystemOnce() throws Exception
   {
      Map systems = new LinkedHashMap();
      systems.put(server("sys1", "Server"), os("sys1.example.com"));
      systems.put(server("gz1", "GlobalZone"), os("gz1.example.com"));
      systems.put(server("bare1", "Server"), null);
      CollectionMgr cmgr = OCM.OCMinit();
      assertNotNull(cmgr);
      OCM.harvestSystems(cmgr, systems, null);

      List<Path> files = persisted();
      assertEquals(1, files.size());
      CollectionResultList crl = CollectionResultList.inflate(files.get(0).toString());
      assertEquals("sys1.example.com", crl.getTargetInstance().getTargetName());
      assertEquals("[2|EPYC]", rows(crl, "ECM_HW_CPU"));
      assertEquals("[EPYC|AMD|sys1.example.com|P-1|S-1, EPYC|AMD|sys1.example.com|P-1|S-2, " +
                   "FAN 0|Delta|sys1.example.com|F-1|S-3]", rows(crl, "ECM_HW_COMPONENT"));
      assertEquals("[Linux|5.15]", rows(crl, "ECM_OS"));
      assertEquals("[/, /var]", rows(crl, "ECM_OS_FILESYSTEM"));
      assertNull(crl.getResult("ECM_HW"));

      long modified = files.get(0).toFile().lastModified();
      OCM.harvestSystems(cmgr, systems, null);
      assertEquals(files, persisted());
      assertEquals(modified, files.get(0).toFile().lastModified());
   }

   @Test
   public void configureRegistersAnonymouslyWithoutSupportUsers() throws Exception
   {
      ServiceStandIn service = new ServiceStandIn(Files.createTempDirectory("service").toFile());
      service.start(0);
      try
      {
         String endpoint = "http://127.0.0.1:" + service.getPort();
         UplinkSystemConfigWriter ccr = UplinkSystemConfigWriter.getInstance();
         ccr.setProperty("ccr.endpoint", endpoint);
         ccr.persistProperties();
         MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
         mbs.registerMBean(new StandardMBean(new AccountsMBean()
         {
            public MOSUser[] getMOSUsers()
            {
               return new MOSUser[0];
            }
         }, AccountsMBean.class), new ObjectName(OpsCenterEntitlement.MOS_USERS_MBEAN));

         OCConfigureCCR.configureOCM(mbs);
         String env = OCConfigureCCR.ocm_oc_environment(mbs);
         assertTrue(env, env.contains("Connected:  yes"));
         assertTrue(env, env.contains("Configured Endpoint = " + endpoint));
         assertTrue(env, env.contains("Registration method = anon"));
         assertTrue(env, env.contains("Email Id = anonymous-user@example.com"));
         assertTrue(env, env.contains("Number of configured MOS users = 0"));
         assertTrue(new File(service.getDataDir(), "keys.properties").isFile());
      }
      finally
      {
         service.stop();
      }
   }

   public interface AccountsMBean
   {
      MOSUser[] getMOSUsers();
   }

   private static List<Path> persisted() throws Exception
   {
      try (Stream<Path> s = Files.walk(new File(s_home, "ccr/state/upload").toPath()))
      {
         return s.filter(p -> p.getFileName().toString().contains("ll_host_config.ser"))
                 .collect(Collectors.toList());
      }
   }

   private static String rows(CollectionResultList crl, String metric)
   {
      List<String> values = new ArrayList<String>();
      Vector rows = crl.getResult(metric).getCollectionResult().getValueRows();
      for (int i = 0; i < rows.size(); i++)
         values.add(((ValueRow) rows.get(i)).getRowString());
      return values.toString();
   }

   private static void copy(Path from, Path to) throws Exception
   {
      try (Stream<Path> s = Files.walk(from))
      {
         for (Path p : (Iterable<Path>) s::iterator)
         {
            Path t = to.resolve(from.relativize(p).toString());
            if (Files.isDirectory(p))
               Files.createDirectories(t);
            else
               Files.copy(p, t);
         }
      }
   }

   static Server server(final String name, final String gear)
   {
      return new Server()
      {
         public String getUserFriendlyName()
         {
            return name;
         }

         public String getGearType()
         {
            return gear;
         }

         public CpuInfoSet getCpuInfos()
         {
            return new CpuInfoSet(new CpuInfo[] { new CpuInfo("EPYC", "AMD", "P-1", "S-1"),
                                                  new CpuInfo("EPYC", "AMD", "P-1", "S-2") });
         }

         public FanInfoSet getFanSet()
         {
            return new FanInfoSet(new FanInfo[] { new FanInfo("FAN 0", "Delta", "F-1", "S-3") });
         }
      };
   }

   static OperatingSystem os(final String host)
   {
      return new OperatingSystem()
      {
         public String getUserFriendlyName()
         {
            return host;
         }

         public String getName()
         {
            return "Linux";
         }

         public String getVersion()
         {
            return "5.15";
         }

         public String[] getFileSystems()
         {
            return new String[] { "/", "/var" };
         }
      };
   }
}
