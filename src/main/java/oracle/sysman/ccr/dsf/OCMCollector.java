package oracle.sysman.ccr.dsf;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import oracle.sysman.ccr.util.FileSpec;

/**
 * Instances of this class represent Oracle Configuration Manager
 * Collectors.
 * 
 */
public class OCMCollector
{
  static private final String FS= File.separator;

  private final DsfTargetHome mDsfTargetHome;
  
  /** The user's CCR_CONFIG_HOME, or null if it could not be determined.
   */
  private final String mCCR_CONFIG_HOME;
  
  /* Configuration file objects */
  
  private OCMCcrConfigFile      mCcrConfig;
  /**
   * These stay null when configuration cannot be determined or a file fails to open. The accessors
   * then return false or null instead of throwing.
   */
  private OCMCollectorConfigFile   mCollectorConfig;
  private CentralProps mCentralProps;

  /**
   * Constructor.  Instances may be created by using createCollectors() to
   * get a List of instances.  The constructor is private to ensure all
   * instances are created by createCollectors.
   * 
   * @param home The target home of the OCMCollector for which this
   *             object presents an interface to the collector's config files.
   * @param configBase The user's CCR_CONFIG_HOME, or null if the directory
   *             could not be determined.  Note: this should be passed a null
   *             if there is any doubt or potential of ambiguity as to which
   *             CCR_CONFIG_HOME is the one we want!
   */
  private OCMCollector(final DsfTargetHome home, final String configBase)
  {
    mDsfTargetHome= home;
    mCCR_CONFIG_HOME= configBase;
    
    // Checked again for each instance, so an opaque collector never opens config files.
    if(home.canCollectorConfigurationBeDetermined() == true)
    {
      try 
      {
        // Opened in order. If one constructor throws, the ones after it stay null while the
        // earlier ones are kept.
        mCcrConfig= new OCMCcrConfigFile(mDsfTargetHome.getLocation(),
                                         mCCR_CONFIG_HOME);
        mCollectorConfig= new OCMCollectorConfigFile(mDsfTargetHome.getLocation(),
                                                     mCCR_CONFIG_HOME);
        mCentralProps= new CentralProps(home.getDsf(),
                CentralProps.getCentralPropsFilePath(mDsfTargetHome.getLocation()));
      }
      catch (IOException e)
      {
        // Since we have determined the home is legitimate, we will assume
        // this is no big deal and continue.
        
        return;
      }
    }
    return;
  }
  
  /**
   * Creates a List of all OCMCollectors of the target home.  Note this will
   * always create at least one OCMCollector, even if no collector
   * configuration can be determined for the home.
   * 
   * @param home
   * @return a List containing at least one OCMCollector
   */
  public static List createCollectors(final DsfTargetHome home) 
  {
    List views = new ArrayList();

    // Always yields at least one collector: a single opaque one, or one per config home in the
    // order getCCR_CONFIG_HOMEs found them.
    if(home.canCollectorConfigurationBeDetermined() == false)
    {
      // If we can't determine the CCR_CONFIG_HOME
      // then all we are going to give back is an 
      // opaque OCMCollector
      views.add(new OCMCollector(home, null));
    }
    else
    {
      Iterator it= getCCR_CONFIG_HOMEs(home).iterator();
      while(it.hasNext())
      {
        // Stored as an absolute path, which getCollectorWithConfigHome compares by exact string
        // equality.
        views.add(new OCMCollector(home, 
                                   ((File)it.next()).getAbsolutePath()));
      }
    }
    return(views);
  }
  
  public String getLocation()
  {
    return mDsfTargetHome.getLocation();
  }
  
  public boolean isUnauthenticated()
    throws DsfConfigHomeNotFoundException
  {
    if(mCcrConfig != null)
    {
      return mCcrConfig.isUnauthenticated();
    }
    return false;
  }
  
