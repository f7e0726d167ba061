/*
 * Stores, removes and looks up rule objects in one table replicated across every Derby instance
 * configured in RuleDBCommon. Writes and removals go to each instance in turn, reconnecting any
 * whose connection check fails. Reads rotate the starting instance per call and copy a found rule
 * back to instances that answered without it. The connection array is static, so every manager
 * shares the same connections whatever its table, and the first save also starts the shared
 * RuleCacheBackup thread.
 */
package com.galtetia.rule.loader;

import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ErrorMessage;
import com.galtetia.common.exception.ISMException;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.rule.exception.RuleInterfaceException;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

/**
 * rule 저장, 조회를 위해 사용하는 인터페이스 class.
 * 각 객체들은 rule table을 다르게 가지고 있기 때문에
 * 객체별로 맞춤 map을 가지고 있다는 개념
 */
public class RuleDBManager extends RuleDBCommon {

	/**
	 * Guards the one-time start of the backup thread across all managers.
	 */
	private static Object _lock = new Object();
	
	protected String tableName;
	
	/**
	 * Round-robin cursor for get, kept per manager; -1 makes the first lookup start at index 0.
	 */
	private int lastUsedConnIndex = -1;
	
	private static RuleCacheBackup ruleCacheBackup;

	/**
	 * Connects every configured instance during construction, so the properties must already be
	 * set.
	 */
	public RuleDBManager(String tableName) {
		this.tableName = tableName;
		initConnections();
	}

	private int getNextConnIndex() {
		// With three connections and lastUsedConnIndex 2 the next index is 0.
		return (lastUsedConnIndex + 1) % conns.length;
	}

	protected void setTableName(String tableName) {
		this.tableName = tableName;
	}

