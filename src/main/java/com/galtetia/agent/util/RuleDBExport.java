/*
 * Exports integration service rule definitions from a rule database into XML files, one file per
 * service id. main reads the -i, -f and -l options into static fields, initialises Common and
 * calls exportSchema, which connects to the database named by the rule.db.resource property and
 * exports either each id in a list file or the single id. For each id, getRule(String) starts at
 * the integrationservice row and follows id columns from table to table, collecting every row as a
 * NameValue named after its table, and export writes them out in that order. Every query goes
 * through getRule(table, sql, params), which also asks getKeyFields for the table's primary key
 * columns so each column carries an iskey flag. The connection is held in instance fields that
 * exportSchema opens and closes, so the query methods only work while an export is running.
 */
package com.galtetia.agent.util;

import com.galtetia.common.Common;
import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.database.DBCommon;
import com.galtetia.common.database.DatabaseFactory;
import com.galtetia.common.exception.ISMException;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.NameValue;
import com.galtetia.common.util.Utility;
import com.galtetia.rule.entity.constant.Constants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

public class RuleDBExport {
	public static String dateFormat = "yyyyMMddHHmmss.SSS";
	
	private Statement _s;
	/**
	 * Opened in exportSchema and closed in its finally block; getRule and getKeyFields read it, so
	 * they depend on exportSchema having connected first.
	 */
	private CommonDatabase db;
	/**
	 * Rule database resource settings; getKeyFields reads its user, type and SID to choose how
	 * primary keys are looked up.
	 */
	private DBCommon ruleDB;
	private static String _filename;
	/**
	 * Static settings filled by main and read by the instance methods, so every instance in the
	 * JVM shares them; _listFile takes precedence over _ruleId when it names a readable file.
	 */
	public static String _ruleId;
	public static String _listFile;
	public static float _version;
	public static String _type;
	/**
	 * Schema owner for primary key lookups; when null or blank, getKeyFields uses the upper-cased
	 * rule database user instead.
	 */
	public static String _owner;

	/**
	 * Connects, chooses list mode or single mode, and exports. Any failure is logged and rethrown
	 * as an SQLException, with other exception types wrapped together with their message and
	 * cause; the connection is closed in every case.
	 */
	public void exportSchema() throws SQLException {
		try {
			String jndiUrl = Common.getProperty("rule.db.resource");
			ruleDB = Common.getResourceDB(jndiUrl);
			db = DatabaseFactory.getDatabase(ruleDB._DB_TYPE, ruleDB, false);
			db.init(ruleDB);
			db.connect();
			// A connect that fails with a recorded exception ends the export here, and the finally
			// block still closes db.
			if (!(db.isConnected())) {
				if (db.getException() != null) {
					throw db.getException();
				}
			}
			String[] ruleIds = null;
			// getRuleIds returns null unless _listFile names a readable regular file; in list mode
			// the exported files go beside the list file.
			if ((ruleIds = getRuleIds()) != null) {
				// read from a file
				int separatorIndex = _listFile.lastIndexOf(File.separator);
				// The output directory is the list file's parent. With a list path of
				// rules/ids.txt and a separator of /, the directory is rules and id A1 is written
				// to rules/A1.xml; a bare ids.txt gives ./A1.xml.
				String listDir = (separatorIndex < 0) ? "." : _listFile
						.substring(0, separatorIndex);

				// Exports run in list order and the first one that throws ends the loop; a
				// repeated id rewrites the same file.
				for (int i = 0; i < ruleIds.length; ++i) {
					export(ruleIds[i], listDir + File.separator + ruleIds[i]
							+ ".xml");
				}
			} else {
				// Single mode writes _ruleId to the -f path exactly as given.
				export(_ruleId, _filename);
			}
		} catch (Exception e) {
			DefaultLogger.logE("failed to export rule from repository");
			// SQLExceptions pass through unchanged so callers see the driver's error; everything
			// else is wrapped.
			if (e instanceof SQLException)
				throw (SQLException) e;
			throw new SQLException(e.getMessage(), e);
		} finally {
			if (_s != null) {
				try {
					_s.close();
				} catch (Exception ex) {
				}
			}
			if (db != null)
				db.close();
		}
	}

