-- Rule UTB6_IF of the online message viewer test: one target service whose input is a fixed-length
-- structure of an id (4) and a name (6).
DELETE FROM IntegrationService WHERE IntegrationServiceId LIKE 'UTB6\_%';
DELETE FROM SystemEntity WHERE IntegrationServiceId LIKE 'UTB6\_%';
DELETE FROM ServiceTemplete WHERE ServiceTempleteId LIKE 'UTB6\_%';
DELETE FROM ServiceEntity WHERE ServiceTempleteId LIKE 'UTB6\_%';
DELETE FROM Service WHERE serviceid LIKE 'UTB6\_%';
DELETE FROM DataStructure WHERE DataStructureId LIKE 'UTB6\_%';
DELETE FROM Data WHERE datastructureid LIKE 'UTB6\_%';
DELETE FROM FieldGroup WHERE FieldGroupID LIKE 'UTB6\_%';
DELETE FROM FieldGroupMap WHERE FieldGroupid LIKE 'UTB6\_%';
DELETE FROM Field WHERE fieldid LIKE 'UTB6\_%';

INSERT INTO IntegrationService (IntegrationServiceId, serviceTempleteId, isTwoPhaseCommit, messagevalidate, integrationType) VALUES
  ('UTB6_IF', 'UTB6_TPL', 'N', 'N', 'R');
INSERT INTO SystemEntity (IntegrationServiceId, EntityOrder, systemid, timeout) VALUES
  ('UTB6_IF', 0, 'UTB6_SYS', 0);
INSERT INTO ServiceTemplete (ServiceTempleteId, returnType, returnIndex, isConcurrent) VALUES
  ('UTB6_TPL', 0, 0, 'N');
INSERT INTO ServiceEntity (ServiceTempleteId, EntityOrder, serviceId, syncType, servicetype) VALUES
  ('UTB6_TPL', 0, 'UTB6_SVC', 0, 'O');
INSERT INTO Service (serviceid, servicename, serviceblockflag, inputdatastructureid, outputdatastructureid, servicetype) VALUES
  ('UTB6_SVC', 'online target', 'N', 'UTB6_DS', 'UTB6_DS', 'O');
INSERT INTO DataStructure (DataStructureId, datastructurename, datastructuretype) VALUES
  ('UTB6_DS', 'fixed message', '0');
INSERT INTO Data (datastructureid, dataIndex, recorddelimeter, fieldgroupid) VALUES
  ('UTB6_DS', 0, NULL, 'UTB6_G');
INSERT INTO FieldGroup (FieldGroupID, FieldDelimeter, FIELDGROUPNAME) VALUES
  ('UTB6_G', NULL, 'master');
INSERT INTO FieldGroupMap (FieldGroupid, fieldindex, fieldid, fieldoffset, diffvalue) VALUES
  ('UTB6_G', 0, 'UTB6_ID', 0, 0),
  ('UTB6_G', 1, 'UTB6_NAME', 4, 0);
INSERT INTO Field (fieldid, fieldname, fieldtype, fieldlength, aligntype) VALUES
  ('UTB6_ID', 'id', 'C', 4, 'L'),
  ('UTB6_NAME', 'name', 'C', 6, 'L');
