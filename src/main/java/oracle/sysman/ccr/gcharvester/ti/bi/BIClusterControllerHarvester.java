/*
 * Attaches an association metric for oracle_bi_cluster_controller targets to the snapshot list
 * built by the converged superclass. getHarvesterSnapshotMDs adds the metric from
 * getBIClusterControllerMetrics to each orcl_tp_config entry, or appends one new snapshot carrying
 * it when no such entry exists. The metric's query binds the target name and type and reports the
 * BI domain the component belongs to. Oracle home and host lookups go to BIUtil with the cluster
 * controller type fixed, and both fake flags are always true.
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


public class BIClusterControllerHarvester extends ConvergedTargetTypeInfo
{


    /**
     * The type goes straight to the converged superclass; BIClusterControllerUnconvergedHarvester
     * builds an instance only to reach getBIClusterControllerMetrics.
     */
    public BIClusterControllerHarvester(String targetType)
    {
        super(targetType);
     }



    /**
     * Requires the superclass to return a non-null list that supports add, whose entries all
     * report a non-null snapshot type, since equals is called on it; entry order is kept and a new
     * snapshot is appended last.
     */
    public List getHarvesterSnapshotMDs(Connection con) throws HarvesterException
    {
        //Add the association metrics to every orcl_tp_config snapshot returned by the converged harvester
        List harvesterSnapshotMDs = super.getHarvesterSnapshotMDs(con);
        // Stays false only when no entry matches, which includes an empty list; with two
        // orcl_tp_config entries, both get a metric and nothing is appended.
        boolean metricAdded= false;
        Iterator iter = harvesterSnapshotMDs.iterator();
        while (iter.hasNext())
        {
            HarvesterSnapshotMD snapshotMD = (HarvesterSnapshotMD)iter.next();
            if (  snapshotMD.getHarvesterSnapshotType().equals("orcl_tp_config"))
            {
                // Each call builds a fresh HarvesterEMMetricMD, so matching snapshots never share
                // one metric object.
                snapshotMD.addEMMetricMD( getBIClusterControllerMetrics());
                metricAdded = true;
            }

        }

        //No orcl_tp_config snapshot was found, so create a new HarvesterSnapshotMD for this target type

        if( !metricAdded)
        {
            // Uses the same four values as
            // BIClusterControllerUnconvergedHarvester.createBIClusterControllerSnapshotMD, so both
            // paths describe the snapshot identically.
            HarvesterSnapshotMD biClusterControllerHarvesterSnapshotMD= new HarvesterSnapshotMD("oracle_bi_cluster_controller" ,
                                                                                                                                                "orcl_tp_config",
                                                                                                                                                "oracle_bi_cluster_controller",
                                                                                                                                                "oracle_bi_cluster_controller_config");
                biClusterControllerHarvesterSnapshotMD.addEMMetricMD(getBIClusterControllerMetrics());

            harvesterSnapshotMDs.add( biClusterControllerHarvesterSnapshotMD);
        }
       return harvesterSnapshotMDs;
    }


    /**
      * Returned HarvesterEMMetricMD instance that would have all metradatas we need to query in MGMT_ECM_ASSOCIATION for BI Cluster Controller
      */


    public HarvesterEMMetricMD getBIClusterControllerMetrics()
    {
        // A single metric holding one query whose four selected columns match getColumnCount.
        return new HarvesterEMMetricMD( 
                                        "MGMT_ECM_ASSOCIATIONS",  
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
                                // Starts from the component bound to :tn and :tt, climbs to its
                                // containing oracle_bi_instance, then goes through a farm link to
                                // a weblogic_domain that also has a farm link from a
                                // j2ee_application named like analytics(. TARGET_PROPERTY is the
                                // domain's MachineName, a colon, then the component's OracleHome.
                                // TARGET_NAME keeps the application name from just past its first
                                // underscore: for x_dom/analytics(1), '_' sits at 2, giving
                                // dom/analytics(1) and /Farm_dom/analytics(1). With no underscore,
                                // the whole name follows /Farm_. Any missing link yields no rows.
                                return "SELECT 'member_of'     AS ASSOCIATION_TYPE, ('/Farm_' || substr(assocTgt.target_name, instr(assocTgt.target_name, substr(assocTgt.target_name,instr(assocTgt.target_name, '_', 1, 1) + 1)))) as TARGET_NAME,'oracle_bi_domain'   AS TARGET_TYPE, prop1.property_value  || ':' || prop2.property_value AS TARGET_PROPERTY FROM mgmt_targets assocTgt,  mgmt_targets bi,  mgmt_targets biSysComp,  mgmt_assoc_instances assoc,  mgmt_assoc_instances assoc1,  mgmt_targets wl, mgmt_assoc_instances wlasso, mgmt_target_properties prop1, mgmt_target_properties prop2 WHERE biSysComp.target_name = :tn AND biSysComp.target_type   = :tt AND bi.target_type          ='oracle_bi_instance' AND assoc.assoc_type        ='app_composite_contains' AND assoc.source_me_guid    =bi.target_guid AND assoc.assoc_type        ='app_composite_contains' AND assoc.dest_me_guid      =biSysComp.target_guid AND prop2.target_guid       = biSysComp.target_guid AND prop2.property_type     = 'INSTANCE' AND prop2.property_name     = 'OracleHome' AND wl.target_type          ='weblogic_domain' AND wlasso.source_me_guid   =bi.target_guid AND wlasso.dest_me_guid     =wl.target_guid AND wlasso.assoc_type       ='farm' AND prop1.target_guid       =wlasso.dest_me_guid AND prop1.property_type     = 'INSTANCE' AND prop1.property_name     = 'MachineName' AND assoc1.dest_me_guid     =wlasso.dest_me_guid AND assoc1.assoc_type       ='farm' AND assoc1.source_me_guid   =assocTgt.target_guid AND assocTgt.target_name LIKE '%analytics(%' AND assocTgt.target_type='j2ee_application'";
                            }
                   
                            public int getParameterLayout()
                            {
                                return 2;
                            }
                   
                            public int getColumnCount()
                            {
                                // One per column: ASSOCIATION_TYPE, TARGET_NAME, TARGET_TYPE and
                                // TARGET_PROPERTY.
                                return 4;
                            }
                    })
             });
     }


    public String getOracleHome(String targetName, String targetType, Connection conn)
            throws HarvesterException
     {
         // Always passes oracle_bi_cluster_controller as the type argument and appends the
         // caller's targetType as the last argument.
         return BIUtil.getBIOH(targetName, "oracle_bi_cluster_controller", conn, targetType);
     }
    
     public boolean hasFakeOracleHome(Connection conn)
            throws HarvesterException
     {
         // True for every connection; conn is never read.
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
         // Uses the system component host lookup, as BIJavaHostHarvester does, whereas
         // BIInstanceHarvester asks for the admin server host.
         return BIUtil.getBISystemComponentHost(targetName, "oracle_bi_cluster_controller", conn, targetType);
     }
   
    
}
