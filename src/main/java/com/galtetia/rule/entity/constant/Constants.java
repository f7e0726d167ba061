/*
 * Defines named integer and string codes, grouped by name prefix, with one group per kind of
 * setting such as CRUD mode, database type or FTP protocol. Most groups count up from 0 or 1 in
 * steps of one, and a few keep gaps or negative sentinels. Several groups reuse the same numbers,
 * so a value only means something next to the prefix it belongs to. The INF_ entries are class
 * names built by string concatenation, while the JDBM_ and CONTEXT_TYPE_ entries are plain string
 * keys.
 */
package com.galtetia.rule.entity.constant;

public class Constants {
	/**
	 * These fields, and those down to KEY_UPDATEKEY, are not final, so they are not compile-time
	 * constants and cannot serve as switch case labels.
	 */
	public static int PARAMTYPE_FIELD = 0;
	public static int PARAMTYPE_RULE = 1;
	public static int PARAMTYPE_CONSTANT = 2;
	
	/**
	 * ONLINE_INF, BATCH_INF and DEFERRED_INF hold 0, 1 and 2, the same numbers as
	 * INTF_TYPE_ONLINE, INTF_TYPE_BATCH and INTF_TYPE_DEFERRED further down.
	 */
	public static int ONLINE_INF = 0;
	public static int BATCH_INF = 1;
	public static int DEFERRED_INF = 2;
	
	/**
	 * Application kinds run from 0 to 6, with ETC_APP set apart at 99.
	 */
	public static int ONLINE_APP = 0;
	public static int DB_APP = 1;
	public static int FILE_APP = 2;
	public static int JMS_APP = 3;
	public static int EJB_APP =	4;
	public static int WEB_APP =	5;
	public static int SAP_APP =	6;
	public static int ETC_APP =	99;
	
	public static int KEY_NOTKEY = 0;
	public static int KEY_NORMALKEY = 1;
	public static int KEY_UPDATEKEY = 2;
	
	public static final int M_ALL = 0;
	public static final int M_VALUE = 1;
	public static final int M_CLASS = 2;
	public static final int M_PATTERN = 3;
	
	public static final int S_SYNC = 0;
	public static final int S_ASYNC = 1;
	public static final int S_ASYNC_ACK = 2;
	
	/**
	 * Both sentinels are negative, so neither can clash with a length or position of zero or more.
	 */
	public static final int NO_FIELD = -2;
	public static final int VARIABLE_LENGTH = -1;

	
	public static final String INF_PKG = "com.fiss.rule.repository.action.";
	/**
	 * Each INF_ class name below is INF_ISM_PKG plus a simple name, e.g. INF_INF is
	 * com.galtetia.rule.repository.action.InterfaceAction; INF_PKG is a separate prefix.
	 */
	public static final String INF_ISM_PKG = "com.galtetia.rule.repository.action.";
	public static final String INF_INF = INF_ISM_PKG + "InterfaceAction";
	public static final String INF_APP = INF_ISM_PKG + "ApplicationAction";
	public static final String INF_APS = INF_ISM_PKG + "AppSystemAction";
	public static final String INF_DAT = INF_ISM_PKG + "DataStructureAction";
	public static final String INF_FLD = INF_ISM_PKG + "FieldAction";
	public static final String INF_FLG = INF_ISM_PKG + "FieldGroupAction";
	public static final String INF_MAP = INF_ISM_PKG + "DataMappingAction";
	public static final String INF_SVR = INF_ISM_PKG + "ServerAction"; 
	public static final String INF_SVC = INF_ISM_PKG + "ServiceAction"; 
	public static final String INF_HDR = INF_ISM_PKG + "HeaderAction"; 
	public static final String INF_HDM = INF_ISM_PKG + "HeaderMappingAction"; 
	public static final String INF_TSK = INF_ISM_PKG + "TaskAction"; 
	public static final String INF_ERRCODE = INF_ISM_PKG + "ErrorCodeAction"; 
	public static final String INF_ERRMSG = INF_ISM_PKG + "ErrorMessageAction"; 
	public static final String INF_COMMON = INF_ISM_PKG + "CommonProcessAction";
	public static final String INF_ISVC	= INF_ISM_PKG + "IntegrationServiceAction";
	public static final String INF_SVCT = INF_ISM_PKG + "ServiceTempleteAction";
	public static final String INF_SVCMAP = INF_ISM_PKG + "ServiceMappingRuleAction";
	
	
	public static final int ALIGN_LEFT = 0;
	public static final int ALIGN_RIGHT = 1;
	
	
	/**
	 * Health states, like the LB_ balancing modes below, run from 0 to 4.
	 */
	public static final int HEALTH_DOWN = 0; 
	public static final int HEALTH_RUN = 1;
	public static final int HEALTH_BACKUP = 2;
	public static final int HEALTH_CHECK = 3;
	public static final int HEALTH_NO_USE = 4;
	
