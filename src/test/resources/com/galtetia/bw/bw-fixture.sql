-- Rules of the bw deferred test, MgmRouterImplTest (ids UTW2_*): a deferred service that reads the rows of utw2_src after
-- the start sequence and inserts them into utw2_tgt, both tables in the MariaDB database of the
-- `repository` resource. The template is concurrent (both entities queued, seq the key field), so the
-- manager splits the range into units kept in commit_tbl and queues them to the system's node.
-- UTW2_PLAIN is the same move on a plain template: its target goes by the queue router (no reply).
-- The application's encrypted password is set by the test.
DELETE FROM IntegrationService WHERE IntegrationServiceId LIKE 'UTW2\_%';
DELETE FROM DeferredService WHERE integrationserviceid LIKE 'UTW2\_%';
DELETE FROM SystemEntity WHERE IntegrationServiceId LIKE 'UTW2\_%';
DELETE FROM ServiceTemplete WHERE ServiceTempleteId LIKE 'UTW2\_%';
DELETE FROM ServiceEntity WHERE ServiceTempleteId LIKE 'UTW2\_%';
DELETE FROM ServiceRoute WHERE ServiceTempleteId LIKE 'UTW2\_%';
DELETE FROM ServiceMappingRule WHERE MappingId LIKE 'UTW2\_%';
DELETE FROM DataMapping WHERE mappingid LIKE 'UTW2\_%';
DELETE FROM SourceColumns WHERE MAPPINGID LIKE 'UTW2\_%';
DELETE FROM Service WHERE serviceid LIKE 'UTW2\_%';
DELETE FROM DBService WHERE serviceid LIKE 'UTW2\_%';
DELETE FROM DataStructure WHERE DataStructureId LIKE 'UTW2\_%';
DELETE FROM Data WHERE datastructureid LIKE 'UTW2\_%';
DELETE FROM FieldGroup WHERE FieldGroupID LIKE 'UTW2\_%';
DELETE FROM FieldGroupMap WHERE FieldGroupid LIKE 'UTW2\_%';
DELETE FROM Field WHERE fieldid LIKE 'UTW2\_%';
DELETE FROM AppSystem WHERE systemID LIKE 'UTW2\_%';
DELETE FROM ApplicationInfo WHERE systemid LIKE 'UTW2\_%';
DELETE FROM Application WHERE ApplicationID LIKE 'UTW2\_%';
DELETE FROM DBApplication WHERE ApplicationID LIKE 'UTW2\_%';
DELETE FROM Server WHERE ServerId LIKE 'UTW2\_%';

CREATE TABLE IF NOT EXISTS utw2_src (seq INT, name VARCHAR(20));
CREATE TABLE IF NOT EXISTS utw2_tgt (seq INT, name VARCHAR(20));
DELETE FROM utw2_src;
DELETE FROM utw2_tgt;
DELETE FROM commit_tbl WHERE serviceid LIKE 'UTW2\_%';
DELETE FROM eim_dfrd_log WHERE integrationserviceid LIKE 'UTW2\_%';
DELETE FROM eim_dfrd_err_data WHERE integrationserviceid LIKE 'UTW2\_%';
INSERT INTO utw2_src (seq, name) VALUES (1, 'one'), (2, 'two'), (3, 'three');

INSERT INTO IntegrationService (IntegrationServiceId, serviceTempleteId, isTwoPhaseCommit, messagevalidate, integrationType, workCode) VALUES
  ('UTW2_DFD', 'UTW2_TPL', 'N', 'N', 'D', NULL),
  ('UTW2_PLAIN', 'UTW2_PTPL', 'N', 'N', 'D', NULL);
INSERT INTO DeferredService (integrationserviceid, fetchinterval, datamaxseq, sequenceinitcondition, fetchcount, dayclosefieldvalue, dayclosefieldname, sequencefield, datefield, autogenerate, geninterval, pretaskid, posttaskid, rollbacktype, excludeValue, includeEndValue, closeHandler) VALUES
  ('UTW2_DFD', 10, NULL, '0', 100, NULL, NULL, 'seq', NULL, 'N', 0, NULL, NULL, 'A', NULL, 'N', NULL),
  ('UTW2_PLAIN', 10, NULL, '0', 100, NULL, NULL, 'seq', NULL, 'N', 0, NULL, NULL, 'A', NULL, 'N', NULL);
