-- Rules of MongoDBLibTest (ids UTD7_*), on top of the rules of DeferredManagerTest (deferred-fixture.sql): two deferred
-- services read the rows of utd1_src after the start sequence through deferred-fixture.sql's source service and
-- mapping, and send them to a biz service whose handler is MongoDBTargetProcessor and whose
-- BizParam tablename names the collection. UTD7_DFD runs on a plain template, UTD7_DFDC on a
-- concurrent one. The MongoDB application's port and encrypted password are set by the test.
DELETE FROM IntegrationService WHERE IntegrationServiceId LIKE 'UTD7\_%';
DELETE FROM DeferredService WHERE integrationserviceid LIKE 'UTD7\_%';
DELETE FROM SystemEntity WHERE IntegrationServiceId LIKE 'UTD7\_%';
DELETE FROM ServiceTemplete WHERE ServiceTempleteId LIKE 'UTD7\_%';
DELETE FROM ServiceEntity WHERE ServiceTempleteId LIKE 'UTD7\_%';
DELETE FROM ServiceRoute WHERE ServiceTempleteId LIKE 'UTD7\_%';
DELETE FROM Service WHERE serviceid LIKE 'UTD7\_%';
DELETE FROM BizService WHERE SERVICEID LIKE 'UTD7\_%';
DELETE FROM BizParam WHERE serviceid LIKE 'UTD7\_%';
DELETE FROM AppSystem WHERE systemID LIKE 'UTD7\_%';
DELETE FROM ApplicationInfo WHERE systemid LIKE 'UTD7\_%';
DELETE FROM Application WHERE ApplicationID LIKE 'UTD7\_%';
DELETE FROM DBApplication WHERE ApplicationID LIKE 'UTD7\_%';
DELETE FROM Server WHERE ServerId LIKE 'UTD7\_%';
DELETE FROM commit_tbl WHERE serviceid LIKE 'UTD7\_%';
DELETE FROM eim_dfrd_log WHERE integrationserviceid LIKE 'UTD7\_%';
DELETE FROM eim_dfrd_err_data WHERE integrationserviceid LIKE 'UTD7\_%';

INSERT INTO IntegrationService (IntegrationServiceId, serviceTempleteId, isTwoPhaseCommit, messagevalidate, integrationType, workCode) VALUES
  ('UTD7_DFD', 'UTD7_TPL', 'N', 'N', 'D', NULL),
  ('UTD7_DFDC', 'UTD7_CTPL', 'N', 'N', 'D', NULL);
INSERT INTO DeferredService (integrationserviceid, fetchinterval, datamaxseq, sequenceinitcondition, fetchcount, dayclosefieldvalue, dayclosefieldname, sequencefield, datefield, autogenerate, geninterval, pretaskid, posttaskid, rollbacktype, excludeValue, includeEndValue, closeHandler) VALUES
  ('UTD7_DFD', 10, NULL, '0', 100, NULL, NULL, 'seq', NULL, 'N', 0, NULL, NULL, 'A', NULL, 'N', NULL),
  ('UTD7_DFDC', 10, NULL, '0', 100, NULL, NULL, 'seq', NULL, 'N', 0, NULL, NULL, 'A', NULL, 'N', NULL);
INSERT INTO SystemEntity (IntegrationServiceId, EntityOrder, systemid, parserName, timeout) VALUES
  ('UTD7_DFD', 0, 'UTD1_SYS', NULL, 0),
  ('UTD7_DFD', 1, 'UTD7_MSYS', NULL, 0),
  ('UTD7_DFDC', 0, 'UTD1_SYS', NULL, 0),
  ('UTD7_DFDC', 1, 'UTD7_MSYS', NULL, 0);
INSERT INTO ServiceTemplete (ServiceTempleteId, returnType, returnIndex, isConcurrent) VALUES
  ('UTD7_TPL', 0, 0, 'N'),
  ('UTD7_CTPL', 0, 0, 'Y');
INSERT INTO ServiceEntity (ServiceTempleteId, EntityOrder, serviceId, syncType, RoutingMatchMethod, errorMappingId, servicetype, isSimutaneousCall, simulMatchMethod, aggMappingId) VALUES
  ('UTD7_TPL', 0, 'UTD1_SRCSVC', 1, 0, NULL, 'D', 'N', 0, NULL),
  ('UTD7_TPL', 1, 'UTD7_MSVC', 1, 0, NULL, 'B', 'N', 0, NULL),
  ('UTD7_CTPL', 0, 'UTD1_SRCSVC', 1, 0, NULL, 'D', 'N', 0, NULL),
  ('UTD7_CTPL', 1, 'UTD7_MSVC', 1, 0, NULL, 'B', 'N', 0, NULL);
INSERT INTO ServiceRoute (ServiceTempleteId, EntityOrder, RouteOrder, targetServiceIndex, MappingId, isDefault, routePattern) VALUES
  ('UTD7_TPL', 0, 0, 1, 'UTD1_MAP', 'Y', NULL),
  ('UTD7_CTPL', 0, 0, 1, 'UTD1_MAP', 'Y', NULL);
INSERT INTO Service (serviceid, servicename, serviceblockflag, inputdatastructureid, outputdatastructureid, errordatastructureid, servicetype, interfaceType, SENDRECEIVETYPE) VALUES
  ('UTD7_MSVC', 'mongo collection', 'N', 'UTD1_DS', NULL, NULL, 'B', NULL, NULL);
INSERT INTO BizService (SERVICEID, BIZHANDLER, LOGLEVEL) VALUES
  ('UTD7_MSVC', 'com.galtetia.deferred.action.mongo.MongoDBTargetProcessor', NULL);
INSERT INTO BizParam (serviceid, idx, paramtype, paramname, paramvalue) VALUES
  ('UTD7_MSVC', 0, 'C', 'tablename', 'utd7_docs');
INSERT INTO AppSystem (systemID, SystemName, LoadBalanceType, useHealth, autoRecovery, checkGid, callLimit) VALUES
  ('UTD7_MSYS', 'mongodb', '0', 'N', 'N', 'N', 0);
INSERT INTO ApplicationInfo (systemid, healthCheckStatus, appindex, ismaster, callweight, backupappindex, healthcheckinterval, applicationid, serverid) VALUES
  ('UTD7_MSYS', NULL, 0, 'Y', 1, 0, 0, 'UTD7_MAPP', 'UTD7_SVR');
INSERT INTO Application (ApplicationID, ApplicationName, portNumber, AppUserID, AppUserPwd, applicationType) VALUES
  ('UTD7_MAPP', 'mongodb', NULL, 'ism', NULL, 'D');
INSERT INTO DBApplication (ApplicationID, dbname, jdbctype, dbtype, dbparameter, appsystemname) VALUES
  ('UTD7_MAPP', 'd7', 0, NULL, NULL, NULL);
INSERT INTO Server (ServerId, ServerName, ipAddress) VALUES
  ('UTD7_SVR', 'local', '127.0.0.1');
