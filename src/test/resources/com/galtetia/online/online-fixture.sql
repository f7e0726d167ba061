-- Rules of the online test (ids D2*): a fixed-length message (59-byte header the online parser reads
-- through parserinfo, then id and name), one integration service to a DB target that inserts the
-- id and name into d2_online_order, one to an HTTP target on loopback; source system D2SRC.
CREATE TABLE IF NOT EXISTS d2_online_order (id VARCHAR(5), name VARCHAR(10));
DELETE FROM d2_online_order;
DELETE FROM parserinfo WHERE parsertype = 'D2_HDR';
DELETE FROM Field WHERE fieldid LIKE 'D2\_%';
DELETE FROM FieldGroup WHERE FieldGroupID LIKE 'D2\_%';
DELETE FROM FieldGroupMap WHERE FieldGroupid LIKE 'D2\_%';
DELETE FROM DataStructure WHERE DataStructureId LIKE 'D2\_%';
DELETE FROM Data WHERE datastructureid LIKE 'D2\_%';
DELETE FROM ServiceMappingRule WHERE MappingId LIKE 'D2\_%';
DELETE FROM InputServices WHERE MappingId LIKE 'D2\_%';
DELETE FROM DataMapping WHERE mappingid LIKE 'D2\_%';
DELETE FROM SourceColumns WHERE MAPPINGID LIKE 'D2\_%';
DELETE FROM IntegrationService WHERE IntegrationServiceId LIKE 'D2IS%';
DELETE FROM RealTimeService WHERE integrationserviceid LIKE 'D2IS%';
DELETE FROM SystemEntity WHERE IntegrationServiceId LIKE 'D2IS%';
DELETE FROM ServiceTemplete WHERE ServiceTempleteId LIKE 'D2\_%';
DELETE FROM ServiceEntity WHERE ServiceTempleteId LIKE 'D2\_%';
DELETE FROM ServiceRoute WHERE ServiceTempleteId LIKE 'D2\_%';
DELETE FROM Service WHERE serviceid LIKE 'D2\_%';
DELETE FROM DBService WHERE serviceid LIKE 'D2\_%';
DELETE FROM AppSystem WHERE systemID LIKE 'D2SYS%';
DELETE FROM ApplicationInfo WHERE systemid LIKE 'D2SYS%';
DELETE FROM Application WHERE ApplicationID LIKE 'D2\_%';
DELETE FROM DBApplication WHERE ApplicationID LIKE 'D2\_%';
DELETE FROM WebApplication WHERE ApplicationID LIKE 'D2\_%';
DELETE FROM Server WHERE ServerId LIKE 'D2\_%';

INSERT INTO Field (fieldid, fieldname, fieldtype, fieldlength, fieldformat, fillchar, aligntype) VALUES
  ('D2_KIND', 'kind', 'C', 2, NULL, NULL, 'L'),
  ('D2_RID', 'rid', 'C', 8, NULL, NULL, 'L'),
  ('D2_GID', 'gid', 'C', 20, NULL, NULL, 'L'),
  ('D2_REQ', 'req', 'C', 1, NULL, NULL, 'L'),
  ('D2_SYNC', 'sync', 'C', 1, NULL, NULL, 'L'),
  ('D2_RESULT', 'result', 'C', 1, NULL, NULL, 'L'),
  ('D2_CONN', 'connector', 'C', 1, NULL, NULL, 'L'),
  ('D2_NODE', 'node', 'C', 1, NULL, NULL, 'L'),
  ('D2_ERRCD', 'errcd', 'C', 4, NULL, NULL, 'L'),
  ('D2_ERRMSG', 'errmsg', 'C', 20, NULL, NULL, 'L'),
  ('D2_ID', 'id', 'C', 5, NULL, NULL, 'L'),
  ('D2_NAME', 'name', 'C', 10, NULL, NULL, 'L');

INSERT INTO FieldGroup (FieldGroupID, FieldDelimeter, FIELDGROUPNAME) VALUES
  ('D2_HDR', NULL, 'online header'),
  ('D2_G_REQ', NULL, 'online request'),
  ('D2_G_DB', NULL, 'order row');

