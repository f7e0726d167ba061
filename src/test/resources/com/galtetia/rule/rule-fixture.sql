-- Rules of the transformer/rule tests (ids TFT_*): a fixed-length input (id, count, repeated names),
-- a delimited input (id, name), a fixed-length output (total length, id, repeated lower-cased names),
-- an XML input and the mapping rule from the fixed-length input to the output; a file layout of
-- two records (count and a text that long, then id and count) and a table layout with an SQL key.
DELETE FROM Field WHERE fieldid LIKE 'TFT\_%';
DELETE FROM FieldGroup WHERE FieldGroupID LIKE 'TFT\_%';
DELETE FROM FieldGroupMap WHERE FieldGroupid LIKE 'TFT\_%';
DELETE FROM DataStructure WHERE DataStructureId LIKE 'TFT\_%';
DELETE FROM Data WHERE datastructureid LIKE 'TFT\_%';
DELETE FROM Detail WHERE DataStructureID LIKE 'TFT\_%';
DELETE FROM LengthFieldInfo WHERE DatastructureId LIKE 'TFT\_%';
DELETE FROM XMLMessage WHERE DatastructureId LIKE 'TFT\_%';
DELETE FROM ServiceMappingRule WHERE MappingId LIKE 'TFT\_%';
DELETE FROM DataMapping WHERE mappingid LIKE 'TFT\_%';
DELETE FROM SourceColumns WHERE MAPPINGID LIKE 'TFT\_%';

INSERT INTO Field (fieldid, fieldname, fieldtype, fieldlength, fieldformat, fillchar, aligntype) VALUES
  ('TFT_ID', 'id', 'C', 3, NULL, NULL, 'L'),
  ('TFT_CNT', 'count', 'N', 2, NULL, NULL, 'R'),
  ('TFT_NAME', 'name', 'C', 4, NULL, NULL, 'L'),
  ('TFT_OUTNAME', 'outname', 'C', 6, NULL, NULL, 'L'),
  ('TFT_LEN', 'length', 'N', 4, NULL, NULL, 'R'),
  ('TFT_VAR', 'text', 'C', 0, NULL, NULL, 'L');

INSERT INTO FieldGroup (FieldGroupID, FieldDelimeter, FIELDGROUPNAME) VALUES
  ('TFT_G_IN_M', NULL, 'input master'),
  ('TFT_G_IN_D', NULL, 'input detail'),
  ('TFT_G_OUT_M', NULL, 'output master'),
  ('TFT_G_OUT_D', NULL, 'output detail'),
  ('TFT_G_CSV', ',', 'delimited'),
  ('TFT_G_VAR', NULL, 'variable'),
  ('TFT_G_SQL', NULL, 'sql key');

INSERT INTO FieldGroupMap (FieldGroupid, fieldindex, fieldid, fieldoffset, diffvalue, iskey, isnull, issqlfunction, LengthFIeldType, inOutType, filterType) VALUES
  ('TFT_G_IN_M', 0, 'TFT_ID', 0, 0, NULL, NULL, NULL, NULL, NULL, NULL),
  ('TFT_G_IN_M', 1, 'TFT_CNT', 3, 0, NULL, NULL, NULL, NULL, NULL, NULL),
  ('TFT_G_IN_D', 0, 'TFT_NAME', 0, 0, NULL, NULL, NULL, NULL, NULL, NULL),
  ('TFT_G_OUT_M', 0, 'TFT_LEN', 0, 0, NULL, NULL, NULL, 'T', NULL, NULL),
  ('TFT_G_OUT_M', 1, 'TFT_ID', 4, 0, NULL, NULL, NULL, NULL, NULL, NULL),
  ('TFT_G_OUT_D', 0, 'TFT_OUTNAME', 0, 0, NULL, NULL, NULL, NULL, NULL, NULL),
  ('TFT_G_CSV', 0, 'TFT_ID', 0, 0, NULL, NULL, NULL, NULL, NULL, NULL),
  ('TFT_G_CSV', 1, 'TFT_NAME', 0, 0, NULL, NULL, NULL, NULL, NULL, NULL),
  ('TFT_G_VAR', 0, 'TFT_CNT', 0, 0, NULL, NULL, NULL, NULL, NULL, NULL),
  ('TFT_G_VAR', 1, 'TFT_VAR', 2, 0, NULL, NULL, NULL, NULL, NULL, NULL),
  ('TFT_G_SQL', 0, 'TFT_ID', 0, 0, 'Y', NULL, NULL, NULL, NULL, NULL),
  ('TFT_G_SQL', 1, 'TFT_NAME', 3, 0, 'Y', NULL, 'Y', NULL, NULL, NULL);

