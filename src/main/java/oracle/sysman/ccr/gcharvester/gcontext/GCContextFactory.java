package oracle.sysman.ccr.gcharvester.gcontext;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.sysman.ccr.collector.gcontext.GCContextList;
import oracle.sysman.ccr.collector.gcontext.GCContextManager;
import oracle.sysman.ccr.gcharvester.HarvesterException;
import oracle.sysman.ccr.gcharvester.registration.RegistrationDAO;
import oracle.sysman.ccr.gcharvester.registration.RegistrationDO;
import oracle.sysman.ccr.gcharvester.registration.RegistrationUtil;
import oracle.sysman.ccr.gcharvester.targettype.HarvesterTargetPropUtil;
import oracle.sysman.ccr.gcharvester.ti.common.HarvesterTargetProperies;
import oracle.sysman.ccr.gcharvester.util.GCHarvesterEnv;
import oracle.sysman.ccr.gcharvester.util.GCVersion;

/**
 * This class is a factory class to return GCContext to Collectors
 */
public class GCContextFactory {

  /**
   * This method returns GCContext for a given target or list of GC contexts for a given host.
   * 
   * @param targetName       - Name of the Target
   * @param targetType      - Target Type of the Target
   * @param platformName    - Platform name where the target resides 
   * @param platformVersion - Platform version of the Target
   * @param entityType      - Whether it is host or target
   * @param hostName        - Host name for which the GCContext is required
   * @param oracleHome      - Oracle Home of the target
   * @param forceRegistration - passed on when a registration is created or fixed
   * @param isProxy         - passed on when a registration is created or fixed
   * @param strict          - strict flag passed to the created GC contexts
   * @param connection      - Database Connection object
   * @return GCContextList   - Returns a list of GCContexts

   * @throws HarvesterException
   */
  public static GCContextList getGCContext(String targetName, 
                                    String targetType,
                                    String platformName,
                                    String platformVersion,
                                    String entityType,
                                    String hostName, 
                                    String oracleHome,
                                    boolean forceRegistration,
                                    boolean isProxy,
                                    boolean strict,                                    
                                    Connection connection)
    throws HarvesterException
  {
    
    // Pre-11.2 GC or CSI assignment disabled: a single simple context is returned without any
    // registration lookup, so every argument except strict is ignored.
    if(GCVersion.pre11_2GC() || GCHarvesterEnv.disableCSIAssign())
    {
      List gcContextList = new ArrayList();
      
      //Pre-11.2 GC or CSI assignment disabled: use a simple context.
      GCContextSimple gcContext = new GCContextSimple(strict);
      
      gcContextList.add(gcContext);
      
      return new GCContextList(gcContextList);
    }
        
    //Otherwise check whether there is a registration entry existing in
    //the harvester side for this targetName and targetType
    
    if (entityType.equals("host"))
    {
      // For a host entity, the result holds one context per distinct org across the host's
      // registrations. entityType must be non-null, since equals is called on it.
      return new GCContextList(getContextListForHost(hostName, strict, connection));
    }
    
    Map metadataProperties = null;

    RegistrationDO registrationDO =
      RegistrationDAO.getRegrForTarget(targetName, targetType, connection);

    // An existing registration whose stored Oracle home or host name differs from the current one
    // marks an out-of-place upgrade. If either stored value is null, the check is skipped.
    if (registrationDO != null)
    {
      //check if it is out of place upgrade.
      String regrOraHome = registrationDO.getOracleHome();
      String regrHostName = registrationDO.getHostName();
      //if old OH different from new OH OR old HostName different fromnew host name
      //then it is out of place upgrade
      if (regrOraHome != null && regrHostName != null &&
         (!regrOraHome.equals(oracleHome) || !regrHostName.equals(hostName)))
      {
        // The marker and the old values are stored as target properties, so the read-back further
        // down still reports the upgrade on later calls, once the registration already matches.
        metadataProperties = new HashMap();
        metadataProperties.put("IS_OUT_OF_PLACE_UPGRADE", "true");
        
        if (!regrOraHome.equals(oracleHome))
          metadataProperties.put(HarvesterTargetProperies.OLD_OH_PROP, regrOraHome);
        if (!regrHostName.equals(hostName))
          metadataProperties.put(HarvesterTargetProperies.OLD_HOST_PROP, regrHostName);
        
        registrationDO = RegistrationDAO.performOutOfPlaceUpgrade(registrationDO, 
                                                                  targetName, targetType, hostName, oracleHome,
                                                                  platformName, platformVersion, forceRegistration, isProxy, connection);
        // No harvester target properties are persisted for oracle_emrep targets.
        if(targetType != null && !targetType.equals("oracle_emrep"))
          HarvesterTargetPropUtil.persistHarvesterTargetProperties
            (connection, metadataProperties, targetName, targetType);               
      }
    }
    else
    {
      //try to find the registration entry
      registrationDO = RegistrationDAO.getRegrForHostAndOracleHome(hostName, oracleHome, connection);
      // The target has no registration of its own: it is attached to the registration for this
      // host and Oracle home, or a new proxy registration is inserted together with the target.
      if (registrationDO != null)
      {
        RegistrationDAO.addTargetToRegr(registrationDO, targetName, targetType, connection);      
      }
      else
      {
        registrationDO = RegistrationDO.getProxyRegrInstance(hostName, oracleHome, 
                                                             platformName, platformVersion, forceRegistration,
                                                             isProxy, connection);
        RegistrationDAO.insertRegistrationWithTarget(registrationDO, targetName, targetType, connection);
      }
    }
   
    // failOnRollouterFailure is false here, so a fake registration is fixed rather than failing
    // this target.
    RegistrationDO newRegrDO = performRegistrationIfRequired(registrationDO,
                                                          hostName, oracleHome, forceRegistration, isProxy, false, connection);
    
    // The upgrade state comes from the stored properties, not from the local map above. The
    // constant-first equals treats a missing property as false.
    boolean isOutOfPlaceUpgrade = "true".equals(HarvesterTargetPropUtil.getHarvesterTargetProperty
                           (connection, targetName, targetType,"IS_OUT_OF_PLACE_UPGRADE"));
    
    String oldOH = HarvesterTargetPropUtil.getHarvesterTargetProperty
      (connection, targetName, targetType, HarvesterTargetProperies.OLD_OH_PROP);
    
    String oldHost = HarvesterTargetPropUtil.getHarvesterTargetProperty
      (connection, targetName, targetType, HarvesterTargetProperies.OLD_HOST_PROP); 
    // Rebuilt so that old values are passed on only while the upgrade flag is set and each value
    // exists.
    metadataProperties = new HashMap();

    if (isOutOfPlaceUpgrade && oldOH != null)
      metadataProperties.put(HarvesterTargetProperies.OLD_OH_PROP, oldOH);
    if (isOutOfPlaceUpgrade && oldHost != null)
      metadataProperties.put(HarvesterTargetProperies.OLD_HOST_PROP, oldHost);
    
    GCContextImpl gcContext = new GCContextImpl(newRegrDO, strict,isOutOfPlaceUpgrade, metadataProperties, connection);
    List gcList = new ArrayList();
    gcList.add(gcContext);
    return new GCContextList(gcList);
  }


