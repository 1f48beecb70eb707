/*
 * Stand-in for the hardware-management server that runs the hardware harvester inside itself (a
 * whole host program, not to be had here). It does the server's part and no more: writes its
 * connection settings at their fixed path, offers its support-site accounts (none) over JMX,
 * hands the harvester three managed systems (one a global zone, one without an operating system),
 * harvests twice, then has the bundled collector (disconnected as shipped) configured against the
 * service's stand-in and prints the collector's state.
 *
 * The collector registers through its own start (emCCR register), so it registers only once
 * the licence agreement has been accepted in <tmp>'s collector settings; this host does not.
 *
 * Start (with a copy of home/ in <tmp>; writes /var/opt/sun/xvm/persistence/scn-satellite):
 *   java -DORACLE_HOME=<tmp> -DCCR_CONFIG_HOME=<tmp>/ccr -cp <class path> standin.host.HardwareHost
 */
package standin.host;

import com.sun.hss.domain.types.CpuInfo;
import com.sun.hss.domain.types.CpuInfoSet;
import com.sun.hss.domain.types.FanInfo;
import com.sun.hss.domain.types.FanInfoSet;
import com.sun.hss.type.os.OperatingSystem;
import com.sun.hss.type.server.Server;
import com.sun.scn.vo.MOSUser;

import java.io.File;
import java.io.FileWriter;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.Vector;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;

import oracle.sysman.ccr.collector.collectionMgr.CollectionMgr;
import oracle.sysman.ccr.collector.collectionMgr.CollectionResultList;
import oracle.sysman.ccr.collector.fetchlets.ValueRow;
import oracle.sysman.ccr.collector.util.UplinkSystemConfigWriter;
import oracle.sysman.ccr.ocharvester.OCConfigureCCR;
import oracle.sysman.ccr.ocharvester.OCM;
import oracle.sysman.ccr.ocharvester.OpsCenterEntitlement;
import oracle.sysman.ccr.ocharvester.SoftwareInventory;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;

import standin.service.ServiceStandIn;

public class HardwareHost
{
   static final String CONNECTION_PROPERTIES =
      "/var/opt/sun/xvm/persistence/scn-satellite/connection.properties";

   /** The server's support-site accounts, as its MBean offers them. */
   public interface AccountsMBean
   {
      MOSUser[] getMOSUsers();
   }

   /**
    * Registers the server's support-accounts MBean (no accounts) and returns the MBean server.
    */
   public static MBeanServer offerAccounts() throws Exception
   {
      MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
      mbs.registerMBean(new StandardMBean(new AccountsMBean()
      {
         public MOSUser[] getMOSUsers()
         {
            return new MOSUser[0];
         }
      }, AccountsMBean.class), new ObjectName(OpsCenterEntitlement.MOS_USERS_MBEAN));
      return mbs;
   }

   public static void main(String[] args) throws Exception
   {
      BasicConfigurator.configure();
      org.apache.log4j.Logger.getRootLogger().setLevel(Level.INFO);
      File settings = new File(CONNECTION_PROPERTIES);
      settings.getParentFile().mkdirs();
      FileWriter w = new FileWriter(settings);
      w.write("disconnected=false\nclient-reg-id=host-1\n");
      w.close();

      MBeanServer mbs = offerAccounts();

      Map systems = new LinkedHashMap();
      systems.put(server("sys1", "Server",
                         new CpuInfo[] { new CpuInfo("AMD EPYC 7551", "AMD", "P-100", "S-100"),
                                         new CpuInfo("AMD EPYC 7551", "AMD", "P-100", "S-101") },
                         new FanInfo[] { new FanInfo("FAN 0", "Delta", "F-200", "S-200") }),
                  os("sys1.example.com", new String[] { "/", "/var" }));
      systems.put(server("gz1", "GlobalZone", new CpuInfo[0], new FanInfo[0]),
                  os("gz1.example.com", new String[] { "/" }));
      systems.put(server("bare1", "Server", new CpuInfo[0], new FanInfo[0]), null);
      SoftwareInventory inventory = new SoftwareInventory();
      inventory.addPackage("sys1.example.com", "bash", "5.1");
      inventory.addPatch("sys1.example.com", "OS-PATCH-1");

      CollectionMgr cmgr = OCM.OCMinit();
      File upload = new File(System.getProperty("CCR_CONFIG_HOME"), "state" + File.separator + "upload");
      for (int pass = 1; pass <= 2; pass++)
      {
         OCM.harvestSystems(cmgr, systems, inventory);
         System.out.println("after harvest " + pass + ":");
         list(upload, pass == 1);
      }

      ServiceStandIn service = new ServiceStandIn(Files.createTempDirectory("service").toFile());
      service.start(0);
      UplinkSystemConfigWriter ccr = UplinkSystemConfigWriter.getInstance();
      ccr.setProperty("ccr.endpoint", "http://127.0.0.1:" + service.getPort());
      ccr.persistProperties();

      OCConfigureCCR.configureOCM(mbs);
      System.out.print(OCConfigureCCR.ocm_oc_environment(mbs));
      System.out.println("keys issued by the service: " +
                         new File(service.getDataDir(), "keys.properties").isFile());
      service.stop();
   }

   /**
    * Prints the files under dir and, with rows, the rows of each persisted collection.
    */
   static void list(File dir, boolean rows) throws Exception
   {
      File[] files = dir.listFiles();
      for (int i = 0; files != null && i < files.length; i++)
      {
         if (files[i].isDirectory())
         {
            list(files[i], rows);
            continue;
         }
         System.out.println("  " + files[i] + " (" + files[i].length() + " bytes, modified " +
                            files[i].lastModified() + ")");
         if (!rows || !files[i].getName().endsWith(".ser"))
            continue;
         CollectionResultList crl = CollectionResultList.inflate(files[i].getPath());
         System.out.println("    target " + crl.getTargetInstance().getTargetName());
         for (Iterator m = new TreeSet(crl.keySet()).iterator(); m.hasNext();)
         {
            String metric = (String) m.next();
            Vector values = crl.getResult(metric).getCollectionResult().getValueRows();
            for (int r = 0; r < values.size(); r++)
               System.out.println("    " + metric + ": " + ((ValueRow) values.get(r)).getRowString());
         }
      }
   }

   public static Server server(final String name, final String gear, final CpuInfo[] cpus, final FanInfo[] fans)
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
            return new CpuInfoSet(cpus);
         }

         public FanInfoSet getFanSet()
         {
            return new FanInfoSet(fans);
         }
      };
   }

   public static OperatingSystem os(final String host, final String[] fileSystems)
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
            return fileSystems;
         }
      };
   }
}
