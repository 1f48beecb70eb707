package oracle.sysman.ccr.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.sysman.ccr.common.logging.Logger;

public class PluginsMetadata {
	private static Logger s_log = Logger.getInstance(PluginsMetadata.class);
	
	private static final String PLUGINS_FILE = "plugins.lst";
	private static HashMap s_pluginsTargettypeMap = null;
	/**
	 * Flag to track if plugins metadata has been read in.
	 */
	private static volatile boolean s_bPluginsMetadataInitialized = false;

	/**
	 * Reads target type to associated target ID metadata from 'plugins.lst' file.
	 */
	private static void readPluginsMetadata() throws RuntimeException {
		
		// After the first successful load, calls return here without locking.
		if (s_bPluginsMetadataInitialized) {
			return;
		}
		
		// Locking on the class object lets only one thread read the file. The second check stops a
		// thread that was waiting here from reading it again.
		synchronized (PluginsMetadata.class) {
			// double-checked locking
			if (s_bPluginsMetadataInitialized) {
				return;
			}
			String strFullFile = null;
	  String strOracleHome = System.getProperty("ORACLE_HOME");
	  // The file path is ORACLE_HOME/LIVE_LINK_DIR/sysman/plugins/plugins.lst.
	  String [] arrayDirTree = {strOracleHome, UplinkPath.LIVE_LINK_DIR, "sysman", "plugins", PLUGINS_FILE};
	 
	  strFullFile = FileSpec.catfile(arrayDirTree);	        
	
      try {
        FileInputStream fis = new FileInputStream(strFullFile);

        Properties metaData = new Properties();
        // Each key is a plugin id and its value is a comma-separated list of target types:
        // "p1=a,b" maps p1 to [a, b]. StringTokenizer drops empty entries, so "a,,b" gives [a, b].
        // Spaces around names are kept.
        try {
          metaData.load(fis);
        } finally {
          fis.close();
        }
 
        s_pluginsTargettypeMap = new HashMap();

		// Compile list of target types
		Vector listTargetTypes = null;
		
		Enumeration ids = metaData.propertyNames();
		String pluginTootstrapId = null;
		String targetTypes = null;
		while (ids.hasMoreElements())
		{
			pluginTootstrapId = (String) ids.nextElement(); 
			targetTypes = metaData.getProperty(pluginTootstrapId);
			if (pluginTootstrapId != null && targetTypes != null)
			{
				String aTarget;
				listTargetTypes = new Vector();
				StringTokenizer st = new StringTokenizer(targetTypes, ",");
				while (st.hasMoreTokens())
				{
					aTarget = st.nextToken();
					listTargetTypes.add(aTarget);
				}
				
				// Match the lists to the id key value
				s_pluginsTargettypeMap.put(pluginTootstrapId,listTargetTypes);
			}
		}
					
			} catch (IOException exception) {
		// The flag stays false on failure, so the next call tries the read again.
		throw new RuntimeException("Unable to read file: " + strFullFile + ". " + exception.getMessage());
      }

			s_bPluginsMetadataInitialized = true;
		}
	}
	
	/**
	 * Retrieves all the IDs for the plugins installed on this host.
	 */
	public static Vector getAllPluginIds() throws RuntimeException {
		readPluginsMetadata();
		// A copy of the ids, in no defined order.
		return(new Vector(s_pluginsTargettypeMap.keySet()));
	}

	/**
	 * Get the list of target types associated with the plugin ID.
	 */
	public static Vector getTargetTypeList(String targetPlugin) throws RuntimeException {
		readPluginsMetadata();
		// Returns null for an unknown plugin id. The Vector is the cached one, so changes to it
		// affect later lookups.
		return((Vector)s_pluginsTargettypeMap.get(targetPlugin));
	}
    
	/**
	 * Gets the plugin ID associated with the target type. If no plugin is
	 * associated with the given target type, or the plugins metadata cannot
	 * be read, 'ocm' will be used.
	 */
	public static String getPluginId(String targetType) throws RuntimeException {
		try {
			readPluginsMetadata();
		}
		catch (RuntimeException e) {
			s_log.debug("DEV-WARN: Fall back to try using non-plugin elements for type \"" + targetType
					+ "\". Cannot read plugins metadata. " + e.getMessage());
			// Read failures are not passed on here. Callers get the "ocm" fallback instead.
			return "ocm";
		}
		
		String pluginId = null;  
		Set<String> pluginIdSet = s_pluginsTargettypeMap.keySet();
		Iterator<String> pluginIdSetIterator = pluginIdSet.iterator();
		// If several plugins list the same target type, the one HashMap iteration reaches first
		// wins, and that order is not defined.
		for (;pluginIdSetIterator.hasNext(); ) {
			pluginId = pluginIdSetIterator.next();
			if (((Vector)s_pluginsTargettypeMap.get(pluginId)).contains(targetType)) {
				return pluginId;
			}
		}

		return "ocm";	
	}
    
} // end PluginsMetadata class
