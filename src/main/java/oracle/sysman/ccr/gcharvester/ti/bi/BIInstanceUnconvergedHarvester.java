/*
 * Builds an oracle_bi_instance configuration snapshot without going through the converged
 * superclass. createBIInstanceSnapshotMD logs at info level, creates the snapshot and calls
 * addBIInstanceMetrics. That method attaches two metrics in order: first the association metric
 * taken from a throwaway BIInstanceHarvester, then the target version metric defined here. Nothing
 * here opens or uses a database connection; the metrics only describe queries.
 */
package oracle.sysman.ccr.gcharvester.ti.bi;

import oracle.sysman.ccr.gcharvester.HarvesterEMMetricMD;
import oracle.sysman.ccr.gcharvester.HarvesterOCMMetricMD;
import oracle.sysman.ccr.gcharvester.HarvesterSnapshotMD;
import oracle.sysman.ccr.gcharvester.QueryInfo;

import org.apache.log4j.Category;

/**
  * This class corresponds to the Unconverged Target type for BI Instance
  */

public class BIInstanceUnconvergedHarvester
{
     /**
      * Class logger; only the entry message of createBIInstanceSnapshotMD is written.
      */
     private static final Category s_log = Category.getInstance(BIInstanceUnconvergedHarvester.class.getName());



    public static HarvesterSnapshotMD createBIInstanceSnapshotMD()
    {
         
         if (s_log.isInfoEnabled())
         {
             String msg = "Comes to createBIInstanceSnapshotMD";
             s_log.info(msg);
         }


         // Same four values as the fallback snapshot in
         // BIInstanceHarvester.getHarvesterSnapshotMDs, so either path names the snapshot
         // identically.
         HarvesterSnapshotMD instanceHarvesterSnapshotMD = new HarvesterSnapshotMD( "oracle_bi_instance", 
                                                                                                                                                                  "orcl_tp_config", 
                                                                                                                                                                  "oracle_bi_domain", 
                                                                                                                                                                  "oracle_bi_domain_config");
        
    
         
         addBIInstanceMetrics(instanceHarvesterSnapshotMD);
         return instanceHarvesterSnapshotMD; 
     }
     
     
     private static void addBIInstanceMetrics(HarvesterSnapshotMD instanceHarvesterSnapshotMD)
     {

         // Built only to reach getBIInstanceMetrics; its constructor just hands oracle_bi_instance
         // to the converged superclass, and no connection is involved.
         BIInstanceHarvester convergedHarvester= new BIInstanceHarvester("oracle_bi_instance");
        //Association metrics
        instanceHarvesterSnapshotMD.addEMMetricMD(convergedHarvester.getBIInstanceMetrics());
        
        //Fetch Target Version
        instanceHarvesterSnapshotMD.addEMMetricMD(getBIInstanceTargetVersion());
        

     }
     

     
     private static HarvesterEMMetricMD getBIInstanceTargetVersion()
     {  
         // Kept separate from the association metric; its one query selects a single column,
         // matching getColumnCount.
         return new HarvesterEMMetricMD(
                                        "MGMT_ECM_TARGET_VERSIONS", 
                                        2, 
                                        30.0F,
                                        new HarvesterOCMMetricMD[] 
                                         {new HarvesterOCMMetricMD(                                   
                                                 new QueryInfo()
                          {
                              public String getMetricName()
                              {    
                                  return "ECM_TARGET_VERSIONS";
                              }
                   
                              public String getQuery()
                              {
                                  // From the instance bound to :tn and :tt, finds each contained
                                  // oracle_bi_server, the oracle_home it is installed at, that
                                  // home's oracle_home_config snapshot, and the inventory
                                  // component named oracle.bi.bishiphome. DISTINCT collapses
                                  // servers sharing a version into one row, and any missing link
                                  // gives no rows.
                                  return "SELECT DISTINCT conf.version   FROM mgmt_targets t1,  mgmt_targets t2,  mgmt_targets t3,   mgmt_assoc_instances assoc1,   mgmt_assoc_instances assoc2,   mgmt_ecm_gen_snapshot snap,   MGMT_LL_INV_COMPONENT conf WHERE t1.target_name      = :tn AND t1.target_type        = :tt AND t2.target_type        ='oracle_bi_server' AND assoc1.dest_me_guid   =t2.target_guid AND t1.target_guid        =assoc1.source_me_guid AND assoc1.assoc_type     ='app_composite_contains' AND assoc2.source_me_guid = t2.target_guid AND assoc2.dest_me_guid   = t3.target_guid AND t3.target_type        ='oracle_home' AND assoc2.assoc_type     ='installed_at' AND snap.target_guid      =t3.target_guid AND snap.snapshot_type    ='oracle_home_config' AND conf.ecm_snapshot_id  =snap.snapshot_guid AND conf.name             ='oracle.bi.bishiphome'"; 
                              }
                   
                              public int getParameterLayout()
                              {
                                  return 2;
                              }
                   
                              public int getColumnCount()
                              {
                                  // One column, conf.version.
                                  return 1;
                              }
                          })
                          
                    });
     }
}
