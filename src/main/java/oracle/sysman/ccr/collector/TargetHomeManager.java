package oracle.sysman.ccr.collector;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.exception.CCRException;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.dsf.CentralProps;
import oracle.sysman.ccr.dsf.Dsf;
import oracle.sysman.ccr.dsf.DsfConfigHomeNotFoundException;
import oracle.sysman.ccr.dsf.DsfInitializationException;
import oracle.sysman.ccr.dsf.OCMCollector;
import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.UplinkPath;

/**
 * This class manages a list of objects referred to as target homes. These correspond to
 * physical directories on the host. This object manages discovery of target homes and
 * provides interfaces to enable processing of these target homes. A central theme is
 * to group together all state that does or may change during the lifetime of this object.
 * For example, during discovery, changes to system properties. Interfaces provides for
 * 'sampling' and 'restoring' such state. Responsibilities of specific areas of functionality
 * are delegated to other objects for this reason. For example, the creation and reading of
 * CCR's configuration file. This object is responsible, through delegation, for maintaining
 * in-memory data structures for: configuration file information, target home information and
 * collector information.
 */
public class TargetHomeManager
{

  //
  // Local Target Home structures:
  //

  // Names of Environment Variables that may be used to define a target home.
  // Local target homes are homes that may be discovered using this list of
  // environment variables.
  //
  // NOTE: for an ORACLE_HOME defined by ORACLE_HOME and LL_ORACLE_HOME, the former
  //       is used as this list is processed from first to last.
  public static final String[] mTargetHomeEnvVars = 
    { "CLUSTER_NAME", "CRS_HOME", "LD_PRELOAD", "TZ", "ORACLE_HOME", 
       "LL_ORACLE_HOME", "ORACLE_CONFIG_HOME", "ORAINST_LOC", "TNS_ADMIN",
       "IAS_CONFIG_HOME", "WL_HOME", "BEA_HOME", "ORACLE_INSTANCE" };

  // Target Home Additional Structures:
  public static final String cchAttribute = "CCR_CONFIG_HOME";
  public static final String locationAttribute = "LOCATION";
  public static final String targetHomesBeginTag = "<TargetHomes>";
  public static final String targetHomesEndTag = "</TargetHomes>";
  public static final String targetHomeTag = "TargetHome";
  public static final String targetHomeEndTag = "</TargetHome>";

  // Set while the designated collector is collecting other target homes.
  public final static String ccrDesignatedCollectorIsCollectingOtherHomes =
                            "CCR_DESIGNATED_COLLECTOR_IS_COLLECTING_OTHER_HOMES";
  
  public final static String ccrCentralPropertiesCCHForCollectorInOH = 
                             "CCR_CENTRAL_PROPERTIES_CCH_FOR_COLLECTOR_IN_OH";
  // Centrally Designated Collector:
  public final static String CCR_I_AM_CENTRAL_COLLECTOR = "CCR_I_AM_CENTRAL_COLLECTOR";

  //
  // Target Home Collection visitor interface:
  //
  public interface ITargetHomeCollectionVisitor
  {
    /**
     * Called subsequent to the creation of data structures and system property
     * modifications associated with a peculiar target home collector setup.
     * @param home target home.
     * @param collector collector initialized for this target home.
     * @throws oracle.sysman.ccr.common.exception.CCRException if CCR issues encountered.
     */
    public void processTargetHomeDiscovery(TargetHome home, OCMCollector collector) 
                                   throws CCRException;
  }

  // Member Data:
  private Dsf                  mDsf;
  private List                 mTargetHomes;
  private TargetCollectorManager mTargetCollectorMan;
  private HashMap              mTargetLocationToTargetHome;
  private boolean              mIsAnonymousCollector;
  private boolean              mIsCentralCollector;
 
  // Message Bundle
  private static MessageBundle   mMessageBundle = 
    MessageBundle.getInstance("oracle.sysman.ccr.collector.Collector");

  // File separator
  private static final String FS = File.separator;

  // Default Logger
  private static Logger mLog = Logger.getInstance(TargetHomeManager.class);

