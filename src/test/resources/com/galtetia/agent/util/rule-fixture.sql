-- Rule UTB5_RULE of the rule export/import test: a batch rule with one system, application, server,
-- service (a name that needs CDATA) and route. The test clears the UTB5_* rows first.
INSERT INTO IntegrationService (IntegrationServiceId, serviceTempleteId, isTwoPhaseCommit, messagevalidate, integrationType, workCode) VALUES
  ('UTB5_RULE', 'UTB5_TPL', 'N', 'N', 'B', NULL);
INSERT INTO BatchService (integrationserviceid, fetchcount, rollbacktype, waittimeout, checksize, isdirect, binaryMode) VALUES
  ('UTB5_RULE', 100, 'A', 30, 'N', 'E', 'B');
INSERT INTO SystemEntity (IntegrationServiceId, EntityOrder, systemid, timeout) VALUES
  ('UTB5_RULE', 0, 'UTB5_SYS', 5);
INSERT INTO AppSystem (systemID, SystemName, LoadBalanceType, useHealth, autoRecovery, checkGid, callLimit) VALUES
  ('UTB5_SYS', 'system', '0', 'N', 'N', 'N', 0);
INSERT INTO ApplicationInfo (systemid, appindex, ismaster, callweight, applicationid, serverid) VALUES
  ('UTB5_SYS', 0, 'Y', 1, 'UTB5_APP', 'UTB5_SVR');
INSERT INTO Application (ApplicationID, ApplicationName, portNumber, AppUserID, applicationType) VALUES
  ('UTB5_APP', 'ftp', 2121, 'ut', 'F');
INSERT INTO FileApplication (ApplicationID, ftpmode, protocol, ftpRetryCount) VALUES
  ('UTB5_APP', 'N', 0, 3);
INSERT INTO Server (ServerId, ServerName, ipAddress) VALUES
  ('UTB5_SVR', 'local', '127.0.0.1');
INSERT INTO ServiceTemplete (ServiceTempleteId, returnType, returnIndex, isConcurrent) VALUES
  ('UTB5_TPL', 0, 1, 'N');
INSERT INTO ServiceEntity (ServiceTempleteId, EntityOrder, serviceId, syncType, servicetype) VALUES
  ('UTB5_TPL', 0, 'UTB5_SVC', 1, 'F');
INSERT INTO Service (serviceid, servicename, serviceblockflag, servicetype) VALUES
  ('UTB5_SVC', 'in <file> & out', 'N', 'F');
INSERT INTO FileService (serviceid, filepath, filename, overwrite) VALUES
  ('UTB5_SVC', '/in', 'data.txt', 1);
INSERT INTO ServiceRoute (ServiceTempleteId, EntityOrder, RouteOrder, targetServiceIndex, MappingId, isDefault) VALUES
  ('UTB5_TPL', 0, 0, 1, 'UTB5_MAP', 'Y');
INSERT INTO ServiceMappingRule (MappingId, outputServiceId) VALUES
  ('UTB5_MAP', 'UTB5_SVC');
