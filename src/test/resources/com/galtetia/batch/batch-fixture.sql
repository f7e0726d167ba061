-- Rules of the batch tests (ids UTB1_*): a batch rule moving a file directly (agent-side transfer)
-- from the source system's FTP directory /in to the target system's /out. The application's port
-- and encrypted password are set by the test.
DELETE FROM IntegrationService WHERE IntegrationServiceId LIKE 'UTB1\_%';
DELETE FROM BatchService WHERE integrationserviceid LIKE 'UTB1\_%';
DELETE FROM SystemEntity WHERE IntegrationServiceId LIKE 'UTB1\_%';
DELETE FROM ServiceTemplete WHERE ServiceTempleteId LIKE 'UTB1\_%';
DELETE FROM ServiceEntity WHERE ServiceTempleteId LIKE 'UTB1\_%';
DELETE FROM Service WHERE serviceid LIKE 'UTB1\_%';
DELETE FROM FileService WHERE serviceid LIKE 'UTB1\_%';
DELETE FROM AppSystem WHERE systemID LIKE 'UTB1\_%';
DELETE FROM ApplicationInfo WHERE systemid LIKE 'UTB1\_%';
DELETE FROM Application WHERE ApplicationID LIKE 'UTB1\_%';
DELETE FROM FileApplication WHERE ApplicationID LIKE 'UTB1\_%';
DELETE FROM Server WHERE ServerId LIKE 'UTB1\_%';

INSERT INTO IntegrationService (IntegrationServiceId, serviceTempleteId, isTwoPhaseCommit, messagevalidate, integrationType, workCode) VALUES
  ('UTB1_DIRECT', 'UTB1_TPL', 'N', 'N', 'B', NULL);
INSERT INTO BatchService (integrationserviceid, fetchcount, rollbacktype, waittimeout, fileseparatorclass, checksize, pretaskid, posttaskid, isdirect, binaryMode) VALUES
  ('UTB1_DIRECT', 0, 'A', 0, NULL, 'N', NULL, NULL, 'A', 'B');
INSERT INTO SystemEntity (IntegrationServiceId, EntityOrder, systemid, parserName, timeout) VALUES
  ('UTB1_DIRECT', 0, 'UTB1_SRCSYS', NULL, 0),
  ('UTB1_DIRECT', 1, 'UTB1_TGTSYS', NULL, 0);
INSERT INTO ServiceTemplete (ServiceTempleteId, returnType, returnIndex, isConcurrent) VALUES
  ('UTB1_TPL', 0, 0, 'N');
INSERT INTO ServiceEntity (ServiceTempleteId, EntityOrder, serviceId, syncType, RoutingMatchMethod, errorMappingId, servicetype, isSimutaneousCall, simulMatchMethod, aggMappingId) VALUES
  ('UTB1_TPL', 0, 'UTB1_SRCSVC', 0, 0, NULL, 'F', 'N', 0, NULL),
  ('UTB1_TPL', 1, 'UTB1_TGTSVC', 0, 0, NULL, 'F', 'N', 0, NULL);
INSERT INTO Service (serviceid, servicename, serviceblockflag, inputdatastructureid, outputdatastructureid, errordatastructureid, servicetype, interfaceType, SENDRECEIVETYPE) VALUES
  ('UTB1_SRCSVC', 'source file', 'N', NULL, NULL, NULL, 'F', NULL, NULL),
  ('UTB1_TGTSVC', 'target file', 'N', NULL, NULL, NULL, 'F', NULL, NULL);
INSERT INTO FileService (serviceid, filepath, filename, overwrite, filepermission, usesendfilename, usetempfilename, FileNameManagerClass, sentFileJob, movePath, moveName, createMovePath, resultPath, resultName) VALUES
  ('UTB1_SRCSVC', '/in', 'data.txt', 1, 0, 'N', 'N', NULL, 0, NULL, NULL, NULL, NULL, NULL),
  ('UTB1_TGTSVC', '/out', NULL, 1, 0, 'N', 'N', NULL, 0, NULL, NULL, NULL, NULL, NULL);
INSERT INTO AppSystem (systemID, SystemName, LoadBalanceType, useHealth, autoRecovery, checkGid, callLimit) VALUES
  ('UTB1_SRCSYS', 'source', '0', 'N', 'N', 'N', 0),
  ('UTB1_TGTSYS', 'target', '0', 'N', 'N', 'N', 0);