  public boolean isDisconnected()
    throws DsfConfigHomeNotFoundException
  {
    if(mCollectorConfig != null)
    {
      return mCollectorConfig.isDisconnected();
    }
    return false;
  }
  
  public boolean testConnection()
  {
    final String[] cmd= new String[]
                           {FileSpec.catfile(new String[] {mDsfTargetHome.getLocation(),
                                                           "ccr",
                                                           "bin",
                                                           "emCCR"}),
                            "status"};
    
    final StringBuffer sBuf= new StringBuffer();
    try
    {
      // A zero exit status means connected; a non-zero status, interruption or IOException gives
      // false. A null config home is passed as the text "null".
      if((oracle.sysman.ccr.util.Process.exec(cmd,
                                              new String[] {"CCR_CONFIG_HOME="+mCCR_CONFIG_HOME},
                                              null,
                                              "15")).waitFor(sBuf) != 0)
      {
        return false;
      }
    }
    catch(InterruptedException e)
    {
      return false;
    }
    catch(IOException ioe)
    {
      ioe.printStackTrace();
      return false;
    }
    return true;
  }
  
  public boolean equals(Object o)
  {
    if(!(o instanceof OCMCollector))
    {
      return false;
    }
    final OCMCollector ov = (OCMCollector)o;
    
    // Equal when the home locations match and the config homes match, with two nulls counting as a
    // match.
    if(ov.mDsfTargetHome.getLocation().equals(mDsfTargetHome.getLocation()))
    {
      if(  (ov.mCCR_CONFIG_HOME == null && mCCR_CONFIG_HOME == null)
        || (ov.mCCR_CONFIG_HOME != null && mCCR_CONFIG_HOME != null 
            && ov.mCCR_CONFIG_HOME.equals(mCCR_CONFIG_HOME)))         
      {
        return true;
      }
    }
    return false;
  }
  
  public int hashCode()
  {
    return mDsfTargetHome.getLocation().hashCode() * 31
           + (mCCR_CONFIG_HOME == null ? 0 : mCCR_CONFIG_HOME.hashCode());
  }
  
  /** Provides a view of this OCMCollector.
   * 
   */
  public String toString()
  {
    String collectorInstance= " is not setup.";
    final String pfx= "Collector at " + mDsfTargetHome.getLocation();
    String unknown= "";
    
    if(mDsfTargetHome.isCollectorSetup())
    {
      collectorInstance= " is setup.";
      
      if(mDsfTargetHome.canCollectorConfigurationBeDetermined())
      {
        unknown= " CCR_CONFIG_HOME is: " + mCCR_CONFIG_HOME + ".";
      }
      else
      {
        unknown= " Configuration cannot be determined.";
      }
    }
    return pfx + collectorInstance + unknown;
  }

  public String getConfigHome()
  {
    return mCCR_CONFIG_HOME;
  }
  
  public DsfTargetHome getTargetHome()
  {
    return mDsfTargetHome;
  }
  
  public String getName()
  {
    return mDsfTargetHome.getName();
  }
  