	public static final int LB_ROUNDROBIN = 0;
	public static final int LB_DEDICATE = 1;
	public static final int LB_FAILOVER = 2;
	public static final int LB_MASTER = 3;
	public static final int LB_BY_RULE = 4;

	public static final int RETURN_SINGLE = 0;
	public static final int RETURN_MULTI = 1;
	public static final int RETURN_NONE = 2;
	
	public static final String PRESQL_STR_START = "@PRESQL[";
	public static final String PRESQL_STR_END = "]PRESQL@";
	
	/**
	 * CRUD_SKIP is -1, below the other codes, and no code holds 6, so the CRUD set is not a dense
	 * range from 0.
	 */
	public static final int CRUD_SKIP = -1;
	public static final int CRUD_CREATE = 0;
	public static final int CRUD_UPDATE = 1;
	public static final int CRUD_DELETE = 2;
	public static final int CRUD_READ = 3;
	public static final int CRUD_UPDATE_INSERT = 4;
	public static final int CRUD_INSERT_UPDATE = 5;
	public static final int CRUD_USE_RULE = 7;
	public static final int CRUD_INSERT_SKIP_DUP = 8;
	public static final int CRUD_DELETE_IGNORE = 9;
	public static final int CRUD_UPDATE_IGNORE = 10;
	public static final int CRUD_USER_SQL = 11;
	public static final int CRUD_USER_SQL_SKIP_DUP = 12;
	public static final int CRUD_DYNAMIC = 13;
	public static final int CRUD_DYNAMIC_IGNORE = 14;
	
	
	/**
	 * DBApplication turns its letter codes into these numbers, e.g. "O" to 0 and "U" to 10; no
	 * letter yields DBTYPE_CUSTOM at 99.
	 */
	public static final int DBTYPE_ORACLE = 0;
	public static final int DBTYPE_DB2 = 1;
	public static final int DBTYPE_INFOMIX = 2;
	public static final int DBTYPE_MSSQL = 3;
	public static final int DBTYPE_SYBASE = 4;
	public static final int DBTYPE_TERADATA = 5;
	public static final int DBTYPE_MYSQL = 6;
	public static final int DBTYPE_DB2400 = 7;
	public static final int DBTYPE_ALTIBASE = 8;
	public static final int DBTYPE_TIBERO = 9;
	public static final int DBTYPE_DB2_UNIVERSAL = 10;
	public static final int DBTYPE_CUSTOM = 99;
	

	public static final int QUERY_LITERAL = 0;
	public static final int QUERY_PREPARED = 1;
	
	public static final int ROLLBACK_ALL = 0;
	public static final int ROLLBACK_ROW = 1;
	
	public static final int SPTYPE_SP = 0;
	
	public static final int SPTYPE_NORMAL = 0;

	/**
	 * Service types run from 0 to 9 and overlap other groups, e.g. SVC_TYPE_DB and DB_APP are both
	 * 1.
	 */
	public static final int SVC_TYPE_ONLINE = 0;
	public static final int SVC_TYPE_DB = 1;
	public static final int SVC_TYPE_FILE = 2;
	public static final int SVC_TYPE_M3O = 3;
	public static final int SVC_TYPE_WS = 4;
	public static final int SVC_TYPE_JMS = 5;
	public static final int SVC_TYPE_EJB = 6;
	public static final int SVC_TYPE_SAP = 7;
	public static final int SVC_TYPE_MQ = 8;
	public static final int SVC_TYPE_BIZ = 9;
	
	/**
	 * JMSApplication produces exactly these seven numbers from its letter codes, defaulting to
	 * JMS_TYPE_ACTIVEMQ.
	 */
	public static final int JMS_TYPE_MQ = 1;
	public static final int JMS_TYPE_ACTIVEMQ = 2;
	public static final int JMS_TYPE_JBOSSMQ_5 = 3;
	public static final int JMS_TYPE_WEBLOGICMQ = 4;
	public static final int JMS_TYPE_JBOSSMQ_7 = 5;
	public static final int JMS_TYPE_SONICMQ = 6;
	public static final int JMS_TYPE_WEBSPHEREMQ = 7;
	
	/**
	 * Send targets and message forms start at 1, so 0 is not a member of either group.
	 */
	public static final int JMS_SEND_QUEUE = 1;
	public static final int JMS_SEND_TOPIC = 2;
	
	public static final int JMS_MESSAGE_TEXT = 1;
	public static final int JMS_MESSAGE_OBJECT = 2;
	public static final int JMS_MESSAGE_BYTEARRAY = 3;
	public static final int JMS_MESSAGE_MAP = 4;
	
