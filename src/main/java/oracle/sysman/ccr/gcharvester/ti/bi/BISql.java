package oracle.sysman.ccr.gcharvester.ti.bi;

/**
 * <P>
 * This class is used to hold all the BI server queries.
 * </P>
 */
public class BISql
{
  /**
   * BI Analytics Query to get associated App Domain target name for BI instance
   */
  public static final String BI_ASSOC_QUERY =
    "SELECT 'member_of' as ASSOCIATION_TYPE, '/Farm_' || substr(wls.target_name,instr(wls.target_name,substr(wls.target_name,instr(wls.target_name, '_', 1, 1) + 1  ) )) as TARGET_NAME, assocTgt.target_type as TARGET_TYPE, \n"+
    "tgtProp1.property_value || ':' || tgtProp2.property_value  as TARGET_PROPERTY\n"+
    " FROM mgmt_targets assocTgt,mgmt_targets wls, mgmt_assoc_instances asso,mgmt_assoc_instances assoc1,mgmt_assoc_instances assoc2,mgmt_targets app,mgmt_target_properties prop, mgmt_targets BIInstTgt, mgmt_target_properties tgtProp1, mgmt_target_properties tgtProp2 \n"+
    "WHERE BIInstTgt.target_name = :tn AND BIInstTgt.target_type = :tt\n"+
    " AND BIInstTgt.target_guid = asso.source_me_guid AND asso.dest_me_guid= assocTgt.target_guid AND assocTgt.target_type='weblogic_domain'\n" +
    "AND tgtProp1.target_guid = assocTgt.target_guid AND tgtProp1.property_type = 'INSTANCE' AND tgtProp1.property_name = 'MachineName'\n"+
    " AND tgtProp2.target_guid = assocTgt.target_guid AND tgtProp2.property_type = 'INSTANCE' AND tgtProp2.property_name = 'WebLogicHome'\n"+
    " AND assoc1.dest_me_guid =asso.dest_me_guid " +
    " AND assoc1.assoc_type ='farm' AND assoc1.source_me_guid=app.target_guid AND app.target_type='j2ee_application' AND prop.target_guid=app.target_guid AND prop.property_name ='simpleAppName' AND prop.property_value ='analytics' AND assoc2.source_me_guid=prop.target_guid AND assoc2.assoc_type='deployed_on' AND wls.target_guid=assoc2.dest_me_guid";
  
    /**
  * BI Analytics Query to get associated App Domain target name for BI system components
  */
  public static final String BI_SYSTEM_COMPONENTS_ASSOC_QUERY =
"SELECT " +
"'member_of'     AS ASSOCIATION_TYPE, " +
"('/Farm_' || substr(assocTgt.target_name, instr(assocTgt.target_name, substr(assocTgt.target_name,instr(assocTgt.target_name, '_', 1, 1) + 1)))) as TARGET_NAME," +
"'oracle_bi_domain'   AS TARGET_TYPE, " +
"prop1.property_value  || ':' || prop2.property_value AS TARGET_PROPERTY " +
"FROM " +
"mgmt_targets assocTgt, " +
" mgmt_targets bi, " +
" mgmt_targets biSysComp, " +
" mgmt_assoc_instances assoc, " +
" mgmt_assoc_instances assoc1, " +
" mgmt_targets wl," +
" mgmt_assoc_instances wlasso," +
" mgmt_target_properties prop1," +
" mgmt_target_properties prop2 " +
"WHERE " +
"biSysComp.target_name = :tn " +
"AND biSysComp.target_type   = :tt " +
"AND bi.target_type          ='oracle_bi_instance' " +
"AND assoc.assoc_type        ='app_composite_contains' " +
"AND assoc.source_me_guid    =bi.target_guid " +
"AND assoc.assoc_type        ='app_composite_contains' " +
"AND assoc.dest_me_guid      =biSysComp.target_guid " +
"AND prop2.target_guid       = biSysComp.target_guid " +
"AND prop2.property_type     = 'INSTANCE' " +
"AND prop2.property_name     = 'OracleHome' " +
"AND wl.target_type          ='weblogic_domain' " +
"AND wlasso.source_me_guid   =bi.target_guid " +
"AND wlasso.dest_me_guid     =wl.target_guid " +
"AND wlasso.assoc_type       ='farm' " +
"AND prop1.target_guid       =wlasso.dest_me_guid " +
"AND prop1.property_type     = 'INSTANCE' " +
"AND prop1.property_name     = 'MachineName' " +
"AND assoc1.dest_me_guid     =wlasso.dest_me_guid " +
"AND assoc1.assoc_type       ='farm' " +
"AND assoc1.source_me_guid   =assocTgt.target_guid " + 
"AND assocTgt.target_name LIKE '%analytics(%' AND assocTgt.target_type='j2ee_application'";

  /**
   * BI instance query to get the version of the bishiphome component
   */
  public static final String BI_INSTANCE_VERSION_QUERY =
    "SELECT DISTINCT conf.version " +
    "  FROM mgmt_targets t1, " +
    " mgmt_targets t2, " +
    " mgmt_targets t3, " +
    "  mgmt_assoc_instances assoc1, " +
    "  mgmt_assoc_instances assoc2, " +
    "  mgmt_ecm_gen_snapshot snap, " +
    "  MGMT_LL_INV_COMPONENT conf " +
    "WHERE t1.target_name      = :tn " +
    "AND t1.target_type        = :tt " +
    "AND t2.target_type        ='oracle_bi_server' " +
    "AND assoc1.dest_me_guid   =t2.target_guid " +
    "AND t1.target_guid        =assoc1.source_me_guid " +
    "AND assoc1.assoc_type     ='app_composite_contains' " +
    "AND assoc2.source_me_guid = t2.target_guid " +
    "AND assoc2.dest_me_guid   = t3.target_guid " +
    "AND t3.target_type        ='oracle_home' " +
    "AND assoc2.assoc_type     ='installed_at' " +
    "AND snap.target_guid      =t3.target_guid " +
    "AND snap.snapshot_type    ='oracle_home_config' " +
    "AND conf.ecm_snapshot_id  =snap.snapshot_guid " +
    "AND conf.name             ='oracle.bi.bishiphome'";
  
  /**
   * BI Analytics Query to get the analytics application target name in the farm of a BI target
   */
  public static final String ANALYTICS_APP_TARGET_NAME_QUERY =
    "SELECT  ('/Farm_' || substr(assocTgt.target_name, instr(assocTgt.target_name, substr(assocTgt.target_name,instr(assocTgt.target_name, '_', 1, 1) + 1)))) as TARGET_NAME " +
    "FROM mgmt_targets bi," +
    "mgmt_targets assocTgt," +
    "mgmt_assoc_instances assoc," +
    "mgmt_assoc_instances assoc1," +
    "mgmt_target_properties prop " +
    "WHERE bi.target_name = :tn " +
    "AND bi.target_type = :tt " +
    "AND assoc.source_me_guid = bi.target_guid " +
    "AND assoc.assoc_type ='farm' " +
    "AND assoc1.dest_me_guid =assoc.dest_me_guid " +
    "AND assoc1.assoc_type ='farm' " +
    "AND assoc1.source_me_guid=assocTgt.target_guid " +
    "AND assocTgt.target_type='j2ee_application' " +
    "AND prop.target_guid     =assocTgt.target_guid " +
    "AND prop.property_name   ='simpleAppName' " +
    "AND prop.property_value  ='analytics'";
}
