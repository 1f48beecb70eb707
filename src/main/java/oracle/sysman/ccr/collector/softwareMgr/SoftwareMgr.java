/*
 * Fetches the remote service's update list, runs the client actions it orders, and keeps the
 * component inventory up to date. getComponentDownloadList sends the security manager's
 * authentication key and customer org id to the service endpoint and parses the reply with
 * UpdatesHandler. It runs the collected actions, then compares the offered components with the
 * highest deployed version of each name, which getDeployedComponents reads from the inventory's
 * file names. downloadUpdates stores each chosen component under the same <name>-<version>.jar
 * naming, so the next getDeployedComponents call sees it. The one shared instance holds no state
 * between calls.
 */
package oracle.sysman.ccr.collector.softwareMgr;

import HTTPClient.ParseException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.xml.parsers.SAXParserFactory;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.cmd.CommandException;
import oracle.sysman.ccr.collector.security.SecurityMgr;
import oracle.sysman.ccr.collector.util.UplinkHomeConfig;
import oracle.sysman.ccr.collector.util.UplinkSystemConfig;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.netmgr.EndPointAddr;
import oracle.sysman.ccr.netmgr.FileDownloadException;
import oracle.sysman.ccr.netmgr.NetworkException;
import oracle.sysman.ccr.netmgr.OCMEndPoint;
import oracle.sysman.ccr.ocmSDK.component.Component;
import oracle.sysman.ccr.ocmSDK.component.ComponentStateException;
import oracle.sysman.ccr.ocmSDK.component.ComponentVersion;
import oracle.sysman.ccr.ocmSDK.component.InvalidComponentVersionException;
import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.UplinkPath;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Manages the collector's components. The service's update list (UPDATES.XML) names the
 * components it offers and the client actions it orders; the components newer than the deployed
 * ones are downloaded into the inventory, as <name>-<version>.jar, and the actions are run.
 */
public class SoftwareMgr
{
   private static final Logger s_log = Logger.getInstance(SoftwareMgr.class);
   /**
    * Created lazily by the synchronized getInstance, so concurrent first calls still share one
    * instance.
    */
   private static SoftwareMgr s_instance = null;

   private static final String INVENTORY_DIR = "inventory";
   private static final String COMPONENT_SUFFIX = ".jar";

   public static synchronized SoftwareMgr getInstance()
   {
      if (s_instance == null)
         s_instance = new SoftwareMgr();
      return s_instance;
   }

   private SoftwareMgr()
   {
   }

   /**
    * Asks the service for its update list and runs the client actions it carries. Returns the
    * offered components that are newer than the deployed ones.
    */
   public Component[] getComponentDownloadList() throws NetworkException, SoftwareUpdateException
   {
      SecurityMgr securityMgr = SecurityMgr.getInstance();
      UpdatesHandler handler = new UpdatesHandler();
      try
      {
         // A malformed reply, or a COMPONENT element missing NAME, VERSION or LOCATION, surfaces
         // as a SAXException and is reported as an invalid update list.
         SAXParserFactory.newInstance().newSAXParser().parse(
            getEndPoint().getUpdates(securityMgr.getAuthenticationKeyString(), securityMgr.getCustomerOrgId()), handler);
      }
      catch (SAXException e)
      {
         throw new SoftwareUpdateException("Invalid update list from the service", e);
      }
      catch (IOException e)
      {
         throw new SoftwareUpdateException("Unable to read the update list from the service", e);
      }
      catch (javax.xml.parsers.ParserConfigurationException e)
      {
         throw new SoftwareUpdateException("Unable to read the update list from the service", e);
      }

      // Actions run in document order before any version check. The first CommandException stops
      // the remaining actions and the whole call, so no component list is returned; a
      // NetworkException propagates unwrapped.
      for (Iterator i = handler.m_actions.iterator(); i.hasNext();)
      {
         try
         {
            ((ClientAction) i.next()).executeAction();
         }
         catch (CommandException e)
         {
            throw new SoftwareUpdateException("Client action ordered by the service failed", e);
         }
      }

      // Maps each deployed name to its version string, the highest one per name as
      // getDeployedComponents returns it.
      HashMap deployed = new HashMap();
      Component[] aDeployed = getDeployedComponents();
      for (int i = 0; i < aDeployed.length; i++)
         deployed.put(aDeployed[i].getComponentName(), aDeployed[i].getComponentVersion());

      ArrayList newer = new ArrayList();
      try
      {
         for (Iterator i = handler.m_components.iterator(); i.hasNext();)
         {
            Component c = (Component) i.next();
            String current = (String) deployed.get(c.getComponentName());
            // An offered component whose name is not deployed is always listed; otherwise it is
            // listed only when compare ranks the deployed version below the offered one.
            if (current == null || ComponentVersion.compare(current, c.getComponentVersion()) < 0)
               newer.add(c);
         }
      }
      catch (InvalidComponentVersionException e)
      {
         throw new SoftwareUpdateException(e.getMessage(), e);
      }
      return (Component[]) newer.toArray(new Component[newer.size()]);
   }

