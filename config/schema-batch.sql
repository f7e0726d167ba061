-- Tables of the batch part (MariaDB): job id registry, job step status, batch log and batch detail log
-- (log.batch.db DAOs by JDBC; src/main/resources/com/galtetia/log/hbm/batch/*.hbm.xml for Hibernate).

CREATE TABLE IF NOT EXISTS batchjobidmanage (
  batchid VARCHAR(128) NOT NULL PRIMARY KEY,
  integrationserviceid VARCHAR(64),
  xid VARCHAR(128),
  batchagentid VARCHAR(64),
  sourcefilename VARCHAR(1000),
  targetfilename VARCHAR(1000),
  issuccess VARCHAR(4),
  senderip VARCHAR(64),
  batchidmaketime VARCHAR(32),
  sqlparameter VARCHAR(2000),
  retrycount INT DEFAULT 0,
  pretaskparameter VARCHAR(2000),
  posttaskparameter VARCHAR(2000),
  targetindex INT DEFAULT 0,
  errormessage TEXT,
  successmessage TEXT,
  totalcount BIGINT DEFAULT 0
);

CREATE TABLE IF NOT EXISTS batchjobstatus (
  jobid VARCHAR(128) NOT NULL PRIMARY KEY,
  prejobstepcount INT,
  postjobstepcount INT,
  mainjobstepcount INT,
  currentprestep INT,
  currentpoststep INT,
  currentmainstep INT,
  updatetime VARCHAR(32)
);

CREATE TABLE IF NOT EXISTS log_batch (
  batchid VARCHAR(128) NOT NULL PRIMARY KEY,
  integrationserviceid VARCHAR(64),
  appid VARCHAR(64),
  processdate VARCHAR(8),
  starttime VARCHAR(32),
  endtime VARCHAR(32),
  retrystarttime VARCHAR(32),
  retryendtime VARCHAR(32),
  totalcount BIGINT,
  successcount BIGINT,
  failurecount BIGINT,
  servername VARCHAR(128),
  recvfilename VARCHAR(1000),
  recvfilepath VARCHAR(1000),
  sendfilename VARCHAR(1000),
  sendfilepath VARCHAR(1000),
  processsequence INT,
  batchtype VARCHAR(8),
  processcontents TEXT,
  isjobfinished VARCHAR(4),
  version INT
);

CREATE TABLE IF NOT EXISTS logbatchDetail (
  batchid VARCHAR(128) NOT NULL,
  batchserialnumber BIGINT NOT NULL,
  integrationserviceid VARCHAR(64),
  appid VARCHAR(64),
  processdate VARCHAR(8),
  batchunitjobsequence VARCHAR(32),
  servicesequncenumber INT,
  batchmodelprocessseq VARCHAR(32),
  modelcomponentname VARCHAR(128),
  modelprocesscontent VARCHAR(256),
  finalstep VARCHAR(4),
  processmessagetime VARCHAR(32),
  resultcode VARCHAR(4),
  errorcode VARCHAR(32),
  errorcontents TEXT,
  batchrprocnumber INT,
  version INT,
  KEY (batchid, batchserialnumber)
);