  // Private Constructor
  private TargetHomeManager()
  {
  }

  /**
   * Static factory method which creates a TargetHomeManager object.
   * @return object representing all target configuration information on this host,
   *         determined by statically referencing known targets.
   */
  public static TargetHomeManager createTargetHomeManager()
  {
    // The Dsf session is opened before the collector manager is built, because that manager is
    // handed this session and this manager at construction.
    TargetHomeManager manager =  new TargetHomeManager();
    manager.mDsf = Dsf.beginSession();
    manager.mTargetCollectorMan = new TargetCollectorManager(manager.mDsf, manager);
    return manager;
  }

  /**
   * Shutdown the TargetHomeManager in an orderly fashion.
   * @throws DsfInitializationException if a problem occurs within byte reading of
   *                                    the Dsf baseline types file.
   */
  public static void DestroyTargetHomeManager(TargetHomeManager manager) throws DsfInitializationException
  {
    // Ends the Dsf session opened by createTargetHomeManager; the manager should not be used for
    // Dsf work after this.
    manager.mDsf.endSession();
  }

  /**
   * Determines whether the supplied collector refers to our collector. The assumption
   * with this determination is that TargetHomeManager.populateTargetHomes(-) has been
   * called, before making this determination.
   * @param collector the collector under consideration.
   * @return true, if collector is our collector.
   */
  public static boolean isThisTheRunningCollector(OCMCollector collector)
  {
    // The answer relies on state built by populateTargetHomes, so call that first.
    return TargetCollectorManager.isThisTheRunningCollector(collector);
  }

  /**
   * Builds a list of ALL target homes found on the host by consulting known environment
   * variables. Includes information for each home about which, if any, collector is known
   * to be setup for collection on the corresponding home.
   *
   * May throw an exception in cases where the reading of unjarring of dsf-types.jar fails 
   * or there are serious problems reading the target dsf manifest files.
   *
   * @parm sameEnvironment true, then collectors running this call are known to share the 
   *                       same environment and we will not be modifying system properties.
   * @throws oracle.sysman.ccr.dsf.DsfInitializationException if a problem occurs during
   *                                                 a read of the Dsf baseline types file.
   */
  public void populateTargetHomes(boolean sameEnvironment) 
  throws DsfInitializationException, IOException, CCRException
  {
    // First - determine our collection designation.
    // This allows us to skip checks that are subsequently performed to 
    // determine if a collector is collecting on a particular target.
    //
    determineCentralDesignations();

    // Now - populate the target homes.
    mTargetHomes = TargetHome.populateTargetHomes(mDsf, this);

    // Next - anonymous collector designation, once the target home list is populated.
    setAnonymousDesignation(sameEnvironment);
  }

  //
  // Methods related to collection.
  //

  /**
   * Returns true if this installation is a designated (for the purposes of auto-discoverying 
   * and collecting on other targets) CCR collector.
   * @return true if this installation is a designated CCR collector.
   */
  public boolean isDesignatedCollector()
  {
    // Either designation alone is enough; both flags stay false until determineCentralDesignations
    // sets them, and they also stay false in GC mode.
    return( mIsAnonymousCollector || mIsCentralCollector );
  }

  /**
   * Designates the supplied CCR home & collector config home as an anonymous collector. 
   * @param ccrHome CCR Home.
   * @param configHome CCR Config Home.
   * @throws oracle.sysman.ccr.common.exception.CCRException if CCR issues are encountered.
   * @throws oracle.sysman.ccr.dsf.DsfInitializationException if Dsf baseline types file cannot 
   *                                                  be found, or there is problems with read.
   */
  public boolean designateAsAnonymousCollector(String ccrHome, String configHome)
  throws CCRException, 
         DsfInitializationException
  {
    // When Dsf is not operational this returns false without consulting the collector manager.
    // getTargetHome may return null here, and that null is passed through unchanged.
    if ( !mDsf.isOperational() ) return( false );
    return( mTargetCollectorMan.designateAsAnonymousCollector
              ( mTargetHomes, getTargetHome(ccrHome), ccrHome, configHome ) );
  }