INSERT INTO ApplicationInfo (systemid, healthCheckStatus, appindex, ismaster, callweight, backupappindex, healthcheckinterval, applicationid, serverid) VALUES
  ('UTB1_SRCSYS', NULL, 0, 'Y', 1, 0, 0, 'UTB1_FTPAPP', 'UTB1_SVR'),
  ('UTB1_TGTSYS', NULL, 0, 'Y', 1, 0, 0, 'UTB1_FTPAPP', 'UTB1_SVR');
INSERT INTO Application (ApplicationID, ApplicationName, portNumber, AppUserID, AppUserPwd, applicationType) VALUES
  ('UTB1_FTPAPP', 'ftp', 21, 'ut', NULL, 'F');
INSERT INTO FileApplication (ApplicationID, filenameEncoding, dateformat, ftpmode, protocol, passphrase, privatekey, ignoreCheckSize, ftpRetryCount) VALUES
  ('UTB1_FTPAPP', NULL, NULL, 'N', 0, NULL, NULL, 'N', 1);
INSERT INTO Server (ServerId, ServerName, ipAddress) VALUES
  ('UTB1_SVR', 'local', '127.0.0.1');

-- UTB2_DB2FILE: rows of table utb2_src (MariaDB, system UTB2_DBSYS) mapped to a fixed-length file put
-- on the target system's FTP directory /out (system UTB1_TGTSYS), through the batch server and nodes.
DELETE FROM IntegrationService WHERE IntegrationServiceId LIKE 'UTB2\_%';
DELETE FROM BatchService WHERE integrationserviceid LIKE 'UTB2\_%';
DELETE FROM SystemEntity WHERE IntegrationServiceId LIKE 'UTB2\_%';
DELETE FROM ServiceTemplete WHERE ServiceTempleteId LIKE 'UTB2\_%';
DELETE FROM ServiceEntity WHERE ServiceTempleteId LIKE 'UTB2\_%';
DELETE FROM ServiceRoute WHERE ServiceTempleteId LIKE 'UTB2\_%';
DELETE FROM Service WHERE serviceid LIKE 'UTB2\_%';
DELETE FROM DBService WHERE serviceid LIKE 'UTB2\_%';
DELETE FROM FileService WHERE serviceid LIKE 'UTB2\_%';
DELETE FROM AppSystem WHERE systemID LIKE 'UTB2\_%';
DELETE FROM ApplicationInfo WHERE systemid LIKE 'UTB2\_%';
DELETE FROM Application WHERE ApplicationID LIKE 'UTB2\_%';
DELETE FROM DBApplication WHERE ApplicationID LIKE 'UTB2\_%';
DELETE FROM Field WHERE fieldid LIKE 'UTB2\_%';
DELETE FROM FieldGroup WHERE FieldGroupID LIKE 'UTB2\_%';
DELETE FROM FieldGroupMap WHERE FieldGroupid LIKE 'UTB2\_%';
DELETE FROM DataStructure WHERE DataStructureId LIKE 'UTB2\_%';
DELETE FROM Data WHERE datastructureid LIKE 'UTB2\_%';
DELETE FROM ServiceMappingRule WHERE MappingId LIKE 'UTB2\_%';
DELETE FROM DataMapping WHERE mappingid LIKE 'UTB2\_%';
DELETE FROM SourceColumns WHERE MAPPINGID LIKE 'UTB2\_%';

INSERT INTO IntegrationService (IntegrationServiceId, serviceTempleteId, isTwoPhaseCommit, messagevalidate, integrationType, workCode) VALUES
  ('UTB2_DB2FILE', 'UTB2_TPL', 'N', 'N', 'B', NULL);
INSERT INTO BatchService (integrationserviceid, fetchcount, rollbacktype, waittimeout, fileseparatorclass, checksize, pretaskid, posttaskid, isdirect, binaryMode) VALUES
  ('UTB2_DB2FILE', 100, 'A', 30, NULL, 'N', NULL, NULL, 'E', 'B');
INSERT INTO SystemEntity (IntegrationServiceId, EntityOrder, systemid, parserName, timeout) VALUES
  ('UTB2_DB2FILE', 0, 'UTB2_DBSYS', NULL, 0),
  ('UTB2_DB2FILE', 1, 'UTB1_TGTSYS', NULL, 0);
INSERT INTO ServiceTemplete (ServiceTempleteId, returnType, returnIndex, isConcurrent) VALUES
  ('UTB2_TPL', 0, 0, 'N');
