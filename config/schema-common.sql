-- Tables written and read by the common part (MariaDB syntax). Run config/schema-rule.sql first.
-- errorcodemap: rows inserted by common.util.ErrorCodeLoader.insertDB. It is the rule repository's
-- ErrorCodeMap (read by rule.loader.dao.ErrorCodeDAO) under the lower-case name the loader writes,
-- since MariaDB table names are case-sensitive here (lower_case_table_names=0).
ALTER TABLE ErrorCodeMap ADD COLUMN IF NOT EXISTS ErrorCodeName VARCHAR(255);
CREATE OR REPLACE VIEW errorcodemap AS
  SELECT SystemCode AS systemcode, ErrorCode AS errorcode, AppErrorCode AS apperrorcode,
         ErrorCodeName AS errorcodename, VERSION AS version
  FROM ErrorCodeMap;