  /**
   * Allows for configuring the collector's Properties File such that it will collect on
   * all other DSF compliant targets, regardless of whether or not we know the design-time 
   * manifests for those targets.
   * @param ccrHome CCR Home.
   * @param configHome CCR Config Home.
   * @throws oracle.sysman.ccr.common.exception.CCRException if CCR issues are encountered.
   * @throws oracle.sysman.ccr.dsf.DsfInitializationException if Dsf baseline types file cannot 
   *                                                  be found, or there is problems with read.
   */
  public void forceAsAnonymousCollector(String ccrHome, String configHome)
  throws CCRException, 
         DsfInitializationException
  {
    if ( !mDsf.isOperational() ) return;
    mTargetCollectorMan.forceAsAnonymousCollector(ccrHome, configHome);
  }

  /**
   * Nullifies an existing anonymous collector designation.
   * @param ccrHome CCR Home.
   * @param configHome CCR Config Home - if null, then derived from ccrHome.
   * @throws oracle.sysman.ccr.common.exception.CCRException if CCR issues are encountered.
   * @throws oracle.sysman.ccr.dsf.DsfInitializationException if Dsf baseline types file cannot 
   *                                                  be found, or there is problems with read.
   */
  public boolean removeAsAnonymousCollector(String ccrHome, String configHome)
  throws CCRException, 
         DsfInitializationException
  {
    if ( !mDsf.isOperational() ) return( false );
    return( mTargetCollectorMan.removeAsAnonymousCollector(ccrHome, configHome) );
  }

  /**
   * Designates the supplied CCR home & collector config home as a central collector - 
   * one that will be directed to run the general collector routine against all targets.
   * @param ccrHome CCR Home.
   * @param configHome CCR Config Home - if null, then derived from ccrHome.
   * @throws oracle.sysman.ccr.common.exception.CCRException if the designation is not
   *         possible or CCR issues are encountered.
   * @throws oracle.sysman.ccr.dsf.DsfInitializationException if Dsf baseline types file cannot 
   *                                                  be found.
   */
  public void designateAsCentralCollector(String ccrHome, String configHome)
  throws CCRException, 
         DsfInitializationException
  {
    // Unlike the other designation methods, this one throws rather than returning quietly when Dsf
    // is not operational.
    if ( !mDsf.isOperational() )
      throw new CCRException(mMessageBundle.getMessage(CollectorMsgID.CENTRAL_COLLECTOR_DESIGNATION_NOT_POSSIBLE, false)); 
    mTargetCollectorMan.designateAsCentralCollector(ccrHome, configHome);
  }

  /**
   * Relinquishes the collector designation of the supplied collector.
   * @param ccrHome CCR Home.
   * @param configHome CCR Config Home - if null, then derived from ccrHome.
   * @throws oracle.sysman.ccr.common.exception.CCRException if CCR issues are encountered.
   */
  public void relinquishCollectorDesignation(String ccrHome, String configHome)
  throws CCRException
  {
    if ( !mDsf.isOperational() ) return;
    mTargetCollectorMan.relinquishCollectorDesignation(ccrHome, configHome);
  }

  /**
   * Removes the supplied collector from the central properties.
   * @param ccrHome CCR Home.
   * @param configHome CCR Config Home - if null, then derived from ccrHome.
   * @throws oracle.sysman.ccr.common.exception.CCRException if CCR issues are encountered.
   */
  public void removeFromCentralProps(String ccrHome, String configHome)
  throws CCRException
  {
    if ( !mDsf.isOperational() ) return;
    mTargetCollectorMan.removeFromCentralProps(ccrHome, configHome);
  }

  /**
   * Returns the complete list of target homes associated with this host, as discovered 
   * by this manager. This is determined based on the processing of the following 
   * environment variables: CLUSTER_NAME, CRS_HOME, LD_PRELOAD, TZ, ORACLE_HOME (and 
   * LL_ORACLE_HOME), ORACLE_CONFIG_HOME, ORAINST_LOC, TNS_ADMIN, IAS_CONFIG_HOME, WL_HOME, 
   * BEA_HOME and ORACLE_INSTANCE.
   * @return the list of target homes. 
   */
  public List getTargetHomes()
  {
    // Null until populateTargetHomes has run.
    return( mTargetHomes );
  }

