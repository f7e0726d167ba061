/*
 * Loads the monitor's XML configuration, named by the system property monitor.conf, into static
 * state that the rest of the program reads through the getters. configure reads the file once and
 * hands the root's child elements to a loader for each section (common, resources, monitors,
 * alerts, notifiers, servers). It then sets up DefaultLogger from the log settings those loaders
 * collected. Each loader appends beans to a shared Vector or fills fields of the shared DBCommon.
 * reloadAlerts reads the file again but rebuilds only the alert list.
 */
package com.galtetia.util.monitor;

import com.galtetia.common.Common;
import com.galtetia.common.database.DBCommon;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.SeedManager;
import com.galtetia.common.util.Utility;
import com.galtetia.common.util.XMLUtil;
import com.galtetia.util.monitor.bean.AlertBean;
import com.galtetia.util.monitor.bean.AlertGroup;
import com.galtetia.util.monitor.bean.NotifierBean;
import com.galtetia.util.monitor.bean.ServerBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Configurator {
	/**
	 * Values stored through AlertBean.setThresholdType, chosen in loadAlerts from the
	 * case-insensitive text of a thresholdtype element (TIME, COUNT, VALUE, CUSTOM).
	 */
	public static final int THRESHOLD_TYPE_TIME = 1;
	public static final int THRESHOLD_TYPE_COUNT = 2;
	public static final int THRESHOLD_TYPE_VALUE = 3;
	public static final int THRESHOLD_TYPE_CUSTOM = 4;

	/**
	 * Values stored through AlertBean.setValueType, chosen in loadAlerts from a valuetype element
	 * reading VALUE or THRESHOLD.
	 */
	public static int VALUE_TYPE_VALUE = 1;
	public static int VALUE_TYPE_THRESHOLD = 2;

	/**
	 * AlertBean entries appended by loadAlerts in document order; reloadAlerts clears and refills
	 * it.
	 */
	private static Vector _alerts = new Vector();
	/**
	 * Set by loadResources from the env element whose key is ISM_DATA; stays null when no such
	 * element is read.
	 */
	private static String _dataDirectory = null;

	/*
	 * DBCommon
	 */
	private static DBCommon _dbCommon = new DBCommon();

	/**
	 * Becomes true only after configure has finished every step, so a call that failed earlier
	 * leaves it false and a later call tries again.
	 */
	private static boolean _initialized = false;
	/**
	 * Like _alerts, these lists only grow while the file is loaded; the getters hand out array
	 * copies of them.
	 */
	private static Vector _monitors = new Vector();
	private static Vector _notifiers = new Vector();
	private static Vector _servers = new Vector();
	/**
	 * Default count of log backups, replaced by the backup attribute of the log element when
	 * present.
	 */
	private static int logBackup = 5;

	/**
	 * Logger class name from the log element's class attribute, passed to
	 * DefaultLogger.createLogger.
	 */
	private static String logClass = null;
	private static String logFile = null;

	/**
	 * Default log level, replaced by the log element's level attribute and applied through
	 * DefaultLogger.setLevel.
	 */
	private static int logLevel = 2;
	/**
	 * Size limit passed to DefaultLogger.setTarget; the loaders here do not assign it, so it keeps
	 * this initial value.
	 */
	private static String logSize = "10m";

	/**
	 * Class name read from the rulesubscriber element, published by configure under the property
	 * monitor.rulesubscriber.
	 */
	private static String rcsiClassName;

	public Configurator() {
		super();
	}

	/**
	 * configure
	 */
	public static void configure(String confTag) {
		// Makes configure one-shot: after a successful run, later calls return at once and nothing
		// is loaded twice.
		if (_initialized) {
			return;
		}

		FileInputStream fis = null;

		try {
			// Config Reading
			File confFile = new File(System.getProperty("monitor.conf"));

			// If monitor.conf is not set, new File(null) throws a NullPointerException, which the
			// general catch below logs.
			long fileLenth = confFile.length();
			byte[] buffers = new byte[(int) fileLenth];

			fis = new FileInputStream(confFile);

			int length = fis.read(buffers);

			// The whole file is read with one read call; if it returns fewer bytes than the file
			// length, configuration stops and _initialized stays false.
			if (length < (int) fileLenth) {
				DefaultLogger
						.logE("fail to read configuration file. File is corrupted");
				return;
			}

			Document doc = XMLUtil.getDocument(buffers);

			Element root = doc.getDocumentElement();
			// Must run before the logger calls below, because they use logClass, logLevel, logFile
			// and logBackup as the loaders set them.
			loadProperties(root, confTag);

			// The logger is created only after parsing, so anything logged while the file was
			// being loaded goes out before this logger's settings apply.
			DefaultLogger.createLogger(logClass, true);

			DefaultLogger.setLevel(logLevel);

			// rule change subscriber 설정.
			Common.setProperty("monitor.rulesubscriber", rcsiClassName);
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
				DefaultLogger.logN("rule change subscriber class = ["
						+ rcsiClassName + "]");

			// logFile here already has any $KEY placeholders replaced by loadResources.
			DefaultLogger.setTarget(logFile, logSize, logBackup);
			// Reached only when every earlier step succeeded; an exception from a loader, such as
			// a non-numeric number field, skips this line and the logger setup.
			_initialized = true;

			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
				DefaultLogger.logN("finished init");
		} catch (FileNotFoundException e) {
			DefaultLogger.logE(e, "fail to read configuration file.");
		} catch (IOException e) {
			DefaultLogger
					.logE(e, "fail to read configuration file. File is corrupted");
		} catch (Exception e) {
			// Catches all other failures: XML parse errors, NumberFormatException from
			// Integer.parseInt in a loader, and a missing monitor.conf property.
			DefaultLogger.logE(e, "fail to read configuration file");
		} finally {
			try {
				// fis is null when the failure happened before the stream was opened, for example
				// when the file path could not be built.
				if (fis != null) {
					fis.close();
				}
			} catch (IOException ignored) {
			}
		}
	}

	public static AlertBean[] getAlerts() {
		// Checking the level first skips building and passing the message when verbose logging is
		// off.
		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
			DefaultLogger.logV("get alerts...");

		// toArray fills a new array, so callers can reorder or resize the result without touching
		// _alerts, though the AlertBean objects themselves are shared.
		return (AlertBean[]) (_alerts.toArray(new AlertBean[0]));
	}

	public static String getDataDirectory() {
		return _dataDirectory;
	}

	public static DBCommon getDBCommon() {
		// Returns the single instance whose fields loadResources filled in place, not a copy.
		return _dbCommon;
	}

	public static AlertGroup[] getMonitors() {
		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
			DefaultLogger.logV("get monitors...");

		return (AlertGroup[]) (_monitors.toArray(new AlertGroup[0]));
	}

	public static NotifierBean[] getNotifiers() {
		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
			DefaultLogger.logV("get notifiers...");

		return (NotifierBean[]) (_notifiers.toArray(new NotifierBean[0]));
	}

	public static ServerBean[] getServers() {
		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
			DefaultLogger.logV("get servers...");

		return (ServerBean[]) (_servers.toArray(new ServerBean[0]));
	}

	/**
	 * main
	 * 
	 * @param args String[]
	 */
	public static void main(String[] args) {
		// Needs the monitor.conf property set on the command line; then logs the description of
		// each monitor, the id of each alert and the class of each notifier read from the file.
		configure("");

		AlertGroup[] monitors = Configurator.getMonitors();
		for (int i = 0; i < monitors.length; i++) {
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
				DefaultLogger.logN("monitor "
						+ monitors[i].getDescription());
		}

		AlertBean[] alerts = Configurator.getAlerts();
		for (int i = 0; i < alerts.length; i++) {
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
				DefaultLogger.logN("alert " + alerts[i].getId());
		}

		NotifierBean[] notifiers = Configurator.getNotifiers();
		for (int i = 0; i < notifiers.length; i++) {
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
				DefaultLogger.logN("notifier " + notifiers[i].getClassName());
		}
	}

	public static void reloadAlerts() {
		// Reads the file again on each call; when the read fails, the current alerts are left
		// unchanged.
		Document doc = loadConfiguration();
		if (doc == null)
			return;

		// The old alerts are cleared before the new ones are parsed, so several alerts sections in
		// the file are all appended to one fresh list.
		if (_alerts.size() > 0)
			_alerts.clear();

		Element root = doc.getDocumentElement();
		NodeList children = root.getChildNodes();

		for (int i = 0; children != null && i < children.getLength(); i++) {
			Node node = children.item(i);
			String tag = node.getNodeName();

			// Only alerts sections are reloaded; monitors, notifiers, servers, log and database
			// settings keep the values from configure.
			if (tag.equals("alerts"))
				loadAlerts(node, tag);
		}
	}

	/**
	 * loadAlerts
	 * 
	 * @param node Node
	 * @param tag String
	 */
	private static void loadAlerts(Node node, String tag) {
		// Builds one AlertBean for each alert child. Other child names, including whitespace text
		// nodes, match no branch and are skipped. Exceptions are not caught here: the caller's
		// catch handles them during configure, and they reach the caller of reloadAlerts.
		NodeList children = node.getChildNodes();

		for (int i = 0; children != null && i < children.getLength(); i++) {
			Node n = children.item(i);
			String tag2 = n.getNodeName();
			if (tag2.equals("alert")) {
				AlertBean alert = new AlertBean();

				NamedNodeMap attributes = n.getAttributes();

				if (attributes != null) {
					int attributeLength = attributes.getLength();

					for (int i2 = 0; i2 < attributeLength; i2++) {
						Node attributeNode = attributes.item(i2);
						String attributeName = attributeNode.getNodeName();
						String attributeValue = XMLUtil
								.getNodeValue2(attributeNode);

						// The id and listen attributes are read; listen is turned into a boolean
						// by Utility.getBooleanValue.
						if (attributeName.equals("id"))
							alert.setId(attributeValue);

						if (attributeName.equals("listen"))
							alert.setInterested(Utility
									.getBooleanValue(attributeValue));
					}
				}

				NodeList children2 = n.getChildNodes();

				// Each child element sets at most one property; if the same child name appears
				// twice, the later value wins.
				for (int j = 0; j < children2.getLength(); j++) {
					Node n2 = children2.item(j);
					String childName = n2.getNodeName();
					String childValue = XMLUtil.getNodeValue2(n2);

					if (childName.equals("component"))
						alert.setComponent(childValue);

					if (childName.equals("type"))
						alert.setType(childValue);

					if (childName.equals("description"))
						alert.setDescription(childValue);

					if (childName.equals("severity"))
						alert.setSeverity(childValue);

					// A thresholdtype such as "count" matches COUNT and stores 2; text matching
					// none of the four names leaves setThresholdType uncalled.
					if (childName.equals("thresholdtype")) {
						if (childValue.equalsIgnoreCase("TIME")) {
							alert.setThresholdType(THRESHOLD_TYPE_TIME);
						}

						if (childValue.equalsIgnoreCase("COUNT")) {
							alert.setThresholdType(THRESHOLD_TYPE_COUNT);
						}

						if (childValue.equalsIgnoreCase("VALUE")) {
							alert.setThresholdType(THRESHOLD_TYPE_VALUE);
						}

						if (childValue.equalsIgnoreCase("CUSTOM")) {
							alert.setThresholdType(THRESHOLD_TYPE_CUSTOM);
						}
					}

					if (childName.equals("threshold"))
						alert.setThreshold(childValue);

					// Any text other than VALUE or THRESHOLD leaves setValueType uncalled.
					if (childName.equals("valuetype")) {
						if (childValue.equalsIgnoreCase("VALUE"))
							alert.setValueType(VALUE_TYPE_VALUE);

						if (childValue.equalsIgnoreCase("THRESHOLD"))
							alert.setValueType(VALUE_TYPE_THRESHOLD);
					}

					if (childName.equals("target")) {
						alert.setTarget(childValue);

						// 대상 업무에 대한 정의를 할 수 있다.
						Node ttype = XMLUtil.getAttrNode(n2, "type");
						// The optional numeric type attribute of target is read with getAttrNode;
						// a non-numeric value throws NumberFormatException.
						if (ttype != null)
							alert.setTargetType(Integer.parseInt(XMLUtil
									.getNodeValue2(ttype)));
					}

					// duration must be an integer; for example, "30" stores 30, and "30s" throws
					// NumberFormatException.
					if (childName.equals("duration"))
						alert.setDuration(Integer.parseInt(childValue));

					if (childName.equals("notifier"))
						alert.setNotifier(childValue);
				}

				// The alert is added even when no attribute or child set anything on it.
				_alerts.add(alert);
			}
		}
	}

	/**
	 * loadCommons
	 * 
	 * @param node Node
	 * @param tag String
	 */
	private static void loadCommons(Node node, String tag) {
		// Fills rcsiClassName and the log fields. Log attributes missing from the element keep
		// their earlier values or defaults.
		NodeList children = node.getChildNodes();

		for (int i = 0; children != null && i < children.getLength(); i++) {
			Node n = children.item(i);

			String tag2 = n.getNodeName();
			if (tag2.equals("rulesubscriber")) {
				// With several rulesubscriber elements, the last one read wins.
				rcsiClassName = XMLUtil.getNodeValue2(n);
			}

			if (tag2.equals("log")) {
				NamedNodeMap attributes = n.getAttributes();

				if (attributes != null) {
					int attributeLength = attributes.getLength();

					for (int i2 = 0; i2 < attributeLength; i2++) {
						Node attributeNode = attributes.item(i2);
						String attributeName = attributeNode.getNodeName();
						String attributeValue = XMLUtil
								.getNodeValue2(attributeNode);

						if (attributeName.equals("class"))
							logClass = attributeValue;

						// level and backup go through Integer.parseInt, so non-numeric text throws
						// and ends configuration.
						if (attributeName.equals("level"))
							logLevel = Integer.parseInt(attributeValue);

						if (attributeName.equals("file"))
							logFile = attributeValue;

						if (attributeName.equals("backup"))
							logBackup = Integer.parseInt(attributeValue);
					}
				}
			}
		}
	}

	/**
	 * loadConfiguration
	 * 
	 * @return Document
	 */
	private static Document loadConfiguration() {
		// Same single read and size check as configure, but it returns the parsed Document instead
		// of loading it; returns null when the read is short or any exception occurs.
		Document doc = null;
		FileInputStream fis = null;

		try {
			// Config Reading
			long fileLenth;
			File confFile = new File(System.getProperty("monitor.conf"));
			fileLenth = confFile.length();

			byte[] buffers = new byte[(int) fileLenth];

			fis = new FileInputStream(confFile);
			int length = fis.read(buffers);

			// A short read is logged as a warning here, not as an error as in configure, and the
			// caller sees null.
			if (length < (int) fileLenth) {
				DefaultLogger
						.logW("fail to read configuration file. File is corrupted");
				return null;
			}

			doc = XMLUtil.getDocument(buffers);

		} catch (FileNotFoundException e) {
			DefaultLogger.logE(e, "fail to read configuration file.");
		} catch (IOException e) {
			DefaultLogger
					.logE(e, "fail to read configuration file. File is corrupted");
		} catch (Exception e) {
			DefaultLogger.logE(e, "fail to read configuration file");
		} finally {
			try {
				if (fis != null)
					fis.close();
			} catch (IOException ignored) {
			}
		}

		// doc is assigned only after getDocument succeeds, so every failure path returns null.
		return doc;
	}

	/**
	 * Builds one AlertGroup for each monitor child of a monitors section, and appends each to
	 * _monitors in document order.
	 */
	private static void loadMonitors(Node node, String tag) {
		NodeList children = node.getChildNodes();

		for (int i = 0; children != null && i < children.getLength(); i++) {
			Node n = children.item(i);

			String tag2 = n.getNodeName();
			if (tag2.equals("monitor")) {
				AlertGroup alertGroup = new AlertGroup();

				NamedNodeMap attributes = n.getAttributes();

				if (attributes != null) {
					int attributeLength = attributes.getLength();

					for (int i2 = 0; i2 < attributeLength; i2++) {
						Node attributeNode = attributes.item(i2);
						String attributeName = attributeNode.getNodeName();
						String attributeValue = XMLUtil
								.getNodeValue2(attributeNode);

						if (attributeName.equals("name"))
							alertGroup.setDescription(attributeValue);

						if (attributeName.equals("class"))
							alertGroup.setTitle(attributeValue);

						// Boolean.valueOf yields true only for "true" in any letter case; other
						// text, such as "yes", gives false.
						if (attributeName.equals("enabled"))
							alertGroup.setEnabled(Boolean.valueOf(
									attributeValue).booleanValue());
					}
				}

				NodeList children2 = n.getChildNodes();

				for (int j = 0; j < children2.getLength(); j++) {
					Node n2 = children2.item(j);
					String childName = n2.getNodeName();
					String childValue = XMLUtil.getNodeValue2(n2);

					// Element names map onto differently named setters: loopcount to setTimeout,
					// interval to setCount, exclude to setComponents, include to setTargets,
					// duration to setLevel and extra to setLabel. The number fields go through
					// Integer.parseInt.
					if (childName.equals("loopcount")) {
						alertGroup.setTimeout(Integer.parseInt(XMLUtil
								.getNodeValue2(n2)));
					}

					if (childName.equals("interval")) {
						alertGroup.setCount(Integer.parseInt(XMLUtil
								.getNodeValue2(n2)));
					}

					if (childName.equals("exclude")) {
						alertGroup.setComponents(XMLUtil.getNodeValue2(n2));
					}

					if (childName.equals("include")) {
						alertGroup.setTargets(XMLUtil.getNodeValue2(n2));
					}

					// The comma list is split and trimmed, and blank entries are dropped. For
					// example, "a1, ,a2" gives three pieces, and two AlertBeans with ids a1 and a2
					// result; these carry only the id.
					if (childName.equals("alertid")) {
						String alertIds[] = XMLUtil.getNodeValue2(n2).split(
								",");
						List alertList = new ArrayList();

						for (int k = 0; k < alertIds.length; k++) {
							if (alertIds[k] != null
									&& alertIds[k].trim().length() > 0) {
								AlertBean ab = new AlertBean();
								ab.setId(alertIds[k].trim());
								alertList.add(ab);
							}
						}

						alertGroup.setAlerts((AlertBean[]) alertList
								.toArray(new AlertBean[0]));
					}

					if (childName.equals("duration")) {
						alertGroup.setLevel(Integer.parseInt(childValue));
					}

					if (childName.equals("extra")) {
						alertGroup.setLabel(childValue);
					}
				}

				// Each monitor element adds one group, even when it has no attributes or children.
				_monitors.add(alertGroup);
			}
		}
	}

	/**
	 * loadNotifiers
	 * 
	 * @param node Node
	 * @param tag String
	 */
	private static void loadNotifiers(Node node, String tag) {
		// Builds one NotifierBean for each notifier child, reading name, class, autostart and type
		// attributes, then transport and property child elements.
		NodeList children = node.getChildNodes();

		for (int i = 0; children != null && i < children.getLength(); i++) {
			Node n = children.item(i);

			String tag2 = n.getNodeName();
			if (tag2.equals("notifier")) {
				NotifierBean notifier = new NotifierBean();

				NamedNodeMap attributes = n.getAttributes();

				if (attributes != null) {
					int attributeLength = attributes.getLength();

					for (int i2 = 0; i2 < attributeLength; i2++) {
						Node attributeNode = attributes.item(i2);
						String attributeName = attributeNode.getNodeName();
						String attributeValue = XMLUtil
								.getNodeValue2(attributeNode);

						if (attributeName.equals("name"))
							notifier.setName(attributeValue);

						if (attributeName.equals("class"))
							notifier.setClassName(attributeValue);

						if (attributeName.equals("autostart"))
							notifier.setAutoStart(Utility
									.getBooleanValue(attributeValue));

						// Only the value "custom", in any letter case, sets a type; any other
						// value leaves the bean's type unchanged.
						if (attributeName.equals("type")) {
							if ("custom".equalsIgnoreCase(attributeValue))
								notifier.setType(NotifierBean.NOTIFIER_CUSTOM);
						}
					}
				}

				NodeList children2 = n.getChildNodes();

				for (int j = 0; j < children2.getLength(); j++) {
					Node n2 = children2.item(j);
					String childName = n2.getNodeName();

					// multicast and tcp both write the same host and port fields, so when both
					// appear, the later element in document order decides.
					if (childName.equals("multicast")) {
						NamedNodeMap map = n2.getAttributes();

						if (map != null) {
							for (int k = 0; k < map.getLength(); k++) {
								Node nd3 = map.item(k);
								String attrName = nd3.getNodeName();
								String attrValue = XMLUtil.getNodeValue2(nd3);

								if (attrName.equals("host")) {
									notifier.setHost(attrValue);
								}

								if (attrName.equals("port")) {
									notifier.setPort(Integer.parseInt(attrValue));
								}
							}
						}
					}

					if (childName.equals("queue")) {
						NamedNodeMap map = n2.getAttributes();

						if (map != null) {
							for (int k = 0; k < map.getLength(); k++) {
								Node nd3 = map.item(k);
								String attrName = nd3.getNodeName();
								String attrValue = XMLUtil.getNodeValue2(nd3);

								if (attrName.equals("name")) {
									notifier.setQueue(attrValue);
								}
							}
						}
					}
					if (childName.equals("tcp")) {
						NamedNodeMap map = n2.getAttributes();

						if (map != null) {
							for (int k = 0; k < map.getLength(); k++) {
								Node nd3 = map.item(k);
								String attrName = nd3.getNodeName();
								String attrValue = XMLUtil.getNodeValue2(nd3);

								if (attrName.equals("host")) {
									notifier.setHost(attrValue);
								}

								if (attrName.equals("port")) {
									notifier.setPort(Integer.parseInt(attrValue));
								}
							}
						}
					}

					if (childName.equals("property")) {
						String pname = null;
						String pvalue = null;

						NamedNodeMap map = n2.getAttributes();

						if (map != null) {
							for (int k = 0; k < map.getLength(); k++) {
								Node nd3 = map.item(k);
								String attrName = nd3.getNodeName();
								String attrValue = XMLUtil.getNodeValue2(nd3);

								if (attrName.equals("name")) {
									pname = attrValue;
								}

								if (attrName.equals("value")) {
									pvalue = attrValue;
								}
							}
						}

						// A property is added only when it has both a name and a value; for
						// example, <property name="x"/> is dropped without a message.
						if (pname != null && pvalue != null) {
							notifier.addProperty(pname, pvalue);
						}
					}
				}

				_notifiers.add(notifier);
			}
		}
	}

	/**
	 * loadProperties
	 * 
	 * @param node Node
	 * @param tag String
	 */
	private static void loadProperties(Node node, String tag) {
		// Sections are handled in document order, and a section name that repeats is loaded again
		// and appended. The log element under common must come before resources for the $KEY
		// replacement in logFile to happen.
		NodeList children = node.getChildNodes();

		for (int i = 0; children != null && i < children.getLength(); i++) {
			Node n = children.item(i);

			String tag2 = n.getNodeName();

			if (tag2.equals("common"))
				loadCommons(n, tag2);

			if (tag2.equals("resources"))
				loadResources(n, tag2);

			if (tag2.equals("monitors"))
				loadMonitors(n, tag2);

			if (tag2.equals("alerts"))
				loadAlerts(n, tag2);

			if (tag2.equals("notifiers"))
				loadNotifiers(n, tag2);

			if (tag2.equals("servers"))
				loadServers(n, tag2);
		}
	}

	/**
	 * loadResources
	 * 
	 * @param node Node
	 * @param tag String
	 */
	private static void loadResources(Node node, String tag) {
		// Reads env elements, which give the data directory and replacements in the log file path,
		// and the db element, whose settings go into the shared DBCommon.
		String environmentKey = null;
		String environmentValue = null;

		NodeList children = node.getChildNodes();

		for (int i = 0; children != null && i < children.getLength(); i++) {
			Node n = children.item(i);

			String tag2 = n.getNodeName();

			if (tag2.equals("env")) {
				NamedNodeMap attributes = n.getAttributes();

				if (attributes == null)
					continue;

				int attributeLength = attributes.getLength();

				for (int i2 = 0; i2 < attributeLength; i2++) {
					Node attributeNode = attributes.item(i2);
					String attributeName = attributeNode.getNodeName();
					String attributeValue = XMLUtil
							.getNodeValue2(attributeNode);

					if (attributeName.equals("key"))
						environmentKey = attributeValue;

					if (attributeName.equals("value"))
						environmentValue = attributeValue;

					// data directory
					if ("ISM_DATA".equals(environmentKey)) {
						// This check runs after each attribute, so once both key and value of an
						// ISM_DATA element have been read, _dataDirectory holds that value.
						_dataDirectory = environmentValue;
					}
				}

				// Replaces $KEY in the log path with the env value. For example, logFile
				// "$LOGS/monitor.log" with key LOGS and value "/var/log" becomes
				// "/var/log/monitor.log". replaceAll treats the key as a regular expression and
				// gives '$' and '\' in the value special meaning.
				if (logFile != null && environmentValue != null)
					logFile = logFile.replaceAll("\\$" + environmentKey,
							environmentValue);
			}

			if (tag2.equals("db")) {

				NamedNodeMap attributes = n.getAttributes();

				if (attributes != null) {
					int attributeLength = attributes.getLength();

					for (int i2 = 0; i2 < attributeLength; i2++) {
						Node attributeNode = attributes.item(i2);
						String attributeName = attributeNode.getNodeName();
						String attributeValue = XMLUtil
								.getNodeValue2(attributeNode);

						// The numeric type attribute sets _DB_TYPE; a non-numeric value throws
						// NumberFormatException and ends configuration.
						if (attributeName.equals("type")) {
							int type = Integer.parseInt(attributeValue);
							_dbCommon._DB_TYPE = type;
						}
					}

					// The db element's children are read inside the attribute branch, so they are
					// loaded only when getAttributes returned a map.
					NodeList children2 = n.getChildNodes();

					for (int j = 0; j < children2.getLength(); j++) {
						Node n2 = children2.item(j);

						String childName = n2.getNodeName();
						String childValue = XMLUtil.getNodeValue2(n2);

						if (childName.equals("connectString")) {
							String use = XMLUtil.getAttributeValue(n2, "use");
							if (Boolean.valueOf(use).booleanValue()) {
							}
						}

						if (childName.equals("jdbc")) {

							String type = XMLUtil.getAttributeValue(n2, "type");
							// The type attribute of jdbc is parsed as an integer before any of its
							// children are read.
							_dbCommon._JDBC_TYPE = Integer.parseInt(type);

							NodeList children3 = n2.getChildNodes();

							for (int k = 0; k < children3.getLength(); k++) {
								Node n3 = children3.item(k);

								String grandchildName = n3.getNodeName();

								// master and backup each take a host attribute and a numeric port
								// attribute.
								if (grandchildName.equals("master")) {
									_dbCommon._MASTER_HOST = XMLUtil
											.getAttributeValue(n3, "host");
									_dbCommon._MASTER_PORT = Integer
											.parseInt(XMLUtil.getAttributeValue(n3,
													"port"));
								}

								if (grandchildName.equals("backup")) {
									_dbCommon._BACKUP_HOST = XMLUtil
											.getAttributeValue(n3, "host");
									_dbCommon._BACKUP_PORT = Integer
											.parseInt(XMLUtil.getAttributeValue(n3,
													"port"));
								}

								if (grandchildName.equals("sid")) {
									_dbCommon._DBNAME = XMLUtil.getNodeValue2(n3);
									// The sid text fills both _DBNAME and _SID with the same
									// value.
									_dbCommon._SID = _dbCommon._DBNAME;
								}
							}
						}

						if (childName.equals("user")) {
							// user and password are read with getNodeValue, while the '@' test
							// below uses childValue, which came from getNodeValue2.
							_dbCommon._USER = XMLUtil.getNodeValue(n2);
						}

						if (childName.equals("password")) {
							_dbCommon._PASSWORD = XMLUtil.getNodeValue(n2);

							if (_dbCommon._PASSWORD != null
									&& _dbCommon._PASSWORD.length() > 0) {
								// A password text starting with '@' has that character removed,
								// and the rest is passed to SeedManager.applPassword with mode
								// "d". Other non-empty text is used as written.
								if (childValue.startsWith("@")) {
									try {
										_dbCommon._PASSWORD = _dbCommon._PASSWORD
												.substring(1);
										_dbCommon._PASSWORD = SeedManager
												.applPassword("d",
														_dbCommon._PASSWORD);
									} catch (Exception e) {
										// When applPassword throws, the error is logged and
										// _PASSWORD keeps the text without the leading '@'.
										DefaultLogger.logE(e,
												"password decryption failed");
									}
								} else {
									_dbCommon._PASSWORD = _dbCommon._PASSWORD;
								}
							}
						}
					}
				}
			}

		}
	}

	/**
	 * A server is added only when its element has an attribute map. Host and port are taken from
	 * attributes; a port that is not numeric is left unset.
	 */
	private static void loadServers(Node node, String tag) {
		NodeList children = node.getChildNodes();

		for (int i = 0; children != null && i < children.getLength(); i++) {
			Node n = children.item(i);

			String tag2 = n.getNodeName();
			// Only children named server are handled; other names are skipped.
			if (tag2.equals("server")) {
				ServerBean server = new ServerBean();

				NamedNodeMap attributes = n.getAttributes();

				if (attributes != null) {
					int attributeLength = attributes.getLength();

					for (int i2 = 0; i2 < attributeLength; i2++) {
						Node attributeNode = attributes.item(i2);
						String attributeName = attributeNode.getNodeName();
						String attributeValue = XMLUtil
								.getNodeValue2(attributeNode);

						if (attributeName.equals("host"))
							server.setHost(attributeValue);

						// An empty or non-numeric port is logged and left unset, so the rest of
						// the configuration still loads.
						if (attributeName.equals("port")) {
							try {
								server.setPort(Integer.parseInt(attributeValue));
							} catch (NumberFormatException e) {
								DefaultLogger.logE(e, "invalid port in configuration file: " + attributeValue);
							}
						}
					}

					// The server is added even when host or port is missing; those fields then
					// keep whatever ServerBean starts with.
					_servers.add(server);
				}
			}
		}
	}
}
