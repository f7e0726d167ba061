-- Tables (MariaDB) of the util tools beyond the rule repository (config/schema-rule.sql; run that first).
-- util.rulechange bulk changes: the server history table they edit and the rule reservation table.
CREATE TABLE IF NOT EXISTS server_h LIKE Server;

CREATE TABLE IF NOT EXISTS fiss_rule_rsvt_change (
  FISS_RSVTID VARCHAR(20),
  FISS_RSVT_TYPE VARCHAR(30),
  FISS_RULEID VARCHAR(255),
  FISS_VERSION DECIMAL(10,1),
  FISS_RSVT_TIME VARCHAR(12),
  FISS_RSVT_FINISH_YN VARCHAR(1),
  FISS_RSVT_RESULT_YN VARCHAR(1),
  FISS_RSVT_MSG VARCHAR(4000),
  FISS_RSVT_LAST_DDT DATETIME,
  FISS_RSVT_LAST_USER VARCHAR(30),
  FISS_RSVT_LAST_IP VARCHAR(64)
);