INSERT INTO SystemEntity (IntegrationServiceId, EntityOrder, systemid, parserName, timeout) VALUES
  ('UTW2_DFD', 0, 'UTW2_SYS', NULL, 0),
  ('UTW2_DFD', 1, 'UTW2_SYS', NULL, 0),
  ('UTW2_PLAIN', 0, 'UTW2_SYS', NULL, 0),
  ('UTW2_PLAIN', 1, 'UTW2_SYS', NULL, 0);
INSERT INTO ServiceTemplete (ServiceTempleteId, returnType, returnIndex, isConcurrent) VALUES
  ('UTW2_TPL', 0, 0, 'Y'),
  ('UTW2_PTPL', 0, 0, 'N');
INSERT INTO ServiceEntity (ServiceTempleteId, EntityOrder, serviceId, syncType, RoutingMatchMethod, errorMappingId, servicetype, isSimutaneousCall, simulMatchMethod, aggMappingId) VALUES
  ('UTW2_TPL', 0, 'UTW2_SRCSVC', 1, 0, NULL, 'D', 'N', 0, NULL),
  ('UTW2_TPL', 1, 'UTW2_TGTSVC', 1, 0, NULL, 'D', 'N', 0, NULL),
  ('UTW2_PTPL', 0, 'UTW2_SRCSVC', 1, 0, NULL, 'D', 'N', 0, NULL),
  ('UTW2_PTPL', 1, 'UTW2_TGTSVC', 1, 0, NULL, 'D', 'N', 0, NULL);
INSERT INTO ServiceRoute (ServiceTempleteId, EntityOrder, RouteOrder, targetServiceIndex, MappingId, isDefault, routePattern) VALUES
  ('UTW2_TPL', 0, 0, 1, 'UTW2_MAP', 'Y', NULL),
  ('UTW2_PTPL', 0, 0, 1, 'UTW2_MAP', 'Y', NULL);
INSERT INTO ServiceMappingRule (MappingId, outputServiceId, DataStructureId) VALUES
  ('UTW2_MAP', 'UTW2_TGTSVC', 'UTW2_DS');
INSERT INTO DataMapping (mappingid, dataindex, detailindex, columnindex, fieldid, customfunction) VALUES
  ('UTW2_MAP', 0, -1, 0, 'UTW2_SEQ', NULL),
  ('UTW2_MAP', 0, -1, 1, 'UTW2_NAME', NULL);
INSERT INTO SourceColumns (MAPPINGID, DATAINDEX, DETAILINDEX, COLUMNINDEX, mappingindex, sourcedataindex, sourcedetailindex, sourcefieldindex, defaultvalue, fieldid, sourcemessageindex, path, isXml) VALUES
  ('UTW2_MAP', 0, -1, 0, 0, 0, -1, 0, NULL, 'UTW2_SEQ', 0, NULL, 'N'),
  ('UTW2_MAP', 0, -1, 1, 0, 0, -1, 1, NULL, 'UTW2_NAME', 0, NULL, 'N');
INSERT INTO Service (serviceid, servicename, serviceblockflag, inputdatastructureid, outputdatastructureid, errordatastructureid, servicetype, interfaceType, SENDRECEIVETYPE) VALUES
  ('UTW2_SRCSVC', 'source table', 'N', NULL, 'UTW2_DS', NULL, 'D', NULL, NULL),
  ('UTW2_TGTSVC', 'target table', 'N', 'UTW2_DS', NULL, NULL, 'D', NULL, NULL);
INSERT INTO DBService (serviceid, crudtype, tablename, query, querytype, datemanageclass, tablenameinitclass, queryHandlerClass, spType, filterhandler, defaultCrudType, filterCheckType, targetFetchCount) VALUES
  ('UTW2_SRCSVC', 'R', 'utw2_src', 'select seq, name from utw2_src where seq > #STARTSEQ# order by seq', 'P', NULL, NULL, NULL, NULL, NULL, NULL, NULL, 0),
  ('UTW2_TGTSVC', 'C', 'utw2_tgt', 'insert into utw2_tgt (seq, name) values (#seq#, #name#)', 'P', NULL, NULL, NULL, NULL, NULL, NULL, NULL, 0);
