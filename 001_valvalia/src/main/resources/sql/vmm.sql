-- The VMM part of the PM schema: inventory, audit, archive, dictionary, network, loaders,
-- partition maintenance and system values.

-- Module inventory: one row per installed (or uninstalled) tech pack; times are epoch ms.
CREATE SEQUENCE vmm_catalog_seq START WITH 2;
CREATE TABLE vmm_catalog (
  tp_id NUMBER(10) DEFAULT vmm_catalog_seq.NEXTVAL PRIMARY KEY,
  tpmname VARCHAR2(255) NOT NULL,
  tpmrelease VARCHAR2(255),
  vendor VARCHAR2(255),
  tpmversion VARCHAR2(255),
  vendor_short_name VARCHAR2(255),
  install_time NUMBER(19),
  last_update NUMBER(19),
  patch_time NUMBER(19),
  technologies VARCHAR2(1000),
  subsystem VARCHAR2(1000),
  techpack VARCHAR2(255),
  valvalia_release VARCHAR2(255),
  valvalia_compatible_release VARCHAR2(255),
  customised_flag CHAR(1) DEFAULT 'N' NOT NULL,
  patch_flag CHAR(1) DEFAULT 'N' NOT NULL,
  uninstalled_flag CHAR(1) DEFAULT 'N' NOT NULL,
  drop_file VARCHAR2(1000));
-- the tech pack that owns user-defined fields and summaries
INSERT INTO vmm_catalog (tp_id, tpmname, techpack) VALUES (1, 'UDC', 'UDC');

-- Which tech pack requires which other one, at which release.
CREATE TABLE vmm_tp_dependency (
  tp_id NUMBER(10) NOT NULL,
  required_tp_id NUMBER(10) NOT NULL,
  required_release VARCHAR2(255));

-- Audit log: the messages logged for each tech pack and release, with their time.
CREATE SEQUENCE vmm_audit_log_seq;
CREATE TABLE vmm_audit_log (
  audit_id NUMBER(19) DEFAULT vmm_audit_log_seq.NEXTVAL PRIMARY KEY,
  tpmname VARCHAR2(255),
  valvalia_release VARCHAR2(255),
  timestamp NUMBER(19),
  message VARCHAR2(4000));

-- Archive: the database objects of each tech pack, dropped when it is deleted.
CREATE TABLE vmm_tp_table (tp_id NUMBER(10) NOT NULL, last_update NUMBER(19), table_name VARCHAR2(255) NOT NULL);
CREATE TABLE vmm_tp_trigger (tp_id NUMBER(10) NOT NULL, last_update NUMBER(19), trigger_name VARCHAR2(255) NOT NULL);
CREATE TABLE vmm_tp_sequence (tp_id NUMBER(10) NOT NULL, last_update NUMBER(19), sequence_name VARCHAR2(255) NOT NULL);
CREATE TABLE vmm_tp_view (tp_id NUMBER(10) NOT NULL, last_update NUMBER(19), view_name VARCHAR2(255) NOT NULL);

-- Descriminators: vendors, technologies, subsystems and qualifiers.
CREATE SEQUENCE wmd_id_seq;
CREATE TABLE wm_vendor (
  vendor_id NUMBER(10) DEFAULT wmd_id_seq.NEXTVAL PRIMARY KEY,
  vendor_name VARCHAR2(255) NOT NULL,
  vendor_short_name VARCHAR2(255),
  description VARCHAR2(1000));
INSERT INTO wm_vendor (vendor_id, vendor_name, vendor_short_name, description) VALUES (0, 'Neutral', 'N', 'No vendor');
CREATE TABLE wmd_technology (
  tech_id NUMBER(10) DEFAULT wmd_id_seq.NEXTVAL PRIMARY KEY,
  tech_name VARCHAR2(255) NOT NULL,
  tech_short_name VARCHAR2(255),
  description VARCHAR2(1000));
INSERT INTO wmd_technology (tech_name, tech_short_name, description) VALUES ('Generic', 'R', 'Generic Technology');
CREATE TABLE wmd_subsystem (
  subsystem_id NUMBER(10) DEFAULT wmd_id_seq.NEXTVAL PRIMARY KEY,
  subsystem_name VARCHAR2(255) NOT NULL,
  subsystem_short_name VARCHAR2(255),
  description VARCHAR2(1000));
