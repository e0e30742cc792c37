-- Tech pack TST's traffic table TST_CELL_TAB of entity Cell: key CELL_ID, DROPS (sum), RATE (average).
INSERT INTO vmm_catalog (tp_id, tpmname, techpack, technologies) VALUES (2, 'TST', 'TST', 'Generic');
INSERT INTO wmn_entity (entity_id, entity_name) VALUES (10, 'Cell');
INSERT INTO wmd_dict_table (table_id, table_name, entity_id, tp_id, time_series) VALUES (10, 'TST_CELL_TAB', 10, 2, 'Y');
INSERT INTO wml_load_tables VALUES ('TST_CELL_TAB', 'CELL_ID', 'Y', 'Y', 'Y', 'Y');
INSERT INTO part_tables (table_name, tablespace_name) VALUES ('TST_CELL_TAB', 'TRAFFIC_LARGE');
INSERT INTO wmd_field_def (field_id, entity_id, field_type, field_group_id, field_aggregator, datatype)
  SELECT 100 + x, 10, 'C', field_group_id, a, 'I' FROM wmd_field_group, (VALUES (0, 'S'), (1, 'A')) v(x, a)
  WHERE field_group_short = 'PEG';
INSERT INTO wmd_dict_name VALUES (100, 10, '&Neutral.TST.drops'), (101, 10, '&Neutral.TST.rate');
INSERT INTO wmd_col_def (field_id, table_id, col_name, data_precision) VALUES (100, 10, 'DROPS', 10), (101, 10, 'RATE', 10);
INSERT INTO vmm_tp_field_mapping (field_id, tp_id, uuid, field_type) VALUES (100, 2, 'DROPS', 'C'), (101, 2, 'RATE', 'C');
CREATE TABLE TST_CELL_TAB (CELL_ID VARCHAR2(30), TSTAMP DATE, DROPS NUMBER(10), RATE NUMBER(10));