INSERT INTO DataStructure (DataStructureId, datastructurename, datastructuretype) VALUES
  ('TFT_DS_IN', 'fixed input', '0'),
  ('TFT_DS_OUT', 'fixed output', '0'),
  ('TFT_DS_XML', 'xml input', '2'),
  ('TFT_DS_CSV', 'delimited input', '0'),
  ('TFT_DS_VAR', 'variable file', '0'),
  ('TFT_DS_SQL', 'sql key table', '0');

INSERT INTO Data (datastructureid, dataIndex, recorddelimeter, fieldgroupid) VALUES
  ('TFT_DS_IN', 0, NULL, 'TFT_G_IN_M'),
  ('TFT_DS_OUT', 0, NULL, 'TFT_G_OUT_M'),
  ('TFT_DS_CSV', 0, NULL, 'TFT_G_CSV'),
  ('TFT_DS_VAR', 0, '|', 'TFT_G_VAR'),
  ('TFT_DS_VAR', 1, NULL, 'TFT_G_IN_M'),
  ('TFT_DS_SQL', 0, NULL, 'TFT_G_SQL');

INSERT INTO LengthFieldInfo (DatastructureId, dataIndex, detailIndex, fieldIndex, lengthDataIndex, lengthDetailIndex, lengthFieldIndex, diffvalue) VALUES
  ('TFT_DS_VAR', 0, -1, 1, 0, -1, 0, 0);

INSERT INTO Detail (DataStructureID, dataIndex, detailIndex, fieldgroupid, repeatcount, repeatcountdataindex, repeatcountfieldindex, grouptype) VALUES
  ('TFT_DS_IN', 0, 0, 'TFT_G_IN_D', 0, 0, 1, 0),
  ('TFT_DS_OUT', 0, 0, 'TFT_G_OUT_D', -1, 0, 0, 0);

INSERT INTO XMLMessage (DatastructureId, fieldindex, fieldtype, path, fieldformat) VALUES
  ('TFT_DS_XML', 0, 'C', '/order/id', NULL),
  ('TFT_DS_XML', 1, 'C', '/order/item/name#', NULL);

INSERT INTO ServiceMappingRule (MappingId, outputServiceId, DataStructureId) VALUES
  ('TFT_MAP', 'TFT_SVC', 'TFT_DS_OUT');

INSERT INTO DataMapping (mappingid, dataindex, detailindex, columnindex, fieldid, customfunction) VALUES
  ('TFT_MAP', 0, -1, 0, 'TFT_LEN', NULL),
  ('TFT_MAP', 0, -1, 1, 'TFT_ID', NULL),
  ('TFT_MAP', 0, 0, 0, 'TFT_OUTNAME', 'tolower($1)');

INSERT INTO SourceColumns (MAPPINGID, DATAINDEX, DETAILINDEX, COLUMNINDEX, mappingindex, sourcedataindex, sourcedetailindex, sourcefieldindex, defaultvalue, fieldid, sourcemessageindex, path, isXml) VALUES
  ('TFT_MAP', 0, -1, 0, 0, 0, -1, 0, '0', 'TFT_LEN', 0, NULL, 'N'),
  ('TFT_MAP', 0, -1, 1, 0, 0, -1, 0, NULL, 'TFT_ID', 0, NULL, 'N'),
  ('TFT_MAP', 0, 0, 0, 0, 0, 0, 0, NULL, 'TFT_NAME', 0, NULL, 'N');