CREATE TABLE wmd_qualifier (
  qualifier_id NUMBER(10) DEFAULT wmd_id_seq.NEXTVAL PRIMARY KEY,
  qualifier_name VARCHAR2(255) NOT NULL,
  qualifier_short_name VARCHAR2(255),
  description VARCHAR2(1000));

-- Field groups and aggregators.
CREATE TABLE wmd_field_group (
  field_group_id NUMBER(10) DEFAULT wmd_id_seq.NEXTVAL PRIMARY KEY,
  field_group_short VARCHAR2(30) NOT NULL,
  field_group_name VARCHAR2(255));
INSERT INTO wmd_field_group (field_group_short, field_group_name) VALUES ('PEG', 'Peg counters');
INSERT INTO wmd_field_group (field_group_short, field_group_name) VALUES ('PCALC', 'Calculated fields');
INSERT INTO wmd_field_group (field_group_short, field_group_name) VALUES ('EXT', 'Network configuration attributes');
INSERT INTO wmd_field_group (field_group_short, field_group_name) VALUES ('UDC', 'User defined calculations');
INSERT INTO wmd_field_group (field_group_short, field_group_name) VALUES ('DSM', 'Daily summary');
INSERT INTO wmd_field_group (field_group_short, field_group_name) VALUES ('WSM', 'Weekly summary');
INSERT INTO wmd_field_group (field_group_short, field_group_name) VALUES ('MSM', 'Monthly summary');
INSERT INTO wmd_field_group (field_group_short, field_group_name) VALUES ('RSM', 'Raw summary');
INSERT INTO wmd_field_group (field_group_short, field_group_name) VALUES ('HSM', 'Hourly summary');
CREATE TABLE wmd_aggregator_base (aggr_id VARCHAR2(10) PRIMARY KEY, aggr_name VARCHAR2(30) NOT NULL);
INSERT INTO wmd_aggregator_base VALUES ('S', 'Sum');
INSERT INTO wmd_aggregator_base VALUES ('A', 'Average');
INSERT INTO wmd_aggregator_base VALUES ('M', 'Minimum');
INSERT INTO wmd_aggregator_base VALUES ('X', 'Maximum');
INSERT INTO wmd_aggregator_base VALUES ('C', 'Count');
INSERT INTO wmd_aggregator_base VALUES ('F', 'First');
INSERT INTO wmd_aggregator_base VALUES ('L', 'Last');
INSERT INTO wmd_aggregator_base VALUES ('N', 'None');

-- Network model: entities, contexts, parent/child links, instances.
CREATE SEQUENCE wmn_entity_seq;
CREATE TABLE wmn_entity (
  entity_id NUMBER(10) DEFAULT wmn_entity_seq.NEXTVAL PRIMARY KEY,
  entity_name VARCHAR2(255) NOT NULL,
  description VARCHAR2(1000),
  entity_table VARCHAR2(255),
  fdn_attr VARCHAR2(255),
  default_name_expr VARCHAR2(1000),
  order_expr VARCHAR2(1000),
  label_expr VARCHAR2(1000),
  report_name_expr VARCHAR2(1000),
  report_name_header VARCHAR2(255),
  order_num NUMBER(10),
  is_group CHAR(1) DEFAULT 'N',
  image_key VARCHAR2(255),
  local_key_type VARCHAR2(255),
  tp_id NUMBER(10));
CREATE TABLE wmn_context (
  context_id NUMBER(10) DEFAULT wmd_id_seq.NEXTVAL PRIMARY KEY,
  context_name VARCHAR2(255) NOT NULL,
  context_use VARCHAR2(255),
  tp_id NUMBER(10));
-- links by entity name; a null parent is the root, a null context every context
CREATE TABLE wmn_entity_link (
  child_entity VARCHAR2(255) NOT NULL,
  parent_entity VARCHAR2(255),
  context_name VARCHAR2(255),
  parse_key VARCHAR2(255),
  label VARCHAR2(255),
  tp_id NUMBER(10));
