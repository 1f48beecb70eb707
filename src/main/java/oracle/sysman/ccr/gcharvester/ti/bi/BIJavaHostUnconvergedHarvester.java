/*
 * Builds an oracle_bi_java_host configuration snapshot on its own. createBIJavaHostSnapshotMD logs
 * at info level and creates the snapshot, then addBIJavaHostMetrics attaches the single
 * association metric taken from a new BIJavaHostHarvester. Unlike the instance variant, no target
 * version metric is added.
 */
package oracle.sysman.ccr.gcharvester.ti.bi;

import oracle.sysman.ccr.gcharvester.HarvesterSnapshotMD;

import org.apache.log4j.Category;

/**
  * This class contains methods to get data from GC and prepare the object{@link HarvesterSnapshotMD} that gets dumped to the Harvester file finally.
  */

public class BIJavaHostUnconvergedHarvester
{
     private static final Category s_log = Category.getInstance(BIJavaHostUnconvergedHarvester.class.getName());



    public static HarvesterSnapshotMD createBIJavaHostSnapshotMD()
    {
         
         if (s_log.isInfoEnabled())
         {
             String msg = "Comes to createBIJavaHostSnapshotMD";
             s_log.info(msg);
         }


         // Same four values as the fallback in BIJavaHostHarvester.getHarvesterSnapshotMDs.
         HarvesterSnapshotMD biJavaHostSnapshotMD = new HarvesterSnapshotMD( "oracle_bi_java_host", 
                                                                                                                                                          "orcl_tp_config", 
                                                                                                                                                          "oracle_bi_java_host", 
                                                                                                                                                          "oracle_bi_java_host_config");


         addBIJavaHostMetrics(biJavaHostSnapshotMD);
         return biJavaHostSnapshotMD; 
     }
     
     
     private static void addBIJavaHostMetrics(HarvesterSnapshotMD biJavaHostSnapshotMD)
     {
         // Created only to call getBIJavaHostMetrics; no connection is passed or used.
         BIJavaHostHarvester convergedHarvester= new BIJavaHostHarvester("oracle_bi_java_host");
         
        biJavaHostSnapshotMD.addEMMetricMD(convergedHarvester.getBIJavaHostMetrics());

     }
    
}
