package oracle.sysman.ccr.dsf;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A target home paired with the collectors found in it. mCollectors stays null until
 * establishCollectors runs, and the static helpers below keep the order of the lists they are
 * given.
 */
public class DsfTargetHome 
{
  private Dsf mDsf;
  private final DsfHomeInfo mDsfHomeInfo; 
  private List mCollectors;
  /**
   * Null for homes built with the OCM constructor, so isComponentOfThisName always returns false
   * for them.
   */
  private IDsfInputSource mInputSource;
  private static final String FS= File.separator;
  
  DsfTargetHome(Dsf dsf,
                DsfHomeInfo homeInfo, 
                IDsfInputSource inputSource) 
  {
    mDsf = dsf;
    mInputSource = inputSource;
    mDsfHomeInfo = homeInfo;
  }
  
  /**
   * Use this for creating targethomes only for OCM purposes.
   * We use name to describe this targethome.
   */
  DsfTargetHome(Dsf dsf, 
                String ocm_component_name,
                String ocm_component_dir,
                String profile_root)
  {
    // This constructor leaves mInputSource null. DsfHomeInfo takes the profile root before the
    // component directory, the reverse of this constructor's parameter order.
    mDsf = dsf;
    mDsfHomeInfo = new DsfHomeInfo(ocm_component_name,
                                   profile_root,
                                   ocm_component_dir);
  }

  /**
   * Takes a list of DsfTargetHomes and returns a sublist of those which
   * do not have an OCMCollector set up in them.
   * 
   * @param dsfTargetHomes Collection of type DsfTargetHomes
   * @return A List containing zero or more DsfTargetHomes
   */
  public static List 
    getTargetHomesNotSetup(final List dsfTargetHomes)
  {
    List list = new ArrayList();
    
    Iterator it = dsfTargetHomes.iterator();
    while(it.hasNext())
    {
      DsfTargetHome home = (DsfTargetHome)it.next();
      if(!home.isCollectorSetup())
      {
        list.add(home);
      }
    }
    return list;
  }

  /**
   * Collects all OCMCollectors which have unauthenticated status.
   * 
   * @param dsfTargetHomes Collection of type DsfTargetHome
   * @return List containing 0 or more OCMCollectors.
   */
  public static List 
    getUnauthenticatedCollectors(final List dsfTargetHomes)
  {
    // Only homes whose configuration can be determined are visited, so opaque collectors are never
    // returned. processCollector declares no checked exceptions, hence the rethrow below.
    return processCollectors(dsfTargetHomes, 
                    new ICollectorVisitor()
                    {
                      public void processCollector(OCMCollector collector,
                                                   List list)
                      {
                        try
                        {
                          if(collector.isUnauthenticated())
                          {
                            list.add(collector);
                          }
                        }
                        catch(DsfConfigHomeNotFoundException x)
                        {
                          // THIS CANNOT HAPPEN...
                          throw new DsfInternalErrorException(
                                DsfUtil.getMessageBundle().getMessage(
                                    DsfMsgID.DSF_INTERNAL_ERROR,
                                    false,
                                    new String[] {x.getMessage()}));
                        }
                      }
                    });
  }

  /**
   * Collects all DsfTargetHomes which don't have a CCR_CONFIG_HOME associated
   * with them.
   * 
   * @param dsfTargetHomes Collection of DsfTargetHomes
   * @return Collection of 0 or more DsfTargetHomes.  
   */
  public static List
    getTargetHomesWithUnknownCollectors(final List dsfTargetHomes)
  {
    // Homes with no collector set up are never listed, because isCollectorConfigurationUnknown
    // returns false for them.
    List list = new ArrayList();
    
    Iterator it = dsfTargetHomes.iterator();
    while(it.hasNext())
    {
      final DsfTargetHome home = (DsfTargetHome)it.next();
      // If the home cannot be determined to have a CCR_CONFIG_HOME, then
      // to our view, it is of unknown configuration.
      if(home.isCollectorConfigurationUnknown())
      {
        list.add(home);
      }
    }
    return list;
  }

  /**
   * Given a Collection of DsfTargetHomes, return a List filled with
   * all of the disconnected OCMCollectors associated with any of the Homes.
   * 
   * @param dsfTargetHomes Collection of type DsfTargetHome.
   * @return List of type OCMCollector.
   */
  public static List  
    getDisconnectedCollectors(final List dsfTargetHomes)
  {
    return processCollectors(dsfTargetHomes,
                    new ICollectorVisitor()
                    {
                      public void processCollector(OCMCollector collector,
                                                   List list)
                      {
                        try
                        {
                          if(collector.isDisconnected())
                          {
                            list.add(collector);
                          }
                        }
                        catch(DsfConfigHomeNotFoundException x)
                        {
                          // THIS CANNOT HAPPEN...
                          throw new DsfInternalErrorException(
                                DsfUtil.getMessageBundle().getMessage(
                                    DsfMsgID.DSF_INTERNAL_ERROR,
                                    false,
                                    new String[] {x.getMessage()}));
                        }
                      }
                    });
  }

  /**
   * Returns the first home whose location equals the argument exactly, as strings, or null when
   * none does. location must not be null.
   */
  public static DsfTargetHome
    getDsfTargetHome(String location, List dsfTargetHomes)
  {
    Iterator it = dsfTargetHomes.iterator();
    while(it.hasNext())
    {
      DsfTargetHome home = (DsfTargetHome)it.next();
      if(location.equals(home.getLocation()))
        return home;
    }
    return null;
  }
  
