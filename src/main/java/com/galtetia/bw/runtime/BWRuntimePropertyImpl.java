/*
 * Reads and writes runtime settings for a process through a list-of-NameValue interface: connector
 * properties, framework properties kept in Common, JVM system properties and
 * per-integration-server configuration. setProcessInfo routes each incoming pair by its name
 * prefix (Common, ConnectionManager, TransactionManager, Option, TraceLevel, TraceOut) to the
 * matching AdminUtil call. getProcessInfo builds a tree whose child names carry the same prefixes,
 * so a value read there can be sent back unchanged. The AdminUtil instance is created lazily by
 * the methods that use it and then reused. Failures inside the try blocks are logged and reported
 * as false or as an empty or partial list rather than thrown.
 */
package com.galtetia.bw.runtime;

import com.galtetia.bw.beans.BWComponentPropertyBean;
import com.galtetia.bw.beans.BWIntegrationServerBean;
import com.galtetia.bw.beans.ConnectorBean;
import com.galtetia.bw.util.AdminUtil;
import com.galtetia.bw.util.ConnectorUtil;
import com.galtetia.common.Common;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.runtime.RuntimePropertyInterface;
import com.galtetia.common.util.NameValue;
import com.vitria.bpe.process.ProcessModelContext;
import com.vitria.services.connectionManager.ConnectionManagerImpl;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import vtServer.PoolInfoRec;

public class BWRuntimePropertyImpl implements RuntimePropertyInterface {

	/**
	 * Group prefixes shared by setProcessInfo, which strips them from incoming names, and
	 * getProcessInfo, which prepends them to outgoing names.
	 */
	private static String CO_PREFIX = "Common";
	private static String CM_PREFIX = "ConnectionManager";
	private static String TM_PREFIX = "TransactionManager";
	private static String OP_PREFIX = "Option";
	private static String TL_PREFIX = "TraceLevel";
	private static String TO_PREFIX = "TraceOut";
	private static String IS_PREFIX = "IntegrationServer";
	
	/**
	 * Stored by setContext and read there only, to log diagnostics about the connection manager.
	 */
	private ProcessModelContext ctx;
	
	/**
	 * Created on first use by setProcessInfo, getConnectorProperties, getProcessInfo or
	 * listConnectors, then shared by later calls.
	 */
	private AdminUtil _util;
	