INSERT INTO ServiceEntity (ServiceTempleteId, EntityOrder, serviceId, syncType, RoutingMatchMethod, errorMappingId, servicetype, isSimutaneousCall, simulMatchMethod, aggMappingId) VALUES
  ('UTB2_TPL', 0, 'UTB2_DBSVC', 0, 0, NULL, 'D', 'N', 0, NULL),
  ('UTB2_TPL', 1, 'UTB2_FILESVC', 0, 0, NULL, 'F', 'N', 0, NULL);
INSERT INTO ServiceRoute (ServiceTempleteId, EntityOrder, RouteOrder, targetServiceIndex, MappingId, isDefault, routePattern) VALUES
  ('UTB2_TPL', 0, 0, 1, 'UTB2_MAP', 'Y', NULL);
INSERT INTO Service (serviceid, servicename, serviceblockflag, inputdatastructureid, outputdatastructureid, errordatastructureid, servicetype, interfaceType, SENDRECEIVETYPE) VALUES
  ('UTB2_DBSVC', 'source table', 'N', NULL, 'UTB2_DS_ROW', NULL, 'D', NULL, NULL),
  ('UTB2_FILESVC', 'target file', 'N', 'UTB2_DS_OUT', NULL, NULL, 'F', NULL, NULL);
INSERT INTO DBService (serviceid, crudtype, tablename, query, querytype, datemanageclass, tablenameinitclass, queryHandlerClass, spType, filterhandler, defaultCrudType, filterCheckType, targetFetchCount) VALUES
  ('UTB2_DBSVC', 'S', 'utb2_src', 'select id, name from utb2_src order by id', 'L', NULL, NULL, NULL, NULL, NULL, NULL, NULL, 0);
INSERT INTO FileService (serviceid, filepath, filename, overwrite, filepermission, usesendfilename, usetempfilename, FileNameManagerClass, sentFileJob, movePath, moveName, createMovePath, resultPath, resultName) VALUES
  ('UTB2_FILESVC', '/out', 'rows.txt', 1, 0, 'N', 'N', NULL, 0, NULL, NULL, NULL, NULL, NULL);
INSERT INTO AppSystem (systemID, SystemName, LoadBalanceType, useHealth, autoRecovery, checkGid, callLimit) VALUES
  ('UTB2_DBSYS', 'source db', '0', 'N', 'N', 'N', 0);
INSERT INTO ApplicationInfo (systemid, healthCheckStatus, appindex, ismaster, callweight, backupappindex, healthcheckinterval, applicationid, serverid) VALUES
  ('UTB2_DBSYS', NULL, 0, 'Y', 1, 0, 0, 'UTB2_DBAPP', 'UTB1_SVR');
INSERT INTO Application (ApplicationID, ApplicationName, portNumber, AppUserID, AppUserPwd, applicationType) VALUES
  ('UTB2_DBAPP', 'mariadb', 3306, 'ism', NULL, 'D');
INSERT INTO DBApplication (ApplicationID, dbname, jdbctype, dbtype, dbparameter, appsystemname) VALUES
  ('UTB2_DBAPP', 'test', 4, 'Y', NULL, NULL);

INSERT INTO Field (fieldid, fieldname, fieldtype, fieldlength, fieldformat, fillchar, aligntype) VALUES
  ('UTB2_F_ID', 'id', 'N', 10, NULL, NULL, 'R'),
  ('UTB2_F_NAME', 'name', 'C', 20, NULL, NULL, 'L'),
  ('UTB2_O_ID', 'id', 'N', 4, NULL, '0', 'R'),
  ('UTB2_O_NAME', 'name', 'C', 8, NULL, NULL, 'L');
INSERT INTO FieldGroup (FieldGroupID, FieldDelimeter, FIELDGROUPNAME) VALUES
  ('UTB2_G_ROW', NULL, 'table row'),
  ('UTB2_G_OUT', NULL, 'file record');
INSERT INTO FieldGroupMap (FieldGroupid, fieldindex, fieldid, fieldoffset, diffvalue, iskey, isnull, issqlfunction, LengthFIeldType, inOutType, filterType) VALUES
  ('UTB2_G_ROW', 0, 'UTB2_F_ID', 0, 0, NULL, NULL, NULL, NULL, NULL, NULL),
  ('UTB2_G_ROW', 1, 'UTB2_F_NAME', 10, 0, NULL, NULL, NULL, NULL, NULL, NULL),
  ('UTB2_G_OUT', 0, 'UTB2_O_ID', 0, 0, NULL, NULL, NULL, NULL, NULL, NULL),
  ('UTB2_G_OUT', 1, 'UTB2_O_NAME', 4, 0, NULL, NULL, NULL, NULL, NULL, NULL);