CREATE SEQUENCE wmn_instance_seq;
CREATE TABLE wmn_instance (
  instance_id NUMBER(19) DEFAULT wmn_instance_seq.NEXTVAL PRIMARY KEY,
  entity_id NUMBER(10),
  fdn VARCHAR2(1000));
CREATE TABLE wmn_instance_context (
  fullkey VARCHAR2(4000),
  context_id NUMBER(10),
  instance_id NUMBER(19));

-- Dictionary tables: traffic, busy-hour, summary and entity tables of the tech packs.
CREATE SEQUENCE wmd_table_seq;
CREATE TABLE wmd_dict_table (
  table_id NUMBER(10) DEFAULT wmd_table_seq.NEXTVAL PRIMARY KEY,
  table_name VARCHAR2(255) NOT NULL,
  entity_id NUMBER(10),
  tp_id NUMBER(10),
  file_type VARCHAR2(255),
  time_series CHAR(1),
  table_option NUMBER(10),
  frequency VARCHAR2(30),
  mo_class VARCHAR2(255),
  activate_scenario VARCHAR2(30));
CREATE TABLE wmd_summary_table (
  table_id NUMBER(10) PRIMARY KEY,
  trunccode VARCHAR2(10),
  instance_column VARCHAR2(255),
  startdate DATE,
  enddate DATE);
CREATE TABLE wmd_summary_dep (summary_table_id NUMBER(10) NOT NULL, table_id NUMBER(10) NOT NULL);
CREATE TABLE wmd_summary_column (table_id NUMBER(10) NOT NULL, source_field_id NUMBER(10), target_field_id NUMBER(10));
CREATE TABLE wmd_dict_table_secondary_keys (
  table_id NUMBER(10) NOT NULL,
  field_name VARCHAR2(255) NOT NULL,
  secondary_field_order NUMBER(10),
  entity_name VARCHAR2(255),
  data_type VARCHAR2(30),
  key_length NUMBER(10));

-- Dictionary fields: columns ('C'), expressions ('E') and user-defined calculations ('U').
-- Column names carry a leading '&' in wmd_dict_name.
CREATE SEQUENCE wmd_field_seq;
CREATE TABLE wmd_field_def (
  field_id NUMBER(10) DEFAULT wmd_field_seq.NEXTVAL PRIMARY KEY,
  entity_id NUMBER(10),
  field_type CHAR(1) NOT NULL,
  field_group_id NUMBER(10),
  field_aggregator VARCHAR2(10),
  vendor_id NUMBER(10),
  datatype VARCHAR2(10),
  field_access CHAR(1) DEFAULT 'S' NOT NULL,
  description VARCHAR2(1000),
  datasource VARCHAR2(255),
  field_option NUMBER(10),
  weight_field_id NUMBER(10),
  report_header VARCHAR2(255),
  report_header2 VARCHAR2(255),
  colour NUMBER(10),
  font_style NUMBER(10),
  ref_entity_id NUMBER(10),
  label VARCHAR2(255),
  classifier VARCHAR2(255),
  calc_source VARCHAR2(4000));
CREATE TABLE wmd_dict_name (field_id NUMBER(10) PRIMARY KEY, entity_id NUMBER(10), name VARCHAR2(255) NOT NULL);
CREATE TABLE wmd_col_def (
  field_id NUMBER(10) PRIMARY KEY,
  table_id NUMBER(10),
  col_name VARCHAR2(255),
  logical_name VARCHAR2(255),
  min_value FLOAT,
  max_value FLOAT,
  data_precision NUMBER(10),
  data_length NUMBER(10),
  is_read_only CHAR(1),
  is_null_ok CHAR(1),
  default_value VARCHAR2(255),
  units VARCHAR2(255),
  is_frozen CHAR(1),
  field_order NUMBER(10));
CREATE TABLE wmd_field_tech (field_id NUMBER(10) NOT NULL, tech_id NUMBER(10) NOT NULL);
CREATE TABLE vmm_tp_field_mapping (
  field_id NUMBER(10) NOT NULL,
  tp_id NUMBER(10),
  field_group_id NUMBER(10),
  uuid VARCHAR2(255),
  field_type CHAR(1),
  logical_column_name VARCHAR2(255));
CREATE TABLE vmm_tp_std_field_mapping (
  field_id NUMBER(10) NOT NULL,
  tp_id NUMBER(10),
  field_group_id NUMBER(10),
  tablename VARCHAR2(255),
  field_type CHAR(1));