   public boolean containsMandatoryComponent(Component[] components) throws ComponentStateException
   {
      // Null means the list is unknown, which is kept distinct from an empty array, which returns
      // false.
      if (components == null)
         throw new ComponentStateException("The list of available components is unknown");
      for (int i = 0; i < components.length; i++)
      {
         if (components[i].isMandatory())
            return true;
      }
      return false;
   }

   /**
    * "name version" of each component, separated by commas.
    */
   public static String formatComponentList(Component[] components)
   {
      // Components "a" 1.0 and "b" 2.1 give "a 1.0, b 2.1"; an empty array gives "".
      StringBuffer sb = new StringBuffer();
      for (int i = 0; i < components.length; i++)
      {
         if (i > 0)
            sb.append(", ");
         sb.append(components[i].getComponentName()).append(' ').append(components[i].getComponentVersion());
      }
      return sb.toString();
   }

   public static boolean autoUpdateEnabled()
   {
      // Only the exact lower-case value "true" enables auto update; a missing property gives
      // false.
      return "true".equals(UplinkHomeConfig.getInstance().getProperty("ccr.autoupdate"));
   }

   /**
    * Downloads each component into the inventory. Returns true when anything was downloaded; the
    * first failure stops the downloads.
    */
   public boolean downloadUpdates(Component[] components) throws FileDownloadException, NetworkException
   {
      SecurityMgr securityMgr = SecurityMgr.getInstance();
      OCMEndPoint ep = getEndPoint();
      File inventory = new File(getInventoryDir());
      inventory.mkdirs();

      for (int i = 0; i < components.length; i++)
      {
         Component c = components[i];
         String what = c.getComponentName() + " " + c.getComponentVersion();
         try
         {
            // The whole component is held in memory as one byte array before it is written.
            byte[] data = ep.download(c.getLocation(), securityMgr.getAuthenticationKeyString(), securityMgr.getCustomerOrgId());
            // The component is written under a .download name and renamed to .jar only after the
            // stream is closed. getDeployedComponents reads only .jar names, so it never sees a
            // partly written file.
            File tmp = new File(inventory, c.getComponentName() + "-" + c.getComponentVersion() + ".download");
            FileOutputStream fos = new FileOutputStream(tmp);
            try
            {
               fos.write(data);
            }
            finally
            {
               fos.close();
            }
            // A failed rename becomes an IOException, and so a FileDownloadException naming the
            // component.
            if (!tmp.renameTo(new File(inventory, c.getComponentName() + "-" + c.getComponentVersion() + COMPONENT_SUFFIX)))
               throw new IOException("cannot rename " + tmp);
         }
         catch (FileNotFoundException e)
         {
            // Components stored before a failure stay in the inventory; the ones after it are not
            // attempted.
            throw new FileDownloadException("Component " + what + " not found at " + c.getLocation(), e);
         }
         catch (NetworkException e)
         {
            throw new FileDownloadException("Unable to download component " + what + ": " + e.getMessage(), e);
         }
         catch (IOException e)
         {
            throw new FileDownloadException("Unable to store component " + what + ": " + e.getMessage(), e);
         }
         s_log.debug("Downloaded component " + what);
      }
      // Any failure throws, so reaching this line means every component was stored; only an empty
      // array gives false.
      return components.length > 0;
   }