  public String toString()
  {
    String ret= "Target home " + getName() + " at " + getLocation() + " has collector(s): ";

    String views = "No collectors!\n";
    
    if(mCollectors != null)
    {
      views = mCollectors.size() + " collector(s):";
      Iterator it = mCollectors.iterator();
      
      while(it.hasNext())
      {
        OCMCollector ocm = (OCMCollector)it.next();
        views += "\n    " + ocm;
      }
    }
    
    return ret + views;
  }

  public Dsf getDsf()
  {
    return mDsf;
  }

  public String getLocation()
  {
    return mDsfHomeInfo.getLocation();
  }
  
  public List getCollectors()
  {
    return mCollectors;
  }
  
  /**
   * Tests for whether collector is setup and its config home can be
   * determined.
   * 
   * @return true if collector is setup and its config home can be determined.
   */
  public boolean canCollectorConfigurationBeDetermined()
  {
    // isCollectorSetup already calls getCCR_CONFIG_HOMEs, so the config homes are looked up on
    // disk twice on this path.
    if(isCollectorSetup() == false)
    {
      return false;
    }
    
    if(OCMCollector.getCCR_CONFIG_HOMEs(this).isEmpty())
    {
      return(false);
    }
 
    return true;
  }
  
  /**
   * Tests for whether a collector is setup, and if so, where its config home
   * is unknown.
   * 
   * @return true if collector is setup and its config home is not known.
   */
  public boolean isCollectorConfigurationUnknown()
  {
    // Not the negation of canCollectorConfigurationBeDetermined: both return false for a home that
    // is not set up. Given isCollectorSetup, true here means a pre-DSF collector whose ccr or host
    // directory lacks config, state and log.
    if(isCollectorSetup() == false)
    {
      return false;
    }
    
    if(OCMCollector.getCCR_CONFIG_HOMEs(this).isEmpty() == false)
    {
      return(false);
    }
    
    return true;
  }
  
  /**
   * Returns this home's directory if its parent is an FMW root directory,
   * else null.
   */
  public File determineIfFMWDir() 
    throws DsfInitializationException
  {
    File fmwDir= null;
    
    if(mDsf.parentIsFMWRootDir(mDsfHomeInfo))
    {
      fmwDir= new File(mDsfHomeInfo.getLocation());
    }
    
    return fmwDir;
  }
  
  public boolean isFmwComponentWithItsOwnCollector()
  {
    return false;
  }
  
  public boolean isComponentOfThisName(final String name)
  {
    if(mInputSource != null)
    {
      if(mInputSource.isComponentOfThisName(mDsf, mDsfHomeInfo, name))
      {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Given a configHome return the collector having it, if one exists,
   * else null is returned.
   * 
   * @param configHome Path name of user's CCR_CONFIG_HOME.
   * 
   * @return OCMCollector or null if none matching.
   */
  public OCMCollector getCollectorWithConfigHome(final String configHome)
  {
    // Call only after establishCollectors. Collectors with a null config home never match, even
    // when configHome is null.
    Iterator it = mCollectors.iterator();
    String ccrch;
    while(it.hasNext())
    {
      OCMCollector collector = (OCMCollector)it.next();
      ccrch = collector.getConfigHome();
      if(ccrch != null && ccrch.equals(configHome))
      {
        return collector;
      }
    }
    return null;
  }
  
  /**
   * Test whether collector has been setup.
   * 
   * @return false if collector has NOT been setup, else true.
   */
  public boolean isCollectorSetup()
  {
    // emCCR.jar must exist first. A DSF-layout home with the jar but no valid config home counts
    // as not set up, while a pre-DSF home with the jar always counts as set up.
    if(OCMCollector.isCollectorSetup(getLocation()) == false)
    {
      return false;
    }
    
    // Detect PreDSF or DSF configuration
    
    if(OCMCollector.getCCR_CONFIG_HOMEs(this).isEmpty() == false)
    {
      return true;  // DSF collector
    }
    
    if(OCMCollector.isCollectorPreDsf(getLocation()))
    {
      return true;  // predsf collector
    }
    
    return false;  // unknown configuration
  }
  
  /**
   * Called after DSF is initialized to transition to operational mode.
   */
  void establishCollectors()
  {
    // createCollectors returns at least one element, so mCollectors is non-empty from here on.
    mCollectors = OCMCollector.createCollectors(this);
    return;
  }

  /**
   * @return Returns the name.
   */
  public String getName()
  {
    return mDsfHomeInfo.getName();
  }
  
  /**
   * Return the path to the root directory containing all the clients,
   * i.e. the parent of $CCR_HOME.
   */
  static String getClientRoot()
  {
    // Requires the CCR_HOME system property. For example, a CCR_HOME of /a/b/ccr gives /a/b; a
    // CCR_HOME with no parent component gives null.
    final String ccrhomedir= new File(System.getProperty("CCR_HOME")).getParent();
    return ccrhomedir;
  }

  private static List
    processCollectors(List dsfTargetHomes, 
                                 ICollectorVisitor visitor)
  {
    // One result list is shared across all homes; the visitor decides what is appended, in home
    // order and then collector order.
    List list = new java.util.ArrayList();
    
    Iterator it = dsfTargetHomes.iterator();
    
    while(it.hasNext())
    {
      final DsfTargetHome home = (DsfTargetHome)it.next();
      // If collector config cannot be determined, discard.
      if(home.canCollectorConfigurationBeDetermined())
      {
        List collectors = home.getCollectors();
        // Null when establishCollectors has not run for this home.
        if(collectors != null)
        {
          Iterator itc = collectors.iterator();
          while(itc.hasNext())
          {
            final OCMCollector collector = (OCMCollector)itc.next();
            visitor.processCollector(collector,
                                   list);
          }
        }
      }
    }
    
    return list;
  }
 
  interface ICollectorVisitor
  {
    void processCollector(OCMCollector collector,
                          List list);
  }
}