  /**
   * Returns a list of target homes for which there is no associated collector.
   * @return an empty list.
   */
  public List getTargetHomesNotSetup()
  {
    // Placeholder: always returns the empty list.
    return( new ArrayList() );
  }

  /**
   * Returns a list of target homes associated with unauthenticated collectors.
   * @return unauthenticated target homes.
   */
  public List getUnauthenticatedCollectors()
  {
    return TargetHome.getUnauthenticatedCollectors(mTargetHomes);
  }

  /**
   * Returns a list of target homes associated with disconnected collectors.
   * @return dis-connected target homes.
   */
  public List getDisconnectedCollectors()
  {
    return TargetHome.getDisconnectedCollectors(mTargetHomes);
  }

  /**
   * Returns the target home whose 'ccr' directory matches the supplied ccrHome.
   * @parm ccrHome CCR Home associated with the target home.
   * @return the matching target home, null if there is none.
   */
  public TargetHome getTargetHome(String ccrHome)
  {
    TargetHome home;
    for ( Iterator iter= mTargetHomes.iterator(); iter.hasNext(); )
    {
      home = (TargetHome)iter.next();
      // Exact string match against location plus separator plus "ccr". For example, location
      // "/u01/app/db" on Unix matches only "/u01/app/db/ccr", so a trailing separator or another
      // spelling of the path does not match. ccrHome must be non-null.
      if ( ccrHome.equals(home.getLocation()+FS+"ccr") ) return( home );
    }
    return( null );
  }

  /**
   * Get a map of all environment properties relevant to a CCR collection run. This method
   * populates the supplied Map structure with a series of name/value pairs representing
   * entries found in the system properties. The content of the map serves as input for the
   * setemCCRenvSystemProps() method. The returned map can be used as input to this method.
   * @param map environment map to populate.
   */
  public static void getemCCRenvSystemProps(HashMap map)
  {
    for ( int i= 0; i<mTargetHomeEnvVars.length; i++ )
    {
      String value;
      String key = mTargetHomeEnvVars[i];
      // LL_ORACLE_HOME is read from the ORACLE_HOME property, so in the map both keys carry the
      // same value whenever ORACLE_HOME is set.
      if ( key.equals("LL_ORACLE_HOME") )
             value = System.getProperty("ORACLE_HOME");
      else   value = System.getProperty(key);
      // Unset properties are left out of the map. A later resetemCCRenvSystemProps therefore
      // leaves them cleared instead of setting them.
      if ( value != null ) map.put(key, value);
    }
  }

  /**
   * Get modified and added system properties -typically appended to the current. The map should contain the
   * data found (if any) in the 'current' system properties for all environment properties relevant to a 
   * CCR collection run. If modifications were made to the system properties, then this method should be
   * invoked and the resulting map passed to the resetemCCRenvSystemProps(-) method.
   *
   * A flag is also set based on a system property (existence triggers setting of the flag), together with
   * the config home of the collector in the other home.
   * @param map environment map to modify.
   */  
  public static void getTargetHomeSystemProps(HashMap map)
  {
    // Environment related system properties:
    getemCCRenvSystemProps(map);

    // Auxilary system properties:
    if ( System.getProperty(ccrDesignatedCollectorIsCollectingOtherHomes) != null )
    {
      // The config home entry is copied only while the collecting-other-homes flag exists, and it
      // is copied as whatever value the property currently holds.
      map.put(ccrDesignatedCollectorIsCollectingOtherHomes, "true");
      map.put(ccrCentralPropertiesCCHForCollectorInOH, 
              System.getProperty(ccrCentralPropertiesCCHForCollectorInOH));
    }
  }

  /**
   * Remove and populate system properties in a Java VM for relevant ORACLE CCR environment.
   * @param map th environment map containing the set of properties to populate.
   */  
  public static void resetemCCRenvSystemProps(HashMap map)
  {
    // Clearing comes first, so any listed key absent from the map ends up unset rather than
    // keeping a value from the home just processed.
    clearemCCRenvSystemProps();
    setEnvVars(map);
  }

