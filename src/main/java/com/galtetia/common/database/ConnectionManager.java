/*
 * Pools database connections per system id and keeps them healthy in the background. getConnection
 * hands out a free, valid holder from the system's list or creates one through DatabaseFactory,
 * and freeConnection returns it. closeConnection and resetConnection close free holders and mark
 * busy ones invalid. As used here, isActive true means a holder is free, and isResetPending true
 * means it is valid. The thread started by the constructor closes stale free holders and probes
 * the rest, so every database obtained must go back through freeConnection or its holder stays
 * busy.
 */
package com.galtetia.common.database;

import com.galtetia.common.Common;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ErrorMessage;
import com.galtetia.common.exception.ISMException;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.rule.cache.RuleCacheManager;
import com.galtetia.rule.entity.AppSystem;
import com.galtetia.rule.entity.system.ApplicationInfo;
import com.galtetia.rule.exception.RuleInterfaceException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 데이타 컨넥션을 생성, 관리 한다.
 * 
 */
public class ConnectionManager implements Runnable {
	/**
	 * Shutdown Hook가 등록되었는지 여부
	 */
	private static boolean addShutdownHook = false;
	/**
	 * getInstance creates this single instance lazily. ConnectionManager2 keeps a separate one.
	 */
	private static ConnectionManager _cm;
	/**
	 * system 별로 open한 connection 목록을 저장한다.
	 */
	protected Hashtable _connections = new Hashtable();
	/**
	 * connection이 생성된 application system 정보를 저장한다.
	 */
	protected Hashtable _systems = new Hashtable();

	protected Thread t;

	/**
	 * getDBCommon fetches this once under _lock and reuses it for every lookup.
	 */
	private RuleCacheManager _mgr = null;

	/**
	 * This lock is shared by all instances. It guards creating the singleton, the shutdown hook,
	 * the per-system lists, _mgr and _systems updates.
	 */
	private static Object _lock = new Object();

	/**
	 * When true, no monitor thread starts, so holders are never timed out or probed in the
	 * background.
	 */
	protected boolean isHealthCheckDisable = Common
			.getPropertyBoolean("common.repository.healthcheck.disabled");

	/**
	 * 
	 * @return an instance of ConnectionManager
	 */
	public static ConnectionManager getInstance() {
		// The unlocked test skips locking once the instance exists. The locked test stops two
		// threads from both constructing it.
		if (_cm == null) {
			synchronized (_lock) {
				if (_cm == null) {
					_cm = new ConnectionManager();
				}
			}
		}
		return _cm;
	}

	/**
	 * create a new Connection Manager
	 */
	protected ConnectionManager() {
		super();

		// run checks getHealthCheckDisable again, so a subclass can still turn the monitor off.
		if (!isHealthCheckDisable) {
			Thread thread = new Thread(this);
			thread.start();
		}

		// addShutdownHook is static, so only the first manager constructed, of either class,
		// registers a hook.
		if (!addShutdownHook) {
			synchronized (_lock) {
				if (!addShutdownHook) {
					Runtime.getRuntime().addShutdownHook(
							new Thread(new ShutdownHook(this)));

					addShutdownHook = true;
				}
			}
		}

	}

	/**
	 * 지정된 system_id 에 대한 단일 Connection을 반환한다.
	 * 
	 * @param system_id
	 * @return
	 * @throws ISMException
	 */
	public CommonDatabase getConnection(String system_id) throws ISMException {
		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
			DefaultLogger.logV("get connection from Connection Manager for "
					+ system_id);
		}

