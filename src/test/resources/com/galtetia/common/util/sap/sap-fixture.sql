-- Rules of the SAP tests (ids UTSAP_*): the SAP system UTSAP_SYS (also the system SAPImporterTest imports from) (client 100 of system 18 at 127.0.0.1),
-- an order layout (orderno, customer), a DB source service and the SAP service calling Z_ORDER_POST,
-- and the batch integration service UTSAP_BATCH joining them; for the deferred service UTSAP_DFD an order
-- with item rows sent to Z_ORDER_CREATE, whose answer has the same layout.
DELETE FROM AppSystem WHERE systemID LIKE 'UTSAP\_%';
DELETE FROM ApplicationInfo WHERE systemid LIKE 'UTSAP\_%';
DELETE FROM Application WHERE ApplicationID LIKE 'UTSAP\_%';
DELETE FROM SAPApplication WHERE ApplicationID LIKE 'UTSAP\_%';
DELETE FROM Server WHERE ServerId LIKE 'UTSAP\_%';
DELETE FROM Field WHERE fieldid LIKE 'UTSAP\_%';
DELETE FROM FieldGroup WHERE FieldGroupID LIKE 'UTSAP\_%';
DELETE FROM FieldGroupMap WHERE FieldGroupid LIKE 'UTSAP\_%';
DELETE FROM DataStructure WHERE DataStructureId LIKE 'UTSAP\_%';
DELETE FROM Data WHERE datastructureid LIKE 'UTSAP\_%';
DELETE FROM Detail WHERE DataStructureID LIKE 'UTSAP\_%';
DELETE FROM ServiceRoute WHERE ServiceTempleteId LIKE 'UTSAP\_%';
DELETE FROM SystemEntity WHERE IntegrationServiceId LIKE 'UTSAP\_%';
DELETE FROM DeferredService WHERE integrationserviceid LIKE 'UTSAP\_%';
DELETE FROM Service WHERE serviceid LIKE 'UTSAP\_%';
DELETE FROM SAPService WHERE SERVICEID LIKE 'UTSAP\_%';
DELETE FROM ServiceTemplete WHERE ServiceTempleteId LIKE 'UTSAP\_%';
DELETE FROM ServiceEntity WHERE ServiceTempleteId LIKE 'UTSAP\_%';
DELETE FROM IntegrationService WHERE IntegrationServiceId LIKE 'UTSAP\_%';

INSERT INTO AppSystem (systemID, SystemName, callLimit) VALUES ('UTSAP_SYS', 'SAP ERP', 0);
INSERT INTO ApplicationInfo (systemid, appindex, callweight, applicationid, serverid) VALUES ('UTSAP_SYS', 0, 1, 'UTSAP_APP', 'UTSAP_SVR');
-- AppUserPwd: "rfcpass" encrypted by SeedManager with the default key
INSERT INTO Application (ApplicationID, ApplicationName, portNumber, AppUserID, AppUserPwd, applicationType) VALUES
  ('UTSAP_APP', 'ERP', 3300, 'RFCUSER', '6/0XaUiVzSOGSBkEKGlIxw==', 'P');
INSERT INTO SAPApplication (ApplicationID, systemNumber, clientNumber, clientLang, connectionCount) VALUES ('UTSAP_APP', '18', '100', 'EN', 1);
INSERT INTO Server (ServerId, ServerName, ipAddress) VALUES ('UTSAP_SVR', 'erp', '127.0.0.1');

INSERT INTO Field (fieldid, fieldname, fieldtype, fieldlength, aligntype) VALUES
  ('UTSAP_F_ORDERNO', 'orderno', 'C', 10, 'L'),
  ('UTSAP_F_CUSTOMER', 'customer', 'C', 20, 'L');
INSERT INTO FieldGroup (FieldGroupID, FieldDelimeter, FIELDGROUPNAME) VALUES ('UTSAP_G_ORDER', NULL, 'order');
INSERT INTO FieldGroupMap (FieldGroupid, fieldindex, fieldid, fieldoffset, diffvalue) VALUES
  ('UTSAP_G_ORDER', 0, 'UTSAP_F_ORDERNO', 0, 0),
  ('UTSAP_G_ORDER', 1, 'UTSAP_F_CUSTOMER', 10, 0);
INSERT INTO DataStructure (DataStructureId, datastructurename, datastructuretype) VALUES ('UTSAP_DS_ORDER', 'order', '0');
INSERT INTO Data (datastructureid, dataIndex, recorddelimeter, fieldgroupid) VALUES ('UTSAP_DS_ORDER', 0, NULL, 'UTSAP_G_ORDER');

INSERT INTO Service (serviceid, servicename, serviceblockflag, inputdatastructureid, outputdatastructureid, servicetype, SENDRECEIVETYPE) VALUES
  ('UTSAP_SVC_SRC', 'orders', 'N', NULL, 'UTSAP_DS_ORDER', 'D', 'S'),
  ('UTSAP_SVC_SAP', 'Z_ORDER_POST', 'N', 'UTSAP_DS_ORDER', NULL, 'P', 'R');
