/*
 * SQL and PL/SQL text for the registration code: registrations in em_ocm_registrations, their
 * links to targets in em_ocm_rgtr_target_map, and keyed settings in mgmt_ocm_upl_props. Statements
 * move registrations through status strings such as PENDING, PENDING_FULL, PROXY, PROXY_FULL and
 * RGSTRD, and several skip rows in a given status. Callers must bind values in exactly the order
 * of each statement's placeholders.
 */
package oracle.sysman.ccr.gcharvester.registration;

public class RegistrationSql
{


    /**
     * The target_guid comes from a subquery on name and type; if no target matches it is NULL, and
     * if several match the insert fails.
     */
    static final String ADD_TARGET_TO_RGST = "insert into em_ocm_rgtr_target_map(rgtr_id, target_guid) values( ?, " +
            "(select target_guid from mgmt_targets where target_name = ? and target_type = ? ))";

    static final String RGTR_SEQ = "EM_OCM_REGISTRATIONS_SEQ";

    /**
     * Nineteen binds: the eighteen columns from RGTR_ID to CIPHER_TXT_ID in order, then
     * CREATED_BY; CREATE_DT is taken from sysdate.
     */
    static final String INSERT_RGTR = "insert into em_ocm_registrations(RGTR_ID, HOSTNAME, ORACLE_HOME, ORACLE_CONFIG_HOME, " +
        "RGTR_TYP, GC_HOSTNAME, GC_ORACLE_HOME, GC_RGTR_KEY, ORG_ID, METALINK_ID, CSI, CLIENT_KEY, IS_AUTHENTICATED, IS_UNIQUE_CSI, " +
        "IS_FAKE_OH, IS_FAKE_HOST, RGTR_STATUS, CIPHER_TXT_ID, CREATE_DT, CREATED_BY) values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
        "sysdate, ?)";

    static final String REPO_URL = "select str_value from mgmt_ocm_upl_props where name = 'gc_repo_url'";

    /**
     * Insert and update are separate statements, so the caller chooses which one to run based on
     * whether REPO_URL returned a row.
     */
    static final String INSERT_REPO_URL = "insert into mgmt_ocm_upl_props(name, str_value) values('gc_repo_url',?)";

    static final String UPDATE_REPO_URL = "update mgmt_ocm_upl_props set str_value = ? where name = 'gc_repo_url'";

    /**
     * Shared column list, so every REG_ query returns the same eighteen columns in the same
     * positions; the trailing space lets the suffixes be appended directly.
     */
    private static final String REG_QUERY_BASE = "select r.RGTR_ID, r.HOSTNAME, r.ORACLE_HOME, r.ORACLE_CONFIG_HOME, " +
        "r.RGTR_TYP, r.GC_HOSTNAME, r.GC_ORACLE_HOME, r.GC_RGTR_KEY, r.ORG_ID, r.METALINK_ID, r.CSI, r.CLIENT_KEY, " +
        "r.IS_AUTHENTICATED, r.IS_UNIQUE_CSI, r.IS_FAKE_OH, r.IS_FAKE_HOST, r.RGTR_STATUS, r.CIPHER_TXT_ID from em_ocm_registrations r ";

    static final String REG_BY_ID  = REG_QUERY_BASE + " where r.RGTR_ID = ?";
    /**
     * The default registration is the one whose RGTR_ID equals num_value of the 'default_reg_id'
     * row; it takes no binds.
     */
    static final String REG_DEFAULT = REG_QUERY_BASE + ", mgmt_ocm_upl_props p where r.RGTR_ID = p.num_value and p.name = 'default_reg_id'";

    /**
     * Binds target name then type, and finds registrations linked to that target through the map
     * table.
     */
    static final String REG_BY_TARGET = REG_QUERY_BASE +
        ", em_ocm_rgtr_target_map m, mgmt_targets t where r.RGTR_ID = m.rgtr_id and m.target_guid = t.target_guid and t.target_name = ? and t.target_type = ?";

    static final String REG_BY_HOST_AND_OH = REG_QUERY_BASE +
        " where r.hostname = ? and r.oracle_home = ? and r.oracle_config_home = 'NONE' and RGTR_TYP = 'GC'";


    /**
     * Unlike REG_BY_HOST_AND_OH it ignores the homes, so it can return one row for each GC
     * registration on the host.
     */
    static final String REG_BY_HOST =   REG_QUERY_BASE + " where r.hostname = ? and RGTR_TYP = 'GC'";