  /**
   * Remove all ORACLE CCR environment related properties from the list of  
   * system properties.
   */  
  public static void clearemCCRenvSystemProps()
  {
    // Only the listed environment names are removed; the auxiliary CCR_* properties set elsewhere
    // in this class are left alone.
    for ( int i= 0; i<mTargetHomeEnvVars.length; i++ )
          System.getProperties().remove(mTargetHomeEnvVars[i]);
  }

  /**
   * Synchronize the central properties file with the 'new' target home configuration.
   * Does nothing on platforms that do not support central properties.
   * @throws oracle.sysman.ccr.common.exception.CCRException if CCR issues are encountered.
   */
  public static void syncCentralProperty()
  throws CCRException
  {
    // Only makes sense to utilize central properties functionality if we can support it..
    if ( !CentralProps.platformSupportsCentralProperties() ) return;
    TargetCollectorManager.syncCentralProperty();
  }

  /**
   * Determines whether the supplied collector is a central collector designation 
   * on this machine.
   * @param ccrHome the CCR Home to check.
   * @param configHome the config Home to check. If null, then get it from ccrHome.
   * @return the central collector designation on this machine.
   */
  public boolean isCentralCollector(String ccrHome, String configHome)
  {
    if ( !mDsf.isOperational() ) return( false );
    return( mTargetCollectorMan.isCentralCollector(ccrHome, configHome) );
  }

  /**
   * Determines whether this collector is the central collector designation 
   * on this machine.
   * @return the central collector designation on this machine.
   */
  public boolean isCentralCollector()
  {
    if ( !mDsf.isOperational() ) return( false );
    // This is the cached value from determineCentralDesignations, not a fresh lookup like the
    // two-argument overload.
    return( mIsCentralCollector );
  }

  /**
   * Determines whether the supplied collector is a local anonymous designation
   * on this machine.
   * @param ccrHome the CCR Home to check.
   * @param configHome the config Home to check. If null, then get it from ccrHome.
   * @return the designation of this collector with respect to this machine.
   */
  public boolean isAnonymousCollector(String ccrHome, String configHome)
  {
    if ( !mDsf.isOperational() ) return( false );
    return( mTargetCollectorMan.isAnonymousCollector(ccrHome, configHome) );
  }

  /**
   * Determines whether this collector is the local anonymous designation
   * on this machine.
   * @return the designation of this collector with respect to this machine.
   */
  public boolean isAnonymousCollector()
  {
    if ( !mDsf.isOperational() ) return( false );
    return( mIsAnonymousCollector );
  }

  /**
   * Determines if the user has forcibly indicated that this CCR installation should not be
   * permitted to act as an anonymous central collector.
   * @return true if this collector is forced not to be an anonymous central collector.
   */
  public boolean isForcedNotToBeAnonymousCentralCollector()
  {
    // Platforms without central properties count as forced, so anonymous central collection is
    // never allowed there.
    if ( !CentralProps.platformSupportsCentralProperties() ) return( true );
    // Look to see if either the user or test want to disable anonymous collection.
    CentralProps properties =
             new CentralProps(null, CentralProps.getMyCentralPropsFile().getAbsolutePath());
    // Either the test property being present or the disabled setting in the central properties
    // file is enough.
    return( (System.getProperty("ccrtest_do_not_designate_as_central_anonymous_collector") != null) || 
            properties.isAnonymousCentralCollectorDisabled() );
  }

  //
  // Methods for processing discovered targets
  // as an anonymous central collector
  //

  /**
   * Called before the loop for processing discovered targets begins as 
   * we need to initialize some structures.
   */
  public void prepareForCollection()
  {
    // The map is rebuilt on every call. If two homes share a location, the later one in
    // mTargetHomes wins.
    mTargetLocationToTargetHome = new HashMap();
    TargetHome home;
    for ( Iterator iterator = mTargetHomes.iterator();  iterator.hasNext(); )
          mTargetLocationToTargetHome.put((home=(TargetHome)iterator.next()).getLocation(), home);
  }

