-- Rules of the numbering test (ids UTN_*): a deferred service whose source table utn_src (key id) has a
-- date column dt and a sequence column seq, both named in the service (datefield, sequencefield) with
-- sequence generation on (autogenerate). Its rows come unnumbered (seq 0); the numbering stamps today's
-- date and numbers them, the service then reads the rows after its start sequence into utn_tgt. The
-- same move, UTN_MAX, starts its sequence again from 0 on the next date once it reaches 3 (sequence
-- init condition 3, max sequence 3 included). The tables are in the MariaDB database of the `repository`
-- resource; the application's encrypted password is set by the test.
DELETE FROM IntegrationService WHERE IntegrationServiceId LIKE 'UTN\_%';
DELETE FROM DeferredService WHERE integrationserviceid LIKE 'UTN\_%';
DELETE FROM SystemEntity WHERE IntegrationServiceId LIKE 'UTN\_%';
DELETE FROM ServiceTemplete WHERE ServiceTempleteId LIKE 'UTN\_%';
DELETE FROM ServiceEntity WHERE ServiceTempleteId LIKE 'UTN\_%';
DELETE FROM ServiceRoute WHERE ServiceTempleteId LIKE 'UTN\_%';
DELETE FROM ServiceMappingRule WHERE MappingId LIKE 'UTN\_%';
DELETE FROM DataMapping WHERE mappingid LIKE 'UTN\_%';
DELETE FROM SourceColumns WHERE MAPPINGID LIKE 'UTN\_%';
DELETE FROM Service WHERE serviceid LIKE 'UTN\_%';
DELETE FROM DBService WHERE serviceid LIKE 'UTN\_%';
DELETE FROM DataStructure WHERE DataStructureId LIKE 'UTN\_%';
DELETE FROM Data WHERE datastructureid LIKE 'UTN\_%';
DELETE FROM FieldGroup WHERE FieldGroupID LIKE 'UTN\_%';
DELETE FROM FieldGroupMap WHERE FieldGroupid LIKE 'UTN\_%';
DELETE FROM Field WHERE fieldid LIKE 'UTN\_%';
DELETE FROM AppSystem WHERE systemID LIKE 'UTN\_%';
DELETE FROM ApplicationInfo WHERE systemid LIKE 'UTN\_%';
DELETE FROM Application WHERE ApplicationID LIKE 'UTN\_%';
DELETE FROM DBApplication WHERE ApplicationID LIKE 'UTN\_%';
DELETE FROM Server WHERE ServerId LIKE 'UTN\_%';

DROP TABLE IF EXISTS utn_src;
CREATE TABLE utn_src (id INT PRIMARY KEY, dt CHAR(8), seq INT, name VARCHAR(20));
CREATE TABLE IF NOT EXISTS utn_tgt (seq INT, name VARCHAR(20));
DELETE FROM utn_tgt;
DELETE FROM commit_tbl WHERE serviceid LIKE 'UTN\_%';
DELETE FROM eim_dfrd_log WHERE integrationserviceid LIKE 'UTN\_%';
DELETE FROM eim_dfrd_err_data WHERE integrationserviceid LIKE 'UTN\_%';
INSERT INTO utn_src (id, dt, seq, name) VALUES (1, NULL, 0, 'one'), (2, NULL, 0, 'two'), (3, NULL, 0, 'three');

INSERT INTO IntegrationService (IntegrationServiceId, serviceTempleteId, isTwoPhaseCommit, messagevalidate, integrationType, workCode) VALUES
  ('UTN_DFD', 'UTN_TPL', 'N', 'N', 'D', NULL),
  ('UTN_MAX', 'UTN_TPL', 'N', 'N', 'D', NULL);
INSERT INTO DeferredService (integrationserviceid, fetchinterval, datamaxseq, sequenceinitcondition, fetchcount, dayclosefieldvalue, dayclosefieldname, sequencefield, datefield, autogenerate, geninterval, pretaskid, posttaskid, rollbacktype, excludeValue, includeEndValue, closeHandler) VALUES
  ('UTN_DFD', 5, NULL, '0', 100, NULL, NULL, 'UTN_SEQ', 'UTN_DT', 'Y', 0, NULL, NULL, 'A', NULL, 'N', NULL),
  ('UTN_MAX', 5, '3', '3', 100, NULL, NULL, 'UTN_SEQ', 'UTN_DT', 'N', 0, NULL, NULL, 'A', NULL, 'Y', NULL);
INSERT INTO SystemEntity (IntegrationServiceId, EntityOrder, systemid, parserName, timeout) VALUES
  ('UTN_DFD', 0, 'UTN_SYS', NULL, 0),
  ('UTN_DFD', 1, 'UTN_SYS', NULL, 0),
  ('UTN_MAX', 0, 'UTN_SYS', NULL, 0),
  ('UTN_MAX', 1, 'UTN_SYS', NULL, 0);
INSERT INTO ServiceTemplete (ServiceTempleteId, returnType, returnIndex, isConcurrent) VALUES
  ('UTN_TPL', 0, 0, 'Y');
