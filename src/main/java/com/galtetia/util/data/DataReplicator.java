/*
 * Copies every row of one database table into another table from the command line. main reads the
 * -s, -t, -n, -r and -o options into static fields, init opens the rule cache and the repository
 * database, and replicate opens the source and target connections and runs the copy. For a
 * non-local system id, connection details come from the rule cache, taking the system's first
 * application entry as primary and a second as backup, and the stored password is passed through
 * SeedManager before use. The column list is read from the source JDBC metadata and turned into
 * one select and one parameterised insert. Rows are then streamed from source to target with a
 * commit every 100 rows and once at the end, and init must run before replicate because both
 * connect methods read mgr and may reuse repository.
 */
package com.galtetia.util.data;

import com.galtetia.batch.exception.BatchException;
import com.galtetia.common.Common;
import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.database.DBCommon;
import com.galtetia.common.database.DatabaseFactory;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ErrorMessage;
import com.galtetia.common.exception.ISMException;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.SeedManager;
import com.galtetia.common.util.Utility;
import com.galtetia.rule.cache.RuleCacheManager;
import com.galtetia.rule.entity.AppSystem;
import com.galtetia.rule.entity.Application;
import com.galtetia.rule.entity.Server;
import com.galtetia.rule.entity.system.ApplicationInfo;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Holds the command-line settings in static fields so that main can fill them before any instance
 * exists; the instance fields hold the rule cache and the three database handles used by one run.
 */
public class DataReplicator {
	
	private static String description = "ISM Table Data replicator from source to ism repository";
	
	/**
	 * Parallel to values: values[i] is the usage text printed for options[i], and main looks up
	 * the same keys in the parsed argument table.
	 */
	private static String options[] = {"-s","-t","-n","-r","-o"};
	
	private static String values[] = {
		"source system id",
		"target system id",
		"source table name",
		"target table name",
		"owner"
	};
	
	
	/**
	 * Name of the column in a JDBC DatabaseMetaData.getColumns result that holds each column's
	 * name; replicate(String) reads it once per metadata row.
	 */
	private String column_name_field = "COLUMN_NAME";
	
	/**
	 * Filled once by main from the parsed arguments and read by the instance methods; owner may
	 * later be overwritten by connectToSource with the source database user.
	 */
	private static String source_system_id;
	private static String target_system_id;
	private static String table_name;
	private static String target_table_name;
	private static String owner;
	
	/**
	 * source and target may point to the same object as repository: source when -s is local, and
	 * target when -t is local or absent.
	 */
	private CommonDatabase source;
	private CommonDatabase target;
	private CommonDatabase repository;
	
	private RuleCacheManager mgr;