INSERT INTO DataStructure (DataStructureId, datastructurename, datastructuretype) VALUES
  ('UTW2_DS', 'rows', '0');
INSERT INTO Data (datastructureid, dataIndex, recorddelimeter, fieldgroupid) VALUES
  ('UTW2_DS', 0, NULL, 'UTW2_G');
INSERT INTO FieldGroup (FieldGroupID, FieldDelimeter, FIELDGROUPNAME) VALUES
  ('UTW2_G', NULL, 'row');
INSERT INTO FieldGroupMap (FieldGroupid, fieldindex, fieldid, fieldoffset, diffvalue, iskey, isnull, issqlfunction, LengthFIeldType, inOutType, filterType) VALUES
  ('UTW2_G', 0, 'UTW2_SEQ', 0, 0, 'Y', NULL, NULL, NULL, NULL, NULL),
  ('UTW2_G', 1, 'UTW2_NAME', 10, 0, NULL, NULL, NULL, NULL, NULL, NULL);
INSERT INTO Field (fieldid, fieldname, fieldtype, fieldlength, fieldformat, fillchar, aligntype) VALUES
  ('UTW2_SEQ', 'seq', 'N', 10, NULL, NULL, 'R'),
  ('UTW2_NAME', 'name', 'C', 20, NULL, NULL, 'L');
INSERT INTO AppSystem (systemID, SystemName, LoadBalanceType, useHealth, autoRecovery, checkGid, callLimit) VALUES
  ('UTW2_SYS', 'deferred db', '0', 'N', 'N', 'N', 0);
INSERT INTO ApplicationInfo (systemid, healthCheckStatus, appindex, ismaster, callweight, backupappindex, healthcheckinterval, applicationid, serverid) VALUES
  ('UTW2_SYS', NULL, 0, 'Y', 1, 0, 0, 'UTW2_DBAPP', 'UTW2_SVR');
INSERT INTO Application (ApplicationID, ApplicationName, portNumber, AppUserID, AppUserPwd, applicationType) VALUES
  ('UTW2_DBAPP', 'mariadb', 3306, 'ism', NULL, 'D');
INSERT INTO DBApplication (ApplicationID, dbname, jdbctype, dbtype, dbparameter, appsystemname) VALUES
  ('UTW2_DBAPP', 'test', 4, 'Y', NULL, NULL);
INSERT INTO Server (ServerId, ServerName, ipAddress) VALUES
  ('UTW2_SVR', 'local', '127.0.0.1');

-- UTW3_DB2DB (BWBatchRouterTest): a two-phase batch rule moving the rows of utw2_src into utw3_tgt on the same
-- system (UTW2_SYS); its target rows go out through the project's RDBMS connector (BWDBTargetAction).
DELETE FROM IntegrationService WHERE IntegrationServiceId LIKE 'UTW3\_%';
DELETE FROM BatchService WHERE integrationserviceid LIKE 'UTW3\_%';
DELETE FROM SystemEntity WHERE IntegrationServiceId LIKE 'UTW3\_%';
DELETE FROM ServiceTemplete WHERE ServiceTempleteId LIKE 'UTW3\_%';
DELETE FROM ServiceEntity WHERE ServiceTempleteId LIKE 'UTW3\_%';
DELETE FROM ServiceRoute WHERE ServiceTempleteId LIKE 'UTW3\_%';
DELETE FROM ServiceMappingRule WHERE MappingId LIKE 'UTW3\_%';
DELETE FROM DataMapping WHERE mappingid LIKE 'UTW3\_%';
DELETE FROM SourceColumns WHERE MAPPINGID LIKE 'UTW3\_%';
DELETE FROM Service WHERE serviceid LIKE 'UTW3\_%';
DELETE FROM DBService WHERE serviceid LIKE 'UTW3\_%';
DROP TABLE IF EXISTS utw3_tgt;
CREATE TABLE utw3_tgt (seq INT PRIMARY KEY, name VARCHAR(20));