INSERT INTO FieldGroupMap (FieldGroupid, fieldindex, fieldid, fieldoffset, diffvalue) VALUES
  ('D2_HDR', 0, 'D2_KIND', 0, 0), ('D2_HDR', 1, 'D2_RID', 2, 0), ('D2_HDR', 2, 'D2_GID', 10, 0),
  ('D2_HDR', 3, 'D2_REQ', 30, 0), ('D2_HDR', 4, 'D2_SYNC', 31, 0), ('D2_HDR', 5, 'D2_RESULT', 32, 0),
  ('D2_HDR', 6, 'D2_CONN', 33, 0), ('D2_HDR', 7, 'D2_NODE', 34, 0),
  ('D2_HDR', 8, 'D2_ERRCD', 35, 0), ('D2_HDR', 9, 'D2_ERRMSG', 39, 0),
  ('D2_G_REQ', 0, 'D2_KIND', 0, 0), ('D2_G_REQ', 1, 'D2_RID', 2, 0), ('D2_G_REQ', 2, 'D2_GID', 10, 0),
  ('D2_G_REQ', 3, 'D2_REQ', 30, 0), ('D2_G_REQ', 4, 'D2_SYNC', 31, 0), ('D2_G_REQ', 5, 'D2_RESULT', 32, 0),
  ('D2_G_REQ', 6, 'D2_CONN', 33, 0), ('D2_G_REQ', 7, 'D2_NODE', 34, 0),
  ('D2_G_REQ', 8, 'D2_ERRCD', 35, 0), ('D2_G_REQ', 9, 'D2_ERRMSG', 39, 0),
  ('D2_G_REQ', 10, 'D2_ID', 59, 0), ('D2_G_REQ', 11, 'D2_NAME', 64, 0),
  ('D2_G_DB', 0, 'D2_ID', 0, 0), ('D2_G_DB', 1, 'D2_NAME', 5, 0);

INSERT INTO parserinfo (parsertype, fieldid, fieldvalue, fieldgroupid, ifieldname) VALUES
  ('D2_HDR', 'D2_KIND', 'D2', 'D2_HDR', 'KIND'), ('D2_HDR', 'D2_RID', NULL, 'D2_HDR', 'RID'),
  ('D2_HDR', 'D2_GID', NULL, 'D2_HDR', 'GID'), ('D2_HDR', 'D2_REQ', NULL, 'D2_HDR', 'REQ'),
  ('D2_HDR', 'D2_SYNC', NULL, 'D2_HDR', 'SYNC'), ('D2_HDR', 'D2_RESULT', NULL, 'D2_HDR', 'RESULT'),
  ('D2_HDR', 'D2_CONN', NULL, 'D2_HDR', 'CONNECTOR'), ('D2_HDR', 'D2_NODE', NULL, 'D2_HDR', 'NODE'),
  ('D2_HDR', 'D2_ERRCD', NULL, 'D2_HDR', 'ERRORCODE'), ('D2_HDR', 'D2_ERRMSG', NULL, 'D2_HDR', 'ERRORMESSAGE');

INSERT INTO DataStructure (DataStructureId, datastructurename, datastructuretype) VALUES
  ('D2_DS_REQ', 'online request', '0'), ('D2_DS_DB', 'order row', '0');
INSERT INTO Data (datastructureid, dataIndex, recorddelimeter, fieldgroupid) VALUES
  ('D2_DS_REQ', 0, NULL, 'D2_G_REQ'), ('D2_DS_DB', 0, NULL, 'D2_G_DB');

INSERT INTO ServiceMappingRule (MappingId, outputServiceId, DataStructureId) VALUES ('D2_MAP_DB', 'D2_SVC_DB', 'D2_DS_DB');
INSERT INTO InputServices (MappingId, ServiceMappingIndex, serviceId, dataStructureId) VALUES ('D2_MAP_DB', 0, 'D2_SVC_SRC', 'D2_DS_REQ');
INSERT INTO DataMapping (mappingid, dataindex, detailindex, columnindex, fieldid, customfunction) VALUES
  ('D2_MAP_DB', 0, -1, 0, 'D2_ID', NULL), ('D2_MAP_DB', 0, -1, 1, 'D2_NAME', NULL);
INSERT INTO SourceColumns (MAPPINGID, DATAINDEX, DETAILINDEX, COLUMNINDEX, mappingindex, sourcedataindex, sourcedetailindex, sourcefieldindex, defaultvalue, fieldid, sourcemessageindex, path, isXml) VALUES
  ('D2_MAP_DB', 0, -1, 0, 0, 0, -1, 10, NULL, 'D2_ID', 0, NULL, 'N'),
  ('D2_MAP_DB', 0, -1, 1, 0, 0, -1, 11, NULL, 'D2_NAME', 0, NULL, 'N');

INSERT INTO IntegrationService (IntegrationServiceId, serviceTempleteId, isTwoPhaseCommit, messagevalidate, integrationType) VALUES
  ('D2ISDB01', 'D2_T_DB', 'N', 'Y', 'R'), ('D2ISHT01', 'D2_T_HTTP', 'N', 'Y', 'R');
