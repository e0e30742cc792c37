-- The summary service's part of the PM schema: summary definitions, their runs, the engine
-- parameters and the data loaded.

CREATE SEQUENCE summary_id_seq START WITH 1 INCREMENT BY 1 NOCACHE;
CREATE SEQUENCE summary_history_id_seq START WITH 1 INCREMENT BY 1 NOCACHE;
CREATE SEQUENCE summary_date_id_seq START WITH 1 INCREMENT BY 1 NOCACHE;

-- One row per summary: its XML definition (an XMLType on Oracle), its user and the size of the
-- partitions of its tables (D, W, M, H, R).
CREATE TABLE summary_definition (
  summary_id NUMBER(10) NOT NULL,
  summary_name VARCHAR2(255) NOT NULL,
  user_id NUMBER(10),
  definition CLOB NOT NULL,
  partition_size VARCHAR2(1) DEFAULT 'D' NOT NULL,
  CONSTRAINT summary_definition_pk PRIMARY KEY (summary_id),
  CONSTRAINT summary_definition_uk UNIQUE (summary_name)
);

-- The runs of a summary, one row per interval (D, W, M, H, R).
CREATE TABLE summary_history (
  summary_history_id NUMBER(10) NOT NULL,
  summary_id NUMBER(10) NOT NULL,
  summary_interval VARCHAR2(1) NOT NULL,
  first_avail DATE,
  last_avail DATE,
  last_run_start DATE,
  last_run_end DATE,
  last_run_result NUMBER(10),
  last_run_text VARCHAR2(4000),
  last_successful_run DATE,
  CONSTRAINT summary_history_pk PRIMARY KEY (summary_history_id),
  CONSTRAINT summary_history_fk FOREIGN KEY (summary_id)
    REFERENCES summary_definition (summary_id) ON DELETE CASCADE
);

-- The dates a history row has summarised.
CREATE TABLE summary_summarized_dates (
  summary_date_id NUMBER(10) NOT NULL,
  summary_history_id NUMBER(10) NOT NULL,
  summarized_date DATE,
  CONSTRAINT summary_summarized_dates_pk PRIMARY KEY (summary_date_id),
  CONSTRAINT summary_summarized_dates_fk FOREIGN KEY (summary_history_id)
    REFERENCES summary_history (summary_history_id) ON DELETE CASCADE
);

-- Summary engine parameters. NumberSummaryInstance: how many summaries the engine runs at once.
CREATE TABLE summary_engine_param (
  var_id VARCHAR2(64) NOT NULL,
  var_value NUMBER(10) NOT NULL,
  CONSTRAINT summary_engine_param_pk PRIMARY KEY (var_id)
);
INSERT INTO summary_engine_param (var_id, var_value) VALUES ('NumberSummaryInstance', 1);

-- Data availability: the loads of each table (table_id of wmd_dict_table), with the start of the
-- data loaded and the time of the load.
CREATE TABLE da_loaded_tables (
  table_id NUMBER(10) NOT NULL,
  start_time DATE NOT NULL,
  loaded_time DATE NOT NULL
);
CREATE INDEX da_loaded_tables_ix ON da_loaded_tables (table_id, loaded_time);
