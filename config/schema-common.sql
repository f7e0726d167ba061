-- Tables written and read by the common part (MariaDB syntax).
-- errorcodemap: rows inserted by common.util.ErrorCodeLoader.insertDB.
CREATE TABLE IF NOT EXISTS errorcodemap (
  systemcode VARCHAR(32) NOT NULL,
  errorcode INT NOT NULL,
  apperrorcode VARCHAR(1024),
  errorcodename VARCHAR(256),
  version INT,
  PRIMARY KEY (systemcode, errorcode)
);
