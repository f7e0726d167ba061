-- bw: the BPO table of the deferred management process models (rstore schema dfd.dfd_bpo_Schema), read by InputPortMap;
-- MANAGER is the manager whose model holds the job (the host example's models list their own jobs); STATE is the job's
-- state in its model (pause after a pause, run or null otherwise).
CREATE TABLE IF NOT EXISTS dfd_bpo (
	RULEID VARCHAR(64) NOT NULL PRIMARY KEY,
	STATUS SMALLINT,
	BIZ_DATE VARCHAR(8),
	CURRENT_SEQUENCE VARCHAR(32),
	INTERVAL_VALUE INT,
	MANAGER VARCHAR(64),
	STATE VARCHAR(8)
);
ALTER TABLE dfd_bpo ADD COLUMN IF NOT EXISTS MANAGER VARCHAR(64);
ALTER TABLE dfd_bpo ADD COLUMN IF NOT EXISTS STATE VARCHAR(8);
