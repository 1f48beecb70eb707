-- What the skipped PL/SQL (HISTORY_POPULATE_CODE, PREPARE_DATA_SHIPMENT_SQL, FIXUP_METRICS_SQL)
-- leaves when the host's snapshot has changed since the last pass: the changed metric marked,
-- the target staged, and the time of the changes.
DELETE FROM mgmt_ocm_upl_metrics WHERE snapshot_type <> 'internal_props';
INSERT INTO mgmt_ocm_upl_metrics (target_name, target_type, snapshot_type, table_name, is_changed)
  VALUES ('host1.example.com', 'host', 'll_host_config', 'MGMT_ECM_OS', 1);
DELETE FROM mgmt_ocm_upl_metrics_tmp;
INSERT INTO mgmt_ocm_upl_metrics_tmp VALUES ('host1.example.com', 'host', 1);
MERGE INTO mgmt_ocm_upl_props p USING dual ON (name = 'changes_ts')
  WHEN MATCHED THEN UPDATE SET p.ts_value = SYSTIMESTAMP
  WHEN NOT MATCHED THEN INSERT (name, ts_value) VALUES ('changes_ts', SYSTIMESTAMP);