   /**
    * The components in the inventory, the highest version of each name.
    */
   public Component[] getDeployedComponents()
   {
      HashMap latest = new HashMap();
      // list returns null when the directory does not exist, which ends the loop at once and
      // yields an empty result.
      String[] names = new File(getInventoryDir()).list();
      for (int i = 0; names != null && i < names.length; i++)
      {
         // The last dash splits name from version: "my-comp-1.0.jar" gives name "my-comp" and
         // version "1.0". Names without a dash, or starting with one, are skipped.
         int dash = names[i].lastIndexOf('-');
         if (!names[i].endsWith(COMPONENT_SUFFIX) || dash <= 0)
            continue;
         // Inventory components are never mandatory, and their location is the bare file name.
         Component c = new Component(names[i].substring(0, dash),
                                     names[i].substring(dash + 1, names[i].length() - COMPONENT_SUFFIX.length()),
                                     false, names[i]);
         Component other = (Component) latest.get(c.getComponentName());
         try
         {
            // When no rival exists yet, compare is not called, so a file with an unparseable
            // version is kept. A later file of the same name then fails the comparison and is
            // ignored, leaving the earlier one in place.
            if (other == null || ComponentVersion.compare(other.getComponentVersion(), c.getComponentVersion()) < 0)
               latest.put(c.getComponentName(), c);
         }
         catch (InvalidComponentVersionException e)
         {
            s_log.debug("Ignoring inventory file " + names[i] + ": " + e.getMessage());
         }
      }
      // The order of the returned components is not defined, since it follows the HashMap.
      return (Component[]) latest.values().toArray(new Component[latest.size()]);
   }

   private static String getInventoryDir()
   {
      // The inventory sits at Oracle home / live link directory / inventory.
      return FileSpec.catfile(new String[] { Collector.getOracleHome(), UplinkPath.LIVE_LINK_DIR, INVENTORY_DIR });
   }

   private static OCMEndPoint getEndPoint() throws NetworkException
   {
      try
      {
         // The endpoint is read from the system configuration on every call. A missing address and
         // an unparseable one both become a NetworkException.
         EndPointAddr addr = UplinkSystemConfig.getOCMServiceEndPoint();
         if (addr == null)
            throw new NetworkException("Service endpoint unknown");
         return new OCMEndPoint(addr);
      }
      catch (ParseException e)
      {
         throw new NetworkException("Invalid service endpoint.", e);
      }
   }

   /**
    * Reads the update list: COMPONENT elements, and the client actions told apart by their
    * attributes.
    */
   private static class UpdatesHandler extends DefaultHandler
   {
      /**
       * Filled during parsing and read by getComponentDownloadList only after parse returns.
       */
      ArrayList m_components = new ArrayList();
      ArrayList m_actions = new ArrayList();

      public void startElement(String uri, String localName, String qName, Attributes attrs) throws SAXException
      {
         // COMPONENT is matched by qualified name; MANDATORY counts only when it is exactly
         // "true".
         if (qName.equals("COMPONENT"))
         {
            if (attrs.getValue("NAME") == null || attrs.getValue("VERSION") == null || attrs.getValue("LOCATION") == null)
               throw new SAXException("Incomplete COMPONENT in the update list");
            m_components.add(new Component(attrs.getValue("NAME"), attrs.getValue("VERSION"),
                                           "true".equals(attrs.getValue("MANDATORY")), attrs.getValue("LOCATION")));
         }
         else if (attrs.getValue("CSI") != null && attrs.getValue("REGISTRATION_CIPHER") != null)
            m_actions.add(new CSIRegistrationAction(attrs));
         else if (attrs.getValue("ORACLE_HOME") != null && attrs.getValue("NAME") != null && attrs.getValue("TYPE") != null)
            m_actions.add(new DisableTargetAction(attrs));
      }
   }
}
