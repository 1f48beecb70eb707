package oracle.sysman.ccr.dsf;

import java.io.IOException;

/**
 * Gives access to a collector's collector.properties file.
 * 
 */

class OCMCollectorConfigFile
        extends DsfOCMConfig
{
  
  /**
   * @param rootHome Full path to parent of CCR_HOME.
   * @param baseName CCR_CONFIG_HOME.
   * @throws IOException
   */
  OCMCollectorConfigFile(final String rootHome, final String baseName)
    throws IOException
  {
   super(rootHome, baseName, "collector.properties", 
        null); // NO default property table exists!
    
    return;
  }

  public boolean isDisconnected()
  {
    // An absent property counts as "false"; "true" in any letter case means disconnected.
    return((getProperty("ccr.disconnected", "false")).equalsIgnoreCase("true"));
  }
}