    /**
     * One bind, the registration id; for every target linked to that registration it builds a
     * property object carrying the registration's csi and applies them all in one bulk call.
     */
    static final String GC_TRGT_PROP_UPDATE = "DECLARE l_prop_error               NUMBER; " +
            "l_prop_error_record        MGMT_TARGET_PROPERTY_OBJ; " +
            "l_prop_obj_array           MGMT_TARGET_PROPERTY_OBJ_ARRAY; " +
            "begin select MGMT_TARGET_PROPERTY_OBJ(t.target_name, " +
            "           t.target_type, " +
            "           em_properties.csi_display_name, " +
            "           mgmt_properties.INSTANCE, " +
            "           r.csi) " +
            "    bulk collect into l_prop_obj_array " +
            "    from em_ocm_registrations r, " +
            "         em_ocm_rgtr_target_map m, " +
            "         mgmt_targets t " +
            "    where r.rgtr_id = ? " +
            "     and m.rgtr_id = r.rgtr_id " +
            "     and t.target_guid = m.target_guid; " +
            "    em_properties.bulk_update_properties  (l_prop_obj_array,l_prop_error,l_prop_error_record); " +
            " END; ";

    static final String INSERT_DEFAULT_ID_PROP = "insert into mgmt_ocm_upl_props(name, num_value) values('default_reg_id', ?)";

    /**
     * Three binds; the third is the value stored under the CSI property name.
     */
    static final String GC_NEW_TARGET_CSI_PROP_UPDATE = "begin mgmt_properties.set_target_property(?, ?, " +
            "mgmt_properties.ORCL_GTP_CSI, mgmt_properties.INSTANCE, ?); end;";

    static final String DELETE_CHNG_TS = "delete from mgmt_ocm_upl_props where name = 'changes_ts'";

    /**
     * Same nineteen binds as UPDATE_RGTR, ending with UPDATED_BY and RGTR_ID, but applied whatever
     * the current status.
     */
    static final String UPDATE_RGTR_FORCE = "update em_ocm_registrations set HOSTNAME = ?, ORACLE_HOME = ?, ORACLE_CONFIG_HOME = ?, " +
            "RGTR_TYP = ?, GC_HOSTNAME = ?, GC_ORACLE_HOME = ?, GC_RGTR_KEY = ?, ORG_ID = ?, METALINK_ID = ?, CSI = ?, " +
            "CLIENT_KEY = ?, IS_AUTHENTICATED = ?, IS_UNIQUE_CSI = ?, IS_FAKE_OH = ?, IS_FAKE_HOST = ?, " +
            "RGTR_STATUS = ?, CIPHER_TXT_ID = ?, UPDATE_DT = sysdate, UPDATED_BY = ?  where RGTR_ID = ?";

    /**
     * Rows in PENDING status are left unchanged, so this update affects zero rows while a resync
     * is pending.
     */
    static final String UPDATE_RGTR = "update em_ocm_registrations set HOSTNAME = ?, ORACLE_HOME = ?, " +
            "ORACLE_CONFIG_HOME = ?, " + "RGTR_TYP = ?, GC_HOSTNAME = ?, GC_ORACLE_HOME = ?, GC_RGTR_KEY = ?, ORG_ID = ?, " +
            "METALINK_ID = ?, CSI = ?, " + "CLIENT_KEY = ?, IS_AUTHENTICATED = ?, IS_UNIQUE_CSI = ?, IS_FAKE_OH = ?, IS_FAKE_HOST = ?, " +
            "RGTR_STATUS = ?, CIPHER_TXT_ID = ?, UPDATE_DT = sysdate, UPDATED_BY = ?  where RGTR_ID = ? and RGTR_STATUS != 'PENDING'";

    /**
     * Binds CSI, CIPHER_TXT_ID, UPDATED_BY, then host, home and config home; it marks the row
     * PENDING and skips a row already PENDING.
     */
    static final String RESYNC_REG = "UPDATE em_ocm_registrations set CSI = ?, " +
            "CIPHER_TXT_ID = ?, IS_AUTHENTICATED = 1, IS_UNIQUE_CSI = 1, " +
            "UPDATED_BY = ?, UPDATE_DT = sysdate, RGTR_STATUS = 'PENDING' " +
            "WHERE HOSTNAME = ? and ORACLE_HOME = ? and ORACLE_CONFIG_HOME = ? and RGTR_TYP = 'GC' and RGTR_STATUS != 'PENDING'";

    /**
     * Seven binds, the sixth being the new status; it updates every GC registration in PROXY
     * status at once.
     */
    static final String UPDATE_PROXY_REG = "UPDATE em_ocm_registrations set CSI = ?, " +
            "ORG_ID = ?, IS_AUTHENTICATED = ?, IS_UNIQUE_CSI = ?, " +
            "UPDATED_BY = ?, UPDATE_DT = sysdate, RGTR_STATUS = ? ," +
            "METALINK_ID =  ? " +
            "WHERE RGTR_TYP = 'GC' and RGTR_STATUS = 'PROXY'";