	/*
	 * rule cache 접근 interface 함수들
	 */
	public void save(String id, long suffix, Object rule) throws ISMException {
		boolean result = false;
		String fullID = id;
		// A zero suffix keys the rule by the bare id; otherwise "r1" and 5 give "r1.5". remove and
		// get build the key the same way.
		if (suffix != 0) {
			fullID = id + "." + suffix;
		}
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN("RuleDBManager.save() - insert " + fullID + " to database");
		}
		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
			DefaultLogger.logV("[" + fullID + ": " + rule.getClass().getName() + "]" + " \n" + rule.toString());
		}
		for (int i = 0; i < conns.length; i++) {
			String connStr = "jdbc:derby://" + localIp + ":" + derbyPorts[i] + "/" + dbPath + "/" + dbNames[i];

			try {
				boolean active ;
				// 연결이 죽었을 경우를 대비해 다시 연결한다.
				if ((active = RuleDBQueryHandler.checkConnection(connStr, conns[i])) == false) {
					// A dead connection is dropped and reopened before the write; if reopening
					// fails the slot stays null and saveRule is still called with it.
					conns[i] = null;
					initConnection(i);
				}

				// rule을 저장한다.
				boolean success = RuleDBQueryHandler.saveRule(connStr, conns[i], tableName, fullID, rule);
				// Checked again under _lock so only one backup thread starts, on the first save
				// reaching this point, whether or not the write succeeded.
				if (ruleCacheBackup == null) {
					synchronized(_lock) {
						if (ruleCacheBackup == null) {
							ruleCacheBackup = RuleCacheBackup.getInstance();
							Thread t = new Thread(ruleCacheBackup);
							t.start();
						}
					}
				}
				
				// One successful instance is enough for the save to count.
				result |= success;

				if (success == false) {
					DefaultLogger.logE("Failed to save Rule[" + fullID + "] to " + derbyPorts[i] + " port");
				}
			} catch (Exception e) {
				DefaultLogger.logE(e, "Failed to save Rule");
				// Any exception ends the loop, so instances after the failing one are not written.
				if (e instanceof ISMException) {
					throw (ISMException) e;
				} else {
					throw new ISMException(ErrorCode.RULE_CACHE_ACCESS_FAIL, e);
				}
			}
		}

		// 모든 cache가 비정상
		if (result == false) {
			// Reached only when no instance accepted the write; settings are reread and
			// connections reinitialised before the error is thrown.
			initConnections();
			throw new ISMException(ErrorCode.RULE_CACHE_ACCESS_FAIL, new Exception("Failed to save Rule[" + fullID + "] to any instance"));
		}
	}

	/**
	 * Same fan-out as save, but failures are only logged and nothing is thrown; if no instance
	 * reports success, settings are reread and connections reinitialised.
	 */
	public void remove(String id, long suffix) {
		boolean success = false;
		String fullID = id;
		if (suffix != 0) {
			fullID = id + "." + suffix;
		}
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN("remove " + fullID + " from database");
		}
		for (int i = 0; i < conns.length; i++) {
			String connStr = "jdbc:derby://" + localIp + ":" + derbyPorts[i] + "/" + dbPath + "/" + dbNames[i];
			try {
				boolean active;
				if ((active = RuleDBQueryHandler.checkConnection(connStr, conns[i])) == false) {
					conns[i] = null;
					initConnection(i);
				}

				boolean b = RuleDBQueryHandler.removeRule(connStr, conns[i], tableName, fullID);
				success |= b;
				if (b == false) {
					DefaultLogger.logE("Failed to save Rule[" + fullID + "] to " + derbyPorts[i] + " port");
				}
			} catch (Exception e) {
				DefaultLogger.logE(e, "Failed to save Rule");
			}
		}
		if (success == false) {
			// 모든 cache가 비정상
			initConnections();
		}
	}

	/**
	 * Starting after the last instance used, each instance is tried once until one returns the
	 * rule; with three instances and lastUsedConnIndex 0 the order is 1, 2, 0, and a hit at 2
	 * makes the next call start at 0.
	 */
	public Object get(String id, long suffix) throws RuleInterfaceException {
		String fullID = id;
		if (suffix != 0) {
			fullID = id + "." + suffix;
		}
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("get " + fullID + " from database");
		}

		int fails = 0;
		List<Connection> queryFailedConns = new ArrayList<Connection>();
		List<String> queryFailedConnStrs = new ArrayList<String>();
		Object rule = null;
		int count = 0;
		int i = getNextConnIndex(); // index 증가
		while (count < conns.length) {
			String connStr = "jdbc:derby://" + localIp + ":" +
					derbyPorts[i] + "/" + dbPath + "/" + dbNames[i];
			if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
				DefaultLogger.logT(connStr);
			}
			try {
				if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
					DefaultLogger.logV("target cache connection index = " + i);
				}
				rule = RuleDBQueryHandler.selectRule(connStr, conns[i], tableName, fullID);
				if (rule != null) {
					if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
						DefaultLogger.logT("index:" + i);
					}
					lastUsedConnIndex = i;
					break;
				}
				// An instance that answered without the rule is remembered so the rule can be
				// copied to it after a later hit.
				queryFailedConns.add(conns[i]);
				queryFailedConnStrs.add(connStr);
				lastUsedConnIndex = i;
			} catch (Exception e) {
				// A query exception drops and reopens that connection; only a failed reopen counts
				// toward fails, and the instance is not queried again in this call.
				conns[i] = null;
				initConnection(i);
				if (conns[i] == null) {
					fails++;
				}
				lastUsedConnIndex = i;
			}
			count++;
			i = getNextConnIndex();
		}

		// 모든 cache가 비정상
		if (fails == conns.length) {
			// Only when every instance failed to reconnect are all connections closed, settings
			// reread and a connect-failure exception thrown.
			DefaultLogger.logE("Maybe all RULE_DB instances are down.");
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN("close invalid connections..");
			}
			for (int k = 0; conns != null && k < conns.length; k++) {
					closeConnection(conns[k]);
			}			
			initConnections();
			throw new RuleInterfaceException(ErrorCode.RULE_CACHE_REPOSITORY_CONNECT_FAIL,
					ErrorMessage.getMessage(ErrorCode.RULE_CACHE_REPOSITORY_CONNECT_FAIL));
		} else if (rule != null && queryFailedConns.size() > 0) {
			// Copy-back failures are ignored and do not affect the returned rule; a miss on every
			// reachable instance returns null without error.
			for (int k = 0; k < queryFailedConns.size(); k++) {
				try {
					RuleDBQueryHandler.saveRule(queryFailedConnStrs.get(k), queryFailedConns.get(k),
							tableName, fullID, rule);
				} catch (Exception e) {

				}
			}
		}

		return rule;
	}

	/**
	 * Returns the count from the first instance whose check and query do not throw, or -1 if every
	 * instance throws.
	 */
	public int countRules() {
		for (int i = 0; i < conns.length; i++) {
			String connStr = "jdbc:derby://" + localIp + ":" + derbyPorts[i] + "/" + dbPath + "/" + dbNames[i];

			try {
				boolean active;
				// 연결이 죽었을 경우를 대비해 다시 연결한다.
				if ((active = RuleDBQueryHandler.checkConnection(connStr, conns[i])) == false) {
					conns[i] = null;
					initConnection(i);
				}
				return RuleDBQueryHandler.countRules(connStr, conns[i], tableName);
			} catch (Exception e) {
				DefaultLogger.logE(e, "Failed to connect rule cache");
			}
		}

		return -1;
	}
	
	/**
	 * Uses the first instance that does not throw, so false means either absent there or no
	 * instance reachable; the id is used as given, with no suffix added.
	 */
	public boolean ruleExists(String id) {
		for (int i = 0; i < conns.length; i++) {
			String connStr = "jdbc:derby://" + localIp + ":" + derbyPorts[i] + "/" + dbPath + "/" + dbNames[i];

			try {
				boolean active;
				// 연결이 죽었을 경우를 대비해 다시 연결한다.
				if ((active = RuleDBQueryHandler.checkConnection(connStr, conns[i])) == false) {
					conns[i] = null;
					initConnection(i);
				}
				return RuleDBQueryHandler.existsRule(conns[i], tableName, id);
			} catch (Exception e) {
				DefaultLogger.logE(e, "Failed to connect rule cache");
			}
		}

		return false;

	}

}