CREATE VIEW wmd_dict_field AS
  SELECT n.field_id, n.name field_name, n.entity_id, f.field_type, f.field_group_id, f.field_aggregator,
         c.table_id, c.col_name
  FROM wmd_dict_name n JOIN wmd_field_def f ON f.field_id = n.field_id
  LEFT JOIN wmd_col_def c ON c.field_id = n.field_id;

-- Loading: load tables, file types and the tables they feed.
CREATE TABLE wml_load_tables (
  table_name VARCHAR2(255) PRIMARY KEY,
  primary_key VARCHAR2(255),
  load_flag CHAR(1),
  summary_flag CHAR(1),
  purge_flag CHAR(1),
  availability_flag CHAR(1));
CREATE TABLE wml_file_type (
  file_type VARCHAR2(255) PRIMARY KEY,
  frequency VARCHAR2(30),
  description VARCHAR2(1000),
  entity_name VARCHAR2(255),
  vendor VARCHAR2(255),
  option1 NUMBER(10),
  option2 NUMBER(10),
  module_name VARCHAR2(255),
  file_extension VARCHAR2(30),
  generate_loader CHAR(1),
  activate_scenario CHAR(1),
  tp_id NUMBER(10));
CREATE TABLE wml_file_type_table (file_type VARCHAR2(255) NOT NULL, table_name VARCHAR2(255) NOT NULL);
CREATE TABLE lc_datasource (datasource_id NUMBER(10) PRIMARY KEY, datasource_name VARCHAR2(255) NOT NULL);
CREATE TABLE lc_loader_config (datasource_id NUMBER(10) NOT NULL, error_action_type VARCHAR2(30));
CREATE TABLE lc_rehoming_attributes (table_name VARCHAR2(255) NOT NULL, attribute_name VARCHAR2(255));

-- Field aliases per mangling context (util.mangler.DefaultSQLPersister) and the UUIDs handed out
-- to summary KPIs (util.uuid.impl.SummariesUUIDCache; entity names upper-case).
CREATE TABLE vmm_field_alias (
  context VARCHAR2(255) NOT NULL,
  name VARCHAR2(512) NOT NULL,
  alias VARCHAR2(30) NOT NULL,
  PRIMARY KEY (context, name));
CREATE TABLE vmm_kpi_uuid (
  entity_name VARCHAR2(255) NOT NULL,
  ref_entity_name VARCHAR2(255) NOT NULL,
  kpi_name VARCHAR2(512) NOT NULL,
  table_name VARCHAR2(255),
  column_name VARCHAR2(255),
  uuid VARCHAR2(255) NOT NULL,
  PRIMARY KEY (entity_name, ref_entity_name, kpi_name));

-- Partition maintenance of the time-series tables.
CREATE TABLE part_tables (
  table_name VARCHAR2(255) PRIMARY KEY,
  tablespace_name VARCHAR2(255),
  part_period CHAR(1),
  data_parts NUMBER(10),
  past_parts NUMBER(10),
  future_parts NUMBER(10),
  analyze_mask VARCHAR2(30),
  maint_proc VARCHAR2(255),
  table_type VARCHAR2(30));

-- System values, by name.
CREATE TABLE wm_system_values (name VARCHAR2(255) PRIMARY KEY, system_value VARCHAR2(4000));
INSERT INTO wm_system_values VALUES ('ProcessSummary', 'TRUE');
INSERT INTO wm_system_values VALUES ('EntityHierarchyType', 'NC');
CREATE VIEW wm_system_values_v AS SELECT name, system_value FROM wm_system_values;

-- Which report of which user uses which field.
CREATE TABLE report_field_usage (
  user_name VARCHAR2(255),
  report_name VARCHAR2(255),
  entity_name VARCHAR2(255),
  field_name VARCHAR2(255));

-- The further aggregations of existing KPIs (the source KPI's field id and the aggregator code)
-- that the KPI mapping service registers when summaries are synced.
CREATE TABLE kpi_aggregation (
  field_id INTEGER NOT NULL,
  aggregator VARCHAR2(10) NOT NULL,
  PRIMARY KEY (field_id, aggregator));