INSERT INTO DataStructure (DataStructureId, datastructurename, datastructuretype) VALUES
  ('UTB2_DS_ROW', 'table row', '0'),
  ('UTB2_DS_OUT', 'file record', '0');
INSERT INTO Data (datastructureid, dataIndex, recorddelimeter, fieldgroupid) VALUES
  ('UTB2_DS_ROW', 0, NULL, 'UTB2_G_ROW'),
  ('UTB2_DS_OUT', 0, NULL, 'UTB2_G_OUT');
INSERT INTO ServiceMappingRule (MappingId, outputServiceId, DataStructureId) VALUES
  ('UTB2_MAP', 'UTB2_FILESVC', 'UTB2_DS_OUT');
INSERT INTO DataMapping (mappingid, dataindex, detailindex, columnindex, fieldid, customfunction) VALUES
  ('UTB2_MAP', 0, -1, 0, 'UTB2_O_ID', NULL),
  ('UTB2_MAP', 0, -1, 1, 'UTB2_O_NAME', 'toupper($1)');
INSERT INTO SourceColumns (MAPPINGID, DATAINDEX, DETAILINDEX, COLUMNINDEX, mappingindex, sourcedataindex, sourcedetailindex, sourcefieldindex, defaultvalue, fieldid, sourcemessageindex, path, isXml) VALUES
  ('UTB2_MAP', 0, -1, 0, 0, 0, -1, 0, NULL, 'UTB2_F_ID', 0, NULL, 'N'),
  ('UTB2_MAP', 0, -1, 1, 0, 0, -1, 1, NULL, 'UTB2_F_NAME', 0, NULL, 'N');

-- UTB3_FILE2DB: the fixed-length file /in/rows.txt of the source system's FTP directory (system
-- UTB1_SRCSYS, layout UTB2_DS_OUT) mapped to rows inserted into table utb3_tgt (system UTB2_DBSYS).
DELETE FROM IntegrationService WHERE IntegrationServiceId LIKE 'UTB3\_%';
DELETE FROM BatchService WHERE integrationserviceid LIKE 'UTB3\_%';
DELETE FROM SystemEntity WHERE IntegrationServiceId LIKE 'UTB3\_%';
DELETE FROM ServiceTemplete WHERE ServiceTempleteId LIKE 'UTB3\_%';
DELETE FROM ServiceEntity WHERE ServiceTempleteId LIKE 'UTB3\_%';
DELETE FROM ServiceRoute WHERE ServiceTempleteId LIKE 'UTB3\_%';
DELETE FROM Service WHERE serviceid LIKE 'UTB3\_%';
DELETE FROM DBService WHERE serviceid LIKE 'UTB3\_%';
DELETE FROM FileService WHERE serviceid LIKE 'UTB3\_%';
DELETE FROM Field WHERE fieldid LIKE 'UTB3\_%';
DELETE FROM FieldGroup WHERE FieldGroupID LIKE 'UTB3\_%';
DELETE FROM FieldGroupMap WHERE FieldGroupid LIKE 'UTB3\_%';
DELETE FROM DataStructure WHERE DataStructureId LIKE 'UTB3\_%';
DELETE FROM Data WHERE datastructureid LIKE 'UTB3\_%';
DELETE FROM ServiceMappingRule WHERE MappingId LIKE 'UTB3\_%';
DELETE FROM DataMapping WHERE mappingid LIKE 'UTB3\_%';
DELETE FROM SourceColumns WHERE MAPPINGID LIKE 'UTB3\_%';
DELETE FROM Task WHERE taskid LIKE 'UTB3\_%';
DELETE FROM TaskList WHERE taskid LIKE 'UTB3\_%';

INSERT INTO IntegrationService (IntegrationServiceId, serviceTempleteId, isTwoPhaseCommit, messagevalidate, integrationType, workCode) VALUES
  ('UTB3_FILE2DB', 'UTB3_TPL', 'N', 'N', 'B', NULL);
