package oracle.sysman.ccr.dsf;

import java.io.IOException;

class OCMCcrConfigFile
        extends DsfOCMConfig
{

  /**
   * @param location Full path to parent of CCR_HOME.
   * @param baseName CCR_CONFIG_HOME.
   * @throws IOException
   */
  OCMCcrConfigFile(final String location, final String baseName)
    throws IOException
  {
    super(location, baseName, "ccr.properties", 
          null); // NO default property table exists!
    
    return;
  }

  /**
   * Test whether collector was setup using unauthenticated registration.
   * 
   * @return true if unauthenticated, else false.
   */
  boolean isUnauthenticated()
  {
    // Only the exact, case-sensitive value "anon" means unauthenticated; an absent property or any
    // other value gives false.
    final String regmode= getProperty("ccr.registration_mode");
    
    if(regmode != null) // may be null
    {
      if(regmode.equals("anon"))
      {
        return true;
      }
    }
    return false;
  }
}
