-- Tech pack "Cell Pack-R1": on Cell the column &Attempts, its expression Attempts and the
-- expression Call_Attempts; UDCs on Network and reports that use them (or only look alike).
INSERT INTO vmm_catalog (tp_id, tpmname, valvalia_release, techpack) VALUES (5, 'Cell Pack-R1', '1.0', 'Cell');
INSERT INTO wmn_entity (entity_id, entity_name) VALUES (50, 'Cell'), (51, 'Network');
INSERT INTO wmd_field_def (field_id, entity_id, field_type) VALUES (501, 50, 'C'), (502, 50, 'E'), (503, 50, 'E');
INSERT INTO wmd_dict_name VALUES (501, 50, '&Attempts'), (502, 50, 'Attempts'), (503, 50, 'Call_Attempts');
INSERT INTO vmm_tp_field_mapping (field_id, tp_id) VALUES (501, 5), (502, 5), (503, 5);
INSERT INTO wmd_field_def (field_id, entity_id, field_type, field_group_id, calc_source)
  SELECT 510 + x, 51, 'U', field_group_id, c FROM wmd_field_group,
  (VALUES (0, 'Cell.attempts * 2'), (1, 'Call_Attempts + 1'), (2, 'Drops')) v(x, c) WHERE field_group_short = 'UDC';
INSERT INTO wmd_dict_name VALUES (510, 51, 'DoubleAttempts'), (511, 51, 'CallsPlusOne'), (512, 51, 'OnlyDrops');
INSERT INTO report_field_usage VALUES ('ann', 'Busy hour', 'Cell', 'Attempts'), ('bob', 'Daily', 'Network', 'Attempts');
