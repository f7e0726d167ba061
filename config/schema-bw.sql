-- bw: the BPO table of the deferred management process model (rstore schema dfd.dfd_bpo_Schema), read by InputPortMap.
CREATE TABLE IF NOT EXISTS dfd_bpo (
	RULEID VARCHAR(64) NOT NULL PRIMARY KEY,
	STATUS SMALLINT,
	BIZ_DATE VARCHAR(8),
	CURRENT_SEQUENCE VARCHAR(32),
	INTERVAL_VALUE INT
);