  /**
   * Helper function that looks for CCR_CONFIG_HOME directories...
   * @param home The target home whose collector is examined.
   * @return A List of Files, with 0 or more elements, that are the values of
   * CCR_CONFIG_HOME values.
   */
  public static List getCCR_CONFIG_HOMEs(final DsfTargetHome home)
  {
    final List list= new ArrayList(); // somewhere to store results

    // First detect whether we are are looking at a PreDSF collector or a DSF one
    
    final File ccr_home_dir= new File(home.getLocation() + FS + "ccr");
    
    if(isCollectorPreDsf(home.getLocation())) 
    {
      // This is a PreDSF collector
      
      // Its configuration is either in ${ROOT}/ccr/hosts/<hostname>
      // or in ${ROOT}/ccr/

      final File hosts_dir=
          new File(ccr_home_dir.getAbsolutePath() + FS + "hosts");
      
      // The hosts directory takes precedence. Once it exists, the ccr directory itself is never
      // considered, even if no valid host entry is found.
      if(hosts_dir.exists())
      {
        try
        {
          String hostname= InetAddress.getLocalHost().getHostName();
          // Only the short host name is used, e.g. db1.example.com becomes db1. An unknown local
          // host leaves the list empty.
          int i= hostname.indexOf(".");
          if(i != -1)
            hostname= hostname.substring(0,i);  
          
          final File hostpath= new File(hosts_dir.getAbsolutePath() + FS + hostname);
        
          if(isCcrValid(hostpath))
          {
            list.add(hostpath);
          }
        }
        catch(UnknownHostException uhe)
        {
          ;
        }
      }
      else
      {
        if(isCcrValid(ccr_home_dir))
          list.add(ccr_home_dir);
      }
      return list;
    }

    // DSF collector...
    
    if(CentralProps.platformSupportsCentralProperties() == false)
    {
      // Without central properties, use this process's CCR_CONFIG_HOME.
      list.add(new File(System.getProperty("CCR_CONFIG_HOME")));
      // The CCR_CONFIG_HOME property is neither checked for existence nor validated, so this
      // branch always returns exactly one entry.
      return list;
    }
    
    CentralProps centralProps=
            new CentralProps(home.getDsf(), CentralProps.getCentralPropsFilePath(home.getLocation()));
    List loc_config_home_paths= centralProps.getCCR_CONFIG_HOMEs(home.getLocation());
    
    File ocMhome= null;
    
    for(int c=0; c < loc_config_home_paths.size(); c++)
    {
      ocMhome= new File((String)loc_config_home_paths.get(c));
      // Paths that do not exist or lack config, state and log are dropped; the order from the
      // central properties is kept.
      if(ocMhome.exists())
      {
        if(isCcrValid(ocMhome))
          list.add(ocMhome);
      }
    }
    return list;    

  }
  
  /**
   * Determines whether the directory and its subtree look like a valid
   * or invalid CCR client.
   * 
   * @param ocMhome the parent of the config, state, log directories.
   * @return true/false
   */
  static boolean isCcrValid(final File ocMhome)
  {
    // Only existence is tested, so a plain file named config, state or log also passes. A null
    // directory gives false.
    if(ocMhome != null)
    {
      if(ocMhome.exists())
      {
        if((new File(FileSpec.catfile(new String[] 
                                 {ocMhome.getPath(),
                                  "config"}))).exists() &&
           (new File(FileSpec.catfile(new String[] 
                                 {ocMhome.getPath(),
                                  "state"}))).exists() &&
           (new File(FileSpec.catfile(new String[] 
                                 {ocMhome.getPath(),
                                  "log"}))).exists())
        {
          return true;
        }                                                   
      }
    }
    return false;
  }
  
  /**
   * Detects whether collector pointed to is PreDSF or DSF.  
   */
  static boolean isCollectorPreDsf(final String location)
  {
    // Only emocmdsf.jar is tested for, so a location with no ccr directory at all is reported as
    // pre-DSF.
    if((new File(location + FS + 
        "ccr" + FS +
        "lib" + FS + "emocmdsf.jar")).exists())
    {
      // this jar file is only in DSF collectors
      return false;
    }
    return true;
  }
  
  
  /**
   * Returns the contents of the ccr.properties file, with the properties
   * actually used, properly resolved.
   * @return Properties object representing the contents of the ccr.properties.
   */
  Properties getCcrProperties()
  {
    if(mCcrConfig != null)
    {
      return mCcrConfig.getProperties();
    }
    return null;
  }

  /**
   * Test whether collector has been setup.
   * 
   * @return false if collector has NOT been setup, else true.
   */
  public static boolean isCollectorSetup(final String targetHomeLocation)
  {
    return(new File(FileSpec.catfile(new String[] 
                        { targetHomeLocation,
                          "ccr",
                          "lib",
                          "emCCR.jar"}))).exists();
  }
  