INSERT INTO RealTimeService (integrationserviceid, msgLog, processLog, asyncretrycount, asyncretrytimeout) VALUES
  ('D2ISDB01', 'Y', 'Y', 0, 0), ('D2ISHT01', 'Y', 'Y', 0, 0);
INSERT INTO SystemEntity (IntegrationServiceId, EntityOrder, systemid, parserName, timeout) VALUES
  ('D2ISDB01', 0, 'D2SYSSRC', NULL, 10), ('D2ISDB01', 1, 'D2SYSDB', NULL, 10),
  ('D2ISHT01', 0, 'D2SYSSRC', NULL, 10), ('D2ISHT01', 1, 'D2SYSHTTP', NULL, 10);
INSERT INTO ServiceTemplete (ServiceTempleteId, returnType, returnIndex, isConcurrent) VALUES
  ('D2_T_DB', NULL, 0, 'N'), ('D2_T_HTTP', NULL, 0, 'N');
INSERT INTO ServiceEntity (ServiceTempleteId, EntityOrder, serviceId, syncType, RoutingMatchMethod, servicetype, isSimutaneousCall, simulMatchMethod) VALUES
  ('D2_T_DB', 0, 'D2_SVC_SRC', 0, 0, '1', 'N', 0), ('D2_T_DB', 1, 'D2_SVC_DB', 0, 0, '1', 'N', 0),
  ('D2_T_HTTP', 0, 'D2_SVC_SRC', 0, 0, '1', 'N', 0), ('D2_T_HTTP', 1, 'D2_SVC_HTTP', 0, 0, '1', 'N', 0);
INSERT INTO ServiceRoute (ServiceTempleteId, EntityOrder, RouteOrder, targetServiceIndex, MappingId, isDefault, routePattern) VALUES
  ('D2_T_DB', 0, 0, 1, 'D2_MAP_DB', 'Y', NULL), ('D2_T_DB', 1, 0, 0, NULL, 'Y', NULL),
  ('D2_T_HTTP', 0, 0, 1, NULL, 'Y', NULL), ('D2_T_HTTP', 1, 0, 0, NULL, 'Y', NULL);
INSERT INTO Service (serviceid, servicename, serviceblockflag, inputdatastructureid, outputdatastructureid, servicetype) VALUES
  ('D2_SVC_SRC', 'source', 'N', 'D2_DS_REQ', 'D2_DS_REQ', 'O'),
  ('D2_SVC_DB', 'order insert', 'N', 'D2_DS_DB', 'D2_DS_DB', 'D'),
  ('D2_SVC_HTTP', 'SERVICE:/d2echo', 'N', 'D2_DS_REQ', 'D2_DS_REQ', 'O');
INSERT INTO DBService (serviceid, crudtype, tablename, query, querytype) VALUES ('D2_SVC_DB', 'C', 'd2_online_order', NULL, 'P');

INSERT INTO AppSystem (systemID, SystemName, useHealth, autoRecovery, checkGid, callLimit) VALUES
  ('D2SYSSRC', 'online source', 'N', 'N', 'Y', 0), ('D2SYSDB', 'order db', 'N', 'N', 'N', 0),
  ('D2SYSHTTP', 'echo http', 'N', 'N', 'N', 0);
INSERT INTO ApplicationInfo (systemid, healthCheckStatus, appindex, ismaster, callweight, backupappindex, healthcheckinterval, applicationid, serverid) VALUES
  ('D2SYSDB', 'R', 0, 'Y', 1, -1, 0, 'D2_APP_DB', 'D2_SVR'),
  ('D2SYSHTTP', 'R', 0, 'Y', 1, -1, 0, 'D2_APP_HTTP', 'D2_SVR');
INSERT INTO Server (ServerId, ServerName, ipAddress) VALUES ('D2_SVR', 'loopback', '127.0.0.1');
-- the HTTP port is set by the test; AppUserPwd is set by the test (stored encrypted)
INSERT INTO Application (ApplicationID, ApplicationName, portNumber, AppUserID, AppUserPwd, applicationType) VALUES
  ('D2_APP_DB', 'MariaDB test', 3306, 'ism', NULL, 'D'), ('D2_APP_HTTP', 'echo', 0, NULL, NULL, 'W');
INSERT INTO DBApplication (ApplicationID, dbname, jdbctype, dbtype, dbparameter, appsystemname) VALUES ('D2_APP_DB', 'test', 4, 'Y', NULL, NULL);
INSERT INTO WebApplication (ApplicationID, protocol, healthCheckSvc, proxyServiceName, useStandardErrorCode) VALUES ('D2_APP_HTTP', 0, '/d2echo', NULL, 'N');