  /**
   * Returns the target home as defined by the supplied top level directory.
   * Based on mTargetLocationToTargetHome hash - must have called prepareForCollection.
   * @param location top level directory of underlying target.
   * @return the target home if one exists, null otherwise.
   */
  public TargetHome locationToTargetHome(String location)
  {
    // prepareForCollection must have been called first; before that the map is null.
    return( (TargetHome)mTargetLocationToTargetHome.get(location) );
  }

  /**
   * Returns true if the input ccrHome does not match the collectors home
   * and the collector is designated to collect other target homes. Note
   * that if the collector is not designated as an 'anonymous' collector,
   * false is returned. Used during collection to determine if target
   * specific processing should occur.
   */
  public boolean isCollectingThisHomeAsAnonymousCollector(String ccrHome)
  {
    // The CCR_HOME system property must be set, or this call fails. A home equal to the running
    // collector's own home always gives false.
    if ( !System.getProperty("CCR_HOME").equals(ccrHome) && mIsAnonymousCollector ) 
         return( true );
    return( false );
  }

  /**
   * Processes other target homes to be discovered. Skips homes that should not be
   * collected in this release, the collector's own home and homes for which the caller
   * should yield to other collectors (checked only when running as 'root'). Calls the
   * visitor for homes without a collector setup, for unauthenticated collectors (central
   * collector only) and for disconnected collectors.
   *
   * @parm visitor the operation to perform.
   * @parm sameEnvironment true, then collector runs by the visitor will share the 
   *                       same environment and we will not be modifying system properties.
   * @throws oracle.sysman.ccr.common.exception.CCRException if CCR issues are encountered.
   */
  public void processOtherTargetHomesToBeDiscovered(ITargetHomeCollectionVisitor visitor, 
                                                    boolean sameEnvironment) 
  throws CCRException
  {
    // Non-designated collectors return here, before any system property is set.
    if ( !isDesignatedCollector() ) return;

    // Indicate to the CollectionVisitors that we're collecting other target homes.
    //
    System.setProperty(ccrDesignatedCollectorIsCollectingOtherHomes, "true");

    try
    {
    // Skip the collector's configured location, and processing of disconnected 
    // and unauthenticated collectors.
    //
    for ( Iterator h=mTargetHomes.iterator(); h.hasNext(); )
    {
      TargetHome home = (TargetHome)h.next();

      // Only perform actions against installations of particular provenance.
      if ( !shouldBeCollectedInThisRelease(home) ) continue;

      // Skip our home.
      //
      if ( home.getLocation().equals(Collector.getCCRRoot()) ) continue;

      // Yield to other collectors. This may throw an exception!
      //
      if ( yieldToOtherCollectors(home) ) continue;

      // Now create the state directory.
      //
      createStateDir(home.getLocation());

      // Skip the target home of the running collector's CCR home.
      if ( home == getTargetHome(System.getProperty("CCR_HOME")) ) 
      continue;

      // Handle homes that do not yet have anything setup.
      //
      if ( !home.isCollectorSetup() ) 
      {
        // Need this to direct the update of CentralProps file
        // to the correct configHome. The collector is thus 
        // not passed in when calling the collectorVisitor.
        //
        System.setProperty(ccrCentralPropertiesCCHForCollectorInOH, 
                           home.getLocation()+FS+"ccr");

        // Call the collection visitor who will ask
        // the collector to discover this uncollected
        // home.
        //
        callCollectionVisitor(visitor, home, null, sameEnvironment);
        // The continue keeps homes without a collector setup away from the collector checks below.
        continue;
      }

      // The list is fetched before the same-environment check, but it is used only after it.
      List collectors = home.getCollectors();

      // In the same environment, homes with an unknown collector are
      // handed to the visitor without a collector.
      if ( sameEnvironment && home.hasUnknownCollector() )
      {
        // With a null collector, callCollectionVisitor sets up the environment from the home
        // alone. In the same-environment case it sets no properties at all.
        callCollectionVisitor(visitor, home, null, sameEnvironment);
        continue;
      }

      // A null or empty collector list means the home has nothing to hand to the visitor.
      if ( collectors == null || collectors.isEmpty() ) continue;

      // Scheme:
      // - unauth case (central collector only), shutdown unless same environment
      // - disconnected case.
      try
      {
        for ( Iterator i= collectors.iterator(); i.hasNext(); )
        {
          OCMCollector collector = (OCMCollector)i.next();
  
          // Handle unauth case:
          if ( mIsCentralCollector && collector.isUnauthenticated() )
          {
            // Shutdown happens only when environments differ. In the same environment the visitor
            // sees the collector still running.
            if ( !sameEnvironment ) collector.shutdown();
            // The config home property is overwritten for each collector visited. The last value
            // stays set until it is removed after the loop.
            System.setProperty(ccrCentralPropertiesCCHForCollectorInOH, collector.getConfigHome());
            callCollectionVisitor(visitor, home, collector, sameEnvironment);
            // The continue keeps an unauthenticated collector that is also disconnected from being
            // visited a second time.
            continue;
          }
  
          // Handle Disconnected case:
          if ( collector.isDisconnected() )
          {
            System.setProperty(ccrCentralPropertiesCCHForCollectorInOH, collector.getConfigHome());
            callCollectionVisitor(visitor, home, collector, sameEnvironment);
          }
        }
      }
      catch (DsfConfigHomeNotFoundException dChnfe)
      {
        // Any missing config home stops processing of all remaining homes.
        throw new CCRException("Internal Error", dChnfe);
      }
    }

    }
    finally
    {
    // Finished processing...
    //
    System.getProperties().remove(ccrDesignatedCollectorIsCollectingOtherHomes);
    // Both markers are cleared so that later collection runs in this VM do not see a stale flag or
    // config home.
    System.getProperties().remove(ccrCentralPropertiesCCHForCollectorInOH);
    }

  } // End of processOtherTargetHomesToBeDiscovered

