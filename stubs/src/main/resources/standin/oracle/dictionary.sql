-- Stands in for the Oracle server's data dictionary: the views the code reads, over H2's
-- INFORMATION_SCHEMA, and the tablespaces. Run by the stand-in (standin.oracle.StandIn) on a new
-- database after the product schema.

CREATE VIEW user_sequences AS
  SELECT sequence_name FROM information_schema.sequences WHERE sequence_schema = CURRENT_SCHEMA;

CREATE VIEW user_indexes AS
  SELECT index_name, table_name,
    CASE WHEN index_type_name IN ('PRIMARY KEY', 'UNIQUE INDEX') THEN 'UNIQUE' ELSE 'NONUNIQUE' END uniqueness
  FROM information_schema.indexes WHERE table_schema = CURRENT_SCHEMA;

-- H2 names the constraints it names itself CONSTRAINT_<n>, where Oracle uses SYS_C<n>.
CREATE VIEW user_constraints AS
  SELECT constraint_name, table_name,
    CASE constraint_type WHEN 'PRIMARY KEY' THEN 'P' WHEN 'UNIQUE' THEN 'U' WHEN 'FOREIGN KEY' THEN 'R' ELSE 'C' END constraint_type,
    CASE WHEN constraint_name LIKE 'CONSTRAINT\_%' ESCAPE '\' THEN 'GENERATED NAME' ELSE 'USER NAME' END generated,
    index_name
  FROM information_schema.table_constraints WHERE table_schema = CURRENT_SCHEMA;

CREATE VIEW user_cons_columns AS
  SELECT constraint_name, table_name, column_name, ordinal_position position
  FROM information_schema.key_column_usage WHERE table_schema = CURRENT_SCHEMA;

CREATE VIEW user_tab_cols AS
  SELECT table_name, column_name,
    CASE data_type WHEN 'CHARACTER VARYING' THEN 'VARCHAR2' WHEN 'CHARACTER' THEN 'CHAR'
      WHEN 'NUMERIC' THEN 'NUMBER' WHEN 'DECFLOAT' THEN 'NUMBER' WHEN 'CHARACTER LARGE OBJECT' THEN 'CLOB'
      WHEN 'TIMESTAMP' THEN CASE WHEN datetime_precision = 0 THEN 'DATE' ELSE 'TIMESTAMP' END
      ELSE data_type END data_type
  FROM information_schema.columns WHERE table_schema = CURRENT_SCHEMA;

CREATE VIEW all_tables AS
  SELECT table_schema owner, table_name FROM information_schema.tables
  WHERE table_type = 'BASE TABLE' AND table_schema <> 'INFORMATION_SCHEMA';

CREATE VIEW all_views AS
  SELECT table_schema owner, table_name view_name FROM information_schema.views
  WHERE table_schema <> 'INFORMATION_SCHEMA';

-- The tablespaces the stand-in offers; the physical clauses naming them are left out of the DDL.
CREATE TABLE dba_tablespaces (
  tablespace_name VARCHAR2(30) NOT NULL PRIMARY KEY
);
INSERT INTO dba_tablespaces (tablespace_name) VALUES ('SYSTEM'), ('SYSAUX'), ('USERS'), ('TEMP'),
  ('TRAFFIC_SMALL'), ('TRAFFIC_SMALL_OVFW'), ('TRAFFIC_MEDIUM'), ('TRAFFIC_MEDIUM_OVFW'),
  ('TRAFFIC_LARGE'), ('TRAFFIC_LARGE_OVFW'), ('TRAFFIC_JUMBO'), ('TRAFFIC_JUMBO_OVFW');
