/*
 * Loads a table of version strings once into the shared static map m_versions and answers lookups
 * from it. Both loaders use double-checked locking on the class, so whichever loader completes
 * first fixes the map. readVersionInfo, which runs before each getter, calls only
 * readOcmMidTierVer. getPluginVer falls back to the OMS_VERSION entry when no plugin entry exists.
 */
package oracle.sysman.ccr.collector.targets.metadata;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.cmd.CommandQualifier;
import oracle.sysman.ccr.collector.util.AgentConfig;
import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.UplinkPath;

/**
 * Reads version numbers from various sources.
 *
 * Currently, the OMS version is read from ocm_midtier.ver; protocol.ini
 * can also supply version entries.
 */
public class CCRMetadataVer
{
  private static final String OMS_VER_FILE = "ocm_midtier.ver";
  private static final String PROTOCOL_INI_FILE = "protocol.ini";
  
  /**
   * Stays null until a loader assigns it; volatile so that the unsynchronized first null check in
   * each loader sees an assignment made by another thread.
   */
  private static volatile HashMap m_versions = null;
  
  private static final String OMS = "OMS_VERSION";
  /**
   * Prefix for per-plugin keys, with the plugin name upper-cased; for example, plugin "db" is
   * looked up as "PLUGIN_DB".
   */
  private static final String PLUGIN = "PLUGIN_";
  private static final String OMSVER_QUALIFIER = "omsver";

  private static void readProtocolIni() throws RuntimeException
  {
    if(m_versions != null)
      return;
      
    synchronized (CCRMetadataVer.class)
    {
      // Checked again under the lock because another thread may have loaded the map between the
      // first check and entering this block.
      if(m_versions != null)
      {
        return;
      }
      
      String iniFile = FileSpec.catfile(
                                      new String[] {
				      AgentConfig.getRootStateDir(),
				      UplinkPath.AGENT_EMD_PATH,
				      PROTOCOL_INI_FILE});  
        
      try
      {
	FileInputStream fin = new FileInputStream(iniFile);
	Properties props = new Properties();
	props.load(fin);
	
	m_versions = new HashMap();
	Enumeration names = props.propertyNames();
	while(names.hasMoreElements())
	{
	  String key = (String)names.nextElement();
	  String value = props.getProperty(key);
          if(key != null && value != null)
	    m_versions.put(key, value);
	}
      }
      catch(IOException e)
      {
        // If the ini file cannot be read, the omsver command qualifier's value becomes the only
        // OMS entry; without that qualifier a RuntimeException is thrown.
        CommandQualifier omsVerCQ = Collector.getQualifier(OMSVER_QUALIFIER);
        if ( omsVerCQ == null )
        {
          throw new RuntimeException("Unable to read file: " + iniFile);
        }
        
        m_versions = new HashMap();
        m_versions.put(OMS, omsVerCQ.getQualifierValue() );
      }
    }
  }

  private static void readOcmMidTierVer() throws RuntimeException
  {
    if(m_versions != null)
      return;
      
    synchronized (CCRMetadataVer.class)
    {
      if(m_versions != null)
      {
        return;
      }
      
      String verFile = FileSpec.catfile(
                                      new String[] {
				      Collector.getCCRRoot(),
				      UplinkPath.METADATA_PATH,
				      OMS_VER_FILE});
        
      FileInputStream fin = null;  
      try
      {
	fin = new FileInputStream(verFile);
        BufferedReader reader = new BufferedReader(new InputStreamReader(fin));
	// Only the first line is kept as the OMS version; an empty file stores null, which
	// getMetadataVer then returns.
	String line = reader.readLine();
	HashMap versions = new HashMap();
	versions.put(OMS, line);
	// The map is filled in a local variable and assigned only once complete, so other threads
	// never see it half populated.
	m_versions = versions;
      }
      catch(IOException e)
      {
        throw new RuntimeException("Unable to read file: " + verFile);
      } 
      finally
      {
        if(fin != null)
        {
          try
          {
            fin.close();
          }
          catch(IOException e)
          {
          }
        }
      }
    }
  }
    
  private static void readVersionInfo() throws RuntimeException
  {
    readOcmMidTierVer();
  } 
  
  public static String getMetadataVer() throws RuntimeException
  {
    readVersionInfo();
    return (String) m_versions.get(OMS);
  } 
  
  public static String getPluginVer(String pluginName) throws RuntimeException
  {
    readVersionInfo();
    // A null pluginName throws a NullPointerException here; an unknown name falls through to the
    // OMS version.
    String val = (String) m_versions.get(PLUGIN + pluginName.toUpperCase());
    if(val == null)
      val = (String) m_versions.get(OMS);
    
    return val;  
  }  
}