INSERT INTO BatchService (integrationserviceid, fetchcount, rollbacktype, waittimeout, fileseparatorclass, checksize, pretaskid, posttaskid, isdirect, binaryMode) VALUES
  ('UTB3_FILE2DB', 100, 'A', 30, NULL, 'N', 'UTB3_PRE', 'UTB3_POST', 'E', 'B');
INSERT INTO SystemEntity (IntegrationServiceId, EntityOrder, systemid, parserName, timeout) VALUES
  ('UTB3_FILE2DB', 0, 'UTB1_SRCSYS', NULL, 0),
  ('UTB3_FILE2DB', 1, 'UTB2_DBSYS', NULL, 0);
INSERT INTO ServiceTemplete (ServiceTempleteId, returnType, returnIndex, isConcurrent) VALUES
  ('UTB3_TPL', 0, 0, 'N');
INSERT INTO ServiceEntity (ServiceTempleteId, EntityOrder, serviceId, syncType, RoutingMatchMethod, errorMappingId, servicetype, isSimutaneousCall, simulMatchMethod, aggMappingId) VALUES
  ('UTB3_TPL', 0, 'UTB3_FILESRC', 0, 0, NULL, 'F', 'N', 0, NULL),
  ('UTB3_TPL', 1, 'UTB3_DBTGT', 0, 0, NULL, 'D', 'N', 0, NULL);
INSERT INTO ServiceRoute (ServiceTempleteId, EntityOrder, RouteOrder, targetServiceIndex, MappingId, isDefault, routePattern) VALUES
  ('UTB3_TPL', 0, 0, 1, 'UTB3_MAP', 'Y', NULL);
INSERT INTO Service (serviceid, servicename, serviceblockflag, inputdatastructureid, outputdatastructureid, errordatastructureid, servicetype, interfaceType, SENDRECEIVETYPE) VALUES
  ('UTB3_FILESRC', 'source file', 'N', NULL, 'UTB2_DS_OUT', NULL, 'F', NULL, NULL),
  ('UTB3_DBTGT', 'target table', 'N', 'UTB3_DS_TBL', NULL, NULL, 'D', NULL, NULL);
INSERT INTO FileService (serviceid, filepath, filename, overwrite, filepermission, usesendfilename, usetempfilename, FileNameManagerClass, sentFileJob, movePath, moveName, createMovePath, resultPath, resultName) VALUES
  ('UTB3_FILESRC', '/in', 'rows.txt', 1, 0, 'N', 'N', NULL, 0, NULL, NULL, NULL, NULL, NULL);
INSERT INTO DBService (serviceid, crudtype, tablename, query, querytype, datemanageclass, tablenameinitclass, queryHandlerClass, spType, filterhandler, defaultCrudType, filterCheckType, targetFetchCount) VALUES
  ('UTB3_DBTGT', 'C', 'utb3_tgt', NULL, 'L', NULL, NULL, NULL, NULL, NULL, NULL, NULL, 0);
INSERT INTO Field (fieldid, fieldname, fieldtype, fieldlength, fieldformat, fillchar, aligntype) VALUES
  ('UTB3_T_ID', 'id', 'N', 10, NULL, NULL, 'R'),
  ('UTB3_T_NAME', 'name', 'C', 20, NULL, NULL, 'L');
INSERT INTO FieldGroup (FieldGroupID, FieldDelimeter, FIELDGROUPNAME) VALUES
  ('UTB3_G_TBL', NULL, 'table columns');
INSERT INTO FieldGroupMap (FieldGroupid, fieldindex, fieldid, fieldoffset, diffvalue, iskey, isnull, issqlfunction, LengthFIeldType, inOutType, filterType) VALUES
  ('UTB3_G_TBL', 0, 'UTB3_T_ID', 0, 0, NULL, NULL, NULL, NULL, NULL, NULL),
  ('UTB3_G_TBL', 1, 'UTB3_T_NAME', 10, 0, NULL, NULL, NULL, NULL, NULL, NULL);
INSERT INTO DataStructure (DataStructureId, datastructurename, datastructuretype) VALUES
  ('UTB3_DS_TBL', 'table columns', '0');
INSERT INTO Data (datastructureid, dataIndex, recorddelimeter, fieldgroupid) VALUES
  ('UTB3_DS_TBL', 0, NULL, 'UTB3_G_TBL');
INSERT INTO ServiceMappingRule (MappingId, outputServiceId, DataStructureId) VALUES
  ('UTB3_MAP', 'UTB3_DBTGT', 'UTB3_DS_TBL');