	public static void main(String args[])
	{
		try {
			// A failure here is only printed, and execution carries on to argument parsing.
			Common.init();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		// The usage text is printed on every run, not only when arguments are missing.
		Utility.printUsage(description, options, values);
		
		Hashtable parameters = Utility.parseArguments(args);
		
		source_system_id = (String) parameters.get("-s");
		target_system_id = (String) parameters.get("-t");
		table_name = (String) parameters.get("-n");
		target_table_name = (String) parameters.get("-r");
		owner = (String) parameters.get("-o");
		
		// Only -s and -n are required here; a missing -t makes the repository the target, a
		// missing -r reuses the source table name, and a missing -o becomes the source user for a
		// non-local source.
		if (source_system_id == null)
		{
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
				DefaultLogger.logN("enter source system id");
			
			return;
		}
		
		if (table_name == null)
		{
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
				DefaultLogger.logN("enter source table name id");
			
			return;
		}
		
		System.out.println(parameters.toString());
		
		// init must come before replicate because it sets mgr and repository, which both connect
		// methods use; exceptions from either are only logged, so the process still ends normally.
		DataReplicator r = new DataReplicator();
		
		try {
			r.init();
			r.replicate();
		}
		catch(Exception e)
		{
			DefaultLogger.logE(e, e.getMessage());
		}
	}
	
	/**
	 * Builds a DBCommon for the -s system and opens it with autocommit off. With -s local the
	 * repository handle is reused and neither the rule lookup nor the owner defaulting happens.
	 * Otherwise db name, user id, password, host and a positive port are checked in turn, and a
	 * missing one ends the method with an exception carrying the matching error code.
	 */
	public void connectToSource() throws ISMException
	{
		if ("local".equals(source_system_id))
		{
			source = this.repository;
			
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
				DefaultLogger.logN("source name is local. use repository info");
			return;
		}
		
		DBCommon _props = new DBCommon();
		
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
			DefaultLogger.logN("get connection information from repository["+source_system_id+"]");
		
		AppSystem appSys = mgr.getAppSystem(source_system_id);
		ApplicationInfo[] appInfo = appSys.getAppInfos();
		
		if (appInfo == null || appInfo.length == 0)
			throw new ISMException(ErrorCode.DB_NO_SERVER_INFO
                    , ErrorMessage.getMessage(ErrorCode.DB_NO_SERVER_INFO));

		// The first application entry is taken as the primary server; a second one, if present,
		// supplies the backup settings further down.
		ApplicationInfo primInfo = appInfo[0];
		
		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
			DefaultLogger.log(primInfo.toString()+" "+primInfo.getAppId());
		
		Application primApp = mgr.getApplicatgion(primInfo.getAppId());
		String tmpData = null;
		
		
		
		if ((tmpData = primApp.getDBApplication().getDbName()) == null)
			throw new ISMException( ErrorCode.DB_NO_DBNAME, ErrorMessage.getMessage(ErrorCode.DB_NO_DBNAME));
		
		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
			DefaultLogger.logV("DB Name:"+tmpData);
		
		_props._SID = tmpData;
		_props._DBNAME = tmpData;
		
		if ((tmpData = primApp.getDBApplication().getAppSystemName()) != null)
			_props._SERVER = tmpData;
		else if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
			DefaultLogger.logN("no db server name assigned.");
		
		// The parameter string is copied as returned, even when null; only db name, user id,
		// password, host and port are mandatory.
		_props._PARAMETER = primApp.getDBApplication().getDbParameter();
		
		
		if ((tmpData = primApp.getAppUserID()) == null)
			throw new BatchException( ErrorCode.DB_NO_USERID, ErrorMessage.getMessage(ErrorCode.DB_NO_USERID));
		
		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
			DefaultLogger.logV("DB UserID:"+tmpData);
		
		_props._USER = tmpData;
		
		// A missing -o is replaced by the source user id here, which changes the static owner that
		// replicate(String) and getSelectSql read later, so the select becomes owner.table.
		if (owner == null)
		{
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
				DefaultLogger.logN("owner is not specified. set owner to source database user");
			
			owner = tmpData;
		}
		
		if ((tmpData = primApp.getAppUserPwd()) == null)
			throw new BatchException( ErrorCode.DB_NO_USERPASSWORD
                , ErrorMessage.getMessage(ErrorCode.DB_NO_USERPASSWORD));
		
		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
			DefaultLogger.logV("DB Password:****");
		
		// An exception during decryption is logged and turned into DB_PASSWORD_DECRYPT_FAIL; a
		// null result is reported separately below as DB_PASSWORD_DECRYPT_ERROR.
		try {
			// perform password decrypt and assign to property value
			tmpData = SeedManager.applPassword("d", tmpData);
		}
		catch(Exception e)
		{
			DefaultLogger.logE(e, "failed to decrypt DB Password :"+e.toString());
			throw new BatchException(ErrorCode.DB_PASSWORD_DECRYPT_FAIL,
					ErrorMessage.getMessage(ErrorCode.DB_PASSWORD_DECRYPT_FAIL));
		}
		
		if (tmpData == null)
			throw new BatchException( ErrorCode.DB_PASSWORD_DECRYPT_ERROR,
					ErrorMessage.getMessage(ErrorCode.DB_PASSWORD_DECRYPT_ERROR));
		
		_props._PASSWORD = tmpData;
		
		Server svr = mgr.getServer(primInfo.getSvrId());
		
		// The host must be non-blank and is trimmed before it is stored, so surrounding spaces in
		// the rule data are dropped.
		if ((tmpData = svr.getIpAddress()) == null || tmpData.trim().length() == 0)
			throw new BatchException( ErrorCode.DB_NO_HOST,
					ErrorMessage.getMessage(ErrorCode.DB_NO_HOST));
		
		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
			DefaultLogger.logV("Master DB Host:"+tmpData);
		
		_props._MASTER_HOST = tmpData.trim();
		
		
		int port = -1;
		
		// The port must be greater than zero; zero or a negative value from the rule data is
		// reported as DB_NO_PORT.
		if ((port = primApp.getPort())  > 0)
		{
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
				DefaultLogger.logV("Master DB Port:"+port);
			
			_props._MASTER_PORT = port;
		}
		else
			throw new BatchException( ErrorCode.DB_NO_PORT,
					ErrorMessage.getMessage(ErrorCode.DB_NO_PORT));
		
		
		_props._JDBC_TYPE = primApp.getDBApplication().getJdbcType();
		
		
		int type = primApp.getDBApplication().getDbType();
		_props._DB_TYPE = type;
		
		
		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
			DefaultLogger.logV("db type : "+type);
		
		// Fixed retry settings, 5 attempts and an interval value of 10, travel to the database
		// layer with the other properties.
		_props._RETRY_COUNT = 5;

		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
			DefaultLogger.logN("_props._RETRY_COUNT - "+_props._RETRY_COUNT);
		
		_props._RETRY_INTERVAL = 10;
		
		// 보조 DB 서버 모드 설정
		if (appInfo.length >= 2) {
			// With two or more entries the second one supplies the backup host and port. A blank
			// host or a port not above zero leaves that backup field as it was, and the checks
			// below then copy the master value. With a single entry this block is skipped and no
			// backup value is set.
			ApplicationInfo appInfo2 = appInfo[1];
			// 보조 하위설비 조회
			Server svr2 = mgr.getServer(appInfo2.getSvrId());
			// 보조 다가용 조회
			Application primApp2 = mgr.getApplicatgion(appInfo2.getAppId());
			if (appInfo2 != null)
			{
				if ((tmpData = svr2.getIpAddress()) != null && tmpData.trim().length() != 0) {
					if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
						DefaultLogger.logV("Backup DB Host:"+tmpData);

					_props._BACKUP_HOST = tmpData.trim();
				}
				if ((port = primApp2.getPort()) > 0) {
					if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
						DefaultLogger.logV("Backup DB Port:" + port);

					_props._BACKUP_PORT = port;
				}
			}
			// Fallback example: with primary host H on port 1521 and a blank second host, the
			// backup host becomes H; the port fallback just after works the same way while
			// _BACKUP_PORT is still negative.
			if (_props._BACKUP_HOST == null) {
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
					DefaultLogger.logN("룰에 Secondary DB 서버 호스트명(IP)이 등록되어 있지 않습니다. Primary 설정 정보를 이용합니다.");
				_props._BACKUP_HOST = _props._MASTER_HOST;
			}
			// 포트를 설정하지 않을 경우 Master DB 서버 정보로 셋팅한다.
			if(_props._BACKUP_PORT < 0) {
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
					DefaultLogger.logN("룰에 Secondary DB 서버 PORT가 등록되어 있지 않습니다. Primary 설정 정보를 이용합니다.");
				_props._BACKUP_PORT = _props._MASTER_PORT;
			}
		}
		
		// Trace-level dump of the assembled properties; the password is written as a literal ****
		// and is never read from _props.
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
		{
			StringBuffer connInfo = new StringBuffer();
			
			connInfo.append("DB_TYPE=").append(_props._DB_TYPE).append(", ");
			connInfo.append("JDBC_TYPE=").append(_props._JDBC_TYPE).append(", ");
			connInfo.append("JDBC_M_HOST=").append(_props._MASTER_HOST).append(", ");
			connInfo.append("JDBC_M_PORT=").append(_props._MASTER_PORT).append(", ");
			connInfo.append("JDBC_B_HOST=").append(_props._BACKUP_HOST).append(", ");
			connInfo.append("JDBC_B_PORT=").append(_props._BACKUP_PORT).append(", ");
			connInfo.append("JDBC_SID=").append(_props._SID).append(", ");
			connInfo.append("JDBC_DBNAME=").append(_props._DBNAME).append(", ");
			connInfo.append("JDBC_SERVER=").append(_props._SERVER).append(", ");
			connInfo.append("DB_USER=").append(_props._USER).append(", ");
			connInfo.append("DB_PWD=").append("****").append(", ");
			connInfo.append("DB_PATH=").append(_props._FETCH_PATH).append(", ");

			
			DefaultLogger.log("DB connection info [" + connInfo + "]");
		}
		
		// The concrete database class is chosen from the db type read above, and the handle is
		// initialised, connected and switched to manual commit before it is used.
		source = DatabaseFactory.getDatabase(_props._DB_TYPE, _props, false);
		
		source.init(_props);
		source.connect();
		source.setAutoCommit(false);
	}
	
	/**
	 * Same lookup, checks and backup fallback as connectToSource, but for the -t system and
	 * without touching owner; with -t local the repository handle is reused.
	 */
	public void connectToTarget() throws ISMException
	{
		if ("local".equals(target_system_id))
		{
			target = this.repository;
			
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
				DefaultLogger.logN("target name is local. use repository info");
			return;
		}
		
		DBCommon _props = new DBCommon();
		
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
			DefaultLogger.logN("get connection information from repository["+target_system_id+"]");
		
		AppSystem appSys = mgr.getAppSystem(target_system_id);
		ApplicationInfo[] appInfo = appSys.getAppInfos();
		
		if (appInfo == null || appInfo.length == 0)
			throw new ISMException(ErrorCode.DB_NO_SERVER_INFO
                    , ErrorMessage.getMessage(ErrorCode.DB_NO_SERVER_INFO));

		ApplicationInfo primInfo = appInfo[0];
		
		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
			DefaultLogger.log(primInfo.toString()+" "+primInfo.getAppId());
		
		Application primApp = mgr.getApplicatgion(primInfo.getAppId());
		String tmpData = null;
		
		if ((tmpData = primApp.getDBApplication().getDbName()) == null)
			throw new ISMException( ErrorCode.DB_NO_DBNAME, ErrorMessage.getMessage(ErrorCode.DB_NO_DBNAME));
		
		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
			DefaultLogger.logV("DB Name:"+tmpData);
		
		_props._SID = tmpData;
		_props._DBNAME = tmpData;
		
		if ((tmpData = primApp.getDBApplication().getAppSystemName()) != null)
			_props._SERVER = tmpData;
		else if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
			DefaultLogger.logN("no db server name assigned.");
		
		_props._PARAMETER = primApp.getDBApplication().getDbParameter();
		
		if ((tmpData = primApp.getAppUserID()) == null)
			throw new BatchException( ErrorCode.DB_NO_USERID, ErrorMessage.getMessage(ErrorCode.DB_NO_USERID));
		
		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
			DefaultLogger.logV("DB UserID:"+tmpData);
		
		_props._USER = tmpData;
		
		
		if ((tmpData = primApp.getAppUserPwd()) == null)
			throw new BatchException( ErrorCode.DB_NO_USERPASSWORD
                , ErrorMessage.getMessage(ErrorCode.DB_NO_USERPASSWORD));
		
		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
			DefaultLogger.logV("DB Password:****");
		
		try {
			// perform password decrypt and assign to property value
			tmpData = SeedManager.applPassword("d", tmpData);
		}
		catch(Exception e)
		{
			DefaultLogger.logE(e, "failed to decrypt DB Password :"+e.toString());
			throw new BatchException(ErrorCode.DB_PASSWORD_DECRYPT_FAIL,
					ErrorMessage.getMessage(ErrorCode.DB_PASSWORD_DECRYPT_FAIL));
		}
		
		if (tmpData == null)
			throw new BatchException( ErrorCode.DB_PASSWORD_DECRYPT_ERROR,
					ErrorMessage.getMessage(ErrorCode.DB_PASSWORD_DECRYPT_ERROR));
		
		_props._PASSWORD = tmpData;
		
		Server svr = mgr.getServer(primInfo.getSvrId());
		
		if ((tmpData = svr.getIpAddress()) == null || tmpData.trim().length() == 0)
			throw new BatchException( ErrorCode.DB_NO_HOST,
					ErrorMessage.getMessage(ErrorCode.DB_NO_HOST));
		
		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
			DefaultLogger.logV("Master DB Host:"+tmpData);
		
		_props._MASTER_HOST = tmpData.trim();
		
		
		int port = -1;
		
		if ((port = primApp.getPort())  > 0)
		{
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
				DefaultLogger.logV("Master DB Port:"+port);
			
			_props._MASTER_PORT = port;
		}
		else
			throw new BatchException( ErrorCode.DB_NO_PORT,
					ErrorMessage.getMessage(ErrorCode.DB_NO_PORT));
		
		
		_props._JDBC_TYPE = primApp.getDBApplication().getJdbcType();
		
		
		int type = primApp.getDBApplication().getDbType();
		_props._DB_TYPE = type;
		
		
		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
			DefaultLogger.logV("db type : "+type);
		
		_props._RETRY_COUNT = 5;

		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
			DefaultLogger.logN("_props._RETRY_COUNT - "+_props._RETRY_COUNT);
		
		_props._RETRY_INTERVAL = 10;
		
		// 보조 DB 서버 모드 설정
		if (appInfo.length >= 2) {
			ApplicationInfo appInfo2 = appInfo[1];
			// 보조 하위설비 조회
			Server svr2 = mgr.getServer(appInfo2.getSvrId());
			// 보조 다가용 조회
			Application primApp2 = mgr.getApplicatgion(appInfo2.getAppId());
			if (appInfo2 != null)
			{
				if ((tmpData = svr2.getIpAddress()) != null && tmpData.trim().length() != 0) {
					if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
						DefaultLogger.logV("Backup DB Host:"+tmpData);

					_props._BACKUP_HOST = tmpData.trim();
				}
				if ((port = primApp2.getPort()) > 0) {
					if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
						DefaultLogger.logV("Backup DB Port:" + port);

					_props._BACKUP_PORT = port;
				}
			}
			if (_props._BACKUP_HOST == null) {
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
					DefaultLogger.logN("룰에 Secondary DB 서버 호스트명(IP)이 등록되어 있지 않습니다. Primary 설정 정보를 이용합니다.");
				_props._BACKUP_HOST = _props._MASTER_HOST;
			}
			// 포트를 설정하지 않을 경우 Master DB 서버 정보로 셋팅한다.
			if(_props._BACKUP_PORT < 0) {
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
					DefaultLogger.logN("룰에 Secondary DB 서버 PORT가 등록되어 있지 않습니다. Primary 설정 정보를 이용합니다.");
				_props._BACKUP_PORT = _props._MASTER_PORT;
			}
		}
		
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
		{
			StringBuffer connInfo = new StringBuffer();
			
			connInfo.append("DB_TYPE=").append(_props._DB_TYPE).append(", ");
			connInfo.append("JDBC_TYPE=").append(_props._JDBC_TYPE).append(", ");
			connInfo.append("JDBC_M_HOST=").append(_props._MASTER_HOST).append(", ");
			connInfo.append("JDBC_M_PORT=").append(_props._MASTER_PORT).append(", ");
			connInfo.append("JDBC_B_HOST=").append(_props._BACKUP_HOST).append(", ");
			connInfo.append("JDBC_B_PORT=").append(_props._BACKUP_PORT).append(", ");
			connInfo.append("JDBC_SID=").append(_props._SID).append(", ");
			connInfo.append("JDBC_DBNAME=").append(_props._DBNAME).append(", ");
			connInfo.append("JDBC_SERVER=").append(_props._SERVER).append(", ");
			connInfo.append("DB_USER=").append(_props._USER).append(", ");
			connInfo.append("DB_PWD=").append("****").append(", ");
			connInfo.append("DB_PATH=").append(_props._FETCH_PATH).append(", ");
			
			DefaultLogger.log("DB connection info [" + connInfo + "]");
		}
		
		// This handle receives every insert and commit in the copy loop; with autocommit off, rows
		// become durable only where that loop calls commit.
		target = DatabaseFactory.getDatabase(_props._DB_TYPE, _props, false);
		
		target.init(_props);
		target.connect();
		target.setAutoCommit(false);
	}
	
	/**
	 * Sets mgr and opens repository, both of which replicate needs. The repository properties come
	 * from Common.getResourceDB("repository"). If the connection fails, the cause is logged and
	 * the method returns without throwing, so main goes on into replicate.
	 */
	public void init() throws ISMException
	{
		try {
			mgr = RuleCacheManager.getInstance("");
		}
		catch(ISMException e)
		{
			DefaultLogger.logE(e, "failed to init rule cache manager");
			throw e;
		}
		
		DBCommon _props = new DBCommon();
		_props = Common.getResourceDB("repository");
		
		repository = DatabaseFactory.getDatabase(_props._DB_TYPE, _props, false);
		repository.init(_props);
		repository.connect();
		repository.setAutoCommit(false);
		
		if (repository.isConnected() == false)
		{
			Exception e = repository.getException();
			
			if (e != null)
			{
				DefaultLogger.logE(e, "failed to connect to repository");
			}
			
			return;
		}
	}
	
	/**
	 * Opens the source first, then the target: a given -t builds a connection from the rules, or
	 * reuses the repository for local, and a missing -t uses the repository. The static owner
	 * passed on may just have been filled by connectToSource.
	 */
	public void replicate() throws ISMException
	{
		connectToSource();
		
		if (target_system_id != null)
			connectToTarget();
		else
			target = repository;
		
		replicate(owner);
	}
	
	/**
	 * Builds a positional insert in column order; for example, columns {ID, NAME} with -r T2 give
	 * insert into T2(ID,NAME) values(?,?). Parameter i+1 in the copy loop matches columnNames[i],
	 * and an empty array yields empty lists.
	 */
	private String getInsertSql(String columnNames[])
	{
		StringBuffer sql = new StringBuffer();
		// The insert uses target_table_name without an owner prefix. If the -r option is omitted,
		// the source table name is used.
		sql.append("insert into ").append((target_table_name == null) ? table_name : target_table_name);
		sql.append("(");
		
		StringBuffer values = new StringBuffer();
		values.append("values(");
		
		for (int i = 0; i < columnNames.length; i++)
		{
			sql.append(columnNames[i]);
			values.append("?");
			
			if (i < columnNames.length - 1)
			{
				sql.append(",");
				values.append(",");
			}
		}
		
		values.append(")");
		
		sql.append(")");
		sql.append(" ").append(values.toString());
		
		return sql.toString();
	}
	
	/**
	 * Selects the same columns in the same order as the insert; for example, owner APP and table
	 * EMP give select ID,NAME from APP.EMP, and a null owner drops the prefix. It reads the static
	 * owner field, not the parameter of replicate(String), so turning that parameter into an empty
	 * string has no effect here.
	 */
	private String getSelectSql(String columnNames[])
	{
		StringBuffer sql = new StringBuffer();
		sql.append("select ");
		
		for (int i = 0; i < columnNames.length; i++)
		{
			sql.append(columnNames[i]);
			
			if (i < columnNames.length - 1)
				sql.append(",");
		}
		
		sql.append(" from ").append((owner == null) ? "":owner+".").append(table_name);
		
		return sql.toString();
	}
	
	/**
	 * Finds the source table's columns through JDBC metadata, builds the matching select and
	 * insert, and hands both to the copy loop. Any exception, including SQL errors from the
	 * metadata call, is logged and swallowed, so replicate() and main do not see the failure.
	 */
	private void replicate(String owner)
	{
		try {
			// Null becomes an empty string so the length test and toUpperCase below do not meet a
			// null; only this local parameter changes.
			if (owner == null)
				owner = "";
			
			Connection con = source.getConnection();
			
			// The metadata comes from the source connection. In the getColumns call below, the
			// empty catalog string matches, per JDBC, only tables without a catalog, and the table
			// name is a pattern in which _ and % act as wildcards.
			DatabaseMetaData meta = con.getMetaData();
			
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
				DefaultLogger.logN("get column info from schema with user name ["+owner+"]table name["+table_name+"]");
			
			// Owner and table name are upper-cased before the metadata lookup, so the column
			// search uses the upper-case form even when mixed case was given. An empty owner is
			// passed as a null schema pattern, so the schema is not used to narrow the search.
			ResultSet rs = meta.getColumns("", (owner.length() == 0) ? null : owner.toUpperCase(), table_name.toUpperCase(), null);
			
			// The array returned here only feeds the column count in the log; both statements are
			// built from the names collected by the loop that follows.
			String columnNames[] = source.getColumnNames(rs);
			
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
				DefaultLogger.logN("column length : "+columnNames.length);
			
			Vector column_name_object_vector = new Vector();
			
			// Each metadata row describes one column, and JDBC orders these rows by ordinal
			// position within a table, so the collected order drives both statements; zero rows
			// leave the vector empty.
			while(rs.next())
			{
				String field = rs.getString(column_name_field);
				column_name_object_vector.add(field);
			}
			
			// Each toArray call produces its own array holding the same names in the same order.
			String selectSql = getSelectSql((String[])column_name_object_vector.toArray(new String[0]));
			String insertSql = getInsertSql((String[]) column_name_object_vector.toArray(new String[0]));
			
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
			{
				DefaultLogger.logN("select query ["+selectSql+"]");
				DefaultLogger.logN("insert query ["+insertSql+"]");
			}
			
			replicate(selectSql, insertSql, (String[]) column_name_object_vector.toArray(new String[0]));
			
		}
		catch(Exception e)
		{
			DefaultLogger.logE(e, "failed to replicate");
		}
	}
	
	/**
	 * Streams rows from one plain select on the source into one prepared insert on the target.
	 * Every value is read with getString and bound through target.setParameter at position i+1,
	 * because JDBC parameters start at 1. count is the running total of inserted rows, and
	 * processed counts the rows since the last commit.
	 */
	private void replicate(String query_select, String query_insert, String columnNames[])
	{
		Statement select = null;
		PreparedStatement insert = null;
		
		ResultSet rs = null;
		
		long count = 0;
		
		int processed = 0;
		
		try {
			select = source.createStatement();
			
			rs = select.executeQuery(query_select);
			
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
				DefaultLogger.logV("get data from source");
			
			insert = target.createPreparedStatement(query_insert);
			
			while(rs.next())
			{
				String row[] = new String[columnNames.length];
				
				for (int i = 0; i < columnNames.length; i++)
				{
					row[i] = rs.getString(columnNames[i]);
					
					target.setParameter(insert, i + 1, row[i]);
					
					if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
						DefaultLogger.logT("set parameter : "+ row[i]);
				}
				
				// count is logged before it is incremented, so the first row is reported as the
				// 0th.
				if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
					DefaultLogger.logV("execute : "+count+"th");
				
				insert.executeUpdate();
				
				if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
					DefaultLogger.logV("processed count : "+count);
				
				count++;
				processed++;
				
				// commit every 100 rows
				if (processed - 100 == 0)
				{
					// processed is reset to 0 after each commit, so this branch fires after rows
					// 100, 200, 300 and so on.
					target.commit();
					
					if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
						DefaultLogger.logN("processed and commit count : "+count);
					
					processed = 0;
				}
			}
			
			// Commits the rows after the last full hundred, for example rows 201 to 250 of a
			// 250-row copy; with no rows it still runs.
			target.commit();
		}
		catch(Exception e)
		{
			// Errors are only logged and no rollback is issued here, so hundreds committed earlier
			// stay in the target and the caller is not told.
			DefaultLogger.logE(e, "failed to replicate");
		}
		finally
		{
			// Each close is attempted on its own and its error is ignored, so one failing close
			// does not stop the others; only the result set and the two statements are closed
			// here.
			if (rs != null)
			{
				try {
					rs.close();
				}
				catch(Exception e)
				{
					;
				}
			}
			
			if (select != null)
			{
				try {
					select.close();
				}
				catch(Exception e)
				{
					;
				}
			}
			
			if (insert != null)
			{
				try {
					insert.close();
				}
				catch(Exception e)
				{
					;
				}
			}
		}
	}
}