	/**
	 * EJBApplication yields 3, 4 or 5 from its letter codes, defaulting to 3, matching these
	 * values.
	 */
	public static final int EJB_TYPE_JBOSS = 3;
	public static final int EJB_TYPE_WEBLOGIC = 4;
	public static final int EJB_TYPE_WEBSPHERE = 5;
	
	/**
	 * SAP_TYPE_, MQ_MSG_TYPE_ and MQ_SEND_TYPE_ also number from 1, not 0.
	 */
	public static final int SAP_TYPE_FIELD = 1;
	public static final int SAP_TYPE_STRUCT = 2;
	public static final int SAP_TYPE_TABLE = 3;
	public static final int SAP_TYPE_FIELD_TABLE = 4;
	
	public static final int MQ_MSG_TYPE_OBJECT = 1;
	public static final int MQ_MSG_TYPE_STRING = 2;
	public static final int MQ_MSG_TYPE_UTF = 3;
	public static final int MQ_MSG_TYPE_BYTE = 4;
	
	
	public static final int MQ_SEND_TYPE_MQI = 1;
	public static final int MQ_SEND_TYPE_JMS = 2;
	
	
	public static final int TYPE_CHAR = 0;
	public static final int TYPE_NUMBER = 1;
	public static final int TYPE_DATE = 2;
	public static final int TYPE_BINARY = 3;
	public static final int TYPE_NCHAR = 4;
	
	
	public static final int FTP_NONE = 0;
	public static final int FTP_OVERWRITE = 1;
	public static final int FTP_APPEND = 2;
	public static final int FTP_OVERWRITE_APPEND = 3;
	public static final int FTP_NONE_CHECK = 4;
	public static final int FTP_RESTART = 5;
	
	/**
	 * FTP protocols skip 4 to 6 and resume at 7; FTPS at 3 is the last of the dense run from 0.
	 */
	public static final int FTP_PROTOCOL_FTP = 0;
	public static final int FTP_PROTOCOL_SFTP = 1;
	public static final int FTP_PROTOCOL_SCP = 2;
	public static final int FTP_PROTOCOL_FTPS = 3;
	public static final int FTP_PROTOCOL_TANDEM = 7;
	public static final int FTP_PROTOCOL_SFTP_WIN = 8;
	public static final int FTP_PROTOCOL_CUSTOM = 9;
	

	/**
	 * HTTP and HTTPS reuse 0 and 1, the same numbers as FTP_PROTOCOL_FTP and FTP_PROTOCOL_SFTP, so
	 * a protocol int means something only within its own group.
	 */
	public static final int HTTP_PROTOCOL = 0;
	public static final int HTTPS_PROTOCOL = 1;
	
	/**
	 * Each int pairs with a one-letter string: 0 with "O", 1 with "B", 2 with "D".
	 */
	public static final int INTF_TYPE_ONLINE = 0;
	public static final int INTF_TYPE_BATCH = 1;
	public static final int INTF_TYPE_DEFERRED = 2;
	public static final String INTF_TYPE_ONLINE_S = "O";
	public static final String INTF_TYPE_BATCH_S = "B";
	public static final String INTF_TYPE_DEFERRED_S = "D";
	
	/**
	 * Context names are lower-case strings, some hyphenated, so compare them with equals rather
	 * than ==.
	 */
	public static final String CONTEXT_TYPE_DEFAULT = "default";
	public static final String CONTEXT_TYPE_BAT	= "batch";
	public static final String CONTEXT_TYPE_DFD = "deferred";
	public static final String CONTEXT_TYPE_ONL	= "realtime";
	public static final String CONTEXT_TYPE_CONSOLE = "webconsole";
	public static final String CONTEXT_TYPE_LOG_ONL = "realtime-log";

	public static final String CONTEXT_TYPE_DFD_SCHE = "deferred-scheduler";

	public static final int PRE_TASK = 0;
	public static final int POST_TASK = 1;
	
	public static final int TASK_TYPE_TABLE  = 0;
	public static final int TASK_TYPE_STORED = 1;
	public static final int TASK_TYPE_FILE = 2;
	public static final int TASK_TYPE_SERVICE = 3;
	public static final int TASK_TYPE_TELNET = 4;
	public static final int TASK_TYPE_CUSTOM = 5;
	
	/**
	 * A Java int left at its default of 0 equals R_NOT here, TOTAL_LENGTH and PRT_STRING below,
	 * and the first code of most groups.
	 */
	public static final int R_NOT = 0;
	public static final int R_AND = 1;
	public static final int R_OR = 2;
	
	public static final int TOTAL_LENGTH = 0;
	public static final int PARTIAL_LENGTH = 1;
	public static final int LENGTH_NOT = 2;
	public static final int FIELDGROUP_LENGTH = 3;
	public static final int DETAIL_REPEAT_COUNT = 4;
	
