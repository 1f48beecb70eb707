-- Stand-in for the management repository (H2 in Oracle mode): the plainest tables and columns
-- the harvester pass reads. Types are the Oracle ones.
CREATE ALIAS NLS_UPPER FOR 'oracle.jdbc.OracleJdbc.nlsUpper';
CREATE ALIAS NLS_LOWER FOR 'oracle.jdbc.OracleJdbc.nlsLower';

-- the harvester's own tables
CREATE TABLE mgmt_ocm_upl_props (name VARCHAR2(256) PRIMARY KEY, str_value VARCHAR2(4000), num_value NUMBER, ts_value TIMESTAMP);
CREATE TABLE mgmt_ocm_upl_metrics (target_name VARCHAR2(256), target_type VARCHAR2(64), snapshot_type VARCHAR2(64),
  table_name VARCHAR2(64), addl_target_info VARCHAR2(1024), is_changed NUMBER DEFAULT 1, last_harvest_ts DATE);
CREATE TABLE mgmt_ocm_upl_metrics_tmp (target_name VARCHAR2(256), target_type VARCHAR2(64), idx NUMBER);
CREATE TABLE mgmt_ocm_upl_md_tbls (target_type VARCHAR2(64), snapshot_type VARCHAR2(64), table_name VARCHAR2(64), kind NUMBER);
CREATE TABLE mgmt_ocm_upl_periodic_full (target_type VARCHAR2(64), snapshot_type VARCHAR2(64), table_name VARCHAR2(64),
  period NUMBER, last_update DATE);
CREATE SEQUENCE mgmt_ocm_upl_seq;

-- the repository's tables the pass reads
CREATE TABLE mgmt_versions (component_name VARCHAR2(64), version VARCHAR2(64));
CREATE TABLE mgmt_targets (target_guid RAW(16), target_name VARCHAR2(256), target_type VARCHAR2(64), display_name VARCHAR2(256),
  host_name VARCHAR2(256), timezone_region VARCHAR2(64), category_prop_1 VARCHAR2(64), discovered_name VARCHAR2(256));
CREATE TABLE mgmt_target_properties (target_guid RAW(16), property_name VARCHAR2(64), property_value VARCHAR2(1024),
  property_type VARCHAR2(64));
CREATE TABLE mgmt_type_properties (target_type VARCHAR2(64), property_name VARCHAR2(64), property_value VARCHAR2(1024));
CREATE TABLE mgmt_ecm_gen_snapshot (snapshot_guid RAW(16), target_guid RAW(16), target_name VARCHAR2(256),
  target_type VARCHAR2(64), snapshot_type VARCHAR2(64), is_current CHAR(1), start_timestamp DATE);
CREATE TABLE mgmt_ecm_snapshot_metadata (metadata_id RAW(16), snapshot_type VARCHAR2(64), target_type VARCHAR2(64));
CREATE TABLE mgmt_ecm_snapshot_md_tables (metadata_id RAW(16), name VARCHAR2(64));
CREATE TABLE mgmt_ecm_md_all_tbl_columns (metadata_id RAW(16), table_name VARCHAR2(64), name VARCHAR2(64), type VARCHAR2(8));

-- harvester registrations (read when CSI assignment is on)
CREATE TABLE em_ocm_registrations (rgtr_id NUMBER(38), hostname VARCHAR2(256), oracle_home VARCHAR2(1024),
  oracle_config_home VARCHAR2(1024), rgtr_typ VARCHAR2(16), gc_hostname VARCHAR2(256), gc_oracle_home VARCHAR2(1024),
  gc_rgtr_key VARCHAR2(256), org_id VARCHAR2(64), metalink_id VARCHAR2(256), csi VARCHAR2(64), client_key VARCHAR2(256),
  is_authenticated NUMBER, is_unique_csi NUMBER, is_fake_oh NUMBER, is_fake_host NUMBER, rgtr_status VARCHAR2(16),
  cipher_txt_id VARCHAR2(64), create_dt DATE, created_by VARCHAR2(64), update_dt DATE, updated_by VARCHAR2(64));
CREATE TABLE em_ocm_rgtr_target_map (rgtr_id NUMBER(38), target_guid RAW(16));
CREATE SEQUENCE em_ocm_registrations_seq;