  /**
   * Determines whether the target home should be collected in this release. The
   * 'ccrtest_maxupload_support_all_targets' flag accepts all homes. FMW homes are
   * accepted if their fingerprint file exists; database homes are always accepted.
   */
  public boolean shouldBeCollectedInThisRelease(TargetHome home)
  {
    // This test property bypasses every other check below.
    if ( System.getProperty("ccrtest_maxupload_support_all_targets") != null ) return( true );

    // If it's FMW related, then the CCR home should be fingerprinted.
    try
    {
      // For FMW homes, the existence of the returned fingerprint file alone decides the result. A
      // DsfInitializationException falls through to the database check instead of propagating.
      File authCFile = home.determineIfFMWDir();
      if ( authCFile != null ) return( authCFile.exists() );
    }
    catch(DsfInitializationException e) { }

    // Database server homes are always accepted. Anything that is neither FMW nor a database
    // server home is rejected.
    if ( home.isComponentOfThisName("oracle.server") )
    {
      return( true );
    }

    // Default case - at this time we should not attempt to collect.
    return( false );
  }
  
  public String getInputSourcesID()
  {
    return(mDsf.getInputSourcesID() );
  }
  
  // =================PRIVATE METHODS =============================/

  /**
   * Intentionally empty; designations are determined by determineCentralDesignations().
   */
  private void setAnonymousDesignation(boolean sameEnvironment) 
  {
  }

  /**
   * Sets properties to indicate peoples collection designations and simplify
   * later processing. Called at the start of populateTargetHomes(-). Skipped in GC mode.
   */
  private void determineCentralDesignations()
  {
    // In GC mode both designation flags keep their default of false, so
    // processOtherTargetHomesToBeDiscovered returns at once.
    if ( UplinkPath.isGCMode() ) return;

    String ccrHome = System.getProperty("CCR_HOME"); 
    String configHome = System.getProperty("CCR_CONFIG_HOME");
    // These are the two-argument instance methods, so a non-operational Dsf yields false for both.
    // The constructor must already have set mDsf and mTargetCollectorMan.
    mIsAnonymousCollector = isAnonymousCollector(ccrHome, configHome);
    mIsCentralCollector = isCentralCollector(ccrHome, configHome);
    // The property is only ever set here, never cleared, and only to "TRUE".
    if ( mIsCentralCollector ) System.setProperty(CCR_I_AM_CENTRAL_COLLECTOR, "TRUE");
  }