INSERT INTO IntegrationService (IntegrationServiceId, serviceTempleteId, isTwoPhaseCommit, messagevalidate, integrationType, workCode) VALUES
  ('UTW3_DB2DB', 'UTW3_TPL', 'Y', 'N', 'B', NULL);
INSERT INTO BatchService (integrationserviceid, fetchcount, rollbacktype, waittimeout, fileseparatorclass, checksize, pretaskid, posttaskid, isdirect, binaryMode) VALUES
  ('UTW3_DB2DB', 100, 'A', 30, NULL, 'N', NULL, NULL, 'E', 'B');
INSERT INTO SystemEntity (IntegrationServiceId, EntityOrder, systemid, parserName, timeout) VALUES
  ('UTW3_DB2DB', 0, 'UTW2_SYS', NULL, 0),
  ('UTW3_DB2DB', 1, 'UTW2_SYS', NULL, 0);
INSERT INTO ServiceTemplete (ServiceTempleteId, returnType, returnIndex, isConcurrent) VALUES
  ('UTW3_TPL', 0, 0, 'N');
INSERT INTO ServiceEntity (ServiceTempleteId, EntityOrder, serviceId, syncType, RoutingMatchMethod, errorMappingId, servicetype, isSimutaneousCall, simulMatchMethod, aggMappingId) VALUES
  ('UTW3_TPL', 0, 'UTW3_SRCSVC', 0, 0, NULL, 'D', 'N', 0, NULL),
  ('UTW3_TPL', 1, 'UTW3_TGTSVC', 0, 0, NULL, 'D', 'N', 0, NULL);
INSERT INTO ServiceRoute (ServiceTempleteId, EntityOrder, RouteOrder, targetServiceIndex, MappingId, isDefault, routePattern) VALUES
  ('UTW3_TPL', 0, 0, 1, 'UTW3_MAP', 'Y', NULL);
INSERT INTO ServiceMappingRule (MappingId, outputServiceId, DataStructureId) VALUES
  ('UTW3_MAP', 'UTW3_TGTSVC', 'UTW2_DS');
INSERT INTO DataMapping (mappingid, dataindex, detailindex, columnindex, fieldid, customfunction) VALUES
  ('UTW3_MAP', 0, -1, 0, 'UTW2_SEQ', NULL),
  ('UTW3_MAP', 0, -1, 1, 'UTW2_NAME', NULL);
INSERT INTO SourceColumns (MAPPINGID, DATAINDEX, DETAILINDEX, COLUMNINDEX, mappingindex, sourcedataindex, sourcedetailindex, sourcefieldindex, defaultvalue, fieldid, sourcemessageindex, path, isXml) VALUES
  ('UTW3_MAP', 0, -1, 0, 0, 0, -1, 0, NULL, 'UTW2_SEQ', 0, NULL, 'N'),
  ('UTW3_MAP', 0, -1, 1, 0, 0, -1, 1, NULL, 'UTW2_NAME', 0, NULL, 'N');
INSERT INTO Service (serviceid, servicename, serviceblockflag, inputdatastructureid, outputdatastructureid, errordatastructureid, servicetype, interfaceType, SENDRECEIVETYPE) VALUES
  ('UTW3_SRCSVC', 'source table', 'N', NULL, 'UTW2_DS', NULL, 'D', NULL, NULL),
  ('UTW3_TGTSVC', 'target table', 'N', 'UTW2_DS', NULL, NULL, 'D', NULL, NULL);
INSERT INTO DBService (serviceid, crudtype, tablename, query, querytype, datemanageclass, tablenameinitclass, queryHandlerClass, spType, filterhandler, defaultCrudType, filterCheckType, targetFetchCount) VALUES
  ('UTW3_SRCSVC', 'S', 'utw2_src', 'select seq, name from utw2_src order by seq', 'L', NULL, NULL, NULL, NULL, NULL, NULL, NULL, 0),
  ('UTW3_TGTSVC', 'C', 'utw3_tgt', NULL, 'L', NULL, NULL, NULL, NULL, NULL, NULL, NULL, 0);
