/*
 * Reads the XML configuration file named by the system property ism.conf, checks that its root
 * element is ism, and copies its sections into the shared Common store. The common, rule and
 * transformer sections, plus whichever of online, batch or deferred the caller asks for, become
 * flat dotted properties through addNodeProperties and key. The resources section goes to
 * loadResources, which registers database entries through loadDatabase and collects env pairs for
 * Common.setEnv. Read failures, a wrong root tag, and unparsable numeric database settings all
 * surface as ISMException.
 */
package com.galtetia.common;

import com.galtetia.common.database.DBCommon;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ErrorMessage;
import com.galtetia.common.exception.ExUtil;
import com.galtetia.common.exception.ISMException;
import com.galtetia.common.util.SeedManager;
import com.galtetia.common.util.Utility;
import com.galtetia.common.util.XMLUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class ConfigLoader {

	/**
	 * A null type loads all three of online, batch and deferred; otherwise only the section whose
	 * name equals type is loaded. Root children with any other name, including whitespace text
	 * nodes, are ignored.
	 */
	public final void loadConfig(String type) throws ISMException {
		String ism_conf = System.getProperty("ism.conf");

		FileInputStream is = null;
		try {
			File file;
			// If ism.conf is not set, the File constructor receives null and throws
			// NullPointerException, which none of the catch blocks below handle.
			long fileLength = (file = new File(ism_conf)).length();
			is = new FileInputStream(file);

			// The buffer is sized from the file length cast to int, so the whole file is expected
			// to fit in one array.
			byte[] content = new byte[(int)fileLength];
			int readLength;
			// Only one read call is made; if it returns fewer bytes than the file length, the file
			// is reported as corrupted and is not read further.
			if ((readLength = is.read(content)) < (int)fileLength) {
				String[] p = ExUtil.params("configuration", ism_conf);
				throw new ISMException(ErrorCode.CONF_CORRUPTED_FILE, ErrorMessage.getMessage(ErrorCode.CONF_CORRUPTED_FILE, p), p);
			}
			Document doc;
			Element docElement = (doc = XMLUtil.getDocument(content)).getDocumentElement();
			if (!"ism".equals(docElement.getNodeName())) {
				String[] p = ExUtil.params("ism", docElement.getNodeName());
				throw new ISMException(ErrorCode.CONF_ILLEGAL_TAG, ErrorMessage.getMessage(ErrorCode.CONF_ILLEGAL_TAG, p));
			}
			NodeList childNodes = docElement.getChildNodes();
			int nodeCount = childNodes.getLength();

			String nodeName = null;
			// The loop keeps going over every root child, so a later section with the same name
			// adds to or replaces keys from an earlier one.
			for (int index = 0; index < nodeCount; index++) {
				Node item;
				nodeName = (item = childNodes.item(index)).getNodeName();

				// online, batch and deferred sections are loaded only when they match the requested type (or no type is given)
				boolean flag = ("online".equals(nodeName) || "batch".equals(nodeName) || "deferred".equals(nodeName))
						&& ((type == null) || type.equals(nodeName));

				if (("common".equals(nodeName)) || ("rule".equals(nodeName)) 
						|| ("transformer".equals(nodeName)) || (flag)) {
					addNodeProperties(nodeName, item);
				} else {
					if ("resources".equals(nodeName)) {
						loadResources(item);
					}
				}
			}
		} catch (FileNotFoundException e) {
			// FileNotFoundException is caught before IOException because it is a subclass, which
			// gives a missing file CONF_LOADING_FAIL instead of CONF_CORRUPTED_FILE.
			String[] p = ExUtil.params("configuration", ism_conf);
			throw new ISMException(ErrorCode.CONF_LOADING_FAIL, ErrorMessage.getMessage(ErrorCode.CONF_LOADING_FAIL, p), p, e);
		} catch (IOException e) {
			String[] p = ExUtil.params("configuration", ism_conf);
			throw new ISMException(ErrorCode.CONF_CORRUPTED_FILE, ErrorMessage.getMessage(ErrorCode.CONF_CORRUPTED_FILE, p), p, e);
		} finally {
			if (is != null) {
				try {
					// An error on close is swallowed, so it cannot hide the exception already
					// thrown from the try block.
					is.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Flattens an element tree into dotted keys. For example, an element log with attribute
	 * level="3" under common yields the key common.log.level with value 3, and common.log gets the
	 * node value returned by XMLUtil.getNodeValue2. Text and comment nodes, whose names start with
	 * '#', are skipped.
	 */
	private void addNodeProperties(String key, Node node) {
		if (node.getNodeName().startsWith("#")) {
			return;
		}
		key(key, XMLUtil.getNodeValue2(node));

		if (node.hasAttributes()) {
			NamedNodeMap nodeMap = node.getAttributes();
			int attrLength = nodeMap.getLength();
			for (int index = 0; index < attrLength; index++) {
				Node item = nodeMap.item(index);

				key(key + "." + item.getNodeName(), item.getNodeValue());
			}
		}
		if (node.hasChildNodes()) {
			NodeList childNodes = node.getChildNodes();
			int nodeLength = childNodes.getLength();
			for (int index = 0; index < nodeLength; index++) {
				Node element = childNodes.item(index);

				// Each child's name is appended to the key, so nesting depth is kept in the key
				// path.
				addNodeProperties(key + "." + element.getNodeName(), element);
			}
		}
	}
	
	/**
	 * db children are registered at once, in document order. env children are gathered into a map,
	 * where a later duplicate key overwrites an earlier one, and are passed on together after the
	 * loop.
	 */
	private void loadResources(Node resourcesNode) throws ISMException {
		NodeList childNodes = resourcesNode.getChildNodes();
		int childCount = childNodes.getLength();
		Node node = null;
		
		HashMap<String, String> envMap = new HashMap<String, String>();
		for (int index = 0; index < childCount; index++) {
			if ("db".equals((node = childNodes.item(index)).getNodeName())) {
				loadDatabase(node);	// db
			} else if ("env".equals(node.getNodeName())) {
				String[] envArr = null;
				// An env entry is kept only when both its key and value attributes are non-empty.
				if ((envArr = (envArr = getNodeValue(node))[0].length() != 0 && envArr[1]
						.length() != 0 ? envArr : null) != null) {
					envMap.put(envArr[0], envArr[1]);
				}
			}
		}
		int mapSize = envMap.size();
		if (mapSize > 0) {
			String[] envKey = new String[mapSize];
			Iterator<String> keyIt = envMap.keySet().iterator();
			for (int index = 0; keyIt.hasNext(); index++) {
				envKey[index] = keyIt.next();
			}
			// sort the keys by descending length
			String longestKey = null;
			// A selection sort that moves the longest remaining key to position k. For keys A, ABC
			// and AB, the result is ABC, AB, A. Keys of equal length keep the HashMap's iteration
			// order, not document order.
			for (int k = 0; k < envKey.length - 1; k++) {
				int n = k;
				for (int index = k + 1; index < envKey.length; index++) {
					if (envKey[index].length() > envKey[n].length()) {
						n = index;
					}
				}
				longestKey = envKey[n];
				envKey[n] = envKey[k];
				envKey[k] = longestKey;
			}
			Common.setEnv(envKey, envMap);
		}
	}

	/**
	 * Builds one DBCommon from a db element and registers it under its key attribute. A db element
	 * without a key is skipped. A non-numeric type, jdbc type or master port throws ISMException.
	 */
	private void loadDatabase(Node node) throws ISMException {
		String key;
		if ((key = XMLUtil.getAttributeValue(node, "key")).length() == 0) {
			return;
		}
		DBCommon dbCommon = new DBCommon();

		String dbType = XMLUtil.getAttributeValue(node, "type");
		try {
			dbCommon._DB_TYPE = Integer.parseInt(dbType);
		} catch (Exception e2) {
			String[] p = ExUtil.params("DB Type", dbType);
			throw new ISMException(ErrorCode.CONF_PROPERTY_FAIL, ErrorMessage.getMessage(ErrorCode.CONF_PROPERTY_FAIL, p), p, e2);
		} // catch

		String dbClazz = null;
		// class is optional and is set only when it is not blank.
		if (((dbClazz = XMLUtil.getAttributeValue(node, "class")) != null)
				&& (dbClazz.trim().length() > 0)) {
			dbCommon.dbClass = dbClazz;
		}
		NodeList childNodes = node.getChildNodes();
		int childCount = childNodes.getLength();
		Node tmpNode = null;
		String nodeName = null;

		for (int index = 0; index < childCount; index++) {
			nodeName = (tmpNode = childNodes.item(index)).getNodeName();

			if ("jdbc".equals(nodeName)) { // jdbc
				String jdbc = XMLUtil.getAttributeValue(tmpNode, "type");
				try {
					dbCommon._JDBC_TYPE = Integer.parseInt(jdbc);
				} catch (Exception e4) {
					String[] p = ExUtil.params("JDBC Type", jdbc);
					throw new ISMException(ErrorCode.CONF_PROPERTY_FAIL, ErrorMessage.getMessage(ErrorCode.CONF_PROPERTY_FAIL, p), p, e4);
				} // catch

				NodeList jdbcNodes = tmpNode.getChildNodes();
				int jdbcCount = jdbcNodes.getLength();

				Node masterDB = null;
				nodeName = null;
				for (int k = 0; k < jdbcCount; k++) {
					nodeName = (masterDB = jdbcNodes.item(k)).getNodeName();

					if ("master".equals(nodeName)) { // master
						dbCommon._MASTER_HOST = XMLUtil.getAttributeValue(
								masterDB, "host");
						String dbPort = XMLUtil.getAttributeValue(masterDB,
								"port");
						try {
							dbCommon._MASTER_PORT = Integer.parseInt(dbPort);
						} catch (Exception e5) {
							String[] p = ExUtil.params("Master DB port", dbPort);
							throw new ISMException(ErrorCode.CONF_PROPERTY_FAIL, ErrorMessage.getMessage(ErrorCode.CONF_PROPERTY_FAIL, p), p, e5);
						}
					} else if ("backup".equals(nodeName)) { // backup
						dbCommon._BACKUP_HOST = XMLUtil.getAttributeValue(
								masterDB, "host");
						try {
							// An unparsable backup port is ignored, which leaves whatever default
							// DBCommon gives _BACKUP_PORT.
							dbCommon._BACKUP_PORT = Integer.parseInt(XMLUtil.getAttributeValue(masterDB,
									"port"));
						} catch (Exception e) {
						}
					} else if ("sid".equals(nodeName)) {
						dbCommon._SID = XMLUtil.getNodeValue2(masterDB);
					} else if ("dbname".equals(nodeName)) {
						dbCommon._DBNAME = XMLUtil.getNodeValue2(masterDB);
					} else if ("server".equals(nodeName)) {
						dbCommon._SERVER = XMLUtil.getNodeValue2(masterDB);
					} else if ("connectString".equals(nodeName)) {
						// connectString is used only when its use attribute reads as true in
						// Utility.getBooleanValue.
						if (Utility.getBooleanValue(XMLUtil.getAttributeValue(
								masterDB, "use"))) {
							dbCommon._CONNECTION_URL = XMLUtil.getNodeValue2(masterDB);
						}
					}
				}

			} else if ("user".equals(nodeName)) {
				String dbUser;
				if ((dbUser = XMLUtil.getNodeValue2(tmpNode)).length() == 0) {
					// An empty user returns early, so the whole database entry is dropped and
					// never registered.
					return;
				}
				dbCommon._USER = dbUser;
			} else {
				String dbPasswd = null;
				if ("password".equals(nodeName)) {
					if ((dbPasswd = XMLUtil.getNodeValue2(tmpNode)).length() == 0) {
						// An empty password likewise drops the whole database entry.
						return;
					}
					dbCommon._PASSWORD = dbPasswd;

					if ((dbPasswd != null) && (dbPasswd.length() > 0)) {
						// a leading '@' marks an encrypted password
						if (dbPasswd.startsWith("@")) {
							try {
								dbCommon._PASSWORD = SeedManager.applPassword(
										"d", dbPasswd.substring(1));
							} catch (Exception e) {
								throw new ISMException(ErrorCode.DB_PASSWORD_DECRYPT_FAIL, e);
							}
						} else {
							dbCommon._PASSWORD = dbPasswd;
						}
					}
					
				} else {
					if ("retry".equals(nodeName)) {
						try {
							// A missing or non-numeric count falls back to 3, and a bad interval
							// falls back to 5. Both are set only when a retry element is present.
							dbCommon._RETRY_COUNT = Integer.parseInt(XMLUtil.getAttributeValue(tmpNode, "count"));
						} catch (Exception ex) {
							dbCommon._RETRY_COUNT = 3;	// default
						} 
						
						try {
							dbCommon._RETRY_INTERVAL = Integer.parseInt(XMLUtil.getAttributeValue(tmpNode, "interval"));
						} catch (Exception ex) {
							dbCommon._RETRY_INTERVAL = 5;	// default
						}
					}
				}
			}
		}

		DBCommon common2;
		if ((dbCommon != null) && ((common2 = dbCommon) != null))
			Common.addResourceDB(key, common2);
	}

	/**
	 * Stores a property only when its value is non-empty. A null value would throw
	 * NullPointerException at the length check.
	 */
	private static void key(String key, String value) {
		if (value.length() != 0) {
			Common.addProperty(key, value);
		}
	}

	/**
	 * Returns the key and value attributes of an env element, in that order.
	 */
	private static String[] getNodeValue(Node node1) {
		String[] arrayOfString = new String[2];
		arrayOfString[0] = XMLUtil.getAttributeValue(node1, "key");
		arrayOfString[1] = XMLUtil.getAttributeValue(node1, "value");
		return arrayOfString;
	}

}
