/*
 * Defines string constants naming monitored target types and the snapshot type each one's
 * configuration is stored under. An instance pairs a harvester target and snapshot type with an
 * OCM target and snapshot type, and keeps metric metadata keyed by metric name. Callers construct
 * it with all four type names, register metrics through addEMMetricMD, then look them up by name
 * or iterate the names.
 */
package oracle.sysman.ccr.gcharvester;

import java.util.HashMap;
import java.util.Set;

/** 
 * Contains static constant defininitions for the snapshot types used by the harvester.
 */
public class HarvesterSnapshotMD
{

    public static final String HOST_EM_TARGET_TYPE = "host";
    public static final String HOST_EM_SNAPSHOT_TYPE = "host_configuration";

    public static final String OH_TARGET_TYPE = "oracle_home";
    /**
     * Some constants have no public modifier, so only classes in this package can read them.
     */
    static final String OH_SNAPSHOT_TYPE = "oracle_home_config";

    static final String OVM_VS_EM_TARGET_TYPE = "oracle_vm_server";
    static final String OVM_VS_EM_SNAPSHOT_TYPE = "oracle_ovm_vs_config";

    /**
     * This OVM snapshot type pairs with the vm server host target type declared next, not with a
     * target type of its own.
     */
    static final String OVM_HOST_EM_SNAPSHOT_TYPE = "oracle_ovm_host_config";
    static final String OVM_VS_HOST_TARGET_TYPE = "oracle_vm_server_host";

    static final String OVM_VSP_EM_TARGET_TYPE = "oracle_vm_server_pool";
    static final String OVM_VSP_EM_SNAPSHOT_TYPE = "oracle_ovm_vsp_config";

    public static final String OVM_GUEST_EM_TARGET_TYPE = "oracle_vm_guest";
    static final String OVM_GUEST_EM_SNAPSHOT_TYPE = "oracle_ovm_vm_config";
    
    public static final String WEBLOGIC_SERVER = "weblogic_j2eeserver";
    public static final String WLSERVER_SNAPSHOT_TYPE  = "weblogic_j2eeserver_config";
    
    public static final String WEBLOGIC_DOMAIN = "weblogic_domain";
    public static final String WLDOMAIN_SNAPSHOT_TYPE  = "weblogic_domain_config";
    
    public static final String WEBLOGIC_CLUSTER = "weblogic_cluster";
    public static final String WLCLUSTER_SNAPSHOT_TYPE  = "weblogic_cluster_config";

    public static final String ORACLE_IAS_FARM ="oracle_ias_farm";
    public static final String ORACLE_IAS_FARM_SNAPSHOT_TYPE = "oracle_ias_farm_config";
    
    public static final String J2EE_APPLICATION="j2ee_application";
    public static final String J2EE_APP_SNAPSHOT_TYPE="j2ee_application_config";  

    // OBIEE Types and Snapshot Metadata
    public static final String ORACLE_BI_INSTANCE = "oracle_bi_instance";

    public static final String ORACLE_BI_DOMAIN = "oracle_bi_domain";    
    /**
     * Every ECM snapshot constant for the BI types holds this same value, so the snapshot type
     * alone cannot tell which BI target type produced it.
     */
    public static final String ORACLE_BI_INSTANCE_ECM_SNAPSHOT_TYPE = "orcl_tp_config";
    public static final String ORACLE_BI_DOMAIN_SNAPSHOT_TYPE  = "oracle_bi_domain_config";
    
    public static final String ORACLE_BI_SERVER = "oracle_bi_server";
    public static final String ORACLE_BI_SERVER_OCM_SNAPSHOT_TYPE  = "oracle_bi_server_config";
    public static final String ORACLE_BI_SERVER_ECM_SNAPSHOT_TYPE  = "orcl_tp_config";
    