  /**
   * Determines whether the caller of the method should yield to another collector
   * for the supplied target home. Only applies when running as 'root'.
   */
  private boolean yieldToOtherCollectors(TargetHome home)
  throws CCRException
  {
    // Only consult the collector manager when running as 'root'.
    if ( !"root".equals(System.getProperty("user.name")) ) return( false);
    // Only reached when user.name is exactly "root".
    return( mTargetCollectorMan.yieldToOtherCollectors(home) );
  }

  /**
   * Calls the collector visitor, bracketing its calls appropriately with system property
   * resetting.
   */
  private void callCollectionVisitor(ITargetHomeCollectionVisitor visitor, TargetHome home,
                                     OCMCollector collector, boolean sameEnvironment)
  throws CCRException
  {
    // Set the environment for the explicit collector or home if a
    // collector is not defined. A call to resetemCCRenvSystemProps
    // is made afterwards for the non same environment case only.
    HashMap map=null;
    // The map returned by the home is what gets restored after the visit. It is only taken when
    // environments differ, and map stays null otherwise.
    if ( !sameEnvironment ) map = home.setemCCRenvSystemProps(collector);

    try
    {
    // Call the visitor to process data:
    visitor.processTargetHomeDiscovery(home, collector);
    }
    finally
    {
    // Only in the non-same-environment case is the environment restored, using the map taken
    // before the visit.
    if ( !sameEnvironment ) resetemCCRenvSystemProps(map);
    }
  }

  /**
   * Populate the ORACLE CCR environment related system properties for this VM.
   * @param map the environment map containing the set of properties which to populate.
   */  
  private static void setEnvVars(HashMap map)
  {
    String key;
    for ( Iterator i = map.keySet().iterator(); i.hasNext(); )
          System.setProperty(key=(String)i.next(), (String)map.get(key));
  }

  /**
   * Create the 'state' directory if it does not yet exist.
   */
  private void createStateDir(String location) 
  {
    // For location "/u01/app/db" on Unix this is "/u01/app/db/ccr/state".
    File stateFile = new File(location+FS+"ccr"+FS+"state");
    // An existing directory returns at once, so the script runs at most once per missing
    // directory.
    if ( stateFile.exists() ) return;

    // Create the directory with the owner of its parent directory...
    String command[] = new String[3];
    File parentDir = stateFile.getParentFile();
    // The helper script comes from the running collector's CCR_HOME, not from the target home. An
    // os.name starting with "Windows" selects the .vbs variant, and every other value selects the
    // .sh variant.
    command[0]=FileSpec.catfile(
      new String[]{System.getProperty("CCR_HOME"), "bin", (!System.getProperty("os.name").startsWith("Windows")) ? "makeDirSameOwner.sh" : "makeDirSameOwner.vbs"});
    // The script receives the parent directory and the name to create inside it. This keeps the
    // new directory under the same owner as the parent ccr directory.
    command[1]=parentDir.getAbsolutePath();
    command[2]="state";

    // Retrieve the directory create process return.
    int dirProcessReturn;
    StringBuffer processOutput = new StringBuffer();
    try
    {
      oracle.sysman.ccr.util.Process p = oracle.sysman.ccr.util.Process.exec
                                (command, null, null, "10");
      dirProcessReturn = p.waitFor(processOutput);
      // A non-zero exit status ends the method without logging.
      if ( dirProcessReturn != 0 ) return;
    }
    catch(InterruptedException e) { return; }
    catch(IOException e)
    {
      // Only I/O failures are logged. An interruption returns without logging.
      mLog.error(CollectorMsgID.DB_INSTRUMENTATION_DIR_CREATION_ERROR, e);
      return;
    }
  }

  public static String ccrtest_do_not_silence_anonymous_central_collector = "ccrtest_do_not_silence_anonymous_central_collector";
  
}
