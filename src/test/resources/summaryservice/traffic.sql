-- A small tech pack's dictionary, as an install leaves it, for the summary jobs: entity Cell, its
-- traffic table TST_CELL_TAB (key CELL_ID; counters drops sum, attempts avg, users max (M), each a
-- column field '&Neutral.TST.x' and its expression 'Neutral.TST.x'), a UDC drop_rate on Cell,
-- and four traffic rows.
INSERT INTO vmm_catalog (tp_id, tpmname, techpack, technologies) VALUES (2, 'TST', 'TST', 'Generic');
INSERT INTO wmn_entity (entity_id, entity_name, entity_table, fdn_attr, tp_id) VALUES (10, 'Cell', 'CELL', 'CELL_ID', 2);
INSERT INTO wmd_dict_table (table_id, table_name, entity_id, tp_id, time_series, table_option, frequency)
  VALUES (10, 'TST_CELL_TAB', 10, 2, 'Y', 0, '60');
INSERT INTO wml_load_tables VALUES ('TST_CELL_TAB', 'CELL_ID', 'Y', 'Y', 'Y', 'Y');
INSERT INTO part_tables VALUES ('TST_CELL_TAB', 'TRAFFIC_LARGE', 'D', 30, 0, 2, NULL, NULL, 'traffic');
CREATE TABLE fx (id INT, type CHAR(1), grp VARCHAR(9), aggr CHAR(1), name VARCHAR(40), col VARCHAR(9), dt CHAR(1));
INSERT INTO fx VALUES (100, 'C', 'PEG', 'S', '&Neutral.TST.drops', 'DROPS', 'I'),
  (101, 'C', 'PEG', 'A', '&Neutral.TST.attempts', 'ATTEMPTS', 'I'), (102, 'C', 'PEG', 'X', '&Neutral.TST.users', 'USERS', 'I'),
  (200, 'E', 'PEG', 'S', 'Neutral.TST.drops', 'DROPS', 'I'), (201, 'E', 'PEG', 'A', 'Neutral.TST.attempts', 'ATTEMPTS', 'I'),
  (202, 'E', 'PEG', 'X', 'Neutral.TST.users', 'USERS', 'I'), (300, 'U', 'UDC', 'A', 'drop_rate', NULL, 'F');
INSERT INTO wmd_field_def (field_id, entity_id, field_type, field_group_id, field_aggregator, vendor_id, datatype, field_access, calc_source)
  SELECT id, 10, type, g.field_group_id, aggr, 0, dt, 'S', CASE type WHEN 'E' THEN '{&' || name || '}'
  WHEN 'U' THEN '{&Neutral.TST.drops} / {&Neutral.TST.attempts}' END FROM fx JOIN wmd_field_group g ON g.field_group_short = grp;
INSERT INTO wmd_dict_name SELECT id, 10, name FROM fx;
INSERT INTO wmd_col_def (field_id, table_id, col_name, logical_name, data_precision, field_order)
  SELECT id, 10, col, col, 10, id FROM fx WHERE type = 'C';
INSERT INTO vmm_tp_field_mapping (field_id, tp_id, field_group_id, uuid, field_type, logical_column_name)
  SELECT id, 2, g.field_group_id, COALESCE(col, 'DROP_RATE'), type, col FROM fx JOIN wmd_field_group g ON g.field_group_short = grp;
INSERT INTO wmd_field_tech SELECT id, t.tech_id FROM fx, wmd_technology t WHERE t.tech_name = 'Generic';
DROP TABLE fx;
CREATE TABLE TST_CELL_TAB (CELL_ID VARCHAR2(30) NOT NULL, TSTAMP DATE NOT NULL, INSTANCE_ID NUMBER,
  DROPS NUMBER(10), ATTEMPTS NUMBER(10), USERS NUMBER(10), PRIMARY KEY (CELL_ID, TSTAMP));
INSERT INTO TST_CELL_TAB VALUES ('c1', TIMESTAMP '2024-01-08 10:00:00', 1, 2, 10, 5),
  ('c1', TIMESTAMP '2024-01-08 11:00:00', 1, 4, 30, 7), ('c1', TIMESTAMP '2024-01-09 10:00:00', 1, 1, 5, 3),
  ('c2', TIMESTAMP '2024-01-08 10:00:00', 2, 3, 20, 9);
INSERT INTO da_loaded_tables SELECT DISTINCT 10, TSTAMP, LOCALTIMESTAMP FROM TST_CELL_TAB;