    public static final String ORACLE_BI_PRESENTATION_SERVER = "oracle_bi_presentation_services";
    public static final String ORACLE_BI_PRESENTATION_SERVER_OCM_SNAPSHOT_TYPE  = "oracle_bi_presentation_services_config";
    public static final String ORACLE_BI_PRESENTATION_SERVER_ECM_SNAPSHOT_TYPE  = "orcl_tp_config";
    
    public static final String ORACLE_BI_JAVA_HOST = "oracle_bi_java_host";
    public static final String ORACLE_BI_JAVA_HOST_OCM_SNAPSHOT_TYPE  = "oracle_bi_java_host_config";
    public static final String ORACLE_BI_JAVA_HOST_ECM_SNAPSHOT_TYPE  = "orcl_tp_config";
    
    public static final String ORACLE_BI_SCHEDULER = "oracle_bi_scheduler";
    public static final String ORACLE_BI_SCHEDULER_OCM_SNAPSHOT_TYPE  = "oracle_bi_scheduler_config";
    public static final String ORACLE_BI_SCHEDULER_ECM_SNAPSHOT_TYPE  = "orcl_tp_config";
    
    public static final String ORACLE_BI_CLUSTER_CONTROLLER = "oracle_bi_cluster_controller";
    public static final String ORACLE_BI_CLUSTER_CONTROLLER_OCM_SNAPSHOT_TYPE  = "oracle_bi_cluster_controller_config";
    public static final String ORACLE_BI_CLUSTER_CONTROLLER_ECM_SNAPSHOT_TYPE  = "orcl_tp_config";
    

    /**
     * These four type names are set once in the constructor and are never null, because the
     * constructor rejects null.
     */
    private String m_harvesterTargetType;
    private String m_harvesterSnapshotType;
    private String m_ocmTargetType;
    private String m_ocmSnapshotType;
    
    /**
     * Maps each metric name to its HarvesterEMMetricMD; a metric added under a name already
     * present replaces the earlier entry.
     */
    private HashMap        m_metrics = new HashMap();


    public HarvesterSnapshotMD( String harvesterTargetType, String harvesterSnapshotType,
                                String ocmTargetType, String ocmSnapshotType )
    {
        // Only null is rejected; empty strings are accepted as type names.
        if( null==harvesterTargetType || null==harvesterSnapshotType ||
            null==ocmTargetType || null==ocmSnapshotType)
        {
            throw new IllegalArgumentException( "GC OCM Harvester: null parameter passed to HarvesterSnapshotMD constructor" );
        }

        m_harvesterTargetType = harvesterTargetType;
        m_harvesterSnapshotType = harvesterSnapshotType;
        m_ocmTargetType = ocmTargetType;
        m_ocmSnapshotType = ocmSnapshotType;
    }


    /**
     * Returns the OCM target type given to the constructor.
     */
    public String        getOCMTargetType() { return m_ocmTargetType; }


    public String        getOCMSnapshotType() { return m_ocmSnapshotType; }


    public String        getHarvesterTargetType() { return m_harvesterTargetType; }


    public String        getHarvesterSnapshotType() { return m_harvesterSnapshotType; }


    /**
     * Returns true when a metric of the same name was already stored and has now been replaced,
     * and false when the name is new. A null argument throws IllegalArgumentException instead.
     */
    public boolean       addEMMetricMD( HarvesterEMMetricMD md )
    {
        if( null==md )
        {
            throw new IllegalArgumentException(
                  "GC OCM Harvester: null parameter passed to HarvesterSnapshotMD.addEMMetricMD method" );
        }

        // just use Java Map.put call, it returns null if key was not in the map.
        return ( null != m_metrics.put( md.getName(), md ) );
    }


    /**
     * Returns null when no metric with this name has been added.
     */
    public HarvesterEMMetricMD         getEMMetricMD( String name )
    {
        return (HarvesterEMMetricMD)(m_metrics.get( name ));
    }


    /**
     * The returned set is HashMap's live key view, so later additions show up in it, and removing
     * a name from the set also drops that metric from this object.
     */
    Set                        getMetricNames()
    {
        return m_metrics.keySet();
    }
}
