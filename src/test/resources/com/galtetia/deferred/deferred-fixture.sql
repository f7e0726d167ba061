-- Rules of the deferred tests (ids UTD1_*): a deferred service that reads the rows of utd1_src after
-- the start sequence and inserts them into utd1_tgt, both tables in the MariaDB database of the
-- `repository` resource. The template is concurrent (both entities queued, seq the key field), so
-- the manager splits the range into units kept in commit_tbl. The application's encrypted
-- password is set by the test.
DELETE FROM IntegrationService WHERE IntegrationServiceId LIKE 'UTD1\_%';
DELETE FROM DeferredService WHERE integrationserviceid LIKE 'UTD1\_%';
DELETE FROM SystemEntity WHERE IntegrationServiceId LIKE 'UTD1\_%';
DELETE FROM ServiceTemplete WHERE ServiceTempleteId LIKE 'UTD1\_%';
DELETE FROM ServiceEntity WHERE ServiceTempleteId LIKE 'UTD1\_%';
DELETE FROM ServiceRoute WHERE ServiceTempleteId LIKE 'UTD1\_%';
DELETE FROM ServiceMappingRule WHERE MappingId LIKE 'UTD1\_%';
DELETE FROM DataMapping WHERE mappingid LIKE 'UTD1\_%';
DELETE FROM SourceColumns WHERE MAPPINGID LIKE 'UTD1\_%';
DELETE FROM Service WHERE serviceid LIKE 'UTD1\_%';
DELETE FROM DBService WHERE serviceid LIKE 'UTD1\_%';
DELETE FROM DataStructure WHERE DataStructureId LIKE 'UTD1\_%';
DELETE FROM Data WHERE datastructureid LIKE 'UTD1\_%';
DELETE FROM FieldGroup WHERE FieldGroupID LIKE 'UTD1\_%';
DELETE FROM FieldGroupMap WHERE FieldGroupid LIKE 'UTD1\_%';
DELETE FROM Field WHERE fieldid LIKE 'UTD1\_%';
DELETE FROM AppSystem WHERE systemID LIKE 'UTD1\_%';
DELETE FROM ApplicationInfo WHERE systemid LIKE 'UTD1\_%';
DELETE FROM Application WHERE ApplicationID LIKE 'UTD1\_%';
DELETE FROM DBApplication WHERE ApplicationID LIKE 'UTD1\_%';
DELETE FROM Server WHERE ServerId LIKE 'UTD1\_%';

CREATE TABLE IF NOT EXISTS utd1_src (seq INT, name VARCHAR(20));
CREATE TABLE IF NOT EXISTS utd1_tgt (seq INT, name VARCHAR(20));
DELETE FROM utd1_src;
DELETE FROM utd1_tgt;
DELETE FROM commit_tbl WHERE serviceid LIKE 'UTD1\_%';
DELETE FROM eim_dfrd_log WHERE integrationserviceid LIKE 'UTD1\_%';
DELETE FROM eim_dfrd_err_data WHERE integrationserviceid LIKE 'UTD1\_%';
INSERT INTO utd1_src (seq, name) VALUES (1, 'one'), (2, 'two'), (3, 'three');

INSERT INTO IntegrationService (IntegrationServiceId, serviceTempleteId, isTwoPhaseCommit, messagevalidate, integrationType, workCode) VALUES
  ('UTD1_DFD', 'UTD1_TPL', 'N', 'N', 'D', NULL);
INSERT INTO DeferredService (integrationserviceid, fetchinterval, datamaxseq, sequenceinitcondition, fetchcount, dayclosefieldvalue, dayclosefieldname, sequencefield, datefield, autogenerate, geninterval, pretaskid, posttaskid, rollbacktype, excludeValue, includeEndValue, closeHandler) VALUES
  ('UTD1_DFD', 10, NULL, '0', 100, NULL, NULL, 'seq', NULL, 'N', 0, NULL, NULL, 'A', NULL, 'N', NULL);
INSERT INTO SystemEntity (IntegrationServiceId, EntityOrder, systemid, parserName, timeout) VALUES
  ('UTD1_DFD', 0, 'UTD1_SYS', NULL, 0),
  ('UTD1_DFD', 1, 'UTD1_SYS', NULL, 0);
INSERT INTO ServiceTemplete (ServiceTempleteId, returnType, returnIndex, isConcurrent) VALUES
  ('UTD1_TPL', 0, 0, 'Y');
INSERT INTO ServiceEntity (ServiceTempleteId, EntityOrder, serviceId, syncType, RoutingMatchMethod, errorMappingId, servicetype, isSimutaneousCall, simulMatchMethod, aggMappingId) VALUES
  ('UTD1_TPL', 0, 'UTD1_SRCSVC', 1, 0, NULL, 'D', 'N', 0, NULL),
  ('UTD1_TPL', 1, 'UTD1_TGTSVC', 1, 0, NULL, 'D', 'N', 0, NULL);