INSERT INTO SAPService (SERVICEID, recvtype, servicename) VALUES ('UTSAP_SVC_SAP', 'RFC', 'Z_ORDER_POST');
INSERT INTO ServiceTemplete (ServiceTempleteId, returnType, returnIndex, isConcurrent) VALUES ('UTSAP_TMPL', 0, 0, 'N');
INSERT INTO ServiceEntity (ServiceTempleteId, EntityOrder, serviceId, syncType, RoutingMatchMethod, servicetype) VALUES
  ('UTSAP_TMPL', 0, 'UTSAP_SVC_SRC', 0, 0, 'D'),
  ('UTSAP_TMPL', 1, 'UTSAP_SVC_SAP', 0, 0, 'P');
INSERT INTO IntegrationService (IntegrationServiceId, serviceTempleteId, isTwoPhaseCommit, messagevalidate, integrationType) VALUES
  ('UTSAP_BATCH', 'UTSAP_TMPL', 'N', 'N', 'B');

INSERT INTO Field (fieldid, fieldname, fieldtype, fieldlength, aligntype) VALUES
  ('UTSAP_F_MATNR', 'matnr', 'C', 18, 'L'),
  ('UTSAP_F_QTY', 'qty', 'N', 5, 'R');
INSERT INTO FieldGroup (FieldGroupID, FieldDelimeter, FIELDGROUPNAME) VALUES ('UTSAP_G_ITEMS', NULL, 'items');
INSERT INTO FieldGroupMap (FieldGroupid, fieldindex, fieldid, fieldoffset, diffvalue) VALUES
  ('UTSAP_G_ITEMS', 0, 'UTSAP_F_MATNR', 0, 0),
  ('UTSAP_G_ITEMS', 1, 'UTSAP_F_QTY', 18, 0);
-- group type 3: the items go to and come back from the function's table parameter ITEMS
INSERT INTO DataStructure (DataStructureId, datastructurename, datastructuretype) VALUES
  ('UTSAP_DS_ORDERIN', 'order with items', '0'),
  ('UTSAP_DS_ORDEROUT', 'created order', '0');
INSERT INTO Data (datastructureid, dataIndex, recorddelimeter, fieldgroupid) VALUES
  ('UTSAP_DS_ORDERIN', 0, NULL, 'UTSAP_G_ORDER'),
  ('UTSAP_DS_ORDEROUT', 0, NULL, 'UTSAP_G_ORDER');
INSERT INTO Detail (DataStructureID, dataIndex, detailIndex, fieldgroupid, repeatcount, repeatcountdataindex, repeatcountfieldindex, grouptype) VALUES
  ('UTSAP_DS_ORDERIN', 0, 0, 'UTSAP_G_ITEMS', -1, 0, 0, 3),
  ('UTSAP_DS_ORDEROUT', 0, 0, 'UTSAP_G_ITEMS', -1, 0, 0, 3);
INSERT INTO Service (serviceid, servicename, serviceblockflag, inputdatastructureid, outputdatastructureid, servicetype, SENDRECEIVETYPE) VALUES
  ('UTSAP_SVC_DSRC', 'order items', 'N', NULL, 'UTSAP_DS_ORDERIN', 'D', 'S'),
  ('UTSAP_SVC_DSAP', 'Z_ORDER_CREATE', 'N', 'UTSAP_DS_ORDERIN', 'UTSAP_DS_ORDEROUT', 'P', 'R');
INSERT INTO SAPService (SERVICEID, recvtype, servicename) VALUES ('UTSAP_SVC_DSAP', 'RFC', 'Z_ORDER_CREATE');
INSERT INTO ServiceTemplete (ServiceTempleteId, returnType, returnIndex, isConcurrent) VALUES ('UTSAP_DTMPL', 0, 0, 'N');
INSERT INTO ServiceEntity (ServiceTempleteId, EntityOrder, serviceId, syncType, RoutingMatchMethod, servicetype) VALUES
  ('UTSAP_DTMPL', 0, 'UTSAP_SVC_DSRC', 0, 0, 'D'),
  ('UTSAP_DTMPL', 1, 'UTSAP_SVC_DSAP', 0, 0, 'P');
INSERT INTO ServiceRoute (ServiceTempleteId, EntityOrder, RouteOrder, targetServiceIndex, MappingId, isDefault) VALUES
  ('UTSAP_DTMPL', 0, 0, 1, NULL, 'Y');
INSERT INTO IntegrationService (IntegrationServiceId, serviceTempleteId, isTwoPhaseCommit, messagevalidate, integrationType) VALUES
  ('UTSAP_DFD', 'UTSAP_DTMPL', 'N', 'N', 'D');
INSERT INTO DeferredService (integrationserviceid, fetchcount, rollbacktype) VALUES ('UTSAP_DFD', 0, '0');
INSERT INTO SystemEntity (IntegrationServiceId, EntityOrder, systemid) VALUES
  ('UTSAP_DFD', 0, 'UTSAP_SRCSYS'),
  ('UTSAP_DFD', 1, 'UTSAP_SYS');
