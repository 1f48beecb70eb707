package oracle.sysman.ccr.collector.targets;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.TargetHome;
import oracle.sysman.ccr.collector.TargetHomeManager;
import oracle.sysman.ccr.collector.cmd.CommandException;
import oracle.sysman.ccr.collector.cmd.DiscoveryCommandException;
import oracle.sysman.ccr.collector.targets.DiscoveryEngine.DiscoveryScriptsFilter;
import oracle.sysman.ccr.collector.targets.metadata.DynamicProperties;
import oracle.sysman.ccr.collector.targets.metadata.TargetMetadata;
import oracle.sysman.ccr.collector.targets.metadata.TargetMetadataManager;
import oracle.sysman.ccr.common.exception.CCRException;
import oracle.sysman.ccr.dsf.DsfInitializationException;
import oracle.sysman.ccr.dsf.OCMCollector;
import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.UplinkPath;
import oracle.sysman.ccr.util.XMLOps;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Knows the targets of this collector. discover() runs the discovery scripts and writes what they
 * print as the targets file; processTargets() reads that file and the custom targets file (which
 * enables/disables targets); processTargetMetadata() reads each target type's metadata and
 * computes the targets' dynamic properties.
 */
public class TargetManager
{
   /** Targets file written by discovery, in the state directory of the config home. */
   public static final String TARGETS_FILE = "targets.xml";

   /** Custom targets file (targets enabled/disabled by the user), in the config directory. */
   public static final String CUSTOM_TARGETS_FILE = "targets_custom.xml";

   private static final String OTHER_HOMES_ERR = "Unable to discover the other homes of this host";

   private static TargetManager s_instance = null;

   /** Target type -> (target key -> Target), in the order read. */
   private LinkedHashMap m_targets = new LinkedHashMap();

   /** Target type -> (target key -> Target) of the custom targets file. */
   private LinkedHashMap m_customTargets = new LinkedHashMap();

   public static synchronized TargetManager getInstance()
   {
      if (s_instance == null)
      {
         s_instance = new TargetManager();
      }
      return s_instance;
   }

   private TargetManager()
   {
   }

   private static String getTargetsFile()
   {
      return FileSpec.catfile(new String[] { Collector.getCCRConfigHome(), UplinkPath.STATE_PATH, TARGETS_FILE });
   }

   private static String getCustomTargetsFile()
   {
      return FileSpec.catfile(new String[] { Collector.getCCRConfigHome(), UplinkPath.CONFIG_PATH, CUSTOM_TARGETS_FILE });
   }

   /**
    * Runs the per-host, then the per-home discovery scripts of discover.lst and writes their output
    * as the targets file.
    */
   public void discover() throws CommandException
   {
      DiscoveryEngine engine = DiscoveryEngine.getInstance();
      StringBuffer targets = new StringBuffer("<Targets>\n");
      targets.append(engine.discover(engine.getDiscoveryScripts(DiscoveryScriptsFilter.PER_HOST), false));
      targets.append(engine.discover(engine.getDiscoveryScripts(DiscoveryScriptsFilter.PER_HOME), false));
      targets.append(discoverOtherHomes(engine));
      targets.append("</Targets>\n");

      File targetsFile = new File(getTargetsFile());
      try
      {
         targetsFile.getParentFile().mkdirs();
         Writer out = new OutputStreamWriter(new FileOutputStream(targetsFile), "UTF-8");
         try
         {
            out.write(targets.toString());
         }
         finally
         {
            out.close();
         }
      }
      catch (IOException e)
      {
         throw new DiscoveryCommandException("Unable to write the targets file " + targetsFile, e);
      }
   }

