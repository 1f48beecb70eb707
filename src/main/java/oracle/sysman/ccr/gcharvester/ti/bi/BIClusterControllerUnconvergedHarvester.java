package oracle.sysman.ccr.gcharvester.ti.bi;

import oracle.sysman.ccr.gcharvester.HarvesterSnapshotMD;

import org.apache.log4j.Category;

/**
  * This class contains methods to get data from GC and prepare the object{@link HarvesterSnapshotMD} that gets dumped to the Harvester file finally.
  */

public class BIClusterControllerUnconvergedHarvester
{
    /**
     * The log4j logger is named after this class.
     */
    private static final Category s_log = Category.getInstance( BIClusterControllerUnconvergedHarvester.class.getName());


    public BIClusterControllerUnconvergedHarvester(){}

    /**
     * Builds the snapshot without a database connection. It must match the fallback that
     * BIClusterControllerHarvester appends when no "orcl_tp_config" snapshot exists.
     */
    public static HarvesterSnapshotMD createBIClusterControllerSnapshotMD()
    {
       
        if (s_log.isInfoEnabled())
        {
            String msg = "Comes to createBIClusterControllerSnapshotMD";
            s_log.info(msg);
        }


        HarvesterSnapshotMD clusterControllerHarvesterSnapshotMD = new HarvesterSnapshotMD("oracle_bi_cluster_controller",
                                                                                                                                                                      "orcl_tp_config",
                                                                                                                                                                      "oracle_bi_cluster_controller",
                                                                                                                                                                      "oracle_bi_cluster_controller_config");

        addBIClusterControllerMetrics(clusterControllerHarvesterSnapshotMD);
        return clusterControllerHarvesterSnapshotMD;
    }

    private static void addBIClusterControllerMetrics(HarvesterSnapshotMD clusterControllerHarvesterSnapshotMD)
    {
          //Create an instance of the converged harvester so that we can reuse the same method that gets the configuration
           BIClusterControllerHarvester clusterControllerHarvester= new BIClusterControllerHarvester("oracle_bi_cluster_controller");
           // The harvester object exists only because getBIClusterControllerMetrics is an instance
           // method. Only the association metric is added here.
           clusterControllerHarvesterSnapshotMD.addEMMetricMD(clusterControllerHarvester.getBIClusterControllerMetrics());
    }


}