  /**
   * Sets an OCContextImpl as the current GC context.
   */
  public static void setOPCenterContext()
  {    
    // Installs a one-element list whose only entry is also the current context.
    List gcList = new ArrayList();
    OCContextImpl gcContext = new OCContextImpl();
    gcList.add(gcContext);
    GCContextList gcContextList = new GCContextList(gcList);
    gcContextList.setCurrentGCContext(gcContext);
    GCContextManager.setGCContext(gcContextList);
   
  }
  
  /**
   * Installs a one-element list whose only entry is also the current context.
   */
  public static void setSTImporterContext()
  {
    List gcList = new ArrayList();
    STContextImpl gcContext = new STContextImpl();
    gcList.add(gcContext);
    GCContextList gcContextList = new GCContextList(gcList);
    gcContextList.setCurrentGCContext(gcContext);
    GCContextManager.setGCContext(gcContextList);
  }
  
  private static List getContextListForHost(String hostName, boolean strict, Connection connection) throws HarvesterException
  {
    List registrations = RegistrationDAO.getRegsForHost(hostName, connection);
    List gcList = new ArrayList();
    HashMap uniqueOrgMap = new HashMap();
    
    // A host with no registrations gets a proxy registration with "N/A" as the Oracle home,
    // without force or proxy flags.
    if (registrations == null || (registrations != null && registrations.isEmpty()))
    {
      //This means there are no entries for the host.
      //Create a proxy registration entry in this case.
      
      RegistrationDO registrationDO = RegistrationDO.getProxyRegrInstance(hostName,"N/A",
                                                                          hostName, "N/A", false, false, connection);
      GCContextImpl gcContext = new GCContextImpl(registrationDO, strict,false, null, connection);
      gcList.add(gcContext);      
      return gcList;
    }
    else
    {    
      for (Iterator regrIter = registrations.iterator(); regrIter.hasNext();)
      {
        RegistrationDO registrationDO = (RegistrationDO)(regrIter.next());
        //check whether this is valid registration
        RegistrationDO newRegrDO = performRegistrationIfRequired(registrationDO, connection);
        //OK ready for the collection.Get the OrgId. If it is already
        //not processed, then create GCContextImpl and add to the GCContextList
        String orgId = newRegrDO.getOrgId();
        // Only the first registration per org id yields a context. Later ones with the same org
        // are still validated above, and a failure there aborts the whole host.
        if (uniqueOrgMap.get(orgId) == null)
        {
          GCContextImpl gcContext = new GCContextImpl(newRegrDO, strict,false, null, connection);
          gcList.add(gcContext); 
          uniqueOrgMap.put(orgId, "true");
        }     
      }       
    }
    return gcList;
  }

  
  /**
   * Host path: failOnRollouterFailure is true, so any fake registration makes the whole host fail.
   */
  private static RegistrationDO performRegistrationIfRequired(RegistrationDO registrationDO,
                                                       Connection connection)
                                                               throws HarvesterException
  {
    return performRegistrationIfRequired(registrationDO, null, null, false, false,true, connection);
  }
  