		Vector tmp = (Vector) _connections.get(system_id);
		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
			DefaultLogger
					.logV("current connection count in Connection Manager for "
							+ system_id + " is " + (tmp == null ? 0 : tmp.size()));
		}
		CommonDatabase db = null;

		// The list is rechecked under _lock so two first callers cannot each put a new list and
		// lose holders.
		if (tmp == null) {
			synchronized (_lock) {
				tmp = (Vector) _connections.get(system_id);
				if (tmp == null) {
					tmp = new Vector();
					_connections.put(system_id, tmp);
				}
			}
		}
		
		synchronized (tmp) {
			int len = tmp.size();
			// Holders are scanned in order. Busy ones are skipped and the first free, valid one is
			// taken by marking it busy. Free but invalid holders passed on the way are closed but
			// left in the list for run or closeConnection to remove.
			for (int i = 0; i < len; i++) {
				ConnectionHolder ch = (ConnectionHolder) tmp.get(i);
				/**
				 * 사용중인 connection 은 건너뛴다.
				 */
				if (!ch.isActive()) {

					continue;
				} else if(ch.isResetPending()) {

					if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
						DefaultLogger.logV("return existing connection. connection index = "
								+ i);
					}

					ch.setActive(false);
					db = ch.getDatabase();

					
					break;
				}
				else {
					if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
						DefaultLogger.logV("current connection is invalid = "
								+ i);
					}
					
					ch.closeDatabase();
				}

			}

		}
		
		// createConnection adds the new holder to this list already marked busy.
		if (db == null) {
			db = createConnection(system_id);
		}

		if (!db.isConnected()) {

			/*
			 * connection 생성 실패 시 connection holder의 상태를 변경시켜야 할 지 ? connection
			 * holder가 어차피 불필요하니 현재 처리한 대로 삭제하면 되는지 ...
			 */
			// The holder taken above goes back first, so closeConnection closes and removes it.
			freeConnection(system_id, db);
			closeConnection(system_id);

			if (db.getException() != null) {
				Exception e = db.getException();
				throw new ISMException(ErrorCode.DB_CONNECT_FAIL,
						new StringBuilder().append("target db : [")
								.append(system_id).append("]").toString(), e);
			} else {
				throw new ISMException(ErrorCode.DB_CONNECT_FAIL,
						"Unknown exception occurred");
			}
		}

		return db;

	}

	/**
	 * 데이타 컨넥션을 Pool로 반환
	 */
	public void freeConnection(String system_id, CommonDatabase conn) {
		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
			DefaultLogger
					.logV("return connection to Connection Manager for "
							+ system_id);
		}

		// Autocommit is reset before the holder is freed, so the next borrower never inherits the
		// previous mode.
		conn.setAutoCommit(true);

		Vector tmp = (Vector) _connections.get(system_id);
		boolean remove_connection = false;
		if (tmp != null) {
			synchronized (tmp) {
				for (int i = 0; i < tmp.size(); i++) {
					ConnectionHolder ch = (ConnectionHolder) tmp.get(i);

					/**
					 * 넘어온 객체와 관리중인 객체를 비교한다. 일치하지 않으면 continue.
					 */
					if (conn.equals(ch.getDatabase())) {
						if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
							DefaultLogger.logV("free current connection " + i);
						}
						// The holder stays in the list; remove_connection only records that a
						// match was found.
						ch.setActive(true);
						remove_connection = true;

						break;
					}
				}
			}
		}

		// A database not found in the list, for example one already dropped by closeConnection,
		// only produces a warning.
		if (remove_connection == false) {
			if (DefaultLogger.getLevel() > 0) {
				DefaultLogger
						.logW("no current connection matches. nothing freed  "
								+ system_id);
			}
		}

	}

	protected DBCommon getDBCommon(String system_id) throws ISMException {

		try {
			// 싱글톤 객체 얻기
			if (_mgr == null) {
				synchronized (_lock) {
					if (_mgr == null) {
						_mgr = RuleCacheManager.getInstance("");
					}
				}
			}

		} catch (RuleInterfaceException e) {
			DefaultLogger.logE(e, "failed to get rule cache manager instance");
			throw new ISMException(e.getErrorCode(),
					"failed to get rule cache reference", e);
		}
		AppSystem sys = null;

		try {
			// AppSystem 객체 얻기
			sys = _mgr.getAppSystem(system_id);
		} catch (RuleInterfaceException e) {
			DefaultLogger.logE(e, "failed to get rule cache manager instance");
			throw new ISMException(e.getErrorCode(),
					"failed to get rule cache reference", e);
		}

		// Recording the AppSystem lets getSystemId later map an application or server id back to
		// this system id.
		synchronized (_lock) {
			_systems.put(system_id, sys);
		}

		ApplicationInfo[] appinfos = sys.getAppInfos();

		return new DBCommon().getDBCommon(_mgr, appinfos);

	}

	/*
	 * create a real database connection
	 */
	private CommonDatabase createConnection(String system_id)
			throws ISMException {

		// DBCommon 객체 얻기
		DBCommon com = getDBCommon(system_id);
		CommonDatabase db = null;

		db = DatabaseFactory.getDatabase(com, false);

		db.connect();

		// A failed connect throws here, before any holder exists, so the list is unchanged.
		if (db.getException() != null) {
			throw new ISMException(ErrorCode.DB_CONNECT_FAIL,
					ErrorMessage.getMessage(ErrorCode.DB_CONNECT_FAIL),
					db.getException());
		}

		ConnectionHolder ch = new ConnectionHolder(this);

		ch.setDatabase(db);

		/*
		 * DB 종류에 맞는 HealthCheck Query 를 정한다.
		 */
		String healthCheckQuery = "select 1";

		switch (com._DB_TYPE) {
		case 0:
			healthCheckQuery = "select 1 from dual";
			break;
		case 7:
			healthCheckQuery = "select 1 from SYSIBM.SYSDUMMY1";
			break;
		case 9:
			healthCheckQuery = "select 1 from dual";
			break;
		case 10:
			healthCheckQuery = "select 1 from sysibm.sysdummy1";
			break;
		default:
			break;
		}

		ch.setName(healthCheckQuery);
		// A new holder starts busy and valid because it goes straight to the caller.
		ch.setActive(false);
		ch.setResetPending(true);

		// This relies on getConnection having already created this system's list; without that,
		// tmp would be null.
		Vector tmp = (Vector) _connections.get(system_id);

		tmp.add(ch);

		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
			DefaultLogger.logV("create a new connection from Connection Manager for "
					+ system_id);
		}

		return ch.getDatabase();
	}

	protected boolean getHealthCheckDisable() {
		return isHealthCheckDisable;
	}

	public void run() {

		boolean disable = getHealthCheckDisable();

		if (disable) {
			DefaultLogger.log("ConnectionManager - health check disable.");
			return;
		}

		// The interval is in seconds. The sleep below covers it as check * 2 steps of 500 ms, so
		// shutdown is noticed within half a second.
		int check = Common.getPropertyInt(
				"common.db.connection.interval", 30);

		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
			DefaultLogger.logV("start background connection monitor ");
		}
		while (!Common.shutdown) {
			/*
			 * Hashtable 조회. 유효하지 않거나 idle timeout 이 지난 connection 중 사용중이 아닌
			 * connection 을 close 시킨다.
			 */
			Enumeration en = _connections.keys();

			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
				DefaultLogger.logV("connection check is disabled ? " + disable);

			}
			while (en.hasMoreElements()) {

				String key = (String) en.nextElement();

				Vector tmp = (Vector) _connections.get(key);

				if (tmp == null)
					continue;

				/*
				 * 비정상적인 상태이거나 idle timeout 이 지난 connection 판단
				 */
				synchronized (tmp) {
				// The list is walked backwards so remove(i) does not shift holders that have not
				// been visited yet.
				for (int i = tmp.size() - 1; tmp.size() > 0 && i >= 0; i--) {
					ConnectionHolder ch = (ConnectionHolder) tmp.get(i);

					// Valid holders used within the idle timeout are kept. With the default 600 s,
					// a holder last used at t survives a check at t + 500 s but falls through at t
					// + 700 s. Invalid holders always fall through, and only free ones are then
					// closed and removed.
					if (ch.isResetPending()) {
						long last = ch.getLastUsed();
						long now = System.currentTimeMillis();

						int timeout = Common.getPropertyInt(
								"common.db.connection.idletimeout", 600);

						// 기본 10분이 지나면 close..
						if (last + timeout * 1000 > now) {
							continue;
						}
					}

					synchronized (tmp) {
						if (ch.isActive()) {
							if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
								DefaultLogger.logV(key
										+ " connection "
										+ i
										+ " is invalid. close");
							}
							ch.closeDatabase();
							tmp.remove(i);
						}
					}

					if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
						DefaultLogger.logV(key
								+ " connection count in pool is " + tmp.size());
					}

				}
				}

				if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
					DefaultLogger.logV(key
							+ " current connection valid count = " + tmp.size());
				}

				// The second pass probes each remaining free holder with a 30 second query timeout
				// and skips busy ones.
				for (int i = 0; i < tmp.size(); i++) {
					ConnectionHolder ch = (ConnectionHolder) tmp.get(i);

					if (!ch.isActive()) {
						/**
						 * 사용중인 connection 은 검사하지 않는다.
						 */
						continue;
					}

					Connection db = ch.getConnection();
					Statement stmt = null;
					ResultSet rs = null;

					if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
						DefaultLogger.logV("check connection " + key);
					}

					// A failed probe calls closeConnection for the whole system, not only the
					// probed holder.
					try {
						stmt = db.createStatement();
						stmt.setQueryTimeout(30);
						rs = stmt.executeQuery(ch.getName());

					} catch (Exception e) {
						if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
							DefaultLogger.logV("connection check failed " + key
									+ e.getMessage());
						}
						// DB Connection Close
						closeConnection(key);

					} finally {
						if (stmt != null) {
							try {
								stmt.close();
							} catch (Exception ignored) {
							}
						}

						if (rs != null) {
							try {
								rs.close();
							} catch (Exception ignored) {
							}
						}

					}
				}

			}

			try {
				for (int i = 0; i < check * 2; i++) {
					if ( Common.shutdown )
						break;
					Thread.sleep(500);
				}

			} catch (Exception e) {
				// An interrupt during the sleep ends the monitor thread.
				break;
			}

		}

	}
	
	/**
	 * 지정된 system_id 에 대한 Connection 을 종료한다. 사용중인 connection 은 invalid 로 표시한다.
	 * 
	 * @param system_id
	 */
	public void closeConnection(String system_id) {
		Vector  tmp = (Vector) _connections.get(system_id);
		ConnectionHolder ch = null;
		
		if (tmp == null)
			return;


		synchronized (tmp) {
			int len = tmp.size();
			for (int i = len - 1; i >= 0; i--) {
				ch = (ConnectionHolder) tmp.get(i);
				// Free holders already invalid are dropped from the list. A free holder is then closed
				// as well, and a holder in use is only marked invalid so it is not handed out
				// again.
				if (!ch.isResetPending() && ch.isActive()) {
					if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
						DefaultLogger.logV("Connection Manager connection for "
								+ system_id
								+ " is invalid. just remove from list");
					}

					tmp.remove(i);
				} 
				
				// Example: given one free valid, one busy and one free invalid holder, both free
				// ones are closed and removed. The busy one stays marked invalid; once freed,
				// getConnection closes it and run drops it.
				if (ch.isActive()) {
					if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
						DefaultLogger.logV("Connection Manager connection for "
								+ system_id
								+ " is free. close connection and remove from list");
					}
					
					ch.closeDatabase();
					tmp.remove(ch);

				} else {
					if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
						DefaultLogger.logV("Connection Manager connection for "
								+ system_id
								+ " is being used. set invalid [" + i + "]");
					}
					ch.setResetPending(false);
				}
			}
		}

	}
	
	/**
	 * 지정된 system_id 에 대한 Connection 을 종료한다. 사용중인 connection 은 invalid 로 표시한다.
	 * 
	 * @param system_id
	 */
	public void resetConnection(String system_id) {
		// This follows the same steps as closeConnection, with the same outcome for free and busy
		// holders.
		Vector tmp = (Vector) _connections.get(system_id);
		ConnectionHolder ch = null;

		if (tmp == null)
			return;

		synchronized (tmp) {
			int len = tmp.size();
			for (int i = len - 1; i >= 0; i--) {
				ch = (ConnectionHolder) tmp.get(i);
				if (!ch.isResetPending() && ch.isActive()) {
					if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
						DefaultLogger.logV("Connection Manager connection for "
								+ system_id
								+ " is invalid. just remove from list");
					}

					tmp.remove(i);
				} 
				
				if (ch.isActive()) {
					if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
						DefaultLogger.logV("Connection Manager connection for "
								+ system_id
								+ " is free. close connection and remove from list");
					}
					
					ch.closeDatabase();
					tmp.remove(ch);

				} else {
					if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
						DefaultLogger.logV("Connection Manager connection for "
								+ system_id
								+ " is being used. set invalid [" + i + "]");
					}
					ch.setResetPending(false);
				}
			}
		}

	}
	
	/**
	 * app_id 혹은 svr_id로 부터 시스템ID를 가져온다.
	 * 
	 * @return the system id
	 */
	public String getSystemId(String id, String queryName) {
		
		// _systems holds only systems already loaded by getDBCommon, so ids of any others return
		// null.
		Enumeration enumerator = _systems.keys();
		
		// queryName is compared with ==, so it matches only the same String instance, such as an
		// equal interned literal. Any other value returns null.
		if (queryName=="com.galtetia.rule.repository.action.ApplicationAction") {
			
			
			while (enumerator.hasMoreElements()) {

				
				String key = (String) enumerator.nextElement();
				
				AppSystem system;
		
		
				system = (AppSystem) _systems.get(key);
				 
				ApplicationInfo[] appinfos;

				appinfos = system.getAppInfos();
			
			
				// appinfos 배열 검색
				for (int i = 0; i < appinfos.length; i++) {
					// The first system whose application list contains the id wins, in Hashtable
					// enumeration order.
					if (appinfos[i].getAppId().equals(id)) {
						
						// app_id 가 일치하면 systemID 를 리턴
						return system.getId();
					}
				}
			}
			
			
		}else if(queryName=="com.galtetia.rule.repository.action.ServerAction"){
			
			while (enumerator.hasMoreElements()) {

				
				String key = (String) enumerator.nextElement();
				
				AppSystem system;
		
		
				system = (AppSystem) _systems.get(key);
				
				ApplicationInfo[] appinfos;

				appinfos = system.getAppInfos();
			
			
				// appinfos 배열 검색
				for (int i = 0; i < appinfos.length; i++) {
					if (appinfos[i].getSvrId().equals(id)) {
						
						// svr_id 가 일치하면 systemID 를 리턴
						return system.getId();
					}
				}
			}
			
		}else if(queryName=="com.galtetia.rule.repository.action.AppSystemAction"){
			
			
			// In this branch id must itself be a recorded system id, and it is returned unchanged.
			while (enumerator.hasMoreElements())
			{		
				String key = (String) enumerator.nextElement();
				if (key.equals(id)) {
					return key; // id 자체가 systemId 인 경우
				}
				
			}	
		}

		return null;

	}
}
