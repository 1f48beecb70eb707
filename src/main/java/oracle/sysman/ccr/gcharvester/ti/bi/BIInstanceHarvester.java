/*
 * Attaches an association metric for oracle_bi_instance targets to the snapshots produced by the
 * converged superclass. getHarvesterSnapshotMDs adds the metric from getBIInstanceMetrics to each
 * orcl_tp_config snapshot, or appends one new snapshot carrying it when none is present. The
 * metric's query binds the instance's name and type and reports its WebLogic domain together with
 * the server the analytics application is deployed on. Oracle home is resolved through
 * BIUtil.getBIOH and the host through the admin server lookup, and both fake flags are always
 * true.
 */
package oracle.sysman.ccr.gcharvester.ti.bi;

import java.sql.Connection;
import java.util.Iterator;
import java.util.List;

import oracle.sysman.ccr.gcharvester.HarvesterEMMetricMD;
import oracle.sysman.ccr.gcharvester.HarvesterException;
import oracle.sysman.ccr.gcharvester.HarvesterOCMMetricMD;
import oracle.sysman.ccr.gcharvester.HarvesterSnapshotMD;
import oracle.sysman.ccr.gcharvester.QueryInfo;
import oracle.sysman.ccr.gcharvester.targettype.convergence.ConvergedTargetTypeInfo;

/**
  * This class contains methods to get data from GC and prepare the object{@link HarvesterSnapshotMD} that gets dumped to the Harvester file finally.
  */

public class BIInstanceHarvester extends ConvergedTargetTypeInfo
{


    public BIInstanceHarvester(String targetType)
    {
        super(targetType);
    }


    /**
     * Needs a non-null, mutable list whose entries have non-null snapshot types; an empty list
     * comes back holding only the new snapshot.
     */
    public List getHarvesterSnapshotMDs(Connection con) throws HarvesterException
    {
        //Add the association metrics to every orcl_tp_config snapshot returned by the converged harvester
        List harvesterSnapshotMDs = super.getHarvesterSnapshotMDs(con);
        // Set on any match, so every orcl_tp_config entry gets its own metric and no snapshot is
        // appended.
        boolean isMetricAdded= false;
        Iterator iter = harvesterSnapshotMDs.iterator();
        while (iter.hasNext())
        {
            HarvesterSnapshotMD snapshotMD = (HarvesterSnapshotMD)iter.next();
            if ( snapshotMD.getHarvesterSnapshotType().equals("orcl_tp_config"))
            {
                snapshotMD.addEMMetricMD( getBIInstanceMetrics());
                isMetricAdded = true;
            }
        }
        
        //No orcl_tp_config snapshot was found, so create a new HarvesterSnapshotMD for this target type
        
        if( !isMetricAdded)
        {
             
            // Named for oracle_bi_domain rather than the instance. These values match
            // BIInstanceUnconvergedHarvester, but that class also adds a target version metric,
            // which this fallback does not.
            HarvesterSnapshotMD biInstanceHarvesterSnapshotMD= new HarvesterSnapshotMD( "oracle_bi_instance" ,  
                                                                                                                                            "orcl_tp_config", 
                                                                                                                                            "oracle_bi_domain", 
                                                                                                                                            "oracle_bi_domain_config");
            biInstanceHarvesterSnapshotMD.addEMMetricMD( getBIInstanceMetrics());

            harvesterSnapshotMDs.add( biInstanceHarvesterSnapshotMD);

            
        } 
       return harvesterSnapshotMDs;
    }
    
    
    