INSERT INTO ServiceEntity (ServiceTempleteId, EntityOrder, serviceId, syncType, RoutingMatchMethod, errorMappingId, servicetype, isSimutaneousCall, simulMatchMethod, aggMappingId) VALUES
  ('UTN_TPL', 0, 'UTN_SRCSVC', 1, 0, NULL, 'D', 'N', 0, NULL),
  ('UTN_TPL', 1, 'UTN_TGTSVC', 1, 0, NULL, 'D', 'N', 0, NULL);
INSERT INTO ServiceRoute (ServiceTempleteId, EntityOrder, RouteOrder, targetServiceIndex, MappingId, isDefault, routePattern) VALUES
  ('UTN_TPL', 0, 0, 1, 'UTN_MAP', 'Y', NULL);
INSERT INTO ServiceMappingRule (MappingId, outputServiceId, DataStructureId) VALUES
  ('UTN_MAP', 'UTN_TGTSVC', 'UTN_DS');
INSERT INTO DataMapping (mappingid, dataindex, detailindex, columnindex, fieldid, customfunction) VALUES
  ('UTN_MAP', 0, -1, 0, 'UTN_SEQ', NULL),
  ('UTN_MAP', 0, -1, 1, 'UTN_NAME', NULL);
INSERT INTO SourceColumns (MAPPINGID, DATAINDEX, DETAILINDEX, COLUMNINDEX, mappingindex, sourcedataindex, sourcedetailindex, sourcefieldindex, defaultvalue, fieldid, sourcemessageindex, path, isXml) VALUES
  ('UTN_MAP', 0, -1, 0, 0, 0, -1, 0, NULL, 'UTN_SEQ', 0, NULL, 'N'),
  ('UTN_MAP', 0, -1, 1, 0, 0, -1, 1, NULL, 'UTN_NAME', 0, NULL, 'N');
INSERT INTO Service (serviceid, servicename, serviceblockflag, inputdatastructureid, outputdatastructureid, errordatastructureid, servicetype, interfaceType, SENDRECEIVETYPE) VALUES
  ('UTN_SRCSVC', 'source table', 'N', NULL, 'UTN_DS', NULL, 'D', NULL, NULL),
  ('UTN_TGTSVC', 'target table', 'N', 'UTN_DS', NULL, NULL, 'D', NULL, NULL);
INSERT INTO DBService (serviceid, crudtype, tablename, query, querytype, datemanageclass, tablenameinitclass, queryHandlerClass, spType, filterhandler, defaultCrudType, filterCheckType, targetFetchCount) VALUES
  ('UTN_SRCSVC', 'R', 'utn_src', 'select seq, name from utn_src where seq > #STARTSEQ# order by seq', 'P', NULL, NULL, NULL, NULL, NULL, NULL, NULL, 0),
  ('UTN_TGTSVC', 'C', 'utn_tgt', 'insert into utn_tgt (seq, name) values (#seq#, #name#)', 'P', NULL, NULL, NULL, NULL, NULL, NULL, NULL, 0);
INSERT INTO DataStructure (DataStructureId, datastructurename, datastructuretype) VALUES
  ('UTN_DS', 'rows', '0');
INSERT INTO Data (datastructureid, dataIndex, recorddelimeter, fieldgroupid) VALUES
  ('UTN_DS', 0, NULL, 'UTN_G');
INSERT INTO FieldGroup (FieldGroupID, FieldDelimeter, FIELDGROUPNAME) VALUES
  ('UTN_G', NULL, 'row');
INSERT INTO FieldGroupMap (FieldGroupid, fieldindex, fieldid, fieldoffset, diffvalue, iskey, isnull, issqlfunction, LengthFIeldType, inOutType, filterType) VALUES
  ('UTN_G', 0, 'UTN_SEQ', 0, 0, 'Y', NULL, NULL, NULL, NULL, NULL),
  ('UTN_G', 1, 'UTN_NAME', 10, 0, NULL, NULL, NULL, NULL, NULL, NULL);
INSERT INTO Field (fieldid, fieldname, fieldtype, fieldlength, fieldformat, fillchar, aligntype) VALUES
  ('UTN_SEQ', 'seq', 'N', 10, NULL, NULL, 'R'),
  ('UTN_NAME', 'name', 'C', 20, NULL, NULL, 'L'),
  ('UTN_DT', 'dt', 'C', 8, NULL, NULL, 'L');
INSERT INTO AppSystem (systemID, SystemName, LoadBalanceType, useHealth, autoRecovery, checkGid, callLimit) VALUES
  ('UTN_SYS', 'deferred db', '0', 'N', 'N', 'N', 0);
INSERT INTO ApplicationInfo (systemid, healthCheckStatus, appindex, ismaster, callweight, backupappindex, healthcheckinterval, applicationid, serverid) VALUES
  ('UTN_SYS', NULL, 0, 'Y', 1, 0, 0, 'UTN_DBAPP', 'UTN_SVR');
INSERT INTO Application (ApplicationID, ApplicationName, portNumber, AppUserID, AppUserPwd, applicationType) VALUES
  ('UTN_DBAPP', 'mariadb', 3306, 'ism', NULL, 'D');
INSERT INTO DBApplication (ApplicationID, dbname, jdbctype, dbtype, dbparameter, appsystemname) VALUES
  ('UTN_DBAPP', 'test', 4, 'Y', NULL, NULL);
INSERT INTO Server (ServerId, ServerName, ipAddress) VALUES
  ('UTN_SVR', 'local', '127.0.0.1');