INSERT INTO ServiceRoute (ServiceTempleteId, EntityOrder, RouteOrder, targetServiceIndex, MappingId, isDefault, routePattern) VALUES
  ('UTD1_TPL', 0, 0, 1, 'UTD1_MAP', 'Y', NULL);
INSERT INTO ServiceMappingRule (MappingId, outputServiceId, DataStructureId) VALUES
  ('UTD1_MAP', 'UTD1_TGTSVC', 'UTD1_DS');
INSERT INTO DataMapping (mappingid, dataindex, detailindex, columnindex, fieldid, customfunction) VALUES
  ('UTD1_MAP', 0, -1, 0, 'UTD1_SEQ', NULL),
  ('UTD1_MAP', 0, -1, 1, 'UTD1_NAME', NULL);
INSERT INTO SourceColumns (MAPPINGID, DATAINDEX, DETAILINDEX, COLUMNINDEX, mappingindex, sourcedataindex, sourcedetailindex, sourcefieldindex, defaultvalue, fieldid, sourcemessageindex, path, isXml) VALUES
  ('UTD1_MAP', 0, -1, 0, 0, 0, -1, 0, NULL, 'UTD1_SEQ', 0, NULL, 'N'),
  ('UTD1_MAP', 0, -1, 1, 0, 0, -1, 1, NULL, 'UTD1_NAME', 0, NULL, 'N');
INSERT INTO Service (serviceid, servicename, serviceblockflag, inputdatastructureid, outputdatastructureid, errordatastructureid, servicetype, interfaceType, SENDRECEIVETYPE) VALUES
  ('UTD1_SRCSVC', 'source table', 'N', NULL, 'UTD1_DS', NULL, 'D', NULL, NULL),
  ('UTD1_TGTSVC', 'target table', 'N', 'UTD1_DS', NULL, NULL, 'D', NULL, NULL);
INSERT INTO DBService (serviceid, crudtype, tablename, query, querytype, datemanageclass, tablenameinitclass, queryHandlerClass, spType, filterhandler, defaultCrudType, filterCheckType, targetFetchCount) VALUES
  ('UTD1_SRCSVC', 'R', 'utd1_src', 'select seq, name from utd1_src where seq > #STARTSEQ# order by seq', 'P', NULL, NULL, NULL, NULL, NULL, NULL, NULL, 0),
  ('UTD1_TGTSVC', 'C', 'utd1_tgt', 'insert into utd1_tgt (seq, name) values (#seq#, #name#)', 'P', NULL, NULL, NULL, NULL, NULL, NULL, NULL, 0);
INSERT INTO DataStructure (DataStructureId, datastructurename, datastructuretype) VALUES
  ('UTD1_DS', 'rows', '0');
INSERT INTO Data (datastructureid, dataIndex, recorddelimeter, fieldgroupid) VALUES
  ('UTD1_DS', 0, NULL, 'UTD1_G');
INSERT INTO FieldGroup (FieldGroupID, FieldDelimeter, FIELDGROUPNAME) VALUES
  ('UTD1_G', NULL, 'row');
INSERT INTO FieldGroupMap (FieldGroupid, fieldindex, fieldid, fieldoffset, diffvalue, iskey, isnull, issqlfunction, LengthFIeldType, inOutType, filterType) VALUES
  ('UTD1_G', 0, 'UTD1_SEQ', 0, 0, 'Y', NULL, NULL, NULL, NULL, NULL),
  ('UTD1_G', 1, 'UTD1_NAME', 10, 0, NULL, NULL, NULL, NULL, NULL, NULL);
INSERT INTO Field (fieldid, fieldname, fieldtype, fieldlength, fieldformat, fillchar, aligntype) VALUES
  ('UTD1_SEQ', 'seq', 'N', 10, NULL, NULL, 'R'),
  ('UTD1_NAME', 'name', 'C', 20, NULL, NULL, 'L');
INSERT INTO AppSystem (systemID, SystemName, LoadBalanceType, useHealth, autoRecovery, checkGid, callLimit) VALUES
  ('UTD1_SYS', 'deferred db', '0', 'N', 'N', 'N', 0);
INSERT INTO ApplicationInfo (systemid, healthCheckStatus, appindex, ismaster, callweight, backupappindex, healthcheckinterval, applicationid, serverid) VALUES
  ('UTD1_SYS', NULL, 0, 'Y', 1, 0, 0, 'UTD1_DBAPP', 'UTD1_SVR');
INSERT INTO Application (ApplicationID, ApplicationName, portNumber, AppUserID, AppUserPwd, applicationType) VALUES
  ('UTD1_DBAPP', 'mariadb', 3306, 'ism', NULL, 'D');
INSERT INTO DBApplication (ApplicationID, dbname, jdbctype, dbtype, dbparameter, appsystemname) VALUES
  ('UTD1_DBAPP', 'test', 4, 'Y', NULL, NULL);
INSERT INTO Server (ServerId, ServerName, ipAddress) VALUES
  ('UTD1_SVR', 'local', '127.0.0.1');