    /**
      * Returned HarvesterEMMetricMD instance that would have all metradatas we need to query in MGMT_ECM_ASSOCIATION for BI Instance
      */
    
    
    public HarvesterEMMetricMD getBIInstanceMetrics() 
    {
        // The four selected columns match getColumnCount; the query text embeds newline characters
        // between clauses.
        return new HarvesterEMMetricMD( "MGMT_ECM_ASSOCIATIONS",  
                                        2, 
                                        30.0F, 
                                        new HarvesterOCMMetricMD[] 
                                        {new HarvesterOCMMetricMD(new QueryInfo()
                          {
                              public String getMetricName()
                              {
                                  return "ECM_ASSOCIATIONS";
                              }
                     
                              public String getQuery()
                              {
                                  // From the instance bound to :tn and :tt, follows an association
                                  // to a weblogic_domain, whose MachineName and WebLogicHome
                                  // joined by a colon become TARGET_PROPERTY. A j2ee_application
                                  // with simpleAppName analytics and a farm link to that domain is
                                  // followed through deployed_on to its server. That server's name
                                  // after its first underscore gets the /Farm_ prefix, so
                                  // s_dom/srv gives /Farm_dom/srv. Because of the filter,
                                  // TARGET_TYPE always reads weblogic_domain, unlike the
                                  // oracle_bi_domain literal in the sibling queries.
                                  return "SELECT 'member_of' as ASSOCIATION_TYPE, '/Farm_' || substr(wls.target_name,instr(wls.target_name,substr(wls.target_name,instr(wls.target_name, '_', 1, 1) + 1  ) )) as TARGET_NAME, assocTgt.target_type as TARGET_TYPE, \ntgtProp1.property_value || ':' || tgtProp2.property_value  as TARGET_PROPERTY\n FROM mgmt_targets assocTgt,mgmt_targets wls, mgmt_assoc_instances asso,mgmt_assoc_instances assoc1,mgmt_assoc_instances assoc2,mgmt_targets app,mgmt_target_properties prop, mgmt_targets BIInstTgt, mgmt_target_properties tgtProp1, mgmt_target_properties tgtProp2 \nWHERE BIInstTgt.target_name = :tn AND BIInstTgt.target_type = :tt\n AND BIInstTgt.target_guid = asso.source_me_guid AND asso.dest_me_guid= assocTgt.target_guid AND assocTgt.target_type='weblogic_domain'\nAND tgtProp1.target_guid = assocTgt.target_guid AND tgtProp1.property_type = 'INSTANCE' AND tgtProp1.property_name = 'MachineName'\n AND tgtProp2.target_guid = assocTgt.target_guid AND tgtProp2.property_type = 'INSTANCE' AND tgtProp2.property_name = 'WebLogicHome'\n AND assoc1.dest_me_guid =asso.dest_me_guid  AND assoc1.assoc_type ='farm' AND assoc1.source_me_guid=app.target_guid AND app.target_type='j2ee_application' AND prop.target_guid=app.target_guid AND prop.property_name ='simpleAppName' AND prop.property_value ='analytics' AND assoc2.source_me_guid=prop.target_guid AND assoc2.assoc_type='deployed_on' AND wls.target_guid=assoc2.dest_me_guid";
                              }
                     
                              public int getParameterLayout()
                              {
                                  return 2;
                              }
                     
                              public int getColumnCount()
                              {
                                  // One per column: ASSOCIATION_TYPE, TARGET_NAME, TARGET_TYPE,
                                  // TARGET_PROPERTY.
                                  return 4;
                              }
                      })
               });
       }
    
    public String getOracleHome(String targetName, String targetType, Connection conn) 
            throws HarvesterException
     {
         // The type argument is fixed to oracle_bi_instance; the caller's targetType goes last.
         return BIUtil.getBIOH(targetName, "oracle_bi_instance", conn, targetType);
     }
     
     public boolean hasFakeOracleHome(Connection conn) 
            throws HarvesterException
     {
         // Unconditionally true; conn is unused.
         return true;
     }

     public boolean hasFakeHost( Connection conn) 
            throws HarvesterException
     {
         return true;
    }

    public String getHostName( String targetName, String targetType, Connection conn)
            throws HarvesterException
    {

        // Unlike the cluster controller and java host harvesters, the host comes from the admin
        // server lookup.
        return  BIUtil.getAdminserverHost(targetName, "oracle_bi_instance",  conn, targetType);
    }


 }
