/*
 * Moves integration rule definitions between the rule database and XML files for a command-line
 * admin tool. execute parses the arguments and then either exports one rule or imports one file,
 * or every file in a directory. Export starts at the rule's main table, then reads the sub-tables
 * listed in SUB_TABLES, and unless -only is given it follows the ids those rows reference. Each
 * read goes through getRule, which uses exportRuleList to skip table/id pairs already read, and
 * the rows are written as one <Rule> document. Import reads each table element back and inserts it
 * into the live table and its "_H" table, settling duplicates by the chosen mode, inside one
 * transaction per file. The connection, import mode and owner prefix are instance state shared by
 * all these steps, so connectdb must run before any query.
 */
package com.galtetia.util.ismadmin;

import com.galtetia.common.Common;
import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.database.DBCommon;
import com.galtetia.common.database.DatabaseFactory;
import com.galtetia.common.util.NameValue;
import com.galtetia.common.util.Utility;
import com.galtetia.common.util.XMLUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RuleController implements AdminExecuter {

	/**
	 * Two-letter rule type codes accepted as the <rule type> argument; exportRuleSchema compares
	 * them ignoring case, so "SE" selects the same branch as "se".
	 */
	public final static String ITEM_TYPE_APPLICATION				= "ap"; // APPLICATION
	public final static String ITEM_TYPE_CODE_CONVERSION			= "cc"; // 코드전환
	public final static String ITEM_TYPE_COMMON_SYSTEM				= "cs"; // 공통업무 로그정보
	public final static String ITEM_TYPE_DATA_STRUCTURE				= "ds"; // 전문비트
	public final static String ITEM_TYPE_FIELD						= "fi"; // 항목비트
	public final static String ITEM_TYPE_FIELD_GROUP				= "fg"; // 전문비트그룹
	public final static String ITEM_TYPE_FUNCTION_TEMPLATE			= "fu"; // 함수
	public final static String ITEM_TYPE_INTEGRATION_SERVICE		= "is"; // 연동정보
	public final static String ITEM_TYPE_SERVER						= "sv"; // SERVER
	public final static String ITEM_TYPE_SERVICE					= "se"; // 서비스
	public final static String ITEM_TYPE_SERVICE_MAPPING			= "ma"; // 전문매핑
	public final static String ITEM_TYPE_SERVICE_MODELTING			= "sm"; // 서비스모델링
	public final static String ITEM_TYPE_SYSTEM						= "sy"; // CNTL 시스템
	public final static String ITEM_TYPE_TASK						= "ta"; // 업무
	public final static String ITEM_TYPE_WIDGET						= "wi"; // WIDGET
	
	/**
	 * Pattern used by getObjectValue to parse values whose exported type is java.util.Date.
	 */
	private static final String DEFAULT_DATE_FORMAT = "yyyyMMddHHmmss.SSS";

	/**
	 * Shared empty results returned by the lookup methods, so callers can test length and loop
	 * without allocating a new array each time.
	 */
	private static final NameValue[] EMPTY_NAME_VALUE_ARRAY = new NameValue[0];
	private static final String[] EMPTY_STRING_ARRAY = new String[0];
	
	/**
	 * 항목유형 정보
	 */
	private final static String[] itemtypes =
	{
		ITEM_TYPE_WIDGET,
		ITEM_TYPE_CODE_CONVERSION,
		ITEM_TYPE_FUNCTION_TEMPLATE,
		ITEM_TYPE_INTEGRATION_SERVICE,
		ITEM_TYPE_SERVICE_MODELTING,
		ITEM_TYPE_SERVICE,
		ITEM_TYPE_DATA_STRUCTURE,
		ITEM_TYPE_FIELD_GROUP,
		ITEM_TYPE_FIELD,
		ITEM_TYPE_SERVICE_MAPPING,		
		ITEM_TYPE_TASK, 		
		ITEM_TYPE_SYSTEM, 	
		ITEM_TYPE_APPLICATION, 		
		ITEM_TYPE_SERVER, 		
		ITEM_TYPE_COMMON_SYSTEM 		
	};

	/**
	 * Tables imported only into their live table; importRuleSchema skips the history pass (the
	 * "_H" copy) for these names.
	 */
	private static final String[] SKIP_HISTORY_TABLE = { "CUSTOMWIDGET", "CUSTOMWIDGETDATA" };

	/**
	 * Any table whose name ends with one of these is a skip table in isSkipTable, so "XAPPSYSTEM"
	 * matches as well as "APPSYSTEM".
	 */
	private static final String[] SKIP_TABLE_END = { "APPSYSTEM", "APPLICATION" };

	/**
	 * Exact-name skip tables. In update mode they are not deleted first, and a duplicate insert
	 * into them is logged and passed over instead of being asked about or replaced.
	 */
	private static final String[] SKIP_TABLE_EQUALS = { "APPLICATION", "APPLICATIONINFO", "SERVER", "COMMONSYSTEM", "PROXYSYSTEM" };

	/**
	 * Empty, so the third loop in isSkipTable never matches.
	 */
	private static final String[] SKIP_TABLE_START = new String[0];

	/* 테이블명/컬럼명 형식 */
	private static final Pattern SQL_IDENTIFIER = Pattern.compile("[A-Za-z_][A-Za-z0-9_$#]*");

	/* 상위 테이블명 -> 하위 테이블명 목록 */
	private static final Hashtable SUB_TABLES = new SubTableMap();
	
	/**
	 * 도움말 출력 함수
	 */
	public static void help()
	{
		// Usage text goes to standard error, after the shared header printed by ISMAdmin.
		ISMAdmin.printHelpHeader();

		StringBuilder sb = new StringBuilder();

		sb.append("import / export ISM rule info.").append(ISMAdmin.LINE_SEPARATOR);
		sb.append("  rule export <rule type> <rule id> [file name] [-o <owner>] [-only]").append(ISMAdmin.LINE_SEPARATOR);
		sb.append("     export rule file.").append(ISMAdmin.LINE_SEPARATOR);
		sb.append("         <rule type> - is : INTEGRATION_SERVICE").append(ISMAdmin.LINE_SEPARATOR);
		sb.append("         <rule type> - sm : SERVICE_MODELTING").append(ISMAdmin.LINE_SEPARATOR);
		sb.append("         <rule type> - se : SERVICE").append(ISMAdmin.LINE_SEPARATOR);
		sb.append("         <rule type> - ds : DATA_STRUCTURE").append(ISMAdmin.LINE_SEPARATOR);
		sb.append("         <rule type> - fg : FIELD_GROUP").append(ISMAdmin.LINE_SEPARATOR);
		sb.append("         <rule type> - fi : FIELD").append(ISMAdmin.LINE_SEPARATOR);
		sb.append("         <rule type> - ma : SERVICE_MAPPING").append(ISMAdmin.LINE_SEPARATOR);
		sb.append("         <rule type> - sy : SYSTEM").append(ISMAdmin.LINE_SEPARATOR);
		sb.append("         <rule type> - ap : APPLICATION").append(ISMAdmin.LINE_SEPARATOR);
		sb.append("         <rule type> - sv : SERVER").append(ISMAdmin.LINE_SEPARATOR);
		sb.append("         <rule type> - cs : COMMON_SYSTEM").append(ISMAdmin.LINE_SEPARATOR);
		sb.append("         <rule type> - wi : WIDGET").append(ISMAdmin.LINE_SEPARATOR);
		sb.append("         <rule type> - cc : CODE_CONVERSION").append(ISMAdmin.LINE_SEPARATOR);
		sb.append("         <rule type> - fu : FUNCTION_TEMPLATE").append(ISMAdmin.LINE_SEPARATOR);
		sb.append("  rule import < file name> [-o <owner>] [-m <mode>]").append(ISMAdmin.LINE_SEPARATOR);
		sb.append("     import rule file.").append(ISMAdmin.LINE_SEPARATOR);
		sb.append("         <mode> - default ask.").append(ISMAdmin.LINE_SEPARATOR);
		sb.append("         <mode> - update : delete duplication data and insert.").append(ISMAdmin.LINE_SEPARATOR);
		sb.append("         <mode> - skip : skip duplication data.").append(ISMAdmin.LINE_SEPARATOR);

		System.err.println(sb.toString());
	}

	/**
	 * Open rule database connection, set by connectdb and released by closedb. Auto-commit is off,
	 * so an import runs as one transaction per file.
	 */
	private CommonDatabase db = null;
	
	/**
	 * Export target or import source; parseArguments defaults it to "<rule id>.xml" for export.
	 */
	private String filename;
	
	/* 등록 */
	private int importMode = ISMAdmin.IMPORT_MODE_ASK; // default 3 - ask

	/**
	 * Set by -only. When true, export stops at the requested rule's own tables instead of
	 * following the ids it references.
	 */
	private boolean isOnly = false;
	
	/* 항목유형 */
	private String itemtype = null;
	
	/* 1 : export, 2 : import */
	private int jobtype = -1;
	
	/* 사용자 */
	private String owner = null;
	
	/* 항목ID */
	private String ruleid = null;
	
	/* 디렉터리 - 일괄등록용(option)*/
	private String directory = null;
	
	/**
	 * Table/id keys already read during the current export. exportRuleSchema clears it and getRule
	 * adds to it, so a rule reached twice through references is written once and reference cycles
	 * end.
	 */
	List exportRuleList = new ArrayList();
	
	public RuleController() {
	}

	/**
	 * 실행함수
	 */
	public void execute(String[] args)
	{
		try
		{
			// Common must be initialised before any property or database resource is read; if that
			// fails, the command ends without printing usage.
			Common.init();
		}
		catch (Exception exp)
		{
			ISMAdmin.error("failed ISM initialize.");
			return;
		}

		// Invalid or incomplete arguments show the usage text instead of running anything.
		if (!this.parseArguments(args))
		{
			help();

			return;
		}
		
		// Export or import is chosen by jobtype. An import given -d covers every file in that
		// directory and ignores the file name.
		if (this.jobtype == ISMAdmin.JOB_EXPORT)
			exportRuleSchema(this.itemtype, this.ruleid, this.isOnly, this.filename);
		else if (this.jobtype == ISMAdmin.JOB_IMPORT)
		{
			if(this.directory != null) {
				System.err.println("Bulk import started");
				importBulk(this.directory);
			} else 
				importRuleSchema(this.filename, this.importMode);
		}
		else 
			help();

	}
	
	/**
	 * 중복 데이터 처리 방식 입력
	 */
	private int askUpdateMode()
	{
		// Starts at -1, which is returned if reading the answer fails; importTable then treats it
		// like skip because it is not the update mode.
		int updatemode = -1;

		BufferedReader br = null;

		try
		{

			InputStreamReader isr = new InputStreamReader(System.in);
			br = new BufferedReader(isr);

			String answer = null;
			
			// Loops until an answer is recognised; anything else prompts again. The answers 'ua',
			// 'sa' and 'q' also overwrite this.importMode, so later duplicates and later files of
			// a bulk import are not asked about again, while 'u' and 's' apply to this one row
			// only.
			while (true)
			{
				ISMAdmin.info("duplication data. select import mode (update : 'u', update all : 'ua', skip : 's', skip all : 'sa', cancle & quit : 'q'): ");

				answer = br.readLine().trim();

				if (answer.equalsIgnoreCase("q"))
				{

					ISMAdmin.info("quit");
					this.importMode = ISMAdmin.IMPORT_MODE_QUIT;
					updatemode = ISMAdmin.IMPORT_MODE_QUIT;
					break;

				}
				else if (answer.equalsIgnoreCase("ua"))
				{

					ISMAdmin.info("update all");
					this.importMode = ISMAdmin.IMPORT_MODE_UPDATE;
					updatemode = ISMAdmin.IMPORT_MODE_UPDATE;
					break;
				}
				else if (answer.equalsIgnoreCase("sa"))
				{
					ISMAdmin.info("skip all");
					this.importMode = ISMAdmin.IMPORT_MODE_SKIP;
					updatemode = ISMAdmin.IMPORT_MODE_SKIP;
					break;
				}
				else if (answer.equalsIgnoreCase("u"))
				{
					ISMAdmin.info("update");
					updatemode = ISMAdmin.IMPORT_MODE_UPDATE;
					break;
				}
				else if (answer.equalsIgnoreCase("s"))
				{
					updatemode = ISMAdmin.IMPORT_MODE_SKIP;
					break;
				}
				else
				{
					continue;
				}
			}

		}
		catch (Exception ex)
		{
			ISMAdmin.error("unknown error", ex);
		}
		// System.in은 이후 질의에서도 사용하므로 닫지 않음

		return updatemode;
	}
	
	/**
	 * Flattens the per-table arrays gathered by a lookup into one array in list order, dropping
	 * null or empty entries. For example, entries of length 2, null and 3 give one array of 5 with
	 * the first two rows first; a null or empty list gives the shared empty array.
	 */
	private NameValue[] changeNameValue(List nvl)
	{

		if (nvl == null || nvl.size() == 0)
			return EMPTY_NAME_VALUE_ARRAY;

		// The first pass only sizes the result, so the second pass can copy into an array of fixed
		// length.
		int length = 0;

		for (int i = 0; i < nvl.size(); i++)
		{

			NameValue[] nv = (NameValue[]) nvl.get(i);

			if (nv == null || nv.length == 0) continue;

			length = length + nv.length;
		}

		NameValue[] changed = new NameValue[length];

		length = 0;

		for (int i = 0; i < nvl.size(); i++)
		{

			NameValue[] nv = (NameValue[]) nvl.get(i);

			if (nv == null || nv.length == 0) continue;

			System.arraycopy(nv, 0, changed, length, nv.length);

			length = length + nv.length;
		}

		return changed;

	}

	/**
	 * Does nothing when no connection was made.
	 */
	private void closedb()
	{
		if (this.db!=null)
		{
			db.close();
		}
	}

	/**
	 * 연동정책 정보 DB 접속 함수
	 */
	private boolean connectdb()
	{
		// The database resource is named by the "rule.db.resource" property and resolved through
		// Common.
		DBCommon dbc = Common.getResourceDB(Common.getProperty("rule.db.resource"));

		// The database type recorded in the resource selects the CommonDatabase implementation.
		this.db = DatabaseFactory.getDatabase(dbc._DB_TYPE, dbc, false);
		this.db.init(dbc);
		this.db.connect();

		// Failure is reported only when the database is not connected and also holds an exception.
		if (!this.db.isConnected() && this.db.getException() != null)
		{

			ISMAdmin.error("failed to connect db.", this.db.getException());

			return false;
		}

		// With auto-commit off, importRuleSchema can commit or roll back all tables of one file
		// together.
		this.db.setAutoCommit(false);

		return true;
	}

	/**
	 * Builds the physical table name: a positive history flag appends "_H" and an owner given with
	 * -o is put in front. So ("SERVICE", 1) with owner "OWN" gives "OWN.SERVICE_H", and
	 * ("SERVICE", 0) with no owner gives "SERVICE".
	 */
	private String createTableName(String tablename, int his)
	{

		String name = tablename;

		if (his > 0)
			name = name + "_H";

		if (this.owner != null)
			name = this.owner + "." + name;

		return name;

	}

	/**
	 * Buffer for deleteItem's SQL, reset with setLength(0) at the start of each deleteItem call.
	 */
	private StringBuilder sqlBuilder = new StringBuilder();

	/**
	 * 결과값 삭제 함수
	 */
	private int deleteItem(String table, NameValue[] id)
	{

		this.sqlBuilder.setLength(0);
		this.sqlBuilder.append("delete from ").append(table).append(" where ");

		// A VERSION key column is dropped from the where clause for live tables but kept for names
		// ending in "_H". With keys SERVICEID and VERSION, "SERVICE" deletes every version of the
		// id, while "SERVICE_H" deletes only the matching version.
		Vector keyIds = new Vector();
		for (int i = 0; i < id.length; ++i) {
			if (!(id[i].name.equalsIgnoreCase("VERSION")) || table.toUpperCase().endsWith("_H"))
				keyIds.add(id[i]);
		}
		id = (NameValue[]) keyIds.toArray(EMPTY_NAME_VALUE_ARRAY);

		Object[] params = new Object[id.length];

		// Builds "A = ? and B = ? " in key order, keeping params in the same order for
		// setParameters.
		for (int i = 0; i < id.length; i++)
		{

			if (i != id.length - 1)
			{
				this.sqlBuilder.append(id[i].name).append(" = ? and ");
			}
			else
			{
				this.sqlBuilder.append(id[i].name).append(" = ? ");
			}

			params[i] = id[i].value;

		}

		PreparedStatement pstmt = null;

		int retval = 0;

		// A failed delete is logged and counted as 0 rows; it is not thrown, so the caller's
		// insert still runs.
		try
		{
			pstmt = this.db.createPreparedStatement(this.sqlBuilder.toString());

			setParameters(params, pstmt);

			retval = pstmt.executeUpdate();

			if (ISMAdmin.isDebug())
			 ISMAdmin.debug(new StringBuilder().append("delete count [").append(this.sqlBuilder.toString()).append("] ").append(retval).toString());

		}
		catch (Exception ex)
		{
			ISMAdmin.error("failed to remove old information", ex);
		}
		finally
		{
			DBUtility.close(pstmt);
		}

		return retval;

	}

	/**
	 * Child tables are deleted before the parent, using the parent's key columns. Each sub-table
	 * must have those same column names. Returns the number of rows deleted.
	 */
	private int deleteSubItems(String table, NameValue[] id)
	{
		// getSubTables matches the table name exactly as given against the keys of SUB_TABLES,
		// owner prefix and "_H" suffix included. The count returned is what importTable uses to
		// decide whether an insert failure is rethrown.
		String[] subtables = getSubTables(table);
		int count = 0;

		for (int i = 0; i < subtables.length; i++)
		{
			ISMAdmin.info(new StringBuilder().append("delete sub item [").append(subtables[i]).append("]").toString());
			count += deleteItem(subtables[i], id);
		}

		return count + deleteItem(table, id);
	}

	/**
	 * XML 결과파일 출력함수
	 */
	private void exportFile(NameValue[] rules, String filename)
	{
		
		// The whole document is built in memory before the file is opened.
		StringBuilder sb = new StringBuilder();
		
		// The encoding in the XML declaration is derived from file.encoding. An unset value, or
		// one containing "eucKR", becomes EUC-KR, and any UTF-8 or UTF8 form becomes UTF-8. A name
		// that Charset does not support falls back to EUC-KR after an error message.
		String defaultEncoding = System.getProperty("file.encoding");
		//default encoding not setting, default: EUC-KR
		if(defaultEncoding ==null||defaultEncoding.contains("eucKR")){
			defaultEncoding = "EUC-KR";					
		}
		
		if(defaultEncoding.contains("UTF-8")|| defaultEncoding.contains("UTF8")){
			defaultEncoding ="UTF-8";
		}
		
		//encoding not support then... default:  EUC-KR 
		if(!Charset.isSupported(defaultEncoding)){
			ISMAdmin.error(new StringBuilder().append("not support encoding[").append(defaultEncoding).append("]").toString());
			defaultEncoding ="EUC-KR";
			
		}

		sb.append(new StringBuilder().append("<?xml version='1.0' encoding='").append(defaultEncoding).append("'?>\n").toString());
		sb.append("<Rule>\n");

		// Each row becomes one element named after its table, with one child per column. Each
		// child carries the column's Java class name and the iskey flag that getRule stored as the
		// column's first attribute, and importTable reads these same two attributes back.
		for (int i = 0; i < rules.length; i++)
		{
			sb.append("<").append(rules[i].name).append(">\n");

			for (int j = 0; j < rules[i].attributes.length; j++)
			{
				sb.append("\t<").append(rules[i].attributes[j].name).append(" type='").append(rules[i].attributes[j].type.getName()).append("' iskey='").append(rules[i].attributes[j].attributes[0].value.toString()).append("'>");
	
				if (rules[i].attributes[j].value != null)
				{
					
					String val = "";
					
					Object o = rules[i].attributes[j].value;

					// BigDecimal is written with toPlainString, so 1E+3 appears as 1000 rather
					// than in exponent form. Other values go through Utility.convertAsciiToXml,
					// and a null column leaves the element empty.
					if (o == null)
						val = "";
					else if (o instanceof java.math.BigDecimal)
						val = ( (java.math.BigDecimal)rules[i].attributes[j].value).toPlainString();
					else
						val = Utility.convertAsciiToXml(o.toString());

					sb.append(val);
				}

				sb.append("</").append(rules[i].attributes[j].name ).append(">\n");

			}

			sb.append("</").append(rules[i].name).append(">\n");

		}

		sb.append("</Rule>\n");

		FileWriter fw = null;

		// Without a name, the file is "<rule id>.xml" in the working directory.
		if (filename == null) filename = this.ruleid + ".xml";

		try
		{
			File file = new File(filename);

			fw = new FileWriter(file);

			fw.write(sb.toString());

		}
		catch (Exception ex)
		{
			ISMAdmin.error(new StringBuilder().append("file create failed.[").append(filename).append("]").toString(), ex);
		}
		finally
		{
			if (fw != null)
			{
				try
				{
					fw.close();
				}
				catch (Exception ignore)
				{
				}

			}

		}

		ISMAdmin.info(new StringBuilder().append("success export file.[").append(filename).append("]").toString());

	}

	/**
	 * 결과값 출력함수
	 */
	private void exportRuleSchema(String itemtype, String ruleid, boolean isOnly, String filename)
	{
		ISMAdmin.info(new StringBuilder().append("get rule schema [").append(itemtype).append("][").append(ruleid).append("][").append(isOnly).append("][").append(filename).append("]").toString());
	

		// The connection is opened for each export and closed before the file is written, whether
		// or not any rule was found.
		if (!connectdb()) return;

		NameValue[] rules = null;

		// Clearing the visited keys makes each export start from an empty set, so rows read by an
		// earlier call are written again.
		this.exportRuleList.clear();

		// Dispatches on the rule type. The fi, ma, ap, sv, cs, cc and fu branches export only
		// their own rows and take no -only flag.
		if (itemtype.equalsIgnoreCase(ITEM_TYPE_INTEGRATION_SERVICE)) // 연동정보
			rules = getIntegrationService(ruleid, isOnly);
		else if (itemtype.equalsIgnoreCase(ITEM_TYPE_SERVICE_MODELTING)) // 서비스 모델링
			rules = getServiceModeling(ruleid, isOnly);
		else if (itemtype.equalsIgnoreCase(ITEM_TYPE_SERVICE)) // 서비스
			rules = getService(ruleid, isOnly);
		else if (itemtype.equalsIgnoreCase(ITEM_TYPE_DATA_STRUCTURE)) // 전문 비트
			rules = getDataStructure(ruleid, isOnly);
		else if (itemtype.equalsIgnoreCase(ITEM_TYPE_FIELD_GROUP)) // 항목비트 그룹
			rules = getFieldGroup(ruleid, isOnly);
		else if (itemtype.equalsIgnoreCase(ITEM_TYPE_FIELD)) // 항목비트
			rules = getField(ruleid);
		else if (itemtype.equalsIgnoreCase(ITEM_TYPE_SERVICE_MAPPING)) // 매핑
			rules = getServiceMapping(ruleid);
		else if (itemtype.equalsIgnoreCase(ITEM_TYPE_TASK)) // 업무
			rules = getTask(ruleid, isOnly);
		else if (itemtype.equalsIgnoreCase(ITEM_TYPE_SYSTEM)) // 시스템
			rules = getSystem(ruleid, isOnly);
		else if (itemtype.equalsIgnoreCase(ITEM_TYPE_APPLICATION)) // application
			rules = getApplication(ruleid);
		else if (itemtype.equalsIgnoreCase(ITEM_TYPE_SERVER)) // server
			rules = getServer(ruleid);
		else if (itemtype.equalsIgnoreCase(ITEM_TYPE_COMMON_SYSTEM)) // commonsystem
			rules = getCommonSystem(ruleid);
		else if (itemtype.equalsIgnoreCase(ITEM_TYPE_WIDGET)) // widget
			rules = getWidget(ruleid, isOnly);
		else if (itemtype.equalsIgnoreCase(ITEM_TYPE_CODE_CONVERSION)) // 코드전환
			rules = getCodeConversion(ruleid);
		else if (itemtype.equalsIgnoreCase(ITEM_TYPE_FUNCTION_TEMPLATE)) // 함수
			rules = getFunctionTemplate(ruleid);

		closedb();

		// When nothing is found, including when the id matched an export exclude pattern, an error
		// is printed and no file is written.
		if (rules == null || rules.length == 0)
		{
			ISMAdmin.error(new StringBuilder().append("RULE ID[").append(ruleid).append("] TYPE [").append(itemtype).append("] empty error.").toString());
			return;
		}

		exportFile(rules, filename);

	}

	/**
	 * Exports one APPLICATION row plus the rows of each of its sub-tables, all selected by the
	 * same APPLICATIONID. If the main row is missing the result is empty and the sub-tables are
	 * not read.
	 */
	private NameValue[] getApplication(String applicationid)
	{

		if (applicationid == null || applicationid.length() == 0)
		{

			ISMAdmin.error("application id is null.");
			return EMPTY_NAME_VALUE_ARRAY;
		}

		List nvl = new ArrayList();

		String table = "APPLICATION";

		// application 항목 선택
		{
			String sql = "select * from APPLICATION where APPLICATIONID = ?";
			NameValue[] application = getRule(table, sql, applicationid);

			if (application == null || application.length == 0)
			{
				return EMPTY_NAME_VALUE_ARRAY;
			}
			else
			{
				nvl.add(application);
			}
		}

		String[] tables = getSubTables(table);

		for (int i = 0; i < tables.length; i++)
		{
			String sql = new StringBuilder().append("select * from ").append(tables[i]).append(" where APPLICATIONID = ?").toString();
			NameValue[] subrule = getRule(tables[i], sql, applicationid);
			nvl.add(subrule);
		}

		NameValue[] retval = changeNameValue(nvl);

		return retval;
	}

	/**
	 * Same shape as getApplication, for CODEMAP and its sub-tables keyed by MAPPINGID. An empty id
	 * returns empty without the error message most other lookups print.
	 */
	private NameValue[] getCodeConversion(String mappingid)
	{

		if (mappingid == null || mappingid.length() == 0) return EMPTY_NAME_VALUE_ARRAY;

		List nvl = new ArrayList();

		String table = "CODEMAP";

		// codemap 항목 선택
		{
			String sql = "select * from CODEMAP where MAPPINGID = ?";
			NameValue[] rule = getRule(table, sql, mappingid);

			if (rule == null || rule.length == 0)
			{
				return EMPTY_NAME_VALUE_ARRAY;
			}
			else
			{
				nvl.add(rule);
			}
		}

		String[] tables = getSubTables(table);

		for (int i = 0; i < tables.length; i++)
		{
			String sql = new StringBuilder().append("select * from ").append(tables[i]).append(" where MAPPINGID = ?").toString();
			NameValue[] subrule = getRule(tables[i], sql, mappingid);
			nvl.add(subrule);
		}

		NameValue[] retval = changeNameValue(nvl);

		return retval;
	}

	/**
	 * Single-table lookup of one COMMONSYSTEM row; a null from getRule (already exported) becomes
	 * the shared empty array.
	 */
	private NameValue[] getCommonSystem(String commonsystemid)
	{

		if (commonsystemid == null || commonsystemid.length() == 0)
		{
			ISMAdmin.error("common system id is null.");
			return EMPTY_NAME_VALUE_ARRAY;

		}

		String sql = "select * from COMMONSYSTEM where COMMONSYSTEMID = ?";
		NameValue[] rule = getRule("COMMONSYSTEM", sql, commonsystemid);

		if (rule == null || rule.length == 0) return EMPTY_NAME_VALUE_ARRAY;

		return rule;
	}

	/**
	 * Exports a DATASTRUCTURE row and its sub-tables. Unless isOnly, each row of each sub-table
	 * contributes its FIELDGROUPID, and that field group is exported right after the sub-table's
	 * rows.
	 */
	private NameValue[] getDataStructure(String datastructureid, boolean isOnly)
	{
		if (datastructureid == null || datastructureid.length() == 0)
		{

			ISMAdmin.error("data structure id is null.");
			return EMPTY_NAME_VALUE_ARRAY;
		}

		List nvl = new ArrayList();

		String table = "DATASTRUCTURE";

		// 전문(DATASTRUCTURE) 항목 선택
		{
			String sql = "select * from DATASTRUCTURE where DATASTRUCTUREID = ?";
			NameValue[] rule = getRule(table, sql, datastructureid);

			if (rule == null || rule.length == 0)
			{
				return EMPTY_NAME_VALUE_ARRAY;
			}
			else
			{
				nvl.add(rule);
			}
		}

		String[] tables = getSubTables(table);

		for (int i = 0; i < tables.length; i++)
		{
			String sql = new StringBuilder().append("select * from ").append(tables[i]).append(" where DATASTRUCTUREID = ?").toString();
			NameValue[] subrule = getRule(tables[i], sql, datastructureid);
			nvl.add(subrule);

			if (!isOnly) // 전문비트구조에 속한 항목그룹명 선택
			{
				// subrule is null when that sub-table was already exported, hence the guard. A row
				// without FIELDGROUPID makes getFieldGroup log a missing id and return empty.
				for (int k = 0; subrule != null && k < subrule.length; k++)
				{
					NameValue nv = subrule[k];
					String fieldgroupid = (String) getValue(nv, "FIELDGROUPID");
					NameValue[] sub = getFieldGroup(fieldgroupid, isOnly);
					nvl.add(sub);
				}

			}

		}

		NameValue[] retval = changeNameValue(nvl);

		return retval;
	}

	/**
	 * Single FIELD row for the id; a null from getRule for an already exported field becomes
	 * empty.
	 */
	private NameValue[] getField(String fieldid)
	{

		if (fieldid == null || fieldid.length() == 0)
		{
			ISMAdmin.error("field id is null.");
			return EMPTY_NAME_VALUE_ARRAY;

		}

		String sql = "select * from FIELD where FIELDID = ?";
		NameValue[] rule = getRule("FIELD", sql, fieldid);

		if (rule == null || rule.length == 0) return EMPTY_NAME_VALUE_ARRAY;

		return rule;
	}

	/**
	 * Exports a FIELDGROUP row and its sub-tables, reading FIELDGROUPMAP last so its rows can
	 * drive the field lookups. Without isOnly, each mapped FIELDID is exported through getField.
	 */
	private NameValue[] getFieldGroup(String fieldgroupid, boolean isOnly)
	{

		if (fieldgroupid == null || fieldgroupid.length() == 0)
		{
			ISMAdmin.error("field group id is null.");
			return EMPTY_NAME_VALUE_ARRAY;

		}

		List nvl = new ArrayList();

		String table = "FIELDGROUP";

		// 전문비트그룹 항목 선택
		{
			String sql = "select * from FIELDGROUP where FIELDGROUPID = ?";
			NameValue[] rule = getRule(table, sql, fieldgroupid);

			if (rule == null || rule.length == 0)
			{
				return EMPTY_NAME_VALUE_ARRAY;
			}
			else
			{
				nvl.add(rule);
			}
		}

		String[] tables = getSubTables(table);

		for (int i = 0; i < tables.length; i++)
		{

			// FIELDGROUPMAP is passed over here because it is read separately below, which keeps
			// it from being selected twice.
			if (tables[i].equals("FIELDGROUPMAP")) continue;

			String sql = new StringBuilder().append("select * from ").append(tables[i]).append(" where FIELDGROUPID = ?").toString();
			NameValue[] subrule = getRule(tables[i], sql, fieldgroupid);
			nvl.add(subrule);
		}

		// 전문비트그룹에 속한 항목 선택

		NameValue[] subrule = getRule("FIELDGROUPMAP", "select * from FIELDGROUPMAP where FIELDGROUPID = ?", fieldgroupid);
		nvl.add(subrule);

		if (!isOnly)
		{
			for (int i = 0; i < subrule.length; i++)
			{
				NameValue nv = subrule[i];
				String fieldid = (String) getValue(nv, "FIELDID");
				NameValue[] sub = getField(fieldid);
				nvl.add(sub);

			}

		}

		NameValue[] retval = changeNameValue(nvl);

		return retval;
	}

	/**
	 * Unlike the other single-table lookups, a null from getRule is returned as is;
	 * exportRuleSchema treats null and empty alike.
	 */
	private NameValue[] getFunctionTemplate(String functionname)
	{

		if (functionname == null || functionname.length() == 0) return EMPTY_NAME_VALUE_ARRAY;

		String sql = "select * from FUNCTIONTEMPLATE where FUNCTIONNAME = ?";
		NameValue[] rule = getRule("FUNCTIONTEMPLATE", sql, functionname);

		return rule;
	}

	/**
	 * 연동정보 조회 함수
	 */
	private NameValue[] getIntegrationService(String integrationserviceid, boolean isOnly)
	{

		// Exports an INTEGRATIONSERVICE row and its sub-tables. Unless isOnly, it follows
		// PRETASKID and POSTTASKID from the first row of each sub-table to getTask. After
		// SYSTEMENTITY is read, it follows SERVICETEMPLETEID from the first main row to
		// getServiceModeling and each entity's SYSTEMID to getSystem.
		if (integrationserviceid == null || integrationserviceid.length() == 0)
		{

			ISMAdmin.error("integration service id is null.");
			return EMPTY_NAME_VALUE_ARRAY;
		}

		List nvl = new ArrayList();

		String table = "INTEGRATIONSERVICE";

		NameValue[] integrationservices = null;

		// 연동정보 항목 선택
		{
			String sql = "select * from INTEGRATIONSERVICE where INTEGRATIONSERVICEID = ?";
			integrationservices = getRule(table, sql, integrationserviceid);

			if (integrationservices == null || integrationservices.length == 0)
			{
				return EMPTY_NAME_VALUE_ARRAY;
			}
			else
			{
				nvl.add(integrationservices);
			}
		}

		String[] tables = getSubTables(table);

		NameValue[] systementities = null;

		for (int i = 0; i < tables.length; i++)
		{

			// SYSTEMENTITY is deferred until after the loop, so its systems are read once the
			// other sub-tables are done.
			if (tables[i].equals("SYSTEMENTITY"))
			{
				continue;

			}
			else
			{
				String sql = new StringBuilder().append("select * from ").append(tables[i]).append(" where INTEGRATIONSERVICEID = ?").toString();
				NameValue[] subrule = getRule(tables[i], sql, integrationserviceid);
				// Empty or already exported sub-tables add nothing and are not followed.
				if (subrule == null || subrule.length == 0) continue;

				nvl.add(subrule);

				if (!isOnly)
				{

					// Only the first row of the sub-table is checked for task ids; a null id skips
					// the lookup.
					String pretaskid = (String) getValue(subrule[0], "PRETASKID");

					if (pretaskid != null)
					{
						NameValue[] sub = getTask(pretaskid, isOnly);
						nvl.add(sub);
					}

					String posttaskid = (String) getValue(subrule[0], "POSTTASKID");

					if (posttaskid != null) nvl.add(getTask(posttaskid, isOnly));
				}

			}
		}

		systementities = getRule("SYSTEMENTITY", "select * from SYSTEMENTITY where INTEGRATIONSERVICEID = ?", integrationserviceid);

		if (systementities != null && systementities.length > 0)
		{
			nvl.add(systementities);

			if (!isOnly)
			{

				String servicetempletid = (String) getValue(integrationservices[0], "SERVICETEMPLETEID");
				NameValue[] sub = getServiceModeling(servicetempletid, isOnly);
				nvl.add(sub);

				for (int j = 0; j < systementities.length; j++)
				{
					NameValue nv = systementities[j];
					String systemid = (String) getValue(nv, "SYSTEMID");
					NameValue[] subsub = getSystem(systemid, isOnly);
					nvl.add(subsub);

				}

			}

		}

		NameValue[] retval = changeNameValue(nvl);

		return retval;
	}

	/**
	 * Turns imported text back into the Java type named in the type attribute; for example
	 * ("java.math.BigDecimal", "12.50") gives BigDecimal 12.50. java.sql.Date and Timestamp parse
	 * the valueOf format that their toString writes at export. Any other type name, such as
	 * java.lang.Integer, gives null, which setParameters binds as SQL NULL.
	 */
	private Object getObjectValue(String typename, String v)
	{
		Object o = null;

		if (typename.equals("java.lang.String")) o = v;
		else if (typename.equals("java.sql.Date")) o = java.sql.Date.valueOf(v);
		else if (typename.equals("java.sql.Timestamp")) o = java.sql.Timestamp.valueOf(v);
		else if (typename.equals("java.util.Date")) o = Utility.getDate(DEFAULT_DATE_FORMAT, v);
		else if (typename.equals("java.math.BigDecimal")) o = new java.math.BigDecimal(v);

		return o;
	}

	/**
	 * Reads every row of one table for an id. It returns null when this table/id pair was already
	 * read during the current export. It returns the empty array when the id matches an exclude
	 * pattern, no row exists or the query fails. Otherwise it returns one NameValue per row, named
	 * after the table, with one attribute per column.
	 */
	private NameValue[] getRule(String table, String sql, String id)
	{
		StringPairKey key = new StringPairKey(this, table, id);
		// contains compares with StringPairKey.equals, so repeats are detected only if keys built
		// from the same pair compare equal.
		if (this.exportRuleList.contains(key)) return null;
		
		// Skip exporting rules that matches export exclude pattern.
		String configKey = "rule.export.exclude." + table.toUpperCase();
		String excludePattern = Common.getProperty(configKey);
		if(excludePattern!=null && excludePattern.length()>0) {
			String[] patterns = excludePattern.split(",");
			for (String pat : patterns) {
				if(pat!=null) {
					pat = pat.trim();
					if(pat.length()>0) {
						ISMAdmin.info(table + " exclude pattern : " +pat);
						Pattern pt = Pattern.compile(pat);
						Matcher match = pt.matcher(id);
						if(match.matches()) {
							ISMAdmin.info(table + " " + id + " match pattern. skip.");
							return EMPTY_NAME_VALUE_ARRAY;
						}
					}
				}
			}
		}

		PreparedStatement pstmt = null;
		ResultSet rs = null;

		int retval = 0;

		Vector nvl = new Vector();

		try
		{

			if (ISMAdmin.isDebug()) ISMAdmin.debug(new StringBuilder().append("SQL : ").append(sql).append("  - id : ").append(id).toString());

			pstmt = this.db.createPreparedStatement(sql);

			pstmt.setString(1, id);

			rs = pstmt.executeQuery();

			boolean datawas = false;

			// Column names are read once per result set and used for every row.
			String[] fields = this.db.getColumnNames(rs);

			if (ISMAdmin.isDebug()) ISMAdmin.debug(new StringBuilder().append(table).append(" colunm size : ").append(fields.length).toString());

			// Key columns come from the primary key of this table under the -o owner. A column is
			// flagged iskey when its name appears in that list exactly as getColumnNames returned
			// it.
			List keyFields = DBUtility.getPrimaryKeyFields(this.db.getConnection(), owner, table);
			if (ISMAdmin.isDebug()) ISMAdmin.debug(new StringBuilder().append("key count for table ").append(table).append(" is ").append(keyFields.size()).toString());

			while (rs.next())
			{
				// The row's NameValue carries the table name, which exportFile uses as the element
				// name and importTable later uses as the table to write.
				NameValue nv = new NameValue(table, "");

				for (int i = 0; i < fields.length; i++)
				{
					// Columns are read by 1-based position, matching the order of fields.
					Object obj = rs.getObject(i + 1);

					NameValue cnv = new NameValue(fields[i], obj);

					// SQL NULL columns keep NameValue's default type, String, so exportFile
					// writes them as a String type with an empty value.
					if (obj != null) cnv.type = obj.getClass();
					
					nv.addAttrs(cnv);

					if (ISMAdmin.isDebug()) ISMAdmin.debug(new StringBuilder().append(fields[i]).append(":").append(keyFields.contains(fields[i])).toString());

					// Each column's first sub-attribute is this iskey flag; exportFile reads it
					// from attributes[0].
					cnv.addAttrs(new NameValue("iskey", new Boolean(keyFields.contains(fields[i]))));
				}
				datawas = true;

				nvl.add(nv);
			}

			// Only a table that returned rows is recorded as read. An empty result is logged and
			// will be queried again if the same id is reached again.
			if (!datawas)
			{
				ISMAdmin.error(new StringBuilder().append("rule item doesn't exist in ").append(table).toString());
				retval = 0;
			}
			else
			{
				retval = 1;
				this.exportRuleList.add(key);
			}

		}
		catch (Exception ex)
		{
			ISMAdmin.error(new StringBuilder().append("failed to get rule item in ").append(table).toString(), ex);

			retval = 0;

		}
		finally
		{
			DBUtility.close(pstmt, rs);
		}

		if (retval == 0) return EMPTY_NAME_VALUE_ARRAY;

		// 일건도 없는 경우는 규칙정보 없음으로 판단
		if (nvl.size() == 0)
		{
			ISMAdmin.info(table + " no data.");
			return EMPTY_NAME_VALUE_ARRAY;
		}
		return (NameValue[]) nvl.toArray(EMPTY_NAME_VALUE_ARRAY);
	}

	/**
	 * Single SERVER row for the id; an already exported server comes back empty.
	 */
	private NameValue[] getServer(String serverid)
	{

		if (serverid == null || serverid.length() == 0)
		{
			ISMAdmin.error("server id is null.");
			return EMPTY_NAME_VALUE_ARRAY;

		}

		String sql = "select * from SERVER where SERVERID = ?";
		NameValue[] rule = getRule("SERVER", sql, serverid);

		if (rule == null || rule.length == 0) return EMPTY_NAME_VALUE_ARRAY;

		return rule;
	}

	/**
	 * Exports a SERVICE row and its sub-tables. Unless isOnly, the input, output and error data
	 * structure ids of the first service row are exported through getDataStructure, which logs a
	 * missing id and returns empty.
	 */
	private NameValue[] getService(String serviceid, boolean isOnly)
	{

		if (serviceid == null || serviceid.length() == 0)
		{
			ISMAdmin.error("service id is null.");
			return EMPTY_NAME_VALUE_ARRAY;

		}

		List nvl = new ArrayList();

		// 서비스 항목 선택
		String table = "SERVICE";
		NameValue[] rule = null;
		{
			String sql = "select * from SERVICE where SERVICEID = ?";
			rule = getRule(table, sql, serviceid);

			if (rule == null || rule.length == 0) return EMPTY_NAME_VALUE_ARRAY;

			nvl.add(rule);
		}

		String[] tables = getSubTables(table);

		for (int i = 0; i < tables.length; i++)
		{
			String sql = new StringBuilder().append("select * from ").append(tables[i]).append(" where SERVICEID = ?").toString();
			NameValue[] subrule = getRule(tables[i], sql, serviceid);

			nvl.add(subrule);
		}

		if (!isOnly)
		{

			String[] fields =
				{
					"INPUTDATASTRUCTUREID", "OUTPUTDATASTRUCTUREID", "ERRORDATASTRUCTUREID"
				};

			for (int i = 0; i < fields.length; i++)
			{
				String datastructureid = (String) getValue(rule[0], fields[i]);

				NameValue[] sub = getDataStructure(datastructureid, isOnly);
				nvl.add(sub);

			}

		}

		return changeNameValue(nvl);
	}

	private NameValue[] getServiceMapping(String mappingid)
	{

		if (mappingid == null || mappingid.length() == 0)
		{
			ISMAdmin.error("service mapping id is null.");
			return EMPTY_NAME_VALUE_ARRAY;

		}

		List nvl = new ArrayList();

		String table = "SERVICEMAPPINGRULE";

		// 매핑 항목 선택
		{
			String sql = "select * from SERVICEMAPPINGRULE where MAPPINGID = ?";
			NameValue[] rule = getRule(table, sql, mappingid);

			if (rule == null || rule.length == 0)
			{
				return EMPTY_NAME_VALUE_ARRAY;
			}
			else
			{
				nvl.add(rule);
			}
		}

		String[] tables = getSubTables(table);

		for (int i = 0; i < tables.length; i++)
		{
			String sql = new StringBuilder().append("select * from ").append(tables[i]).append(" where MAPPINGID = ?").toString();
			NameValue[] subrule = getRule(tables[i], sql, mappingid);
			nvl.add(subrule);
		}

		NameValue[] retval = changeNameValue(nvl);

		return retval;
	}

	/**
	 * Exports a SERVICETEMPLETE row and its sub-tables, reading SERVICEENTITY and SERVICEROUTE
	 * last. Unless isOnly, each entity's SERVICEID goes to getService and each non-blank
	 * ERRORMAPPINGID to getServiceMapping, then each route's MAPPINGID goes to getServiceMapping.
	 */
	private NameValue[] getServiceModeling(String servicetempleteid, boolean isOnly)
	{
		if (servicetempleteid == null || servicetempleteid.length() == 0)
		{
			ISMAdmin.error("service modeling id is null.");
			return EMPTY_NAME_VALUE_ARRAY;
		}

		List nvl = new ArrayList();

		String table = "SERVICETEMPLETE";

		// 서비스모델링 항목 선택
		{
			String sql = "select * from SERVICETEMPLETE where SERVICETEMPLETEID = ?";
			NameValue[] rule = getRule(table, sql, servicetempleteid);

			if (rule == null || rule.length == 0)
			{
				return EMPTY_NAME_VALUE_ARRAY;
			}
			else
			{
				nvl.add(rule);
			}
		}

		String[] tables = getSubTables(table);

		NameValue[] serviceentitys = null;
		NameValue[] serviceroutes = null;

		for (int i = 0; i < tables.length; i++)
		{

			// These two are read after the loop because their rows drive the follow-up lookups.
			if (tables[i].equals("SERVICEENTITY") || tables[i].equals("SERVICEROUTE")) continue;

			String sql = new StringBuilder().append("select * from ").append(tables[i]).append(" where SERVICETEMPLETEID = ?").toString();
			NameValue[] subrule = getRule(tables[i], sql, servicetempleteid);
			nvl.add(subrule);

		}

		serviceentitys = getRule("SERVICEENTITY", "select * from SERVICEENTITY where SERVICETEMPLETEID = ?", servicetempleteid);
		nvl.add(serviceentitys);

		// TODO SERVICE,MAPPING 결과 출력 여부(-only)
		if (!isOnly)
		{

			for (int i = 0; i < serviceentitys.length; i++)
			{
				NameValue nv = serviceentitys[i];
				String serviceid = (String) getValue(nv, "SERVICEID");
				NameValue[] subnvl = getService(serviceid, isOnly);
				nvl.add(subnvl);
			}

			for (int i = 0; i < serviceentitys.length; i++)
			{
				String mappingid = (String) getValue(serviceentitys[i], "ERRORMAPPINGID");
				// A blank error mapping is skipped here, while a route's MAPPINGID below is always
				// looked up.
				if (mappingid == null || mappingid.trim().length() <= 0) continue;

				NameValue[] submpi = getServiceMapping(mappingid);
				nvl.add(submpi);
			}

		}

		serviceroutes = getRule("SERVICEROUTE", "select * from SERVICEROUTE where SERVICETEMPLETEID = ?", servicetempleteid);
		nvl.add(serviceroutes);

		// TODO SERVICE,MAPPING 결과 출력 여부
		if (!isOnly)
		{

			for (int i = 0; i < serviceroutes.length; i++)
			{
				NameValue nv = serviceroutes[i];
				String mappingid = (String) getValue(nv, "MAPPINGID");
				NameValue[] subnvl = getServiceMapping(mappingid);
				nvl.add(subnvl);
			}
		}

		NameValue[] retval = changeNameValue(nvl);

		return retval;
	}

	/**
	 * 하위 테이블 목록 조회 함수
	 */
	private String[] getSubTables(String table)
	{

		// The lookup is by exact key, and a table with no entry has no sub-tables.
		if (!SUB_TABLES.containsKey(table)) return EMPTY_STRING_ARRAY;

		return (String[]) SUB_TABLES.get(table);

	}

	/**
	 * Exports an APPSYSTEM row plus its PROXYSYSTEM and APPLICATIONINFO rows. Unless isOnly, each
	 * proxy's COMMONSYSTEMID goes to getCommonSystem, and each application info row's
	 * APPLICATIONID and SERVERID go to getApplication and getServer.
	 */
	private NameValue[] getSystem(String systemid, boolean isOnly)
	{

		if (systemid == null || systemid.length() == 0)
		{
			ISMAdmin.error("system id is null.");
			return EMPTY_NAME_VALUE_ARRAY;

		}

		List nvl = new ArrayList();

		// 시스템(APPSYSTEM) 항목 선택
		{
			String sql = "select * from APPSYSTEM where SYSTEMID = ?";

			NameValue[] rule = getRule("APPSYSTEM", sql, systemid);

			if (rule == null || rule.length == 0)
			{
				return EMPTY_NAME_VALUE_ARRAY;
			}
			else
			{
				nvl.add(rule);
			}
		}

		// 프록시시스템(PROXYSYSTEM) 항목 선택
		NameValue[] proxysystems = null;

		{
			String sql = "select * from PROXYSYSTEM where SYSTEMID = ?";

			proxysystems = getRule("PROXYSYSTEM", sql, systemid);

			nvl.add(proxysystems);
		}

		if (!isOnly)
		{

			for (int j = 0; proxysystems != null && j < proxysystems.length; j++)
			{
				NameValue nv = proxysystems[j];
				String commonsystempid = (String) getValue(nv, "COMMONSYSTEMID");
				NameValue[] sub = getCommonSystem(commonsystempid);
				nvl.add(sub);

			}

		}

		NameValue[] applicationinfos = null;

		// 애플리케이션정보(APPLICATIONINFO) 항목 선택
		{
			String sql = "select * from APPLICATIONINFO where SYSTEMID = ?";

			applicationinfos = getRule("APPLICATIONINFO", sql, systemid);

			nvl.add(applicationinfos);
		}

		if (!isOnly)
		{

			for (int j = 0; j < applicationinfos.length; j++)
			{
				NameValue nv = applicationinfos[j];
				String applicationid = (String) getValue(nv, "APPLICATIONID");
				NameValue[] sub = getApplication(applicationid);
				nvl.add(sub);

				nv = applicationinfos[j];
				String serverid = (String) getValue(nv, "SERVERID");
				NameValue[] subs = getServer(serverid);
				nvl.add(subs);

			}

		}

		NameValue[] retval = changeNameValue(nvl);

		return retval;

	}

	/**
	 * Exports a TASK row and its TASKLIST rows; unless isOnly, each listed SYSTEMID is exported
	 * through getSystem.
	 */
	private NameValue[] getTask(String taskid, boolean isOnly)
	{

		if (taskid == null || taskid.length() == 0)
		{
			ISMAdmin.error("task id is null.");
			return EMPTY_NAME_VALUE_ARRAY;

		}

		List nvl = new ArrayList();

		// 업무 항목 선택
		{
			String sql = "select * from TASK where TASKID = ?";
			NameValue[] rule = getRule("TASK", sql, taskid);

			if (rule == null || rule.length == 0)
			{
				return EMPTY_NAME_VALUE_ARRAY;
			}
			else
			{
				nvl.add(rule);
			}
		}

		//태스크 하위시스템 정보 선택
		{
			NameValue[] tasklist = null;

			String sql = "select * from TASKLIST where TASKID = ?";

			tasklist = getRule("TASKLIST", sql, taskid);

			nvl.add(tasklist);

			if (!isOnly)
			{

				for (int j = 0; j < tasklist.length; j++)
				{
					NameValue nv = tasklist[j];
					String systempid = (String) getValue(nv, "SYSTEMID");
					NameValue[] sub = getSystem(systempid, isOnly);
					nvl.add(sub);
				}

			}

		}

		NameValue[] retval = changeNameValue(nvl);

		return retval;

	}

	/**
	 * Finds a column value in a row by name, ignoring case. A missing row, attribute list or
	 * column gives null, which the receiving lookup treats as no id.
	 */
	private Object getValue(NameValue nv, String attrname)
	{
		if (nv == null) return null;

		for (int k = 0; nv.attributes != null && k < nv.attributes.length; k++)
		{
			NameValue attr = nv.attributes[k];

			if (attr.name.equalsIgnoreCase(attrname)) return attr.value;
		}

		return null;
	}

	/**
	 * Exports a CUSTOMWIDGET row and its sub-tables; unless isOnly, the widget's SERVICEID and
	 * SYSTEMID are exported through getService and getSystem.
	 */
	private NameValue[] getWidget(String widgetid, boolean isOnly)
	{

		if (widgetid == null || widgetid.length() == 0)
		{

			ISMAdmin.error("widget id is null.");
			return EMPTY_NAME_VALUE_ARRAY;
		}

		List nvl = new ArrayList();

		String table = "CUSTOMWIDGET";

		NameValue[] rule = null;

		// 위젯 항목 선택
		{
			String sql = "select * from CUSTOMWIDGET where WIDGETID = ?";
			rule = getRule(table, sql, widgetid);

			if (rule == null || rule.length == 0)
			{
				return EMPTY_NAME_VALUE_ARRAY;
			}
			else
			{
				nvl.add(rule);
			}
		}

		String[] tables = getSubTables(table);

		for (int i = 0; i < tables.length; i++)
		{
			String sql = new StringBuilder().append("select * from ").append(tables[i]).append(" where WIDGETID = ?").toString();
			NameValue[] subrule = getRule(tables[i], sql, widgetid);
			nvl.add(subrule);
		}

		if (!isOnly)
		{

			String serviceid = (String) getValue(rule[0], "SERVICEID");

			NameValue[] sub = getService(serviceid, isOnly);
			nvl.add(sub);

			String systemid = (String) getValue(rule[0], "SYSTEMID");

			NameValue[] subSystem = getSystem(systemid, isOnly);
			nvl.add(subSystem);

		}

		NameValue[] retval = changeNameValue(nvl);

		return retval;
	}

	/**
	 * 대용량등록
	 */
	public void importBulk(String dir)
	{
		// Imports every entry of the directory in the order listFiles returns, which File does not
		// sort. Each file gets its own transaction, so a failure in one file does not undo earlier
		// ones.
		File ruleDir = new File(dir);

		if (!ruleDir.exists())
		{
			ISMAdmin.error(new StringBuilder().append("Rule directory does not exist. ").append(dir).toString());
			return;
		}

		File[] children = ruleDir.listFiles();

		if (children == null || children.length <= 0)
		{
			ISMAdmin.error("Rule directory is empty.");
			return;
		}

		int i = 0;
		long stime = System.currentTimeMillis();

		for (File child : children)
		{
			ISMAdmin.info(new StringBuilder().append("Import ").append(child.getPath()).toString());
			// this.importMode is passed each time, so a 'ua', 'sa' or 'q' answer given in one file
			// carries into the following files. After 'q', each later file rolls back and returns
			// after the first table it reaches.
			importRuleSchema(child.getPath(), this.importMode);

			i++;
		}

		long etime = System.currentTimeMillis();

		// The count includes files whose import failed. Elapsed milliseconds are shown as seconds,
		// so 2500 ms prints as 2.5.
		ISMAdmin.info(new StringBuilder().append("Import ").append(i).append(" rules are imported. Elapsed time is [").append((etime - stime) / 1000.0F).append(" seconds].").toString());
	}

	/**
	 * 연동정보 정보 등록 함수
	 */
	private void importRuleSchema(String filename, int importMode)
	{
		// One timestamp per file, written into every LASTUPDATETIME column, so all rows of the
		// file share it.
		Date queryTime = new Date();

		this.importMode = importMode;

		ISMAdmin.info(new StringBuilder().append("Read data from ").append(filename).toString());

		// The file is parsed before connecting; each child element of the root names a table and
		// holds one row.
		Document rule = XMLUtil.getDocument(filename);

		Element e = rule.getDocumentElement();

		NodeList itemNodes = e.getChildNodes();

		if (!connectdb()) return;

		try
		{
			// 1. single table node is processed first
			// 2. sub table node is processed later

			List subTableNodeList = new ArrayList();

			for (int i = 0; i < itemNodes.getLength(); ++i)
			{
				Node tableNode = itemNodes.item(i);

				if (tableNode.getNodeType() == Node.TEXT_NODE) continue;

				NodeList fieldList = tableNode.getChildNodes();
				if ((fieldList == null) || (fieldList.getLength() == 0)) continue;

				// Sub-tables are held back for a second pass. In update mode a parent's
				// deleteSubItems also clears its sub-tables, so sub-table rows from the file must
				// be inserted afterwards or they would be deleted again.
				if (isSubTable(tableNode.getNodeName()))
				{
					if (tableNode.getNodeType() != Node.TEXT_NODE) subTableNodeList.add(tableNode);
				}
				else
				{
					// Each row goes into the live table (history 0) and then into its "_H" copy
					// (history 1), unless the table is in SKIP_HISTORY_TABLE.
					for (int history = 0; history < 2; ++history)
					{
						if ((history == 1) && (isSkipHistory(tableNode.getNodeName())))
						{
							continue;
						}

						importTable(tableNode, fieldList, history, this.importMode, queryTime);

						// A 'q' answer stops the file and rolls back every row it inserted or
						// deleted.
						if (this.importMode == ISMAdmin.IMPORT_MODE_QUIT)
						{
							this.db.rollback();
							return;
						}

					}

				}

			}

			// The second pass inserts the held sub-table rows, with the same history and quit
			// handling as the first pass.
			for (int i = 0; i < subTableNodeList.size(); ++i)
			{
				Node tableNode = (Node) subTableNodeList.get(i);

				NodeList fieldList = tableNode.getChildNodes();

				if ((fieldList != null) && (fieldList.getLength() != 0))
				{
					for (int history = 0; history < 2; ++history)
					{
						if ((history == 1) && (isSkipHistory(tableNode.getNodeName())))
						{
							continue;
						}

						importTable(tableNode, fieldList, history, this.importMode, queryTime);

						if (this.importMode == ISMAdmin.IMPORT_MODE_QUIT)
						{
							this.db.rollback();
							return;
						}

					}

				}

			}

			// Commits once for the whole file; only an exception thrown out of importTable reaches
			// the rollback below.
			this.db.commit();

			ISMAdmin.info("rule import end.");
		}
		catch (Exception ex)
		{
			// Any exception thrown from importTable rolls back the whole file, including rows
			// deleted in update mode.
			ISMAdmin.error("rule import failed.", ex);
			try
			{
				this.db.rollback();
			}
			catch (Exception rollbackException)
			{
				ISMAdmin.error("rollback failed.");
			}
			ISMAdmin.error(ex.getMessage(), ex);
			return;
		}
		finally
		{
			// The connection is closed on every path, including the quit return.
			closedb();
		}
	}

	/**
	 * Builds one row from a table element and writes it to the live or "_H" table, settling a
	 * duplicate by the import mode.
	 */
	private void importTable(Node tableNode, NodeList fieldList, int history, int importMode, Date queryTime)
			throws SQLException
	{
		String tableid = tableNode.getNodeName();

		// Table and column names go into the SQL text, so each must match SQL_IDENTIFIER: a letter
		// or underscore, then letters, digits, _, $ or #. An invalid name logs an error and skips
		// the whole row without failing the file.
		if (!isIdentifier(tableid))
		{
			ISMAdmin.error(new StringBuilder().append("invalid table name.[").append(tableid).append("]").toString());
			return;
		}

		List key = new ArrayList();
		List fields = new ArrayList();

		String table = createTableName(tableid, history);

		if (ISMAdmin.isDebug()) ISMAdmin.debug(new StringBuilder().append("table : ").append(table).toString());

		for (int k = 0; k < fieldList.getLength(); k++)
		{
			Node node = fieldList.item(k);

			if (node.getNodeType() == Node.TEXT_NODE) continue;

			String name = node.getNodeName();

			if (!isIdentifier(name))
			{
				ISMAdmin.error(new StringBuilder().append("invalid column name.[").append(table).append("][").append(name).append("]").toString());
				return;
			}

			String type = XMLUtil.getAttributeValue(node, "type");
			String iskey = XMLUtil.getAttributeValue(node, "iskey");
			String vl = XMLUtil.getNodeValueNoTrim(node);

			// Columns marked iskey at export become the where clause for deletes in update mode.
			if (Utility.getBooleanValue(iskey)) key.add(new NameValue(name, getObjectValue(type, vl)));

			// LASTUPDATETIME is replaced by the file's import time and RULESTATUS is set to "P",
			// whatever the file holds; every other column keeps its exported value.
			if ("LASTUPDATETIME".equalsIgnoreCase(name))
			{
				fields.add(new NameValue(name, queryTime));
			}
			else if ("RULESTATUS".equalsIgnoreCase(name))
			{
				fields.add(new NameValue(name, "P"));
			}
			else
			{
				fields.add(new NameValue(name, getObjectValue(type, vl)));
			}

		}

		NameValue[] ids = (NameValue[]) key.toArray(EMPTY_NAME_VALUE_ARRAY);
		NameValue[] data = (NameValue[]) fields.toArray(EMPTY_NAME_VALUE_ARRAY);

		try
		{
			// In update mode (2), existing rows are deleted first. An insert failure is thrown on,
			// so the file is rolled back with the deleted rows: for a live table always, as its
			// parent's node may have deleted its rows already; for a "_H" table only when its own
			// delete removed rows, so a missing history table is only logged. Skip tables are
			// never deleted; they go through the plain insert path and rely on the duplicate
			// handling below.
			if ((importMode == ISMAdmin.IMPORT_MODE_UPDATE) && (!isSkipTable(tableid)))
			{
				int deleted = deleteSubItems(table, ids);

				try
				{
					insertItem(table, data);
				}
				catch (SQLException insertex)
				{
					ISMAdmin.error(new StringBuilder().append("insert error.[").append(table).append("]").toString(), insertex);
					if ((history == 0) || (deleted > 0)) throw insertex;
				}
			}
			else
			{
				// Skip and ask modes insert first and act only if the database reports a
				// duplicate.
				insertItem(table, data);
			}

		}
		catch (SQLException ex)
		{
			// In skip mode (1), or after an 's' answer, the duplicate row is left as is and the
			// import continues. A non-duplicate SQL error is only logged and the file is still
			// committed, except after the update-mode delete above, where the file is rolled back.
			if (Utility.isSQLDuplicated(ex))
			{
				// A duplicate in a skip table is always ignored, whatever the mode.
				if (isSkipTable(tableid))
				{
					ISMAdmin.error(new StringBuilder().append(table).append(" insert dup error. but skip..").toString());
				}
				else
				{
					int mode = importMode;

					// In ask mode the prompt decides. Skip, or an answer that could not be read,
					// leaves the existing row untouched.
					if (importMode == ISMAdmin.IMPORT_MODE_ASK) mode = askUpdateMode();

					if (mode == ISMAdmin.IMPORT_MODE_UPDATE)
					{
						// Deletes the existing row and its sub-table rows by key, then retries the
						// insert; a failure here is thrown, which rolls back the file.
						deleteSubItems(table, ids);

						try
						{
							insertItem(table, data);
						}
						catch (SQLException exs)
						{
							ISMAdmin.error(new StringBuilder().append("insert error.[").append(table).append("]").toString(), exs);
							throw exs;
						}

					}

				}

			}
			else
			{
				ISMAdmin.error("failed db communication.", ex);
				if ((importMode == ISMAdmin.IMPORT_MODE_UPDATE) && (!isSkipTable(tableid))) throw ex;
			}
		}
		catch (Exception ex)
		{
			// Exceptions other than SQLException raised by the delete or insert are logged, and
			// the file carries on.
			ISMAdmin.error("unknown error.", ex);
		}
	}

	/**
	 * Builds "insert into T (A, B) values(? ,? )" with one placeholder per column in the element's
	 * order, and binds the values in that order. Errors are thrown to importTable, which chooses
	 * between duplicate handling and rollback.
	 */
	private int insertItem(String table, NameValue[] values)
			throws SQLException
	{

		StringBuilder sb = new StringBuilder();

		sb.append("insert into ").append(table).append(" (");

		StringBuilder valueSb = new StringBuilder();

		valueSb.append("values(");

		Object[] params = new Object[values.length];

		for (int i = 0; i < values.length; i++)
		{

			if (i != values.length - 1)
			{
				sb.append(values[i].name).append(", ");
				valueSb.append("? ,");
			}
			else
			{
				sb.append(values[i].name).append(") ");
				valueSb.append("? )");

			}

			params[i] = values[i].value;

		}

		sb.append(valueSb.toString());

		if (ISMAdmin.isDebug()) ISMAdmin.debug(sb.toString());

		PreparedStatement pstmt = null;
		try
		{

			pstmt = this.db.createPreparedStatement(sb.toString());

			setParameters(params, pstmt);

			return pstmt.executeUpdate();

		}
		finally
		{
			DBUtility.close(pstmt);
		}

	}

	/**
	 * Checks table and column names read from the import file before they reach SQL text; null
	 * never matches.
	 */
	private static boolean isIdentifier(String name)
	{
		return name != null && SQL_IDENTIFIER.matcher(name).matches();
	}

	/**
	 * Matches against SKIP_HISTORY_TABLE, ignoring case.
	 */
	private boolean isSkipHistory(String table)
	{

		for (int i = 0; i < SKIP_HISTORY_TABLE.length; i++)
		{
			if (SKIP_HISTORY_TABLE[i].equalsIgnoreCase(table)) return true;

		}

		return false;
	}

	/**
	 * The exact-name test ignores case, but the suffix test does not, so "XAPPLICATION" is a skip
	 * table while "xapplication" is not.
	 */
	private boolean isSkipTable(String table)
	{

		for (int i = 0; i < SKIP_TABLE_EQUALS.length; i++)
		{
			if (table.equalsIgnoreCase(SKIP_TABLE_EQUALS[i])) return true;

		}

		for (int i = 0; i < SKIP_TABLE_END.length; i++)
		{
			if (table.endsWith(SKIP_TABLE_END[i])) return true;

		}

		for (int i = 0; i < SKIP_TABLE_START.length; i++)
		{
			if (table.endsWith(SKIP_TABLE_START[i])) return true;

		}

		return false;
	}

	/**
	 * A table counts as a sub-table when it appears, ignoring case, in any value list of
	 * SUB_TABLES; the keys themselves are not checked.
	 */
	private boolean isSubTable(String table)
	{

		Enumeration enu = SUB_TABLES.keys();

		while (enu.hasMoreElements())
		{
			String subTable = (String) enu.nextElement();

			String[] subTables = (String[]) SUB_TABLES.get(subTable);

			if (subTables == null) return false;

			for (int i = 0; i < subTables.length; i++)
			{
				if (subTables[i].equalsIgnoreCase(table)) { return true; }
			}

		}

		return false;
	}

	/**
	 * 함수 파라미터 확인 함수
	 */
	private boolean parseArguments(String[] args)
	{

		// Export expects "export <type> <id>", then an optional file name that does not start with
		// "-", then options. Import takes an optional file name and then options, so "import -d
		// rules" works without a file. For example, "export se S01 -only" gives type se, id S01,
		// file S01.xml and isOnly set.
		if (args.length == 0)
		{
			ISMAdmin.error("error input parameter.");
			return false;
		}

		int index = 0;

		if (args[0].equalsIgnoreCase("export"))
		{
			this.jobtype = ISMAdmin.JOB_EXPORT;
			index = index + 1;

			this.itemtype = args[1];

			if (!validItemType(this.itemtype))
			{
				ISMAdmin.error(new StringBuilder().append("item type is not valid.[").append(this.itemtype).append("]").toString());
				return false;
			}

			index = index + 1;

			this.ruleid = args[2];
			index = index + 1;

			// The fourth word is taken as a file name only when it does not look like an option.
			if (args.length > 3 && !args[3].startsWith("-"))
			{

				this.filename = args[3];
				index = index + 1;

			}

			// 파라미터 존재 검사
			if (!(parseDetailArgument(args, index))) return false;

			if (this.filename == null) this.filename = this.ruleid + ".xml";

		}
		else if (args[0].equalsIgnoreCase("import"))
		{
			this.jobtype = ISMAdmin.JOB_IMPORT;
			index = index + 1;

			if (args.length < 2) return false;

			if (!args[1].startsWith("-"))
			{
				this.filename = args[1];
				index = index + 1;
			}

			// 파라미터 존재 검사
			if (!(parseDetailArgument(args, index))) return false;

		}
		else
		{
			return false;
		}

		return true;
	}

	private boolean parseDetailArgument(String[] args, int index)
	{
		boolean retval = true;

		// Unknown words are passed over; -m, -o and -d consume the following word as their value.
		for (int i = index; i < args.length; i++)
		{

			if (args[i].equals("-m"))
			{

				i += 1;

				// Mode names are matched with case, unlike rule types.
				if (args[i].equals("ask"))
				{
					this.importMode = ISMAdmin.IMPORT_MODE_ASK;
				}
				else if (args[i].equals("update"))
				{
					this.importMode = ISMAdmin.IMPORT_MODE_UPDATE;
				}
				else if (args[i].equals("skip"))
				{
					this.importMode = ISMAdmin.IMPORT_MODE_SKIP;
				}
				else
				{

					ISMAdmin.error(new StringBuilder().append("mode setting fail. [").append(args[i]).append("] mode - ask, update, skip.").toString());
					return false;
				}

			}
			else if (args[i].equals("-o"))
			{

				i += 1;
				this.owner = args[i];

			}
			else if (args[i].equals("-only"))
			{

				this.isOnly = true;

			}
			else if (args[i].equals("-d"))
			{
				i += 1;
				this.directory = args[i]; // 결과파일 없이, given directory로부터 전체를 읽어 일괄 수행
			}

		}

		return retval;
	}

	/**
	 * db sql 속성값 변경 함수
	 */
	private void setParameters(Object[] parameters, PreparedStatement pstmt)
	{

		// Binds parameters by 1-based position through the database wrapper. A null or empty
		// string is bound as SQL NULL, so a NULL column exported as an empty element comes back as
		// NULL. java.sql.Date and Timestamp take the Date branch because they extend
		// java.util.Date, and BigDecimal is bound as a double.
		for (int i = 0; i < parameters.length; i++)
		{
			if (ISMAdmin.isDebug()) ISMAdmin.debug(new StringBuilder().append("setParameter[").append(i + 1).append("][").append(parameters[i]).append("]").toString());

			if (parameters[i] instanceof String)
			{
				String val = (String) parameters[i];
				if (val == null || val.length() <= 0)
				{
					this.db.setParameter(pstmt, i + 1, (String) null);
				}
				else
				{
					this.db.setParameter(pstmt, i + 1, (String) parameters[i]);
				}
			}
			else if (parameters[i] instanceof Float)
				this.db.setParameter(pstmt, i + 1, ((Float) parameters[i]).floatValue());
			else if (parameters[i] instanceof Long)
				this.db.setParameter(pstmt, i + 1, ((Long) parameters[i]).longValue());
			else if (parameters[i] instanceof Date)
				this.db.setParameter(pstmt, i + 1, (Date) parameters[i]);
			else if (parameters[i] instanceof Double)
				this.db.setParameter(pstmt, i + 1, ((Double) parameters[i]).doubleValue());
			else if (parameters[i] instanceof java.math.BigDecimal)
				this.db.setParameter(pstmt, i + 1, ((java.math.BigDecimal) parameters[i]).doubleValue());
			else
			{
				String val = (String) parameters[i];
				if (val == null || val.length() <= 0)
				{
					this.db.setParameter(pstmt, i + 1, (String) null);
				}
				else
				{
					this.db.setParameter(pstmt, i + 1, (String) parameters[i]);
				}
			}
		}
	}

	/**
	 * 유형 설정 확인 함수
	 */
	private boolean validItemType(String itemtype)
	{
		// Searches itemtypes, ignoring case; parseArguments rejects any type not listed there
		// before export starts.
		boolean find = false;

		for (int i = 0; i < itemtypes.length; i++)
		{
			if (itemtypes[i].equalsIgnoreCase(itemtype))
			{
				find = true;
				break;
			}
		}

		return find;

	}

	public static void main(String[] args) {
		Pattern pt = Pattern.compile("FFGP.*");
		Matcher match = pt.matcher("FFGP0000001");
		if(match.matches())
		System.out.println("111");
		
	}
}