INSERT INTO DataMapping (mappingid, dataindex, detailindex, columnindex, fieldid, customfunction) VALUES
  ('UTB3_MAP', 0, -1, 0, 'UTB3_T_ID', NULL),
  ('UTB3_MAP', 0, -1, 1, 'UTB3_T_NAME', 'tolower(rtrim($1))');
INSERT INTO SourceColumns (MAPPINGID, DATAINDEX, DETAILINDEX, COLUMNINDEX, mappingindex, sourcedataindex, sourcedetailindex, sourcefieldindex, defaultvalue, fieldid, sourcemessageindex, path, isXml) VALUES
  ('UTB3_MAP', 0, -1, 0, 0, 0, -1, 0, NULL, 'UTB2_O_ID', 0, NULL, 'N'),
  ('UTB3_MAP', 0, -1, 1, 0, 0, -1, 1, NULL, 'UTB2_O_NAME', 0, NULL, 'N');
-- pre and post SQL tasks on the target DB, filled from the agent's -b / -a parameters
INSERT INTO Task (taskid, taskname) VALUES
  ('UTB3_PRE', 'pre tasks'),
  ('UTB3_POST', 'post tasks');
INSERT INTO TaskList (taskid, sequence, data, filename, issync, name, handlername, tasktype, systemid, taskruleid, port, parser) VALUES
  ('UTB3_PRE', '0', 'delete from utb3_tgt where name = ''#OLD#''', NULL, 'Y', 'remove old rows', NULL, 'T', 'UTB2_DBSYS', NULL, 0, NULL),
  ('UTB3_POST', '0', 'insert into utb3_tgt values (99, ''#NOTE#'')', NULL, 'Y', 'mark done', NULL, 'T', 'UTB2_DBSYS', NULL, 0, NULL);

-- UTB4_DB2JMS: the rows of utb2_src mapped (UTB2_MAP) to fixed-length text messages sent to queue
-- UTB4.Q of an ActiveMQ broker (system UTB4_MQSYS; the broker port is set by the test).
DELETE FROM IntegrationService WHERE IntegrationServiceId LIKE 'UTB4\_%';
DELETE FROM BatchService WHERE integrationserviceid LIKE 'UTB4\_%';
DELETE FROM SystemEntity WHERE IntegrationServiceId LIKE 'UTB4\_%';
DELETE FROM ServiceTemplete WHERE ServiceTempleteId LIKE 'UTB4\_%';
DELETE FROM ServiceEntity WHERE ServiceTempleteId LIKE 'UTB4\_%';
DELETE FROM ServiceRoute WHERE ServiceTempleteId LIKE 'UTB4\_%';
DELETE FROM Service WHERE serviceid LIKE 'UTB4\_%';
DELETE FROM JMSService WHERE SERVICEID LIKE 'UTB4\_%';
DELETE FROM AppSystem WHERE systemID LIKE 'UTB4\_%';
DELETE FROM ApplicationInfo WHERE systemid LIKE 'UTB4\_%';
DELETE FROM Application WHERE ApplicationID LIKE 'UTB4\_%';
DELETE FROM JMSApplication WHERE ApplicationID LIKE 'UTB4\_%';

INSERT INTO IntegrationService (IntegrationServiceId, serviceTempleteId, isTwoPhaseCommit, messagevalidate, integrationType, workCode) VALUES
  ('UTB4_DB2JMS', 'UTB4_TPL', 'N', 'N', 'B', NULL);
INSERT INTO BatchService (integrationserviceid, fetchcount, rollbacktype, waittimeout, fileseparatorclass, checksize, pretaskid, posttaskid, isdirect, binaryMode) VALUES
  ('UTB4_DB2JMS', 100, 'A', 30, NULL, 'N', NULL, NULL, 'E', 'B');
INSERT INTO SystemEntity (IntegrationServiceId, EntityOrder, systemid, parserName, timeout) VALUES
  ('UTB4_DB2JMS', 0, 'UTB2_DBSYS', NULL, 0),
  ('UTB4_DB2JMS', 1, 'UTB4_MQSYS', NULL, 0);
INSERT INTO ServiceTemplete (ServiceTempleteId, returnType, returnIndex, isConcurrent) VALUES
  ('UTB4_TPL', 0, 0, 'N');