  /**
   * Shuts the OCM Collector down using runCommandAsUser if the user
   * invoking the stop is root, otherwise invokes emCCR directly.
   * 
   * @throws RuntimeException
   *           if looking up the owner of the collector fails
   */
  public void shutdown()
  {
    
    // Root status is taken from the user.name property. Root stops the collector as its owner; any
    // other user runs emCCR stop directly.
    if ("root".equals(System.getProperty("user.name")))
    {
      final StringBuffer userBuff = new StringBuffer();
      String userN;

      final String[] cmd = new String[] { FileSpec.catfile(new String[] { System.getProperty("CCR_HOME"), "bin",
          System.getProperty("os.name").startsWith("Windows") ? "getUsersCentralPropsLocAndOwner.vbs" : "getUsersCentralPropsLocAndOwner.sh" }), 
          mDsfTargetHome.getLocation() };
      try
      {
        int exitVal = (oracle.sysman.ccr.util.Process.exec(cmd, null, null, "10")).waitFor(userBuff);
        if (exitVal != 0)
        {
          throw new RuntimeException("Invoking getUsersCentralPropsLocAndOwner.sh returned:" + Integer.toString(exitVal));
        }
      }
      catch (InterruptedException e)
      {
        throw new RuntimeException("Invoking getUsersCentralPropsLocAndOwner.sh caused:" + e.getMessage());
      }
      catch (IOException e)
      {
        throw new RuntimeException("Invoking getUsersCentralPropsLocAndOwner.sh caused:" + e.getMessage());
      }
      userN = userBuff.toString();
      if (userN.length() == 0)
      {
        throw new RuntimeException("Invoking getUsersCentralPropsLocAndOwner.sh returned empty string!");
      }
      // The script is expected to print the path, a comma, then the owner; e.g. "/x/home,u1"
      // yields owner "u1".
      final int delimeter = userN.indexOf(",");
      userN.substring(0, delimeter); // Getting the Path, not being used
      userN = userN.substring(delimeter + 1, userN.length());

      // The stop command and its argument are passed to runCommandAsUser as one string, "emCCR
      // stop".
      final String[] progAndOptions = new String[] { FileSpec.catfile(new String[] { System.getProperty("CCR_HOME"), "bin",
          System.getProperty("os.name").startsWith("Windows") ? "runCommandAsUser.vbs" : "runCommandAsUser.sh" }), userN,
          mDsfTargetHome.getLocation() + FS + "ccr" + FS + "bin" + FS + "emCCR stop" };
      final StringBuffer userBuffer = new StringBuffer();
      try
      {
        // Stop failures are swallowed here and in the branch below; only a failed owner lookup
        // raises RuntimeException.
        if ((oracle.sysman.ccr.util.Process.exec(progAndOptions, new String[] { "CCR_CONFIG_HOME=" + mCCR_CONFIG_HOME }, null, "10")).waitFor(userBuffer) != 0)
        {
          return;
        }
      }
      catch (InterruptedException e)
      {
        return;
      }
      catch (IOException ioe)
      {
        ioe.printStackTrace();
        return;
      }
    }
    else
    {
      // Call it directly if you are not root
      final String[] cmd = new String[] { FileSpec.catfile(new String[] { mDsfTargetHome.getLocation(), "ccr", "bin",
          "emCCR" }), "stop" };
      final StringBuffer sBuf = new StringBuffer();
      try
      {
        if ((oracle.sysman.ccr.util.Process.exec(cmd, new String[] { "CCR_CONFIG_HOME=" + mCCR_CONFIG_HOME }, null, "10")).waitFor(sBuf) != 0)
        {
          return;
        }
      }
      catch (InterruptedException ie)
      {
        return;
      }
      catch (IOException ioe)
      {
        ioe.printStackTrace();
        return;
      }
    }
  }
  
}