  private static RegistrationDO performRegistrationIfRequired(RegistrationDO registrationDO,
                                                       String hostName,
                                                       String oracleHome,
                                                       boolean attemptRegrIfNoOrg,
                                                       boolean isProxy,
                                                       boolean failOnRollouterFailure, 
                                                       Connection connection)
                                                               throws HarvesterException
  {
    // Status rules: PENDING and PENDING_FULL throw. PENDING2 triggers registration but returns the
    // same object. PENDING_FAKE is fixed or throws. A null or any other status passes through
    // unchanged.
    String regrStat = registrationDO.getRegrStat();
    RegistrationDO newRegrDO = registrationDO;
    
    //If the status is PENDING or PENDING_FULL, then this is not eligible for
    //collection.
    if (regrStat != null  &&
        (regrStat.equals("PENDING") || regrStat.equals("PENDING_FULL"))) 
    {
      throw(new HarvesterException("Registration in PENDING status for Host:"+
                                   registrationDO.getHostName() + ", OracleHome:" + registrationDO.getOracleHome() ));
    }
    else if (regrStat != null && regrStat.equals("PENDING2"))
    {
      //If PENDING2 trigger the registration
      RegistrationUtil.performRegistration(registrationDO, connection);
    }
    
    
    //If the bogus registrations are created
    if (regrStat != null && regrStat.equals("PENDING_FAKE"))
    {
      //Fake registrations are not fixed when failOnRollouterFailure is set
      if (failOnRollouterFailure)				
        throw(new HarvesterException("Cannot process this host as we cannot process some of the fake registeration"));
      
      // The fixed registration replaces the fake one in the result; the object passed in is not
      // what the caller gets back.
      newRegrDO = RegistrationUtil.fixFakeRegistration(registrationDO, hostName, oracleHome,
          attemptRegrIfNoOrg, isProxy, connection);
    }
    return newRegrDO;
  }
 
}
