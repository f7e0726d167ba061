-- Rule repository schema (MariaDB) for the tables that rule.loader (dao/**, local/**, manager/**) and the
-- transformer converters read. Column names are those of the loaders' SQL; rows with ruleStatus = 'R' are
-- the released rules. VERSION is the column rule.dbimport.TableImporter versions rows with.
-- Each rule table's primary key is its id columns with VERSION: the rule importers and exporters
-- (agent.util and util.agent.rule RuleDBImport/RuleDBExport, ISMAdmin rule) read the keys from the
-- database to find an existing row, and the _H history tables made LIKE these (schema-agent.sql)
-- hold several versions of one id. Number columns are DECIMAL, as VERSION: the importers convert
-- String, Date and BigDecimal values only.

CREATE TABLE IF NOT EXISTS ErrorCodeMap (
  SystemCode VARCHAR(255),
  ErrorCode DECIMAL(10),
  AppErrorCode VARCHAR(255),
  ErrorCodeName VARCHAR(255),
  VERSION DECIMAL(10,1) NOT NULL DEFAULT 0,
  PRIMARY KEY (SystemCode, ErrorCode, VERSION)
);

CREATE TABLE IF NOT EXISTS ErrorMessage (
  ErrorCode DECIMAL(10),
  ErrorMessage VARCHAR(4000),
  VERSION DECIMAL(10,1) NOT NULL DEFAULT 0,
  PRIMARY KEY (ErrorCode, VERSION)
);

CREATE TABLE IF NOT EXISTS Data (
  datastructureid VARCHAR(255),
  dataIndex DECIMAL(10),
  recorddelimeter VARCHAR(255),
  fieldgroupid VARCHAR(255),
  VERSION DECIMAL(10,1) NOT NULL DEFAULT 0,
  PRIMARY KEY (datastructureid, dataIndex, VERSION)
);

CREATE TABLE IF NOT EXISTS DataStructure (
  DataStructureId VARCHAR(255),
  datastructurename VARCHAR(255),
  datastructuretype VARCHAR(255),
  datastructuredesc VARCHAR(255),
  interfacerequestlinkid VARCHAR(255),
  ruleStatus CHAR(1) NOT NULL DEFAULT 'R',
  VERSION DECIMAL(10,1) NOT NULL DEFAULT 0,
  PRIMARY KEY (DataStructureId, VERSION)
);

CREATE TABLE IF NOT EXISTS Detail (
  DataStructureID VARCHAR(255),
  dataIndex DECIMAL(10),
  detailIndex DECIMAL(10),
  fieldgroupid VARCHAR(255),
  repeatcount DECIMAL(10),
  repeatcountdataindex DECIMAL(10),
  repeatcountfieldindex DECIMAL(10),
  grouptype DECIMAL(10),
  VERSION DECIMAL(10,1) NOT NULL DEFAULT 0,
  PRIMARY KEY (DataStructureID, dataIndex, detailIndex, VERSION)
);

CREATE TABLE IF NOT EXISTS ISOMessage (
  DatastructureId VARCHAR(255),
  field_index DECIMAL(10),
  field_length DECIMAL(10),
  field_type DECIMAL(10),
  field_length_type DECIMAL(10),
  field_name VARCHAR(255),
  VERSION DECIMAL(10,1) NOT NULL DEFAULT 0,
  PRIMARY KEY (DatastructureId, field_index, VERSION)
);

CREATE TABLE IF NOT EXISTS LengthFieldInfo (
  DatastructureId VARCHAR(255),
  dataIndex DECIMAL(10),
  detailIndex DECIMAL(10),
  fieldIndex DECIMAL(10),
  lengthDataIndex DECIMAL(10),
  lengthDetailIndex DECIMAL(10),
  lengthFieldIndex DECIMAL(10),
  diffvalue DECIMAL(10),
  VERSION DECIMAL(10,1) NOT NULL DEFAULT 0,
  PRIMARY KEY (DatastructureId, dataIndex, detailIndex, fieldIndex, VERSION)
);

CREATE TABLE IF NOT EXISTS XMLMessage (
  DatastructureId VARCHAR(255),
  fieldindex DECIMAL(10),
  fieldtype VARCHAR(255),
  path VARCHAR(4000),
  fieldformat VARCHAR(255),
  VERSION DECIMAL(10,1) NOT NULL DEFAULT 0,
  PRIMARY KEY (DatastructureId, fieldindex, VERSION)
);

CREATE TABLE IF NOT EXISTS Task (
  taskid VARCHAR(255),
  taskname VARCHAR(255),
  ruleStatus CHAR(1) NOT NULL DEFAULT 'R',
  VERSION DECIMAL(10,1) NOT NULL DEFAULT 0,
  PRIMARY KEY (taskid, VERSION)
);

CREATE TABLE IF NOT EXISTS TaskList (
  taskid VARCHAR(255),
  sequence DECIMAL(10),
  data VARCHAR(4000),
  filename VARCHAR(255),
  issync VARCHAR(255),
  name VARCHAR(255),
  handlername VARCHAR(255),
  tasktype VARCHAR(255),
  systemid VARCHAR(255),
  taskruleid VARCHAR(255),
  port DECIMAL(10),
  parser VARCHAR(255),
  VERSION DECIMAL(10,1) NOT NULL DEFAULT 0,
  PRIMARY KEY (taskid, sequence, VERSION)
);

CREATE TABLE IF NOT EXISTS Field (
  fieldid VARCHAR(255),
  fieldname VARCHAR(255),
  fieldtype VARCHAR(255),
  fieldlength DECIMAL(10),
  fieldformat VARCHAR(255),
  fillchar VARCHAR(255),
  aligntype VARCHAR(255),
  fielddesc VARCHAR(255),
  ruleStatus CHAR(1) NOT NULL DEFAULT 'R',
  VERSION DECIMAL(10,1) NOT NULL DEFAULT 0,
  PRIMARY KEY (fieldid, VERSION)
);

CREATE TABLE IF NOT EXISTS FieldGroup (
  FieldGroupID VARCHAR(255),
  FieldDelimeter VARCHAR(255),
  FIELDGROUPNAME VARCHAR(255),
  fieldgroupdesc VARCHAR(255),
  filtertype VARCHAR(255),
  ruleStatus CHAR(1) NOT NULL DEFAULT 'R',
  VERSION DECIMAL(10,1) NOT NULL DEFAULT 0,
  PRIMARY KEY (FieldGroupID, VERSION)
);

CREATE TABLE IF NOT EXISTS FieldGroupMap (
  FieldGroupid VARCHAR(255),
  fieldIndex DECIMAL(10),
  fieldid VARCHAR(255),
  fieldoffset DECIMAL(10),
  diffvalue DECIMAL(10),
  iskey VARCHAR(255),
  isnull VARCHAR(255),
  issqlfunction VARCHAR(255),
  LengthFIeldType VARCHAR(255),
  inOutType VARCHAR(255),
  filterType VARCHAR(255),
  lengthdataindex DECIMAL(10),
  lengthdetailindex DECIMAL(10),
  lengthfieldindex DECIMAL(10),
  VERSION DECIMAL(10,1) NOT NULL DEFAULT 0,
  PRIMARY KEY (FieldGroupid, fieldIndex, VERSION)
);

CREATE TABLE IF NOT EXISTS FieldValidate (
  FieldGroupid VARCHAR(255),
  FieldIndex DECIMAL(10),
  ValidateIndex DECIMAL(10),
  ValidateMethod DECIMAL(10),
  ValidateValue VARCHAR(255),
  ValidateRelation VARCHAR(255),
  VERSION DECIMAL(10,1) NOT NULL DEFAULT 0,
  PRIMARY KEY (FieldGroupid, FieldIndex, ValidateIndex, VERSION)
);

CREATE TABLE IF NOT EXISTS BatchService (
  integrationserviceid VARCHAR(255),
  fetchcount DECIMAL(10),
  rollbacktype VARCHAR(255),
  waittimeout DECIMAL(10),
  fileseparatorclass VARCHAR(255),
  checksize VARCHAR(255),
  pretaskid VARCHAR(255),
  posttaskid VARCHAR(255),
  isdirect VARCHAR(255),
  binaryMode VARCHAR(255),
  VERSION DECIMAL(10,1) NOT NULL DEFAULT 0,
  PRIMARY KEY (integrationserviceid, VERSION)
);

CREATE TABLE IF NOT EXISTS DeferredService (
  integrationserviceid VARCHAR(255),
  fetchinterval DECIMAL(10),
  datamaxseq VARCHAR(255),
  sequenceinitcondition VARCHAR(255),
  fetchcount DECIMAL(10),
  dayclosefieldvalue VARCHAR(255),
  dayclosefieldname VARCHAR(255),
  sequencefield VARCHAR(255),
  datefield VARCHAR(255),
  autogenerate VARCHAR(255),
  geninterval DECIMAL(10),
  pretaskid VARCHAR(255),
  posttaskid VARCHAR(255),
  rollbacktype VARCHAR(255),
  excludeValue VARCHAR(255),
  includeEndValue VARCHAR(255),
  closeHandler VARCHAR(255),
  VERSION DECIMAL(10,1) NOT NULL DEFAULT 0,
  PRIMARY KEY (integrationserviceid, VERSION)
);

CREATE TABLE IF NOT EXISTS IntegrationService (
  IntegrationServiceId VARCHAR(255),
  serviceTempleteId VARCHAR(255),
  isTwoPhaseCommit VARCHAR(255),
  messagevalidate VARCHAR(255),
  integrationType VARCHAR(255),
  workCode VARCHAR(255),
  integrationservicename VARCHAR(255),
  integrationservicedesc VARCHAR(255),
  lastupdatetime DATETIME,
  lastupdateip VARCHAR(255),
  lastupdateuser VARCHAR(255),
  ruleStatus CHAR(1) NOT NULL DEFAULT 'R',
  VERSION DECIMAL(10,1) NOT NULL DEFAULT 0,
  PRIMARY KEY (IntegrationServiceId, VERSION)
);

CREATE TABLE IF NOT EXISTS RealTimeService (
  integrationserviceid VARCHAR(255),
  msgLog VARCHAR(255),
  processLog VARCHAR(255),
  asyncretrycount DECIMAL(10),
  asyncretrytimeout DECIMAL(10),
  VERSION DECIMAL(10,1) NOT NULL DEFAULT 0,
  PRIMARY KEY (integrationserviceid, VERSION)
);

CREATE TABLE IF NOT EXISTS SimultaneousSystem (
  IntegrationServiceId VARCHAR(255),
  EntityOrder DECIMAL(10),
  simnulindex DECIMAL(10),
  systemid VARCHAR(255),
  parserName VARCHAR(255),
  timeout DECIMAL(10),
  VERSION DECIMAL(10,1) NOT NULL DEFAULT 0,
  PRIMARY KEY (IntegrationServiceId, EntityOrder, simnulindex, VERSION)
);

CREATE TABLE IF NOT EXISTS SystemEntity (
  IntegrationServiceId VARCHAR(255),
  EntityOrder DECIMAL(10),
  systemid VARCHAR(255),
  parserName VARCHAR(255),
  timeout DECIMAL(10),
  VERSION DECIMAL(10,1) NOT NULL DEFAULT 0,
  PRIMARY KEY (IntegrationServiceId, EntityOrder, VERSION)
);

CREATE TABLE IF NOT EXISTS DataMapping (
  mappingid VARCHAR(255),
  dataindex DECIMAL(10),
  detailindex DECIMAL(10),
  columnindex DECIMAL(10),
  fieldid VARCHAR(255),
  customfunction VARCHAR(4000),
  VERSION DECIMAL(10,1) NOT NULL DEFAULT 0,
  PRIMARY KEY (mappingid, dataindex, detailindex, columnindex, VERSION)
);

CREATE TABLE IF NOT EXISTS ServiceMappingRule (
  MappingId VARCHAR(255),
  outputServiceId VARCHAR(255),
  DataStructureId VARCHAR(255),
  servicemappingrulename VARCHAR(255),
  servicemappingruledesc VARCHAR(255),
  inputdatastructures VARCHAR(4000),
  ruleStatus CHAR(1) NOT NULL DEFAULT 'R',
  VERSION DECIMAL(10,1) NOT NULL DEFAULT 0,
  PRIMARY KEY (MappingId, VERSION)
);

CREATE TABLE IF NOT EXISTS SourceColumns (
  MAPPINGID VARCHAR(255),
  DATAINDEX DECIMAL(10),
  DETAILINDEX DECIMAL(10),
  COLUMNINDEX DECIMAL(10),
  mappingindex DECIMAL(10),
  sourcedataindex DECIMAL(10),
  sourcedetailindex DECIMAL(10),
  sourcefieldindex DECIMAL(10),
  defaultvalue VARCHAR(4000),
  fieldid VARCHAR(255),
  sourcemessageindex DECIMAL(10),
  path VARCHAR(4000),
  isXml VARCHAR(255),
  VERSION DECIMAL(10,1) NOT NULL DEFAULT 0,
  PRIMARY KEY (MAPPINGID, DATAINDEX, DETAILINDEX, COLUMNINDEX, mappingindex, VERSION)
);

CREATE TABLE IF NOT EXISTS XmlMapping (
  mappingid VARCHAR(255),
  path VARCHAR(500),
  customfunction VARCHAR(4000),
  VERSION DECIMAL(10,1) NOT NULL DEFAULT 0,
  PRIMARY KEY (mappingid, path, VERSION)
);

CREATE TABLE IF NOT EXISTS XmlSourceColumns (
  MAPPINGID VARCHAR(255),
  path VARCHAR(500),
  mappingindex DECIMAL(10),
  sourcedataindex DECIMAL(10),
  sourcedetailindex DECIMAL(10),
  sourcefieldindex DECIMAL(10),
  defaultvalue VARCHAR(4000),
  fieldid VARCHAR(255),
  sourcemessageindex DECIMAL(10),
  sourcePath VARCHAR(4000),
  isXml VARCHAR(255),
  VERSION DECIMAL(10,1) NOT NULL DEFAULT 0,
  PRIMARY KEY (MAPPINGID, path, mappingindex, VERSION)
);

CREATE TABLE IF NOT EXISTS BizParam (
  serviceid VARCHAR(255),
  idx DECIMAL(10),
  paramtype VARCHAR(255),
  paramname VARCHAR(255),
  paramvalue VARCHAR(4000),
  VERSION DECIMAL(10,1) NOT NULL DEFAULT 0,
  PRIMARY KEY (serviceid, idx, VERSION)
);

CREATE TABLE IF NOT EXISTS BizService (
  SERVICEID VARCHAR(255),
  BIZHANDLER VARCHAR(255),
  LOGLEVEL VARCHAR(255),
  VERSION DECIMAL(10,1) NOT NULL DEFAULT 0,
  PRIMARY KEY (SERVICEID, VERSION)
);

CREATE TABLE IF NOT EXISTS DBFilter (
  serviceid VARCHAR(255),
  FILTERINDEX DECIMAL(10),
  crudtype VARCHAR(255),
  value VARCHAR(4000),
  VERSION DECIMAL(10,1) NOT NULL DEFAULT 0,
  PRIMARY KEY (serviceid, FILTERINDEX, VERSION)
);

CREATE TABLE IF NOT EXISTS DBService (
  serviceid VARCHAR(255),
  crudtype VARCHAR(255),
  tablename VARCHAR(255),
  query VARCHAR(4000),
  querytype VARCHAR(255),
  datemanageclass VARCHAR(255),
  tablenameinitclass VARCHAR(255),
  queryHandlerClass VARCHAR(255),
  spType VARCHAR(255),
  filterhandler VARCHAR(255),
  defaultCrudType VARCHAR(255),
  filterCheckType VARCHAR(255),
  targetFetchCount DECIMAL(10),
  query2 VARCHAR(4000),
  VERSION DECIMAL(10,1) NOT NULL DEFAULT 0,
  PRIMARY KEY (serviceid, VERSION)
);

CREATE TABLE IF NOT EXISTS EJBService (
  SERVICEID VARCHAR(255),
  jndiName VARCHAR(255),
  ejbVersion DECIMAL(10),
  VERSION DECIMAL(10,1) NOT NULL DEFAULT 0,
  PRIMARY KEY (SERVICEID, VERSION)
);

CREATE TABLE IF NOT EXISTS FileService (
  serviceid VARCHAR(255),
  filepath VARCHAR(255),
  filename VARCHAR(255),
  overwrite DECIMAL(10),
  filepermission DECIMAL(10),
  usesendfilename VARCHAR(255),
  usetempfilename VARCHAR(255),
  FileNameManagerClass VARCHAR(255),
  sentFileJob DECIMAL(10),
  movePath VARCHAR(255),
  moveName VARCHAR(255),
  createMovePath VARCHAR(255),
  resultPath VARCHAR(255),
  resultName VARCHAR(255),
  deletesentfile VARCHAR(255),
  fetchcount DECIMAL(10),
  ftpretrycount DECIMAL(10),
  VERSION DECIMAL(10,1) NOT NULL DEFAULT 0,
  PRIMARY KEY (serviceid, VERSION)
);

CREATE TABLE IF NOT EXISTS JMSService (
  SERVICEID VARCHAR(255),
  messagetype VARCHAR(255),
  queuename VARCHAR(255),
  queuecfname VARCHAR(255),
  sendtype VARCHAR(255),
  VERSION DECIMAL(10,1) NOT NULL DEFAULT 0,
  PRIMARY KEY (SERVICEID, VERSION)
);

CREATE TABLE IF NOT EXISTS M3OService (
  SERVICEID VARCHAR(255),
  BIZEVENTTYPE VARCHAR(255),
  EVENTTYPE VARCHAR(255),
  EVENTSPACE VARCHAR(255),
  EVENTCODE VARCHAR(255),
  EVENTCODETYPE VARCHAR(255),
  VERSION DECIMAL(10,1) NOT NULL DEFAULT 0,
  PRIMARY KEY (SERVICEID, VERSION)
);

CREATE TABLE IF NOT EXISTS MQService (
  SERVICEID VARCHAR(255),
  messagetype VARCHAR(255),
  connecttype VARCHAR(255),
  queuename VARCHAR(255),
  queuemanager VARCHAR(255),
  channel VARCHAR(255),
  VERSION DECIMAL(10,1) NOT NULL DEFAULT 0,
  PRIMARY KEY (SERVICEID, VERSION)
);

CREATE TABLE IF NOT EXISTS SAPService (
  SERVICEID VARCHAR(255),
  recvtype VARCHAR(255),
  servicename VARCHAR(255),
  VERSION DECIMAL(10,1) NOT NULL DEFAULT 0,
  PRIMARY KEY (SERVICEID, VERSION)
);

CREATE TABLE IF NOT EXISTS Service (
  serviceid VARCHAR(255),
  servicename VARCHAR(255),
  serviceblockflag VARCHAR(255),
  inputdatastructureid VARCHAR(255),
  outputdatastructureid VARCHAR(255),
  errordatastructureid VARCHAR(255),
  servicetype VARCHAR(255),
  interfaceType VARCHAR(255),
  SENDRECEIVETYPE VARCHAR(255),
  servicedesc VARCHAR(255),
  ruleStatus CHAR(1) NOT NULL DEFAULT 'R',
  VERSION DECIMAL(10,1) NOT NULL DEFAULT 0,
  PRIMARY KEY (serviceid, VERSION)
);

CREATE TABLE IF NOT EXISTS WebService (
  SERVICEID VARCHAR(255),
  FINDTYPE VARCHAR(255),
  WSDLFILENAME VARCHAR(255),
  UDDIURL VARCHAR(255),
  OPERATIONNAME VARCHAR(255),
  TARGETPORTNAME VARCHAR(255),
  TARGETNAMESPACE VARCHAR(255),
  TARGETSERVICENAME VARCHAR(255),
  WSDLVERSION VARCHAR(255),
  PATH VARCHAR(4000),
  VERSION DECIMAL(10,1) NOT NULL DEFAULT 0,
  PRIMARY KEY (SERVICEID, VERSION)
);

CREATE TABLE IF NOT EXISTS InputServices (
  MappingId VARCHAR(255),
  ServiceMappingIndex DECIMAL(10),
  serviceId VARCHAR(255),
  dataStructureId VARCHAR(255),
  VERSION DECIMAL(10,1) NOT NULL DEFAULT 0,
  PRIMARY KEY (MappingId, ServiceMappingIndex, VERSION)
);

CREATE TABLE IF NOT EXISTS RouteInput (
  ServiceTempleteId VARCHAR(255),
  EntityOrder DECIMAL(10),
  InputIndex DECIMAL(10),
  sourcedataIndex DECIMAL(10),
  sourcedetailIndex DECIMAL(10),
  sourcefieldIndex DECIMAL(10),
  value VARCHAR(4000),
  fieldId VARCHAR(255),
  path VARCHAR(4000),
  VERSION DECIMAL(10,1) NOT NULL DEFAULT 0,
  PRIMARY KEY (ServiceTempleteId, EntityOrder, InputIndex, VERSION)
);

CREATE TABLE IF NOT EXISTS ServiceEntity (
  ServiceTempleteId VARCHAR(255),
  EntityOrder DECIMAL(10),
  serviceId VARCHAR(255),
  syncType DECIMAL(10),
  RoutingMatchMethod DECIMAL(10),
  errorMappingId VARCHAR(255),
  servicetype VARCHAR(255),
  isSimutaneousCall VARCHAR(255),
  simulMatchMethod DECIMAL(10),
  aggMappingId VARCHAR(255),
  timeout DECIMAL(10),
  VERSION DECIMAL(10,1) NOT NULL DEFAULT 0,
  PRIMARY KEY (ServiceTempleteId, EntityOrder, VERSION)
);

CREATE TABLE IF NOT EXISTS ServiceRoute (
  ServiceTempleteId VARCHAR(255),
  EntityOrder DECIMAL(10),
  RouteOrder DECIMAL(10),
  targetServiceIndex DECIMAL(10),
  MappingId VARCHAR(255),
  isDefault VARCHAR(255),
  routePattern VARCHAR(4000),
  VERSION DECIMAL(10,1) NOT NULL DEFAULT 0,
  PRIMARY KEY (ServiceTempleteId, EntityOrder, RouteOrder, VERSION)
);

CREATE TABLE IF NOT EXISTS ServiceTemplete (
  ServiceTempleteId VARCHAR(255),
  returnType DECIMAL(10),
  returnIndex DECIMAL(10),
  isConcurrent VARCHAR(255),
  servicetempletename VARCHAR(255),
  ruleStatus CHAR(1) NOT NULL DEFAULT 'R',
  VERSION DECIMAL(10,1) NOT NULL DEFAULT 0,
  PRIMARY KEY (ServiceTempleteId, VERSION)
);

CREATE TABLE IF NOT EXISTS SimulRouteInput (
  ServiceTempleteId VARCHAR(255),
  EntityOrder DECIMAL(10),
  InputIndex DECIMAL(10),
  sourcedataIndex DECIMAL(10),
  sourcedetailIndex DECIMAL(10),
  sourcefieldIndex DECIMAL(10),
  value VARCHAR(4000),
  fieldId VARCHAR(255),
  VERSION DECIMAL(10,1) NOT NULL DEFAULT 0,
  PRIMARY KEY (ServiceTempleteId, EntityOrder, InputIndex, VERSION)
);

CREATE TABLE IF NOT EXISTS SimultaneousService (
  ServiceTempleteId VARCHAR(255),
  EntityOrder DECIMAL(10),
  simnulindex DECIMAL(10),
  syncType DECIMAL(10),
  serviceType VARCHAR(255),
  serviceId VARCHAR(255),
  mappingId VARCHAR(255),
  isDefault VARCHAR(255),
  routePattern VARCHAR(4000),
  VERSION DECIMAL(10,1) NOT NULL DEFAULT 0,
  PRIMARY KEY (ServiceTempleteId, EntityOrder, simnulindex, VERSION)
);

CREATE TABLE IF NOT EXISTS AppSystem (
  systemID VARCHAR(255),
  SystemName VARCHAR(255),
  LoadBalanceType VARCHAR(255),
  useHealth VARCHAR(255),
  autoRecovery VARCHAR(255),
  checkGid VARCHAR(255),
  callLimit DECIMAL(10),
  systemdesc VARCHAR(255),
  monitoring VARCHAR(255),
  ruleStatus CHAR(1) NOT NULL DEFAULT 'R',
  VERSION DECIMAL(10,1) NOT NULL DEFAULT 0,
  PRIMARY KEY (systemID, VERSION)
);

CREATE TABLE IF NOT EXISTS Application (
  ApplicationID VARCHAR(255),
  ApplicationName VARCHAR(255),
  portNumber DECIMAL(10),
  AppUserID VARCHAR(255),
  AppUserPwd VARCHAR(255),
  applicationType VARCHAR(255),
  applicationdesc VARCHAR(255),
  ruleStatus CHAR(1) NOT NULL DEFAULT 'R',
  VERSION DECIMAL(10,1) NOT NULL DEFAULT 0,
  PRIMARY KEY (ApplicationID, VERSION)
);

CREATE TABLE IF NOT EXISTS ApplicationInfo (
  systemid VARCHAR(255),
  healthCheckStatus VARCHAR(255),
  appindex DECIMAL(10),
  ismaster VARCHAR(255),
  callweight DECIMAL(10),
  backupappindex DECIMAL(10),
  healthcheckinterval DECIMAL(10),
  applicationid VARCHAR(255),
  serverid VARCHAR(255),
  VERSION DECIMAL(10,1) NOT NULL DEFAULT 0,
  PRIMARY KEY (systemid, appindex, VERSION)
);

CREATE TABLE IF NOT EXISTS ApplicationInfo_H LIKE ApplicationInfo;

CREATE TABLE IF NOT EXISTS DBApplication (
  ApplicationID VARCHAR(255),
  dbname VARCHAR(255),
  jdbctype DECIMAL(10),
  dbtype VARCHAR(255),
  dbparameter VARCHAR(4000),
  appsystemname VARCHAR(255),
  VERSION DECIMAL(10,1) NOT NULL DEFAULT 0,
  PRIMARY KEY (ApplicationID, VERSION)
);

CREATE TABLE IF NOT EXISTS EJBApplication (
  ApplicationID VARCHAR(255),
  ejbType VARCHAR(255),
  VERSION DECIMAL(10,1) NOT NULL DEFAULT 0,
  PRIMARY KEY (ApplicationID, VERSION)
);

CREATE TABLE IF NOT EXISTS FileApplication (
  ApplicationID VARCHAR(255),
  filenameEncoding VARCHAR(255),
  dateformat VARCHAR(255),
  ftpmode VARCHAR(255),
  protocol DECIMAL(10),
  passphrase VARCHAR(255),
  privatekey VARCHAR(4000),
  ignoreCheckSize VARCHAR(255),
  ftpRetryCount DECIMAL(10),
  VERSION DECIMAL(10,1) NOT NULL DEFAULT 0,
  PRIMARY KEY (ApplicationID, VERSION)
);

CREATE TABLE IF NOT EXISTS JMSApplication (
  ApplicationID VARCHAR(255),
  jmsType VARCHAR(255),
  VERSION DECIMAL(10,1) NOT NULL DEFAULT 0,
  PRIMARY KEY (ApplicationID, VERSION)
);

CREATE TABLE IF NOT EXISTS OnlineApplication (
  ApplicationID VARCHAR(255),
  healthCheckSvc VARCHAR(255),
  proxyServiceName VARCHAR(255),
  useStandardErrorCode VARCHAR(255),
  VERSION DECIMAL(10,1) NOT NULL DEFAULT 0,
  PRIMARY KEY (ApplicationID, VERSION)
);

CREATE TABLE IF NOT EXISTS ProxySystem (
  systemid VARCHAR(255),
  commontype VARCHAR(255),
  commonsystemid VARCHAR(255),
  VERSION DECIMAL(10,1) NOT NULL DEFAULT 0,
  PRIMARY KEY (systemid, commontype, VERSION)
);

CREATE TABLE IF NOT EXISTS SAPApplication (
  ApplicationID VARCHAR(255),
  systemNumber VARCHAR(255),
  clientNumber VARCHAR(255),
  clientLang VARCHAR(255),
  programId VARCHAR(255),
  gatewayHost VARCHAR(255),
  connectionCount DECIMAL(10),
  VERSION DECIMAL(10,1) NOT NULL DEFAULT 0,
  PRIMARY KEY (ApplicationID, VERSION)
);

CREATE TABLE IF NOT EXISTS Server (
  ServerId VARCHAR(255),
  ServerName VARCHAR(255),
  ipAddress VARCHAR(255),
  serverdesc VARCHAR(255),
  ruleStatus CHAR(1) NOT NULL DEFAULT 'R',
  VERSION DECIMAL(10,1) NOT NULL DEFAULT 0,
  PRIMARY KEY (ServerId, VERSION)
);

CREATE TABLE IF NOT EXISTS WebApplication (
  ApplicationID VARCHAR(255),
  protocol VARCHAR(255),
  healthCheckSvc VARCHAR(255),
  proxyServiceName VARCHAR(255),
  useStandardErrorCode VARCHAR(255),
  passphrase VARCHAR(255),
  privatekey VARCHAR(4000),
  VERSION DECIMAL(10,1) NOT NULL DEFAULT 0,
  PRIMARY KEY (ApplicationID, VERSION)
);

CREATE TABLE IF NOT EXISTS codemapunit (
  mappingid VARCHAR(255),
  inputdata VARCHAR(4000),
  outputdata VARCHAR(4000),
  fieldid VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS ertable (
  jobid VARCHAR(255),
  integrationid VARCHAR(255),
  recordindex VARCHAR(255),
  targetindex INT,
  errordata VARCHAR(4000),
  errorcause VARCHAR(4000),
  lastupdated DATETIME
);

-- Rule headers that util.ruleviewer.RuleImport (<INTERFACEINFO_H> records) and RuleImport2
-- (<INTERFACEINFO> records) store and AbstractRuleViewer lists.
CREATE TABLE IF NOT EXISTS INTERFACEINFO (
  INTERFACEID VARCHAR(255),
  VERSION DECIMAL(10,1) NOT NULL DEFAULT 0,
  PRIMARY KEY (INTERFACEID, VERSION)
);
CREATE TABLE IF NOT EXISTS INTERFACEINFO_H LIKE INTERFACEINFO;

-- Rows that ISMAdmin rule export (sy/cs, cc, fu) and the RuleDBExports read by these ids.
CREATE TABLE IF NOT EXISTS CommonSystem (
  COMMONSYSTEMID VARCHAR(255),
  VERSION DECIMAL(10,1) NOT NULL DEFAULT 0,
  PRIMARY KEY (COMMONSYSTEMID, VERSION)
);

CREATE TABLE IF NOT EXISTS CodeMap (
  MAPPINGID VARCHAR(255),
  VERSION DECIMAL(10,1) NOT NULL DEFAULT 0,
  PRIMARY KEY (MAPPINGID, VERSION)
);

CREATE TABLE IF NOT EXISTS FunctionTemplate (
  FUNCTIONNAME VARCHAR(255),
  VERSION DECIMAL(10,1) NOT NULL DEFAULT 0,
  PRIMARY KEY (FUNCTIONNAME, VERSION)
);
