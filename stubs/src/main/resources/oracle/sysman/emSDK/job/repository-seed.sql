-- One host target with its current configuration snapshot and one configuration metric with a row.
INSERT INTO mgmt_versions VALUES ('CORE', '13.5.0.0.0');
INSERT INTO mgmt_ocm_upl_props (name, str_value) VALUES ('disable_csi_assignment', 'true');
INSERT INTO mgmt_targets VALUES (HEXTORAW('11111111111111111111111111111111'), 'host1.example.com', 'host',
  'host1.example.com', 'host1.example.com', 'UTC', 'Linux', 'host1.example.com');
INSERT INTO mgmt_type_properties VALUES ('host', 'NoOracleHome', 'true');
INSERT INTO mgmt_ecm_gen_snapshot VALUES (HEXTORAW('22222222222222222222222222222222'),
  HEXTORAW('11111111111111111111111111111111'), 'host1.example.com', 'host', 'll_host_config', 'Y', SYSDATE);
INSERT INTO mgmt_ecm_snapshot_metadata VALUES (HEXTORAW('33333333333333333333333333333333'), 'll_host_config', 'host');
INSERT INTO mgmt_ecm_snapshot_md_tables VALUES (HEXTORAW('33333333333333333333333333333333'), 'MGMT_ECM_OS');
INSERT INTO mgmt_ecm_md_all_tbl_columns VALUES (HEXTORAW('33333333333333333333333333333333'), 'MGMT_ECM_OS', 'NAME', 'S');
INSERT INTO mgmt_ecm_md_all_tbl_columns VALUES (HEXTORAW('33333333333333333333333333333333'), 'MGMT_ECM_OS', 'RELEASE', 'S');
INSERT INTO mgmt_ecm_md_all_tbl_columns VALUES (HEXTORAW('33333333333333333333333333333333'), 'MGMT_ECM_OS', 'ARCHITECTURE', 'S');
CREATE TABLE mgmt_ecm_os (ecm_snapshot_id RAW(16), name VARCHAR2(128), release VARCHAR2(128), architecture VARCHAR2(64));
INSERT INTO mgmt_ecm_os VALUES (HEXTORAW('22222222222222222222222222222222'), 'Linux', '5.10.0-seeded', 'x86_64');