INSERT INTO ServiceEntity (ServiceTempleteId, EntityOrder, serviceId, syncType, RoutingMatchMethod, errorMappingId, servicetype, isSimutaneousCall, simulMatchMethod, aggMappingId) VALUES
  ('UTB4_TPL', 0, 'UTB2_DBSVC', 0, 0, NULL, 'D', 'N', 0, NULL),
  ('UTB4_TPL', 1, 'UTB4_JMSSVC', 0, 0, NULL, 'J', 'N', 0, NULL);
INSERT INTO ServiceRoute (ServiceTempleteId, EntityOrder, RouteOrder, targetServiceIndex, MappingId, isDefault, routePattern) VALUES
  ('UTB4_TPL', 0, 0, 1, 'UTB2_MAP', 'Y', NULL);
INSERT INTO Service (serviceid, servicename, serviceblockflag, inputdatastructureid, outputdatastructureid, errordatastructureid, servicetype, interfaceType, SENDRECEIVETYPE) VALUES
  ('UTB4_JMSSVC', 'target queue', 'N', 'UTB2_DS_OUT', NULL, NULL, 'J', NULL, NULL);
INSERT INTO JMSService (SERVICEID, messagetype, queuename, queuecfname, sendtype) VALUES
  ('UTB4_JMSSVC', 'T', 'UTB4.Q', NULL, 'Q');
INSERT INTO AppSystem (systemID, SystemName, LoadBalanceType, useHealth, autoRecovery, checkGid, callLimit) VALUES
  ('UTB4_MQSYS', 'broker', '0', 'N', 'N', 'N', 0);
INSERT INTO ApplicationInfo (systemid, healthCheckStatus, appindex, ismaster, callweight, backupappindex, healthcheckinterval, applicationid, serverid) VALUES
  ('UTB4_MQSYS', NULL, 0, 'Y', 1, 0, 0, 'UTB4_MQAPP', 'UTB1_SVR');
INSERT INTO Application (ApplicationID, ApplicationName, portNumber, AppUserID, AppUserPwd, applicationType) VALUES
  ('UTB4_MQAPP', 'activemq', 61616, NULL, NULL, 'J');
INSERT INTO JMSApplication (ApplicationID, jmsType) VALUES
  ('UTB4_MQAPP', 'A');

-- UTB5_TASKFILE: the rows of utb2_src mapped (UTB2_MAP) to /out/rows.txt like UTB2_DB2FILE, with a
-- post task of type F: JobManager writes its data (the agent's -a NOTE filled in) to the job's fetch
-- folder and the target system's node puts that file as /out/task.txt.
DELETE FROM IntegrationService WHERE IntegrationServiceId LIKE 'UTB5\_%';
DELETE FROM BatchService WHERE integrationserviceid LIKE 'UTB5\_%';
DELETE FROM SystemEntity WHERE IntegrationServiceId LIKE 'UTB5\_%';
DELETE FROM Task WHERE taskid LIKE 'UTB5\_%';
DELETE FROM TaskList WHERE taskid LIKE 'UTB5\_%';

INSERT INTO IntegrationService (IntegrationServiceId, serviceTempleteId, isTwoPhaseCommit, messagevalidate, integrationType, workCode) VALUES
  ('UTB5_TASKFILE', 'UTB2_TPL', 'N', 'N', 'B', NULL);
INSERT INTO BatchService (integrationserviceid, fetchcount, rollbacktype, waittimeout, fileseparatorclass, checksize, pretaskid, posttaskid, isdirect, binaryMode) VALUES
  ('UTB5_TASKFILE', 100, 'A', 30, NULL, 'N', NULL, 'UTB5_POST', 'E', 'B');
INSERT INTO SystemEntity (IntegrationServiceId, EntityOrder, systemid, parserName, timeout) VALUES
  ('UTB5_TASKFILE', 0, 'UTB2_DBSYS', NULL, 0),
  ('UTB5_TASKFILE', 1, 'UTB1_TGTSYS', NULL, 0);
INSERT INTO Task (taskid, taskname) VALUES
  ('UTB5_POST', 'post tasks');
INSERT INTO TaskList (taskid, sequence, data, filename, issync, name, handlername, tasktype, systemid, taskruleid, port, parser) VALUES
  ('UTB5_POST', '0', 'rows sent #NOTE#', '/out/task.txt', 'Y', 'report file', NULL, 'F', 'UTB1_TGTSYS', NULL, 0, NULL);