	/**
	 * Reads the list file line by line, trims each line and drops blank lines and lines that begin
	 * with #. For the lines "  A1 ", "", "# old" and "B2" the result is [A1, B2]. An empty list
	 * file yields an empty array, not null, so exportSchema then exports nothing.
	 */
	private String[] getRuleIds() throws Exception {
		Vector vector = new Vector();

		if (_listFile == null) {
			return null;
		}

		File file = null;

		if (!((file = new File(_listFile)).exists())) {
			return null;
		}

		// A directory or an unreadable path is treated like a missing list, which sends
		// exportSchema to single mode.
		if ((!(file.isDirectory())) && (file.canRead())) {
			BufferedReader reader = new BufferedReader(new FileReader(file));
			String string = null;

			while ((string = reader.readLine()) != null) {
				if ((string.trim().length() <= 0)
						|| (string.trim().startsWith("#"))) {
					continue;
				}
				vector.add(string.trim());
			}
		} else {
			return null;
		}
		return (String[]) vector.toArray(new String[0]);
	}

	/**
	 * Builds the whole XML document in memory from getRule's rows, then writes it. Each row
	 * becomes an element named after its table, with one child per column that carries the value's
	 * class name and the key flag, for example <TASK> followed by a tab-indented <taskid
	 * type="java.lang.String" iskey="true">T1</taskid>. Rows appear in the order getRule collected
	 * them.
	 */
	private void export(String ruleId, String filename) throws Exception {
		// getRule throws when the service id has no integrationservice row, so no file is written
		// for that id.
		NameValue[] nameValue = getRule(ruleId);
		StringBuffer buffer = new StringBuffer();

		buffer.append("<?xml version=\"1.0\"?>\n");
		buffer.append("<Rule>\n");

		for (int i = 0; i < nameValue.length; ++i) {
			buffer.append(new StringBuilder().append("<").append(
					nameValue[i].name).append(">").toString()).append("\n");

			for (int j = 0; j < nameValue[i].attributes.length; ++j) {
				// attributes[0] is read as the key flag that getRule attaches to each column
				// entry; type is the class of the column value.
				buffer.append(new StringBuilder().append("\t<").append(
						nameValue[i].attributes[j].name).append(" type=\"")
						.append(nameValue[i].attributes[j].type.getName())
						.append("\" iskey=\"").append(
								nameValue[i].attributes[j].attributes[0].value)
						.append("\">").toString());

				// Column names containing name, desc, query or parameter are wrapped in CDATA so
				// their text is not parsed as markup; other values are written as their toString
				// form with markup characters escaped.
				if ((nameValue[i].attributes[j].name.indexOf("name") != -1)
						|| (nameValue[i].attributes[j].name.indexOf("desc") != -1)
						|| (nameValue[i].attributes[j].name.indexOf("query") != -1)
						|| (nameValue[i].attributes[j].name
								.indexOf("parameter") != -1)) {
					if (nameValue[i].attributes[j].value != null) {
						// Each ]]> inside the text is split across two CDATA sections so the
						// section does not close early: x]]>y becomes
						// <![CDATA[x]]]]><![CDATA[>y]]>. A null value leaves the element empty.
						buffer.append("<![CDATA[").append(
								String.valueOf(nameValue[i].attributes[j].value)
										.replace("]]>", "]]]]><![CDATA[>")).append("]]>");
					}
				} else if (nameValue[i].attributes[j].value != null) {
					buffer.append(escapeXml(String.valueOf(nameValue[i].attributes[j].value)));
				}

				buffer.append(new StringBuilder().append("</").append(
						nameValue[i].attributes[j].name).append(">")
						.toString()).append("\n");
			}

			buffer.append(new StringBuilder().append("</").append(
					nameValue[i].name).append(">").toString()).append("\n");
		}
		buffer.append("</Rule>\n");

		writeToFile(filename, buffer.toString());

		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN(new StringBuilder().append(
					"integration service [").append(ruleId).append(
					"] is saved into ").append(filename).toString());
		}
	}

	/**
	 * & is replaced first so the & in the entities added afterwards is not escaped again: a<b&c
	 * becomes a&lt;b&amp;c. Quotes are left unchanged, which is enough for element text.
	 */
	private static String escapeXml(String string) {
		return string.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * Creates or overwrites the file. String.getBytes encodes with the platform default charset,
	 * and the XML declaration names no encoding.
	 */
	private void writeToFile(String filename, String string) throws Exception {
		FileOutputStream outputStream = null;

		outputStream = new FileOutputStream(new File(filename));

		outputStream.write(string.getBytes());
		outputStream.close();
	}

	/**
	 * Collects every row that belongs to one integration service by following id columns from
	 * table to table. Each getRule call returns null for no rows or on error, and addToList skips
	 * null, so a missing branch is simply left out. A row reached by more than one path, such as a
	 * field group used by two data structures, is added each time, since nothing removes
	 * duplicates.
	 */
	public NameValue[] getRule(String ruleId) throws Exception {
		Hashtable itemTable = new Hashtable();
		Vector itemVector = new Vector();
		NameValue[] nameValue = (NameValue[]) null;

		// Only this first lookup is required; if it finds no row or fails, the else branch throws.
		if ((nameValue = getRule("INTEGRATIONSERVICE",
				"select * from integrationservice where integrationserviceid = ?",
				new Object[] { ruleId })) != null
				&& nameValue.length > 0) {
			addToList(itemVector, nameValue, itemTable);

			NameValue[] nameValue2 = getRule("REALTIMESERVICE",
					"select * from realtimeservice where integrationserviceid = ?",
					new Object[] { ruleId });
			addToList(itemVector, nameValue2, itemTable);

			NameValue[] nameValue3 = getRule("BATCHSERVICE",
					"select * from batchservice where integrationserviceid = ?",
					new Object[] { ruleId });
			addToList(itemVector, nameValue3, itemTable);

			NameValue[] nameValue4 = getRule("DEFERREDSERVICE",
					"select * from Deferredservice where integrationserviceid = ?",
					new Object[] { ruleId });
			addToList(itemVector, nameValue4, itemTable);

			String taskQuery = "select * from task where taskid = ?";
			String taskListQuery = "select * from tasklist where taskid = ?";
			Object taskId;
			// Pre-task and post-task ids come from the first batch and deferred service rows only;
			// a non-null array from getRule always holds at least one row, so index 0 exists. Each
			// task id adds its task and tasklist rows, and an id found in both services is added
			// twice.
			if ((nameValue3 != null) && (nameValue3[0] != null)
					&& ((taskId = getValue(nameValue3[0], "pretaskid")) != null)) {
				addToList(itemVector, getRule("TASK", taskQuery,
						new Object[] { taskId }), itemTable);
				addToList(itemVector, getRule("TASKLIST", taskListQuery,
						new Object[] { taskId }), itemTable);
			}

			if ((nameValue4 != null) && (nameValue4[0] != null)
					&& ((taskId = getValue(nameValue4[0], "pretaskid")) != null)) {
				addToList(itemVector, getRule("TASK", taskQuery,
						new Object[] { taskId }), itemTable);
				addToList(itemVector, getRule("TASKLIST", taskListQuery,
						new Object[] { taskId }), itemTable);
			}

			if ((nameValue3 != null) && (nameValue3[0] != null)
					&& ((taskId = getValue(nameValue3[0], "posttaskid")) != null)) {
				addToList(itemVector, getRule("TASK", taskQuery,
						new Object[] { taskId }), itemTable);
				addToList(itemVector, getRule("TASKLIST", taskListQuery,
						new Object[] { taskId }), itemTable);
			}

			if ((nameValue4 != null) && (nameValue4[0] != null)
					&& ((taskId = getValue(nameValue4[0], "posttaskid")) != null)) {
				addToList(itemVector, getRule("TASK", taskQuery,
						new Object[] { taskId }), itemTable);
				addToList(itemVector, getRule("TASKLIST", taskListQuery,
						new Object[] { taskId }), itemTable);
			}

			NameValue[] nameValue5 = getRule("SYSTEMENTITY",
					"select * from systementity where integrationserviceid = ?",
					new Object[] { ruleId });
			addToList(itemVector, nameValue5, itemTable);

			// nameValue5 is null when the service has no system entity rows, since getRule returns
			// null on no rows or error, so this loop checks for null.
			for (int i = 0; (nameValue5 != null) && (i < nameValue5.length); ++i) {
				// For each system entity, this gathers the app system, its proxy systems with
				// their common systems, and its application info rows.
				Object systemId = getValue(nameValue5[i], "systemid");

				addToList(itemVector, getRule("APPSYSTEM",
						"select * from appsystem where systemid = ?",
						new Object[] { systemId }), itemTable);

				NameValue[] nameValueProxySystem = getRule("PROXYSYSTEM",
						"select * from proxysystem where systemid = ?",
						new Object[] { systemId });
				addToList(itemVector, nameValueProxySystem, itemTable);

				for (int j = 0; (nameValueProxySystem != null)
						&& (j < nameValueProxySystem.length); ++j) {
					Object commonSystemId = getValue(nameValueProxySystem[j],
							"commonsystemid");
					addToList(itemVector, getRule("COMMONSYSTEM",
							"select * from commonsystem where commonsystemid = ?",
							new Object[] { commonSystemId }), itemTable);
				}

				NameValue[] nameValueAppInfo = getRule("APPLICATIONINFO",
						"select * from applicationinfo where systemid = ?",
						new Object[] { systemId });
				addToList(itemVector, nameValueAppInfo, itemTable);

				// Like the proxy loop, this one has a null guard, so a system with no
				// applicationinfo rows is skipped.
				for (int j = 0; (nameValueAppInfo != null)
						&& (j < nameValueAppInfo.length); ++j) {
					// Each application info row gives an application id, which is queried in the
					// generic application table and in the file, db, online, ejb and jms tables; a
					// table without a matching row returns null and adds nothing.
					Object applicationId = getValue(nameValueAppInfo[j],
							"applicationid");

					addToList(itemVector, getRule("APPLICATION",
							"select * from application where applicationid = ?",
							new Object[] { applicationId }), itemTable);

					addToList(itemVector, getRule("FILEAPPLICATION",
							"select * from fileapplication where applicationid = ?",
							new Object[] { applicationId }), itemTable);
					addToList(itemVector, getRule("DBAPPLICATION",
							"select * from dbapplication where applicationid = ?",
							new Object[] { applicationId }), itemTable);
					addToList(itemVector, getRule("ONLINEAPPLICATION",
							"select * from onlineapplication where applicationid = ?",
							new Object[] { applicationId }), itemTable);
					addToList(itemVector, getRule("EJBAPPLICATION",
							"select * from ejbapplication where applicationid = ?",
							new Object[] { applicationId }), itemTable);
					addToList(itemVector, getRule("JMSAPPLICATION",
							"select * from jmsapplication where applicationid = ?",
							new Object[] { applicationId }), itemTable);

					Object serverId = getValue(nameValueAppInfo[j], "serverid");

					addToList(itemVector, getRule("SERVER",
							"select * from server where serverid = ?",
							new Object[] { serverId }), itemTable);
				}
			}

			// The service template id is taken from the first integrationservice row; the
			// template, its entities, routes and route inputs follow.
			Object serviceTempleteId = getValue(nameValue[0],
					"servicetempleteid");

			addToList(itemVector, getRule("SERVICETEMPLETE",
					"select * from servicetemplete where servicetempleteid = ?",
					new Object[] { serviceTempleteId }), itemTable);

			NameValue[] nameValueServiceEntity = getRule("SERVICEENTITY",
					"select * from serviceentity where servicetempleteid = ?",
					new Object[] { serviceTempleteId });
			addToList(itemVector, nameValueServiceEntity, itemTable);

			NameValue[] nameValueService = getRule("SERVICEROUTE",
					"select * from serviceroute where servicetempleteid = ?",
					new Object[] { serviceTempleteId });
			addToList(itemVector, nameValueService, itemTable);

			addToList(itemVector, getRule("ROUTEINPUT",
					"select * from routeinput where servicetempleteid = ?",
					new Object[] { serviceTempleteId }), itemTable);

			for (int i = 0; (nameValueServiceEntity != null)
					&& (i < nameValueServiceEntity.length); ++i) {
				Object serviceId = getValue(nameValueServiceEntity[i],
						"serviceid");
				NameValue[] nameValueService2 = getRule("SERVICE",
						"select * from service where serviceid = ?",
						new Object[] { serviceId });
				addToList(itemVector, nameValueService2, itemTable);

				// Only the first service row is used for the input, output and error data
				// structures; a service id with no row is skipped.
				if (nameValueService2 == null)
					continue;
				Object dataStructureId = getValue(nameValueService2[0],
						"inputdatastructureid");

				addToList(
						itemVector,
						getRule("DATASTRUCTURE",
								"select * from datastructure where datastructureid = ?",
								new Object[] { dataStructureId }), itemTable);
				// The input, output and error structures each go through the same three steps: the
				// datastructure row, then getData for the data, iso and xml message rows with
				// their field groups, then getDetail for the detail rows with theirs.
				getData(itemTable, itemVector, dataStructureId);
				getDetail(itemTable, itemVector, dataStructureId);

				dataStructureId = getValue(nameValueService2[0],
						"outputdatastructureid");
				addToList(
						itemVector,
						getRule("DATASTRUCTURE",
								"select * from datastructure where datastructureid = ?",
								new Object[] { dataStructureId }), itemTable);
				getData(itemTable, itemVector, dataStructureId);
				getDetail(itemTable, itemVector, dataStructureId);

				dataStructureId = getValue(nameValueService2[0],
						"errordatastructureid");
				addToList(
						itemVector,
						getRule("DATASTRUCTURE",
								"select * from datastructure where datastructureid = ?",
								new Object[] { dataStructureId }), itemTable);
				getData(itemTable, itemVector, dataStructureId);
				getDetail(itemTable, itemVector, dataStructureId);

				// For each service id, every protocol-specific service table is queried; a table
				// with no matching row adds nothing.
				addToList(itemVector, getRule("FILESERVICE",
						"select * from fileservice where serviceid = ?",
						new Object[] { serviceId }), itemTable);
				addToList(itemVector, getRule("DBSERVICE",
						"select * from dbservice where serviceid = ?",
						new Object[] { serviceId }), itemTable);
				addToList(itemVector, getRule("WEBSERVICE",
						"select * from webservice where serviceid = ?",
						new Object[] { serviceId }), itemTable);
				addToList(itemVector, getRule("EJBSERVICE",
						"select * from ejbservice where serviceid = ?",
						new Object[] { serviceId }), itemTable);
				addToList(itemVector, getRule("JMSSERVICE",
						"select * from jmsservice where serviceid = ?",
						new Object[] { serviceId }), itemTable);
				addToList(itemVector, getRule("BIZSERVICE",
						"select * from bizservice where serviceid = ?",
						new Object[] { serviceId }), itemTable);
			}

			// Each service route row contributes a mapping id, which pulls in the mapping rule,
			// data mapping, source column, input service, xml source column and xml mapping rows.
			for (int i = 0; (nameValueService != null)
					&& (i < nameValueService.length); ++i) {
				Object mappingId = getValue(nameValueService[i], "mappingid");

				addToList(itemVector, getRule("SERVICEMAPPINGRULE",
						"select * from servicemappingrule where mappingid = ?",
						new Object[] { mappingId }), itemTable);

				addToList(itemVector, getRule("DATAMAPPING",
						"select * from datamapping where mappingid = ?",
						new Object[] { mappingId }), itemTable);

				addToList(itemVector, getRule("SOURCECOLUMNS",
						"select * from sourcecolumns where mappingid = ?",
						new Object[] { mappingId }), itemTable);

				addToList(itemVector, getRule("INPUTSERVICES",
						"select * from inputservices where mappingid = ?",
						new Object[] { mappingId }), itemTable);

				addToList(itemVector, getRule("XMLSOURCECOLUMNS",
						"select * from xmlsourcecolumns where mappingid = ?",
						new Object[] { mappingId }), itemTable);

				addToList(itemVector, getRule("XMLMAPPING",
						"select * from xmlmapping where mappingid = ?",
						new Object[] { mappingId }), itemTable);
			}
		} else {
			// Thrown when the integrationservice lookup returned null, which covers both a missing
			// id and a failed query; export passes it up to exportSchema.
			throw new Exception(new StringBuilder().append(
					"integration service id [").append(ruleId).append(
					"] doesn't exist").toString());
		}

		// The array keeps the traversal order above, which becomes the order of elements in the
		// exported file.
		return ((NameValue[]) itemVector.toArray(new NameValue[0]));
	}

	/**
	 * Appends a data structure's data, isomessage and xmlmessage rows. Then, for each data row, it
	 * appends the field group, the group's field maps, each mapped field and the group's
	 * validation rows.
	 */
	private void getData(Hashtable paramHashtable,
			Vector paramVector, Object paramObject) {
		NameValue[] nameValue = getRule("DATA",
				"select * from data where datastructureid = ?",
				new Object[] { paramObject });

		addToList(paramVector, nameValue, paramHashtable);

		NameValue[] nameValueIsoMessage = getRule(
				"ISOMESSAGE",
				"select * from isomessage where datastructureid = ?",
				new Object[] { paramObject });
		addToList(paramVector, nameValueIsoMessage, paramHashtable);

		NameValue[] nameValueXmlMessage = getRule(
				"XMLMESSAGE",
				"select * from xmlmessage where datastructureid = ?",
				new Object[] { paramObject });
		addToList(paramVector, nameValueXmlMessage, paramHashtable);

		for (int i = 0; (nameValue != null) && (i < nameValue.length); ++i) {
			Object fieldGroupId = getValue(nameValue[i], "fieldgroupid");
			NameValue[] nameValueFieldGroup = getRule("FIELDGROUP",
					"select * from fieldgroup where fieldgroupid = ?",
					new Object[] { fieldGroupId });

			addToList(paramVector, nameValueFieldGroup, paramHashtable);

			for (int j = 0; (nameValueFieldGroup != null)
					&& (j < nameValueFieldGroup.length); ++j) {
				// Each pass of the j loop queries by the same fieldGroupId, so if the field group
				// lookup returns two rows, the map, field and validate rows are appended twice.
				NameValue[] nameValueFieldGroupMap = getRule(
						"FIELDGROUPMAP",
						"select * from fieldgroupmap where fieldgroupid = ?",
						new Object[] { fieldGroupId });

				addToList(paramVector, nameValueFieldGroupMap, paramHashtable);

				for (int k = 0; (nameValueFieldGroupMap != null)
						&& (k < nameValueFieldGroupMap.length); ++k) {
					Object fieldId = getValue(nameValueFieldGroupMap[k],
							"fieldid");

					addToList(paramVector, getRule("FIELD",
							"select * from field where fieldid = ?",
							new Object[] { fieldId }), paramHashtable);
				}

				addToList(paramVector, getRule("FIELDVALIDATE",
						"select * from fieldvalidate where fieldgroupid = ?",
						new Object[] { fieldGroupId }), paramHashtable);
			}
		}
	}

	/**
	 * Runs the same field group walk as getData, but starts from the data structure's detail rows
	 * instead of its data rows and skips the message tables.
	 */
	private void getDetail(Hashtable paramHashtable,
			Vector paramVector, Object paramObject) {
		NameValue[] nameValue = getRule("DETAIL",
				"select * from detail where datastructureid = ?",
				new Object[] { paramObject });

		addToList(paramVector, nameValue, paramHashtable);

		for (int i = 0; (nameValue != null) && (i < nameValue.length); ++i) {
			Object fieldGroupId = getValue(nameValue[i], "fieldgroupid");
			NameValue[] nameValueFieldGroup = getRule("FIELDGROUP",
					"select * from fieldgroup where fieldgroupid = ?",
					new Object[] { fieldGroupId });

			addToList(paramVector, nameValueFieldGroup, paramHashtable);

			for (int j = 0; (nameValueFieldGroup != null)
					&& (j < nameValueFieldGroup.length); ++j) {
				NameValue[] nameValueFieldGroupMap = getRule(
						"FIELDGROUPMAP",
						"select * from fieldgroupmap where fieldgroupid = ?",
						new Object[] { fieldGroupId });

				addToList(paramVector, nameValueFieldGroupMap, paramHashtable);

				for (int k = 0; (nameValueFieldGroupMap != null)
						&& (k < nameValueFieldGroupMap.length); ++k) {
					Object fieldId = getValue(nameValueFieldGroupMap[k],
							"fieldid");

					addToList(paramVector, getRule("FIELD",
							"select * from field where fieldid = ?",
							new Object[] { fieldId }), paramHashtable);
				}

				addToList(paramVector, getRule("FIELDVALIDATE",
						"select * from fieldvalidate where fieldgroupid = ?",
						new Object[] { fieldGroupId }), paramHashtable);
			}
		}
	}

	/**
	 * Appends each row in order and ignores a null array; no duplicate check is made.
	 */
	private void addToList(Vector vector, NameValue[] nameValue,
			Hashtable hashtable) {
		for (int i = 0; (nameValue != null) && (i < nameValue.length); ++i)
			vector.add(nameValue[i]);
	}

	/**
	 * Looks up a column value by case-insensitive name and returns the first match. It returns
	 * null for a null row, a row without attributes or an absent column, and that null then
	 * becomes the bind value of the next query.
	 */
	public Object getValue(NameValue nameValue, String key) {
		if (nameValue == null) {
			return null;
		}

		NameValue nameValue2 = null;

		for (int i = 0; (nameValue.attributes != null)
				&& (i < nameValue.attributes.length); ++i) {
			nameValue2 = nameValue.attributes[i];
			if (nameValue2.name.equalsIgnoreCase(key))
				return nameValue2.value;
		}
		return null;
	}

	/**
	 * Runs one parameterised query and turns each result row into a NameValue named tableName. Its
	 * attributes are the columns in result order, each holding its value, the value's class and an
	 * iskey Boolean sub-attribute. It returns null when there are no rows or when anything throws,
	 * logging either case, so callers only need a null check.
	 */
	public NameValue[] getRule(String tableName, String string, Object[] arrayObject) {
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		Vector vector = new Vector();
		boolean isDone = false;

		try {
			preparedStatement = db.createPreparedStatement(string);

			for (int i = 0; i < arrayObject.length; ++i) {
				// Parameters bind by position starting at 1. A BigDecimal is bound as a double,
				// and a value of any other class, null included, goes to the String overload.
				if ((arrayObject[i] instanceof Float)) {
					db.setParameter(preparedStatement, i + 1,
							((Float) arrayObject[i]).floatValue());
				} else if ((arrayObject[i] instanceof Long)) {
					db.setParameter(preparedStatement, i + 1, ((Long) arrayObject[i])
							.longValue());
				} else if ((arrayObject[i] instanceof Date)) {
					db.setParameter(preparedStatement, i + 1, ((Date) arrayObject[i]));
				} else if ((arrayObject[i] instanceof Double)) {
					db.setParameter(preparedStatement, i + 1, ((Double) arrayObject[i])
							.doubleValue());
				} else if ((arrayObject[i] instanceof BigDecimal)) {
					db.setParameter(preparedStatement, i + 1,
							((BigDecimal) arrayObject[i]).doubleValue());
				} else {
					db.setParameter(preparedStatement, i + 1,
							(String) arrayObject[i]);
				}
			}

			resultSet = preparedStatement.executeQuery();

			boolean hasRow = false;
			String[] columnNames = db.getColumnNames(resultSet);
			// Key columns are looked up again for every query, through database metadata for the
			// current tableName.
			Hashtable keyTable = getKeyFields(tableName, _owner);

			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
				DefaultLogger.logV(new StringBuilder().append("key count for table ").append(tableName).append(" is ").append(keyTable.size()).toString());
			}

			NameValue nameValue = null;
			while (resultSet.next()) {
				hasRow = true;

				nameValue = new NameValue(tableName, "");

				for (int i = 0; i < columnNames.length; ++i) {
					// Columns are read by position, so they line up with columnNames.
					Object object = resultSet.getObject(i + 1);
					NameValue nameValue2 = new NameValue(columnNames[i], object);

					if (object != null) {
						nameValue2.type = object.getClass();
					}

					nameValue.addAttrs(nameValue2);
					
					if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
						DefaultLogger.logT(columnNames[i] + ":"
								+ keyTable.containsKey(columnNames[i].toUpperCase()));
					}
					// The key lookup uses the upper-cased column name, matching how getKeyFields
					// stores its entries, so a column pid whose key is PID gets true.
					nameValue2.addAttrs(new NameValue("iskey", new Boolean(
							keyTable.containsKey(columnNames[i].toUpperCase()))));
				}
				vector.add(nameValue);
			}

			if (hasRow == false) {
				DefaultLogger.logE(new StringBuilder().append("rule item doesn't exist in ").append(tableName).toString());
				isDone = false;
			} else {
				isDone = true;
			}
		} catch (Exception e) {
			DefaultLogger.logE(e, new StringBuilder().append("failed to get rule item in ").append(tableName).toString());
			isDone = false;
		} finally {
			// Both resources are closed in finally so a failed query still releases them; errors
			// from close are ignored.
			if (preparedStatement != null) {
				try {
					preparedStatement.close();
				} catch (Exception ex) {
				}
			}
			if (resultSet != null) {
				try {
					resultSet.close();
				} catch (Exception ex) {
				}
			}
		}
		// isDone is true only when at least one row was read and no exception occurred.
		if (!(isDone)) {
			return ((NameValue[]) null);
		}
		return ((NameValue[]) vector
				.toArray(new NameValue[0]));
	}
	
	/**
	 * Returns the table's primary key column names, upper-cased, stored as both key and value. The
	 * table is empty when no keys are found or the metadata lookup fails, and then every column's
	 * iskey is false.
	 */
	public Hashtable getKeyFields(String tableName, String owner) throws ISMException {
		String str1 = "COLUMN_NAME";
		String str2 = "TABLE_NAME";
		String str3 = "TABLE_SCHEM";
		ResultSet localResultSet = null;
		Hashtable keyTable = new Hashtable();
		String str4 = "KEY_SEQ";
		String str5 = "PK_NAME";
		try {
			Connection localConnection = db.getConnection();
			DatabaseMetaData localDatabaseMetaData = localConnection.getMetaData();
			String user = ruleDB._USER.toUpperCase();
			// An explicit owner wins; otherwise the schema is the rule database user, upper-cased.
			if ((owner != null) && (owner.trim().length() > 0)) {
				owner = owner.toUpperCase();
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
					DefaultLogger.logN("owner is specified as input argeument. use owner to get schema info");
			} else {
				owner = user;
			}
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
				DefaultLogger.logV("table name [" + tableName + "]");
			}
			// For the MSSQL type, the catalog is the SID and no schema filter is passed; other
			// types pass an empty catalog and the owner as the schema.
			if (ruleDB._DB_TYPE == Constants.DBTYPE_MSSQL) {
				localResultSet = localDatabaseMetaData.getPrimaryKeys(ruleDB._SID,
						null, tableName.toUpperCase());
			} else {
				localResultSet = localDatabaseMetaData.getPrimaryKeys("",
						owner.toUpperCase(), tableName.toUpperCase());
			}
			int i = 0;
			while (localResultSet.next()) {
				Object schema = localResultSet.getString(str3);
				if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
					DefaultLogger.logT(str3 + "[" + localResultSet.getString(str3)
							+ "][" + localResultSet.getString(str2) + "]");
				// For types other than MSSQL, rows from another schema are skipped by a
				// case-insensitive comparison with owner.
				if ((ruleDB._DB_TYPE != Constants.DBTYPE_MSSQL)
						&& (owner != null) && (schema != null) && (!(owner
								.toUpperCase().equals(((String) schema).toUpperCase()))))
					continue;
				Object schemaTableName = localResultSet.getString(str2);
				if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
					DefaultLogger.logV("Table name in schema [" + ((String) schemaTableName)
							+ "][" + tableName + "]");
				}
				// Table names must match with case ignored; other rows are skipped.
				if (!(((String) schemaTableName).toUpperCase().equals(tableName
						.toUpperCase()))) {
					continue;
				}
				String columnName = localResultSet.getString(str1);
				int j = localResultSet.getInt(str4);
				String pkName = localResultSet.getString(str5);
				if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
					DefaultLogger.logT(columnName + ":" + j + "," + pkName);
				keyTable.put(columnName.toUpperCase(), columnName.toUpperCase());
				// i only records whether any key column was found, for the log message below.
				i = 1;
			}
			if (i != 0) {
				if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
					DefaultLogger.logV("found table schema for " + tableName);
				}
			} else if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
				DefaultLogger.logN("not found table schema for " + tableName);
		} catch (Exception localException) {
			DefaultLogger.logE(localException, "failed to get schema for "
					+ tableName);
		} finally {
			if (localResultSet != null)
				try {
					localResultSet.close();
					localResultSet = null;
				} catch (Exception localException) {
				}
		}
		return keyTable;
	}

	

	/**
	 * Mixed-case table names, paired by index with table_keys. The iskey flags in the export come
	 * from getKeyFields, not from these arrays.
	 */
	String[] table_names = { "Integrationservice", "ServiceTemplete",
			"FieldGroup", "FieldGroupMap", "Field", "Data", "DataStructure",
			"Detail", "ServiceMappingRule", "DataMapping", "SourceColumns",
			"Service", "DBService", "FileService", "Application",
			"FileApplication", "DBApplication", "ServiceEntity",
			"ApplicationInfo", 
			"Server", "AppSystem" ,
			"BatchService", "DeferredService", "RealtimeService"
			, "proxysystem" , "systementity" };

	/**
	 * Entry i lists the key columns of table_names[i], and both arrays hold 26 entries; Detail,
	 * for example, is keyed by datastructureid, dataindex, detailindex and version.
	 */
	String[][] table_keys = { { "integrationserviceid", "version" },
			{ "serviceTempleteId", "version" },
			{ "fieldGroupId", "version" },
			{ "fieldgroupId", "fieldId" },
			{ "fieldId", "version" },
			{ "datastructureid", "dataindex", "version" },
			{ "datastructureid", "version" },
			{ "datastructureid", "dataindex", "detailindex", "version" },
			{ "mappingid", "version" },
			{ "mappingid", "version", "dataindex", "detailindex", "columnindex" },
			{ "mappingid", "version", "dataindex", "detailindex",
					"columnindex", "mappingindex" }, { "serviceId", "version" },
			{ "serviceId", "version" }, { "serviceid", "version" },
			{ "applicationid", "version" },
			{ "applicationid", "version" },
			{ "applicationId", "version" },
			{ "servicetempleteId", "version", "entityorder" },
			{ "systemId", "version", "appindex" },
			{ "serverId", "version" }, { "systemId", "version" },
			{ "integrationserviceId", "version" }, 
			{ "integrationserviceId", "version" }, 
			{ "integrationserviceId", "version" } , 
			{ "systemid", "version" },
			{ "integrationserviceId", "version", "entityorder" } };

	private static String description = "Rule Export Utility V2.4";

	/**
	 * options and values pair by index for the usage text: -i takes the integration service id, -f
	 * the output file and -l the list file.
	 */
	private static String[] options = { "-i", "-f", "-l" };

	private static String[] values = { "integrationservice id", "file name",
			"rule list" };

	public static void main(String[] args) {
		// Arguments are parsed into a table keyed by the option flags.
		Hashtable table = Utility.parseArguments(args);

		// At least -i or -l is required; -f is read as given, and with only -i and no -f the
		// output stream is opened on a null name and the failure ends with exit status 1.
		if ((!(table.containsKey("-i"))) && (!(table.containsKey("-l")))) {
			System.out
					.println("integration service id or list file doesn't exist...");
			Utility.printUsage(description, options, values);
			System.exit(1);
		}

		// These static fields are read later by exportSchema and getRuleIds. _owner is not set
		// here, so getKeyFields falls back to the database user.
		_filename = (String) table.get("-f");
		_ruleId = (String) table.get("-i");
		_listFile = (String) table.get("-l");

		try {
			RuleDBExport spExport = new RuleDBExport();

			// Common.init runs before exportSchema because exportSchema reads the rule.db.resource
			// property and the resource settings through Common.
			Common.init();

			spExport.exportSchema();
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to import rule");
			// The exit status is 1 for any failure and 0 after a completed export.
			System.exit(1);
		}
		System.exit(0);
	}
}
