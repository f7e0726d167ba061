/*
 * Holds the Derby network-server connection settings for the rule database instances and opens one
 * client connection per configured port. getDbInfo reads the host, the comma-separated port list
 * and the cache directory from properties, and sizes the static connection array shared by all
 * instances. initConnections then resolves each port's database name from its port file and
 * connects any empty slot. Subclasses address these arrays by index, so derbyPorts[i], dbNames[i]
 * and conns[i] always describe the same instance.
 */
package com.galtetia.rule.loader;

import com.galtetia.common.Common;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Arrays;

/**
 * RULEDB 용 util class.
 * 
 * RULEDB 인스턴스들의 접속 정보를 가지고 있음.
 * 
 * DB 커넥션 생성
 * 시스템 프로퍼티 관련
 */
public class RuleDBCommon {
	
	/**
	 * Loaded in the constructor; a load failure is only logged, so later getConnection calls fail
	 * and createConnection returns null.
	 */
	public static final String DERBY_CLIENT_DRIVER = "org.apache.derby.jdbc.ClientDriver";

	/**
	 * Host used in every connection URL, reread from rule.ip on each getDbInfo call.
	 */
	protected String localIp;
	
	/**
	 * Ports split from rule.derby.port on commas without trimming, so "1527,1528" gives two
	 * entries.
	 */
	protected String[] derbyPorts;

	/**
	 * Filled index by index in initConnection as RULEDB followed by the number read from that
	 * port's file; entries stay null until then.
	 */
	protected String[] dbNames;

	/**
	 * Static and shared by every instance, so all managers reuse one connection per port; it is
	 * sized on the first getDbInfo call and grows when the port list does.
	 */
	protected static Connection[] conns;

	/**
	 * Cache directory, used both in the connection URL and as the directory holding the local port
	 * files.
	 */
	protected String dbPath;

	/**
	 * Set from the $ISM_LIB environment substitution on each getDbInfo call.
	 */
	protected String derbyHome;	

	/**
	 * Loads only the driver; host, ports and paths stay null until getDbInfo runs.
	 */
	protected RuleDBCommon() {
		try {
			Class.forName(DERBY_CLIENT_DRIVER).newInstance();
		} catch (Exception e) {
			DefaultLogger.logE(e, "Cannot load the JDBC driver(org.apache.derby.jdbc.ClientDriver). Check classpath");
		}
	}

	/**
	 * 접속 정보를 다시 읽는다.
	 */
	public void reset() {
		getDbInfo();
	}

	/**
	 * 시스템 프로퍼티에서 DB 접속 정보를 읽는다.
	 */
	protected void getDbInfo() {
		localIp = Common.getProperty("rule.ip");
		String derbyPorts = Common.getProperty("rule.derby.port");
		derbyHome = Common.replaceEnv("$ISM_LIB");
		dbPath = getCachePath();
		this.derbyPorts = derbyPorts.split(",");
		// A fresh array each time, so names must be resolved again by initConnection before any
		// URL is built from them.
		this.dbNames = new String[this.derbyPorts.length];
		
		// Created once; if the port list later grows, conns is extended and keeps its existing
		// connections.
		if (conns == null) {
			// The array only grows; copyOf keeps existing connections in their slots and appends
			// null ones for initConnection to fill.
			conns = new Connection[this.derbyPorts.length];
		} else if (conns.length < this.derbyPorts.length) {
			conns = Arrays.copyOf(conns, this.derbyPorts.length);
		}

	}
	
	private String getCachePath() {
		// rule.cache defaults to the working directory; a missing directory is created, and the
		// mkdirs result is only logged at trace level, so the path is returned either way.
		String cachePath = Common.replaceEnv(Common.getProperty("rule.cache", "."));
		File f;
		if ((f = new File(cachePath)).exists() == false) {
			boolean succes = f.mkdirs();
			if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
				DefaultLogger.logT("create cache directory(" + succes + ") - " + cachePath);
			}
		}		
		return cachePath;
	}

	/*
	 * getters
	 */
	public String getLocalIp() {
		return localIp;
	}

	public String[] getDerbyPorts() {
		return derbyPorts;
	}

	public String[] getDbNames() {
		return dbNames;
	}

	public Connection[] getConnections() {
		return conns;
	}
	
	public String getDbPath() {
		return dbPath;
	}

	/*
	 * connections 관련
	 */

	public void initConnections() {
		// Rereads the settings first, so a changed port list is picked up before each index is
		// connected.
		getDbInfo();
		for (int i = 0; i < derbyPorts.length; i++) {
			initConnection(i);
		}
	}

	/**
	 * The name lookup runs on every call, but a connection opens only when the slot is null;
	 * callers force a reconnect by nulling the slot first.
	 */
	public synchronized void initConnection(int index) {
		// With rule.cache.isremote the port file comes from the directory of the ism.conf system
		// property, otherwise from dbPath; a file 1527.properties holding dbname=RULEDB2 gives
		// RULEDB2, and an unreadable one gives RULEDB-1.
		if (Common.getPropertyBoolean("rule.cache.isremote")) {
			String confPath = Utility.getDirectoryNameOnly(
					System.getProperty("ism.conf"));
			dbNames[index] = RULE_DB_NAME_PREFIX + 
					RuleDBConfigUtil.getDbNumberRemote(confPath, derbyPorts[index]);
		} else {
			dbNames[index] = RULE_DB_NAME_PREFIX + 
					RuleDBConfigUtil.getDbNumber(dbPath, derbyPorts[index]);	
		}
		if (conns[index] == null) {
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {				
				DefaultLogger.logN("connection[" + index + "] is null. init connect");
			}
			conns[index] = createConnection(derbyPorts[index], dbNames[index]);
			if (conns == null || conns[index] == null) {
				DefaultLogger.logE("failed to connect to cache process - " + index);
				return;
			}
			try {
				// Autocommit is switched off, so writes through this connection are not committed
				// automatically.
				conns[index].setAutoCommit(false);
			} catch (SQLException e) {
				DefaultLogger.logE(e, e.getMessage());
			}
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
				DefaultLogger.logV("initConnection: " 
						+ "dbName=" + dbNames[index] + ", conn=" + conns[index]);
			}
		}
	}

	protected Connection createConnection(String port, String dbName) {
		String connStr = "jdbc:derby://" + localIp + ":" + port + "/" + dbPath + "/" + dbName;
		try {
			Connection c = DriverManager.getConnection(connStr);
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN("connection class : " + c.getClass().getName());
			}
			return c;
		} catch (SQLException e) {
			DefaultLogger.logE(e, "Failed to create connection. " + connStr);
		}
		return null;
	}

	protected void closeConnection(Connection conn) {
		try {
			// Null and already closed connections are skipped; close failures are logged and
			// swallowed.
			if (conn != null && conn.isClosed() == false) {
				conn.close();
			}
		} catch (SQLException e) {
			DefaultLogger.logE(e, "Failed to close connection");
		}
	}
	
	public static final String RULE_DB_NAME_PREFIX = "RULEDB";

	public static final String OLD_DIRECTORY = "old";

}