   /**
    * A designated (central or anonymous) collector also discovers the other homes that it collects
    * (homes without a collector set up, with a disconnected or, for a central collector, an
    * unauthenticated one): their per-home scripts run in that home's environment, silenced.
    */
   private StringBuffer discoverOtherHomes(final DiscoveryEngine engine) throws CommandException
   {
      final StringBuffer targets = new StringBuffer();
      try
      {
         TargetHomeManager manager = TargetHomeManager.createTargetHomeManager();
         try
         {
            manager.populateTargetHomes(false);
            manager.processOtherTargetHomesToBeDiscovered(new TargetHomeManager.ITargetHomeCollectionVisitor()
            {
               public void processTargetHomeDiscovery(TargetHome home, OCMCollector collector) throws CCRException
               {
                  targets.append(engine.discover(engine.getDiscoveryScripts(DiscoveryScriptsFilter.PER_HOME), true));
               }
            }, false);
         }
         finally
         {
            TargetHomeManager.DestroyTargetHomeManager(manager);
         }
      }
      catch (CommandException e)
      {
         throw e;
      }
      catch (CCRException e)
      {
         throw new DiscoveryCommandException(OTHER_HOMES_ERR, e);
      }
      catch (DsfInitializationException e)
      {
         throw new DiscoveryCommandException(OTHER_HOMES_ERR, e);
      }
      catch (IOException e)
      {
         throw new DiscoveryCommandException(OTHER_HOMES_ERR, e);
      }
      return targets;
   }

   /**
    * Reads the targets file, then applies the custom targets file.
    */
   public void processTargets() throws CommandException
   {
      m_targets.clear();
      m_customTargets.clear();

      TargetsXMLParser parser = new TargetsXMLParser();
      parse(getTargetsFile(), parser, true);
      for (Iterator i = parser.getTargets().iterator(); i.hasNext();)
      {
         Target target = (Target) i.next();
         getTypeMap(m_targets, target.getTargetType()).put(target.getTargetKey(), target);
      }

      parse(getCustomTargetsFile(), new CustomTargetsXMLParser(), false);
   }

   private static void parse(String fileName, DefaultHandler handler, boolean required) throws CommandException
   {
      File file = new File(fileName);
      if (!file.exists() && !required)
      {
         return;
      }
      try
      {
         SAXParserFactory.newInstance().newSAXParser().parse(file, handler);
      }
      catch (IOException e)
      {
         throw new CommandException("Unable to read the targets file " + fileName + " (run discover first)", e);
      }
      catch (SAXException e)
      {
         throw new CommandException("Invalid targets file " + fileName, e);
      }
      catch (ParserConfigurationException e)
      {
         throw new CommandException("Unable to parse the targets file " + fileName, e);
      }
   }

   private static Map getTypeMap(Map targetsByType, String type)
   {
      Map typeMap = (Map) targetsByType.get(type);
      if (typeMap == null)
      {
         typeMap = new LinkedHashMap();
         targetsByType.put(type, typeMap);
      }
      return typeMap;
   }

   /**
    * Applies a target of the custom targets file: a discovered target of the same type and key
    * takes its enabled state, any other custom target is added.
    */
   void overrideTarget(Target custom)
   {
      getTypeMap(m_customTargets, custom.getTargetType()).put(custom.getTargetKey(), custom);

      Map typeMap = getTypeMap(m_targets, custom.getTargetType());
      Target target = (Target) typeMap.get(custom.getTargetKey());
      if (target == null)
      {
         typeMap.put(custom.getTargetKey(), custom);
      }
      else
      {
         target.disable(custom.isDisabled());
      }
   }

   /**
    * Reads the metadata of each target type and computes the targets' dynamic properties.
    */
   public void processTargetMetadata() throws CommandException
   {
      for (Iterator i = m_targets.entrySet().iterator(); i.hasNext();)
      {
         Map.Entry typeEntry = (Map.Entry) i.next();
         TargetMetadata tmd = getTargetMetadata((String) typeEntry.getKey());
         if (tmd == null)
         {
            continue;
         }
         Vector dynProps = tmd.getDynProps();
         for (Iterator t = ((Map) typeEntry.getValue()).values().iterator(); t.hasNext();)
         {
            Target target = (Target) t.next();
            for (int p = 0; p < dynProps.size(); p++)
            {
               try
               {
                  ((DynamicProperties) dynProps.get(p)).evaluate(target);
               }
               catch (SAXException e)
               {
                  throw new CommandException("Unable to compute the dynamic properties of " + target, e);
               }
            }
         }
      }
   }