    /**
     * Like GC_TRGT_PROP_UPDATE but with no binds, covering the targets of every GC registration in
     * PROXY or PROXY_FULL status.
     */
    static final String UPDATE_PROXY_TARGET_PROP = "DECLARE l_prop_error               NUMBER; " +
            "l_prop_error_record        MGMT_TARGET_PROPERTY_OBJ; " +
            "l_prop_obj_array           MGMT_TARGET_PROPERTY_OBJ_ARRAY; " +
            "begin select MGMT_TARGET_PROPERTY_OBJ(t.target_name, " +
            "           t.target_type, " +
            "           em_properties.csi_display_name, " +
            "           mgmt_properties.INSTANCE, " +
            "           r.csi) " +
            "    bulk collect into l_prop_obj_array " +
            "    from em_ocm_registrations r, " +
            "         em_ocm_rgtr_target_map m, " +
            "         mgmt_targets t " +
            "    where r.rgtr_typ = 'GC' " +
            "     and r.rgtr_status in ('PROXY' , 'PROXY_FULL') " +
            "     and m.rgtr_id = r.rgtr_id " +
            "     and t.target_guid = m.target_guid; " +
            "    em_properties.bulk_update_properties  (l_prop_obj_array,l_prop_error,l_prop_error_record); " +
            " END; ";

    /**
     * Renaming first means the later statements act only on rows captured by the first two
     * updates. Traced: PENDING becomes PENDING2 and stays so, PENDING_FULL ends as RGSTRD, and
     * PROXY_FULL ends as PROXY. Targets linked to all three get is_changed = 1, but only where a
     * metrics row already exists, since the MERGE has no insert branch.
     */
    static final String PROCESS_PENDING = "BEGIN \n" +
            "update em_ocm_registrations set rgtr_status = 'PENDING2' where rgtr_status = 'PENDING'; \n" +
            "update em_ocm_registrations set rgtr_status = 'PENDING_FULL2'  where rgtr_status = 'PENDING_FULL'; \n" +
            "MERGE into mgmt_ocm_upl_metrics p using ( " +
            "select t.target_name as target_name, t.target_type as target_type from em_ocm_registrations r, em_ocm_rgtr_target_map m, " +
            "mgmt_targets t where r.rgtr_status in( 'PENDING2' , 'PENDING_FULL2', 'PROXY_FULL') and r.RGTR_ID = m.rgtr_id " +
            "and m.target_guid = t.target_guid) tab on ( p.target_name = tab.target_name and p.target_type = tab.target_type) " +
            "WHEN MATCHED THEN UPDATE SET p.is_changed = 1; \n" +
            "update em_ocm_registrations  set rgtr_status = 'RGSTRD' where rgtr_status = 'PENDING_FULL2'; \n" +
            "update em_ocm_registrations  set rgtr_status = 'PROXY' where rgtr_status = 'PROXY_FULL'; \n" +
            "END; \n";

    /**
     * First bind is the receiving registration, second the source; the source's links are copied,
     * not removed.
     */
    static final String MOVE_TARGETS = "insert into em_ocm_rgtr_target_map(rgtr_id, target_guid) " +
            "select ?, target_guid from em_ocm_rgtr_target_map where rgtr_id = ?";

    /**
     * Links go before the registration row; both binds take the same id.
     */
    static final String DELETE_REG = "begin \n" +
            "delete from em_ocm_rgtr_target_map where rgtr_id = ?; \n" +
            "delete from em_ocm_registrations where rgtr_id = ?; \n" +
            "end; \n";

    static final String GET_RESYNC_SIGNAL = "select str_value from mgmt_ocm_upl_props where name = 'resynWithOCMCollector'";

    /**
     * The same value must be bound twice, once for the update branch and once for the insert
     * branch.
     */
    static final String UPDATE_RESYNC_SIGNAL = "MERGE INTO mgmt_ocm_upl_props p "
        + " USING dual "
        + "ON ( name = 'resynWithOCMCollector' ) "
        + "WHEN MATCHED THEN UPDATE SET p.str_value = ? "
        + "WHEN NOT MATCHED THEN INSERT (name, str_value) VALUES ('resynWithOCMCollector', ?)";

    /**
     * Binds type before name, the reverse of the other target lookups.
     */
    static final String TRIGGER_FULL_COLL = "update mgmt_ocm_upl_metrics set is_changed = 1 "
        + "where target_type = ? and target_name = ?";

    /**
     * Four binds: registration id, target name, target type, registration id again. The
     * registration row is deleted only once no links remain.
     */
    static final String DELETE_FRM_RGTR = "begin \n" +
            "delete from em_ocm_rgtr_target_map where rgtr_id = ? and target_guid in (select target_guid from mgmt_targets " +
            "where target_name = ? and target_type = ?); \n" +
            "delete from em_ocm_registrations r where r.rgtr_id = ? and not exists (select 'x' from em_ocm_rgtr_target_map where rgtr_id = r.rgtr_id); \n" +
            "end;\n";
}