	/**
	 * The argument must be a ProcessModelContext or the cast throws ClassCastException. Everything
	 * after the cast is diagnostic and runs only at VERBOSE level or above. It uses reflection to
	 * read the field "pool_" of the connection manager and logs its keys. The second cast needs
	 * the manager to be a ConnectionManagerImpl, and it sits outside the try.
	 */
	public void setContext(Object ctx) {
		this.ctx = (ProcessModelContext) ctx;
		
		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
			DefaultLogger.logV("connection manager class : " + this.ctx.getConnectionManager().getClass().getName());
			
			ConnectionManagerImpl impl = (ConnectionManagerImpl) this.ctx.getConnectionManager();
						
			// log the keys of the connection manager's internal pool map
			Field[] fields = impl.getClass().getDeclaredFields();
			for(int i = 0; i < fields.length; i++) {
				if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
					DefaultLogger.logT("field name : " + fields[i].getName() + " : " + fields[i].getType().getName());
				
				if (fields[i].getName().equals("pool_")) {
					// Lets get() read the field even if it is not public; without it get() would
					// throw IllegalAccessException, which the catch below would log.
					if (!fields[i].isAccessible()) fields[i].setAccessible(true);
									
					try {
						// The field value must be a HashMap; any other type throws
						// ClassCastException, which is caught and logged.
						HashMap pool = (HashMap)fields[i].get(impl);
						
						Set set = pool.keySet();
						Iterator iter = set.iterator();
						while(iter.hasNext()) {
							Object key = iter.next();
							
							if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
								DefaultLogger.logV("pool item [" + key + "]");
							
						}
					} catch (Exception e) {
						DefaultLogger.logE(e, "failed to access connection manager inner field object");
					}
				}
			}
		}
	}
	
	/**
	 * Copies every pair into a Properties object, so a repeated name keeps the last value. Each
	 * value is cast to String. A null name or value makes Hashtable.put throw before the try, so
	 * that exception reaches the caller.
	 */
	public boolean setConnectorProperties(String connectorId, List nameValueList) {
		Properties properties = new Properties();
		for (int i = 0; i < nameValueList.size(); i++) {
			NameValue nameValue = (NameValue) nameValueList.get(i);
			properties.put(nameValue.name, (String) nameValue.value);
		}
		
		try {
			ConnectorUtil connUtil = ConnectorUtil.getInstance();
			connUtil.setConnectorProperties(connectorId, properties);
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to set connector properties");
			return false;
		}
		
		return true;
	}
	
	/**
	 * Renames the generic log-level key per process, for example processId "p1" turns
	 * "common.log.level" into "common.log.p1.level". This rewrites the caller's NameValue object.
	 * All pairs are set first and Common.init runs once afterwards, so one reinitialisation covers
	 * the whole batch.
	 */
	public boolean setISMProperties(String processId, List nameValueList) {
		for (int i = 0; i < nameValueList.size(); i++) {
			NameValue nameValue = (NameValue) nameValueList.get(i);
			if ("common.log.level".equals(nameValue.name))
				nameValue.name = "common.log." + processId + ".level";
			
			Common.setProperty(nameValue.name, (String) nameValue.value);
		}
		
		try {
			Common.init();
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to reinitialize properties");
			return false;
		}			
		
		return true;
	}
	
	/**
	 * Properties is a Hashtable, so sort can build the list directly from the JVM properties.
	 */
	public List getSystemProperties() {
		return sort(System.getProperties());
	}

	/**
	 * Returns true in every case where it returns at all; an exception from System.setProperty
	 * propagates.
	 */
	public boolean setSystemProperties(List nameValueList) {
		for (int i = 0; i < nameValueList.size(); i++) {
			NameValue nameValue = (NameValue) nameValueList.get(i);
			System.setProperty(nameValue.name, (String) nameValue.value);
		}
		
		return true;
	}
	
	/**
	 * Handles the pairs in list order and returns false at the first failure, leaving the changes
	 * from earlier pairs applied. Names in the caller's list are rewritten without their prefix.
	 * Trace level and trace out edits are collected in tables and pushed once each after the loop.
	 */
	public boolean setProcessInfo(String processId, List nameValueList) {
		// set integration server properties
		// set common properties
		// set connection manager
		// set transaction manager
		// set trace out
		// set trace level
		// set option
		if (_util == null) _util = new AdminUtil();

		String traceLevel = "";
		String traceOut = "";

		// Fetched once so that several TraceLevel or TraceOut pairs edit the same tables and the
		// final strings hold all of them. If it is null, a trace pair fails inside its try and the
		// method returns false.
		BWIntegrationServerBean bean = _util.getServer(processId);
		
		for (int i = 0; i < nameValueList.size(); i++) {
			NameValue nameValue = (NameValue) nameValueList.get(i);
			
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
				DefaultLogger.logN("set server property for IS[" + processId + "][" + nameValue.name + "][" + nameValue.value.toString() + "]");
			
			// replaceAll takes a regular expression, so the "." matches any character, for example
			// "Common.port" becomes "port". The startsWith tests are checked in this order and
			// only the first match is handled.
			if (nameValue.name.startsWith(CO_PREFIX)) {
				nameValue.name = nameValue.name.replaceAll(CO_PREFIX + ".", "");
				try {
					// Only "port" and "pool" have an effect; any other Common name is skipped
					// without error.
					if ("port".equals(nameValue.name)) {
						if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
							DefaultLogger.logN("[set]port:" + nameValue.name + "=" + nameValue.value);
						_util.setISPort(processId, (String) nameValue.value);
					} else if ("pool".equals(nameValue.name)) {
						if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
							DefaultLogger.logN("[set]pool:" + nameValue.name + "=" + nameValue.value);
						_util.setISNumOfThread(processId, (String) nameValue.value);
					}
				} catch (Exception e) {
					DefaultLogger.logE(e, "failed to set connection manager");
					return false;
				}				
			} else if (nameValue.name.startsWith(CM_PREFIX)) {
				// A new single-entry table per pair means each connection manager key results in
				// its own setConnectionManager call.
				Hashtable names = new Hashtable();
				nameValue.name = nameValue.name.replaceAll(CM_PREFIX + ".", "");					
				
				if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
					DefaultLogger.logV("[set]connection manager:" + nameValue.name + "=" + nameValue.value);
				
				names.put(nameValue.name, (String) nameValue.value);
				
				try {
					_util.setConnectionManager(processId, names);
				} catch (Exception e) {
					DefaultLogger.logE(e, "failed to set connection manager");

					return false;
				}				
			} else if (nameValue.name.startsWith(TM_PREFIX)) {
				Hashtable names = new Hashtable();
				nameValue.name = nameValue.name.replaceAll(TM_PREFIX + ".", "");					
				
				if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
					DefaultLogger.logV("[set]transaction manager:" + nameValue.name + "=" + nameValue.value);
				
				names.put(nameValue.name, (String) nameValue.value);
				
				try {
					_util.setTransactionManager(processId, names);
				} catch (Exception e) {
					DefaultLogger.logE(e, "failed to set transaction manager");

					return false;
				}	
			} else if (nameValue.name.startsWith(OP_PREFIX)) {
				Hashtable names = new Hashtable();
				nameValue.name = nameValue.name.replaceAll(OP_PREFIX + ".", "");					
				
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
					DefaultLogger.logN("[set]options:" + nameValue.name + "=" + nameValue.value);
				
				names.put(nameValue.name, (String) nameValue.value);
				
				try {
					// Only "classpath" and "javaoptions" are applied; other option names do
					// nothing.
					if (nameValue.name.equals("classpath")) {
						_util.setIntegrationServerClasspath(processId, (String) nameValue.value);
					} else if (nameValue.name.equals("javaoptions")) {
						_util.setIntegrationServerJavaOption(processId, (String) nameValue.value);
					}
				} catch (Exception e) {
					DefaultLogger.logE(e, "failed to set options");

					return false;
				}	
			} else if (nameValue.name.startsWith(TL_PREFIX)) {
				// replaceProperties overwrites only keys already in the table. An unknown key
				// leaves the table unchanged, but traceLevel is still rebuilt from it, so the
				// existing values are pushed again after the loop.
				nameValue.name = nameValue.name.replaceAll(TL_PREFIX + ".", "");
				
				try {
					Hashtable table = bean.getTraceLevel();
					replaceProperties(nameValue, table);
					
					if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
						DefaultLogger.logV("[set]trace level:" + nameValue.name + "=" + nameValue.value);
					
					traceLevel = propsToString(table);
				} catch (Exception e) {
					DefaultLogger.logE(e, "failed to set trace level");

					return false;
				}				
			} else if (nameValue.name.startsWith(TO_PREFIX)) {
				nameValue.name = nameValue.name.replaceAll(TO_PREFIX + ".", "");
				
				if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
					DefaultLogger.logV("[set]trace out:" + nameValue.name + "=" + nameValue.value);
				
				try {
					Hashtable table = bean.getTraceOut();
					replaceProperties(nameValue, table);
					
					traceOut = propsToString(table);
				} catch (Exception e) {
					DefaultLogger.logE(e, "failed to set trace out");

					return false;
				}				
			}

		}
		
		// An empty string means no trace pair was processed, so the server's trace settings are
		// left alone.
		if (traceLevel.length() > 0) _util.setISTraceLevel(processId, traceLevel);
		if (traceOut.length() > 0) _util.setISTraceOut(processId, traceOut);

		return true;
	}
	
	/**
	 * Scans the keys for an exact match and replaces that value in place. Replacing a value under
	 * an existing key does not change the key set, so the enumeration stays valid.
	 */
	private void replaceProperties(NameValue nameValue, Hashtable table) {
		Enumeration keys = table.keys();
		while(keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			if (key.equals(nameValue.name)) {
				table.put(key, nameValue.value);
			}
		}
	}
	
	/**
	 * Joins the entries as "key=value" with commas in Hashtable enumeration order, for example
	 * {a=1, b=2} gives "a=1,b=2" after the trailing comma is cut. An empty table makes
	 * substring(0, -1) throw StringIndexOutOfBoundsException; setProcessInfo catches it and
	 * returns false.
	 */
	private String propsToString(Hashtable table) {
		StringBuffer buf = new StringBuffer();
		
		Enumeration keys = table.keys();
		while(keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			
			buf.append(key).append("=").append(table.get(key));
			buf.append(",");
		}
		
		String retVal = buf.toString();
		
		return retVal.substring(0, retVal.length() - 1);
	}

	/**
	 * Returns at most one root node, named after processId, with one child per connector property
	 * bean. If the lookup fails, the list is empty. If a later step fails, the root may already be
	 * in the list with only some of its children.
	 */
	public List getConnectorProperties(String processId) {
		List retVal = new ArrayList();
		
		if (_util == null) _util = new AdminUtil();
		
		try {
			BWComponentPropertyBean[] beans = _util.getConnectorProperties(processId);
			
			NameValue root = new NameValue(processId, "");
			retVal.add(root);
			
			for(int i = 0; i < beans.length; i++) {
				root.addChild(new NameValue(beans[i].getName(), beans[i].getValue()));
			}
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to get integration server properties");
		}
				
		return retVal;
	}
	
	/**
	 * processId is not used; all Common properties are returned as a sorted list.
	 */
	public List getISMProperties(String processId) {
		return sort(Common.getProperties());
	}

	/**
	 * Each server adds a "Server" node whose children are groups in this order: Common,
	 * ConnectionManager, TransactionManager, Option, TraceOut, TraceLevel, then one node per pool
	 * record. An exception ends the loop, and the servers already built are still returned.
	 */
	public List getProcessInfo(String processId) {
		// create name values and set them into nameValues list and return
		ArrayList retVal = new ArrayList();
		
		if (_util == null) _util = new AdminUtil();
		
		NameValue nameValue = null;
		
		try {
			BWIntegrationServerBean[] svrs = _util.getIntegrationServers(processId);
			for(int i = 0; i < svrs.length; i++) {
				nameValue = new NameValue("Server", svrs[i].getName());
				retVal.add(nameValue);
				
				NameValue root = new NameValue(CO_PREFIX, "");
				NameValue port = new NameValue(CO_PREFIX + ".port", svrs[i].getPort());
				NameValue pool = new NameValue(CO_PREFIX + ".pool", svrs[i].getNumThreads());
				root.addChild(port);
				root.addChild(pool);
				
				nameValue.addChild(root);
				
				BWComponentPropertyBean[] beans = svrs[i].getConnectionManager();
				root = new NameValue(CM_PREFIX, "");
				nameValue.addChild(root);
				for(int j = 0; j < beans.length; j++) {
					String key = beans[j].getName();
					Object val = beans[j].getValue();
					
					NameValue childNv = new NameValue(CM_PREFIX + "." + key, val);
					
					root.addChild(childNv);
				}
				
				// Looked up by server name rather than by processId; a null result simply gives an
				// empty TransactionManager group.
				beans = _util.getTransactionManager(svrs[i].getName());
				root = new NameValue(TM_PREFIX, "");
				nameValue.addChild(root);
				for(int j = 0; beans != null && j < beans.length; j++) {
					String key = beans[j].getName();
					Object val = beans[j].getValue();
					
					NameValue childNv = new NameValue(TM_PREFIX + "." + key, val);
					
					root.addChild(childNv);
				}
				
				root = new NameValue(OP_PREFIX, "");
				nameValue.addChild(root);
				Hashtable table = svrs[i].getCommandLineOption();
				Enumeration keys = table.keys();
				while(keys.hasMoreElements()) {
					String key = (String) keys.nextElement();
					Object val = table.get(key);
					
					NameValue childNv = new NameValue(OP_PREFIX + "." + key, val);

					root.addChild(childNv);
				}
				
				root = new NameValue(TO_PREFIX, "");
				nameValue.addChild(root);
				table = svrs[i].getTraceOut();
				keys = table.keys();
				while(keys.hasMoreElements()) {
					String key = (String) keys.nextElement();
					Object val = table.get(key);
					
					NameValue childNv = new NameValue(TO_PREFIX + "." + key, val);
					
					root.addChild(childNv);
				}
				
				root = new NameValue(TL_PREFIX, "");
				nameValue.addChild(root);
				table = svrs[i].getTraceLevel();
				keys = table.keys();
				while(keys.hasMoreElements()) {
					String key = (String) keys.nextElement();
					Object val = table.get(key);
					
					NameValue childNv = new NameValue(TL_PREFIX + "." + key, val);
					
					root.addChild(childNv);
				}				
				
				// For example, a record named "X" with max 10 yields a node "X" with children
				// "X.max"=10, "X.allocated", "X.busy" and "X.pending". A null array adds no pool
				// nodes.
				PoolInfoRec[] recs = _util.getPoolInfo(svrs[i].getName());
				for(int j = 0; recs != null && j < recs.length; j++) {
					root = new NameValue(recs[j].name, "");
					nameValue.addChild(root);
					
					root.addChild(new NameValue(recs[j].name + ".max", new Integer(recs[j].max)));					
					root.addChild(new NameValue(recs[j].name + ".allocated", new Integer(recs[j].allocated)));					
					root.addChild(new NameValue(recs[j].name + ".busy", new Integer(recs[j].busy)));					
					root.addChild(new NameValue(recs[j].name + ".pending", new Integer(recs[j].pending)));					
				}
			}
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to get integration server properties");
		}
		
		return retVal;
	}

	public String[] listConnectors(String processId) {
		if (_util == null) _util = new AdminUtil();
		
		ConnectorUtil connUtil = ConnectorUtil.getInstance();
		ConnectorBean[] connectors = connUtil.getConnectors(processId, false);
		
		// A null connector array becomes an empty array, so callers can loop over the result
		// without a null check.
		if (connectors == null) return new String[0];
		
		String[] results = new String[connectors.length];
		
		for (int i = 0; i < connectors.length; i++) {
			results[i] = connectors[i].getName();
		}
		
		return results;
	}

	/**
	 * Wraps each entry in a NameValue and orders the list with Collections.sort, which requires
	 * NameValue to be Comparable. Every key is cast to String, so a table holding a non-String key
	 * throws ClassCastException.
	 */
	private List sort(Hashtable table) {
		ArrayList retVal = new ArrayList();
		
		Enumeration keys = table.keys();
		while(keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			Object val = table.get(key);
			
			NameValue nameValue = new NameValue(key, val);
			retVal.add(nameValue);
		}
		
		Collections.sort(retVal);
		
		return retVal;
	}
}