   /**
    * Drops what the last collection computed for the targets (their dynamic properties).
    */
   public void clearTemporaryCollectionState() throws CommandException
   {
      for (Iterator i = getTargets().iterator(); i.hasNext();)
      {
         ((Target) i.next()).m_env.clear();
      }
   }

   /**
    * A fresh list of all targets.
    */
   private Vector getTargets()
   {
      Vector targets = new Vector();
      for (Iterator i = m_targets.values().iterator(); i.hasNext();)
      {
         targets.addAll(((Map) i.next()).values());
      }
      return targets;
   }

   /**
    * A fresh list of the enabled targets (enabled true) or of the disabled ones (enabled false).
    */
   public Vector getTargets(boolean enabled)
   {
      Vector targets = getTargets();
      for (Iterator i = targets.iterator(); i.hasNext();)
      {
         if (((Target) i.next()).isDisabled() == enabled)
         {
            i.remove();
         }
      }
      return targets;
   }

   public Target getTargetByNameType(String name, String type)
   {
      Map typeMap = (Map) m_targets.get(type);
      return typeMap == null ? null : (Target) typeMap.get(name);
   }

   public Target getTargetByOracleHomeNameType(String oracleHome, String name, String type)
   {
      Target target = getTargetByNameType(name, type);
      return target != null && oracleHome.equals(target.getTargetHome()) ? target : null;
   }

   public String[] getTargetTypes()
   {
      return (String[]) m_targets.keySet().toArray(new String[m_targets.size()]);
   }

   /**
    * The targets of a type (an empty array when there are none).
    */
   public Target[] getTargetInstances(String type)
   {
      Map typeMap = (Map) m_targets.get(type);
      return typeMap == null ? new Target[0] : (Target[]) typeMap.values().toArray(new Target[typeMap.size()]);
   }

   /**
    * The metadata of a target type, or null when it has none.
    */
   public TargetMetadata getTargetMetadata(String type)
   {
      return TargetMetadataManager.getTargetMetadata(type);
   }

   public String getTargetTypeDisplayName(String type)
   {
      TargetMetadata tmd = getTargetMetadata(type);
      return tmd == null ? type : tmd.getTypeDisplayString();
   }

   /**
    * The targets of the custom targets file: type -> (target key -> Target).
    */
   public HashMap getAllCustomTargets()
   {
      HashMap custom = new HashMap();
      for (Iterator i = m_customTargets.entrySet().iterator(); i.hasNext();)
      {
         Map.Entry e = (Map.Entry) i.next();
         custom.put(e.getKey(), new HashMap((Map) e.getValue()));
      }
      return custom;
   }

   /**
    * Writes the custom targets file from type -> (target key -> Target): one Target element with
    * the target's attributes (its home and DISABLED flag included) per target.
    */
   public void writeCustomTargets(HashMap targetsByType) throws IOException
   {
      File file = new File(getCustomTargetsFile());
      file.getParentFile().mkdirs();
      Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
      try
      {
         out.write("<OracleHomes>\n");
         for (Iterator i = targetsByType.values().iterator(); i.hasNext();)
         {
            for (Iterator t = ((Map) i.next()).values().iterator(); t.hasNext();)
            {
               out.write("  <Target");
               for (Iterator a = ((Target) t.next()).getAttributes().entrySet().iterator(); a.hasNext();)
               {
                  Map.Entry attr = (Map.Entry) a.next();
                  out.write(" " + attr.getKey() + "=\"" + XMLOps.escape((String) attr.getValue()) + "\"");
               }
               out.write("/>\n");
            }
         }
         out.write("</OracleHomes>\n");
      }
      finally
      {
         out.close();
      }
   }
}
