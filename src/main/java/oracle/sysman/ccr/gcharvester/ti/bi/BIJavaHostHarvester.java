/*
 * Attaches an association metric for oracle_bi_java_host targets to the snapshot list returned by
 * the converged superclass. getHarvesterSnapshotMDs adds the metric from getBIJavaHostMetrics to
 * each orcl_tp_config snapshot, or appends a single new snapshot carrying it when there is none.
 * The metric's query, identical to the cluster controller one, binds the target name and type and
 * maps the java host to its BI domain. Oracle home and host come from BIUtil with the java host
 * type fixed, and both fake flags are always true.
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

public class BIJavaHostHarvester extends ConvergedTargetTypeInfo 
{    
    
    
    /**
     * Type passed unchanged to the converged superclass; BIJavaHostUnconvergedHarvester creates
     * one only to get the metric definition.
     */
    public BIJavaHostHarvester( String targetType)  
    {
        super( targetType);    
    }
   

    /**
     * Assumes the superclass returns a non-null list that accepts add and that every entry's
     * snapshot type is non-null; existing entries keep their order and the fallback is appended
     * last.
     */
    public List getHarvesterSnapshotMDs(Connection con) throws HarvesterException
    {
        //Add the association metrics to every orcl_tp_config snapshot returned by the converged harvester
        List harvesterSnapshotMDs = super.getHarvesterSnapshotMDs(con);
        // Becomes true on the first orcl_tp_config match; an empty list or one without matches
        // leaves it false and triggers the fallback.
        boolean isMetricAdded= false;
        Iterator iter = harvesterSnapshotMDs.iterator();
        while (iter.hasNext())
        {
            HarvesterSnapshotMD snapshotMD = (HarvesterSnapshotMD)iter.next();
            if ( snapshotMD.getHarvesterSnapshotType().equals("orcl_tp_config"))
            {
                // A new metric object per matching snapshot, built by a fresh call each time.
                snapshotMD.addEMMetricMD( getBIJavaHostMetrics());
                isMetricAdded = true;
            }

        }

        //No orcl_tp_config snapshot was found, so create a new HarvesterSnapshotMD for this target type

        if( !isMetricAdded)
        {

            // Identical to the snapshot built by
            // BIJavaHostUnconvergedHarvester.createBIJavaHostSnapshotMD, so converged and
            // unconverged paths agree.
            HarvesterSnapshotMD biJavaHost= new HarvesterSnapshotMD( "oracle_bi_java_host" ,
                                                                                                                                            "orcl_tp_config",
                                                                                                                                            "oracle_bi_java_host",
                                                                                                                                            "oracle_bi_java_host_config");
            biJavaHost.addEMMetricMD(getBIJavaHostMetrics());

            harvesterSnapshotMDs.add( biJavaHost);

        }
       return harvesterSnapshotMDs;
    }



     /**
      * Returned HarvesterEMMetricMD instance that would have all metradatas we need to query in MGMT_ECM_ASSOCIATION for BI Java Host
      */
       
      
    public HarvesterEMMetricMD getBIJavaHostMetrics() 
    {
        // One metric wrapping one query; its four selected columns match getColumnCount.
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
                                  // The java host bound to :tn and :tt is reached from its
                                  // oracle_bi_instance through app_composite_contains. That
                                  // instance's farm link leads to a weblogic_domain, which must
                                  // also be farm-linked from a j2ee_application whose name
                                  // contains analytics(. TARGET_PROPERTY joins the domain's
                                  // MachineName and the java host's OracleHome with a colon. For
                                  // TARGET_NAME, an application a_b/analytics(2) has '_' at 2, so
                                  // the rest, b/analytics(2), becomes /Farm_b/analytics(2). A name
                                  // with no underscore is kept whole after /Farm_.
                                  return "SELECT 'member_of'     AS ASSOCIATION_TYPE, ('/Farm_' || substr(assocTgt.target_name, instr(assocTgt.target_name, substr(assocTgt.target_name,instr(assocTgt.target_name, '_', 1, 1) + 1)))) as TARGET_NAME,'oracle_bi_domain'   AS TARGET_TYPE, prop1.property_value  || ':' || prop2.property_value AS TARGET_PROPERTY FROM mgmt_targets assocTgt,  mgmt_targets bi,  mgmt_targets biSysComp,  mgmt_assoc_instances assoc,  mgmt_assoc_instances assoc1,  mgmt_targets wl, mgmt_assoc_instances wlasso, mgmt_target_properties prop1, mgmt_target_properties prop2 WHERE biSysComp.target_name = :tn AND biSysComp.target_type   = :tt AND bi.target_type          ='oracle_bi_instance' AND assoc.assoc_type        ='app_composite_contains' AND assoc.source_me_guid    =bi.target_guid AND assoc.assoc_type        ='app_composite_contains' AND assoc.dest_me_guid      =biSysComp.target_guid AND prop2.target_guid       = biSysComp.target_guid AND prop2.property_type     = 'INSTANCE' AND prop2.property_name     = 'OracleHome' AND wl.target_type          ='weblogic_domain' AND wlasso.source_me_guid   =bi.target_guid AND wlasso.dest_me_guid     =wl.target_guid AND wlasso.assoc_type       ='farm' AND prop1.target_guid       =wlasso.dest_me_guid AND prop1.property_type     = 'INSTANCE' AND prop1.property_name     = 'MachineName' AND assoc1.dest_me_guid     =wlasso.dest_me_guid AND assoc1.assoc_type       ='farm' AND assoc1.source_me_guid   =assocTgt.target_guid AND assocTgt.target_name LIKE '%analytics(%' AND assocTgt.target_type='j2ee_application'";
                              }
                     
                              public int getParameterLayout()
                              {
                                  return 2;
                              }
                     
                              public int getColumnCount()
                              {
                                  // Matches the four selected columns ASSOCIATION_TYPE,
                                  // TARGET_NAME, TARGET_TYPE, TARGET_PROPERTY.
                                  return 4;
                              }
                      })
               });
       }

    
   
    public String getOracleHome(String targetName, String targetType, Connection conn) 
            throws HarvesterException
     {
         // Always passes oracle_bi_java_host as the type argument, with the caller's targetType
         // last.
         return BIUtil.getBIOH(targetName, "oracle_bi_java_host", conn, targetType);
     }
     
     public boolean hasFakeOracleHome(Connection conn) 
            throws HarvesterException
     {
         // Returns true regardless of the connection.
         return true;
     }

     public boolean hasFakeHost( Connection conn) 
            throws HarvesterException
     {
         return true;
     }
    
     public String getHostName(String targetName, String targetType, Connection conn) 
            throws HarvesterException
     {
         // Shares the system component host lookup with BIClusterControllerHarvester.
         return BIUtil.getBISystemComponentHost(targetName,  "oracle_bi_java_host", conn,targetType);
     }
    
    
    
    
}