	public static final int PRT_STRING = 0;
	public static final int PRT_INTEGER = 1;
	public static final int PRT_BOOLEAN = 2;
	
	public static final int INOUTTYPE_IN = 0;
	public static final int INOUTTYPE_OUT = 1;
	public static final int INOUTTYPE_INOUT = 2;
	
	/**
	 * JDBC types run from 1 to 4, then FAILOVER at 5, so 0 is not a member; DBApplication stores
	 * its jdbcType without checking it against these.
	 */
	public static final int JDBC_TYPE_1 = 1;
	public static final int JDBC_TYPE_2 = 2;
	public static final int JDBC_TYPE_3 = 3;
	public static final int JDBC_TYPE_4 = 4;
	public static final int JDBC_TYPE_FAILOVER = 5;
	
	/**
	 * Levels are numbered from 0 for ERROR up to 4 for TRIVIA, so comparing the numbers orders
	 * them.
	 */
	public static final int LOG_ERROR = 0;
	public static final int LOG_WARNING = 1;
	public static final int LOG_NORMAL = 2;
	public static final int LOG_VERBOSE = 3;
	public static final int LOG_TRIVIA = 4;
	
	/**
	 * Plain string keys; JDBM_ISVC, JDBM_SVCT and JDBM_SVCMAP are mixed case, so a case-sensitive
	 * lookup must match them exactly.
	 */
	public static final String JDBM_APP = "application";
	public static final String JDBM_APPSYS = "appsystem";
	public static final String JDBM_DATAMAP = "map";
	public static final String JDBM_DATASTRT = "data";
	public static final String JDBM_ERRCODE = "errcode";
	public static final String JDBM_ERRMSG = "errmsg";
	public static final String JDBM_FLG	= "flg";
	public static final String JDBM_FLD	= "fld";
	public static final String JDBM_HDR	= "hdr";
	public static final String JDBM_HDRMAP = "hdrmap";
	public static final String JDBM_INF	= "interface";
	public static final String JDBM_SVC	= "svc";
	public static final String JDBM_SVR	= "svr";
	public static final String JDBM_TASK = "task";
	public static final String JDBM_COMMON = "common";
	public static final String JDBM_ISVC = "integrationService"; 
	public static final String JDBM_SVCT = "serviceTemplete";
	public static final String JDBM_SVCMAP = "serviceMapping";

	
	
	/**
	 * COM_BOTH_TYPE at 2 is its own value, not the sum or bitwise OR of source 0 and target 1.
	 */
	public static final int COM_SRC_TYPE = 0;
	public static final int COM_TGT_TYPE = 1;
	public static final int COM_BOTH_TYPE = 2;
	
	public static final int COM_INF_DB = 0;
	public static final int COM_INF_FILE = 1;
	public static final int COM_INF_SOCKET = 2;
	public static final int COM_INF_WEB = 3;
	public static final int COM_INF_OTHER = 4;
	
	public static final int	NOT_FILTER = 0;
	public static final int	IN_FILTER = 1;
	public static final int	EX_FILTER = 2;
	
	/**
	 * These are string flags "1" and "0" rather than ints, so compare them with equals.
	 */
	public static final String REQUEST="1";
	public static final String SEND="0";
	
	/**
	 * Long-message phases start at 1, leaving 0 outside the group.
	 */
	public static final int LONG_MESSAGE_NOT = 1;
	public static final int LONG_MESSAGE_START = 2;
	public static final int LONG_MESSAGE_BODY = 3;
	public static final int LONG_MESSAGE_END = 4;

	/**
	 * The letters pair with the ints below by name in reverse order: "A" with 2, "D" with 1, "E"
	 * with 0, so the int cannot be read off the letter's position.
	 */
	public static final String BAT_FILE_DIRECT_AGENT = "A";
	public static final String BAT_FILE_DIRECT_EAI = "D";
	public static final String BAT_FILE_INDIRECT = "E";
	
	public static final int FILE_SENTFILE_NOJOB = 0;
	public static final int FILE_SENTFILE_MOVE = 1;
	public static final int FILE_SENTFILE_DELETE = 2;

	public static final int BAT_FILE_DIRECT_AGENT_INT = 2;
	public static final int BAT_FILE_DIRECT_EAI_INT = 1;
	public static final int BAT_FILE_INDIRECT_INT = 0;

	public static final String KEY_ENCODED_STR = "<!ENCODED!>"; 
	
	/**
	 * Message formats are listed from 3 down to 0; MESSAGE_ISM at 0 equals the int default.
	 */
	public static final int MESSAGE_SAP = 3;
	public static final int MESSAGE_XML = 2;
	public static final int MESSAGE_ISO = 1 ;
	public static final int MESSAGE_ISM = 0;
	
}
