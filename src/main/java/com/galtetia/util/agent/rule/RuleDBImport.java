/*
 * Reads an XML document whose root's non-text children each describe one table row, and writes
 * each row into both the named table and its "_H" history table. main takes its settings from
 * command-line options, opens a database from a configured resource and walks a file, while
 * importXml does the same for an XML string and reports failures as SQLException. importNode
 * builds an insert listing every child element as a column, plus an update that sets the non-key
 * columns and filters on the key columns. executeInsert runs the insert and, on a duplicate-key
 * error, either skips the row or reruns the update. The static schemaOwner and skipExisting fields
 * are set only in main, so importXml sees null and false unless main ran earlier in the same JVM.
 */
package com.galtetia.util.agent.rule;

import com.galtetia.common.Common;
import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.database.DBCommon;
import com.galtetia.common.database.DatabaseFactory;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;
import com.galtetia.common.util.XMLUtil;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/* ************************************************* <pre>
    + 프로그램용도
    Xml 파일의 규칙정보를 데이터베이스로 생성한다.

@function_info
    - <b>importXml</b> :   Xml 파일의 규칙정보를 데이터베이스로 생성한다.
* </pre> ************************************************* */
public class RuleDBImport
{
	/**
	 * dateFormat is the pattern convertValue uses for both date types; schemaOwner, when not null,
	 * prefixes every table name with "owner.".
	 */
	private static String dateFormat, fileName, schemaOwner;
	/**
	 * True unless -m is "u" in any case; when true, a duplicate-key insert is skipped instead of
	 * being turned into an update.
	 */
	private static boolean skipExisting;
	private static String toolName = "Rule import/export Utility V2.4";
	private static String[] optionNames =
		{ "-f", "-o", "-m" };
	/**
	 * Entries pair by index with optionNames for the usage text.
	 */
	private static String[] optionDescriptions =
		{
				"file name",
				"table owner or schema name",
				"mode u - update if exists. Default is skip" };

	static
	{
		dateFormat = "yyyyMMddHHmmss.SSS";
	}

	public RuleDBImport()
	{
	}

	/**
	 * Set up by main or importXml before any row is written; executeInsert prepares its statements
	 * on database, and both entry methods close statement and database in their finally blocks.
	 */
	private Statement statement;
	private CommonDatabase database;
	private DBCommon dbCommon;

	public static void main(String[] args)
	{
		Hashtable options = Utility.parseArguments(args);

		// -f is required; without it the usage text is printed and the process exits with status
		// 1.
		if (!options.containsKey("-f"))
		{
			System.out.println("file name doesn't exist...");
			Utility.printUsage(toolName, optionNames, optionDescriptions);
			System.exit(1);
		}

		fileName = (String) options.get("-f");
		schemaOwner = (String) options.get("-o");

		String mode = (String) options.get("-m");
		// For example "-m U" selects update mode, while "-m x" or no -m at all selects skip mode.
		if (mode == null || !mode.equalsIgnoreCase("u"))
			skipExisting = true;

		try
		{
			RuleDBImport xml2DB = null;

			xml2DB = new RuleDBImport();
			// Common must be initialised before the rule.db.resource property can be read to find
			// the database settings.
			Common.init();
			try
			{
				xml2DB.dbCommon = Common.getResourceDB(Common
						.getProperty("rule.db.resource"));
				xml2DB.database = DatabaseFactory.getDatabase(xml2DB.dbCommon._DB_TYPE, xml2DB.dbCommon, false);
				xml2DB.database.init(xml2DB.dbCommon);
				xml2DB.database.connect();
				// Only a failed connection that also reports an exception aborts here; if not
				// connected and no exception is reported, processing continues.
				if ((!xml2DB.database.isConnected())&&(xml2DB.database.getException() != null))
					throw xml2DB.database.getException();
				xml2DB.statement = xml2DB.database.createStatement();

				System.out.println("read data from " + fileName);
				Document doc = XMLUtil.getDocument(fileName);
				Element xmlRoot = doc.getDocumentElement();
				NodeList xmlNodeList = xmlRoot.getChildNodes();
				// Text nodes, such as whitespace between elements, are skipped; every other child
				// node is handed to importNode.
				for (int i = 0; i < xmlNodeList.getLength(); i++)
				{
					Node node = xmlNodeList.item(i);
					if (node.getNodeType() != Node.TEXT_NODE)
					{
						System.out.println(node.getNodeName());
						xml2DB.importNode(node);
					}
				}
			}
			catch (Exception exception)
			{
				exception.printStackTrace();
				throw exception;
			}
			finally
			{
				if (xml2DB.statement != null)
				{
					try
					{
						xml2DB.statement.close();
					}
					catch (Exception e)
					{
					}
				}
				if (xml2DB.database != null)
					xml2DB.database.close();
			}
		}
		catch (Exception ie)
		{
			// Any failure is logged and ends the process with status 1; reaching the end exits
			// with 0.
			DefaultLogger.logE(ie, "failed to import rule");
			System.exit(1);
		}
		System.exit(0);
	}

	/**
	 * 이 Method는 Xml 파일의 규칙정보를 데이터베이스로 생성한다.
	 * @param xmlData String형태의 XML데이터가 파라미터로 넘어온다.
	 */
	public final void importXml(String xmlData) throws SQLException
	{
		Element xmlRoot;
		NodeList xmlNodeList;
		Node node;
		Document doc;

		try
		{
			dbCommon = Common.getResourceDB(Common.getProperty("rule.db.resource"));
			database = DatabaseFactory.getDatabase(dbCommon._DB_TYPE, dbCommon, false);
			database.init(dbCommon);
			database.connect();
			if ((!database.isConnected())&&(database.getException() != null))
				throw database.getException();
			this.statement = database.createStatement();
			// The string is turned into bytes with the platform default charset before parsing.
			doc = XMLUtil.getDocument(xmlData.getBytes());
			xmlRoot = doc.getDocumentElement();

			xmlNodeList = xmlRoot.getChildNodes();
			for (int i = 0; i < xmlNodeList.getLength(); i++)
			{
				node = xmlNodeList.item(i);
				if (node.getNodeType() != Node.TEXT_NODE)
				{
					System.out.println(node.getNodeName());
					importNode(node);
				}
			}
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
			// An existing SQLException is rethrown unchanged; any other exception is wrapped with
			// its message and kept as the cause.
			if (exception instanceof SQLException)
				throw (SQLException) exception;
			throw new SQLException(exception.getMessage(), exception);
		}
		finally
		{
			if (this.statement != null)
			{
				try
				{
					this.statement.close();
				}
				catch (Exception e)
				{
				}
			}
			if (this.database != null)
				this.database.close();
		}
	}

	/*
	 * history 테이블일 경우에는 테이블명 뒤에 _H 를 붙인다.
	 */
	private static String tableName(String tname, int historyFlag)
	{
		// Example: tname "RULE", historyFlag 1, schemaOwner "OWN" gives "OWN.RULE_H"; with
		// historyFlag 0 and no owner it gives "RULE".
		String result = "";

		if (historyFlag > 0)
			tname += "_H";

		if (schemaOwner != null)
			result = schemaOwner + "." + tname;
		else
			result = tname;

		return result;
	}

	/**
	 * Any type not matched below, or a BigDecimal with blank text, yields null, which
	 * executeInsert binds as a SQL null string.
	 */
	private static Object convertValue(String type, String value)
	{
		Object result = null;

		if (type.equals("java.lang.String"))
			result = value;
		else if (type.equals("java.sql.Date"))
			result = Utility.getDate(dateFormat, value);
		else if (type.equals("java.util.Date"))
			result = Utility.getDate(dateFormat, value);
		else if (type.equals("java.math.BigDecimal") && value.trim().length() > 0)
			result = new BigDecimal(value);

		return result;
	}

	private void importNode(Node node) throws Exception
	{
		String tableName, insertSql, updateSql, tempSql;
		NodeList lists;
		Node node2;
		Vector values, values2, whereColumns, updateColumns, whereValues;
		Object[] temp, temp2;

		// The same child list is walked once per pass, so the base and history tables receive
		// identical columns.
		lists = node.getChildNodes();

		// 0: 기본 테이블, 1: history(_H) 테이블
		for (int historyFlag = 0; historyFlag < 2; historyFlag++)
		{
			// values holds the insert parameters in element order; values2 holds the update
			// parameters, with SET values first and key values appended after the loop;
			// whereColumns and whereValues collect the key columns and their values.
			values = new Vector();
			values2 = new Vector();
			whereColumns = new Vector();
			updateColumns = new Vector();
			whereValues = new Vector();

			insertSql = "insert into " + tableName(node.getNodeName(), historyFlag);
			updateSql = "update " + tableName(node.getNodeName(), historyFlag) + " set ";

			tempSql = "(";
			String whereString = "values(";

			for (int i2 = 0; i2 < lists.getLength(); i2++)
			{
				node2 = lists.item(i2);
				if (node2.getNodeType() == Node.TEXT_NODE)
					continue;

				String keyName, type, key;
				Object value;

				keyName = node2.getNodeName();
				type = XMLUtil.getAttributeValue(node2, "type");
				key = XMLUtil.getAttributeValue(node2, "iskey");
				// The raw text is kept untrimmed: key values and most update values are trimmed,
				// insert values are not, and defaultvalue stays untrimmed in both statements.
				String stringValue = XMLUtil.getNodeValueNoTrim(node2);


				tempSql += keyName;
				whereString += "?";

				if (Utility.getBooleanValue(key))
				{
					value = convertValue(type, stringValue.trim());
					whereColumns.add(keyName + " = ?");
					whereValues.add(value);
				}
				else
				{
					// Whatever the XML holds, lastupdatetime becomes the current time and
					// rulestatus becomes "P", in both the update and the insert.
					if ("lastupdatetime".equalsIgnoreCase(keyName))
						values2.add(new Date());
					else if ("rulestatus".equalsIgnoreCase(keyName))
						values2.add("P");
					else if ("defaultvalue".equalsIgnoreCase(keyName))
						values2.add(convertValue(type, stringValue));
					else
						values2.add(convertValue(type, stringValue.trim()));
					updateColumns.add(keyName + " = ?");
				}

				tempSql += ",";
				whereString += ",";

				if ("lastupdatetime".equalsIgnoreCase(keyName))
					values.add(new Date());
				else if ("rulestatus".equalsIgnoreCase(keyName))
					values.add("P");
				else
					values.add(convertValue(type, stringValue));
			}

			// Example: children id (iskey), name and lastupdatetime give "update T set name =
			// ?,lastupdatetime = ? where id = ?" with parameters [name, now, id], and "insert into
			// T(id,name,lastupdatetime) values(?,?,?)".
			for (int i2 = 0; i2 < values2.size(); i2++)
			{
				updateSql += (String) updateColumns.get(i2);
				if (i2 < values2.size() - 1)
					updateSql += ",";
			}

			updateSql += " where ";
			for (int i2 = 0; i2 < whereValues.size(); i2++)
			{
				updateSql += (String) whereColumns.get(i2);
				if (i2 < whereColumns.size() - 1)
					updateSql += " and ";
			}

			for (int i2 = 0; i2 < whereValues.size(); i2++)
				values2.add(whereValues.get(i2));

			temp = values.toArray(new Object[0]);
			temp2 = values2.toArray(new Object[0]);

			if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
				DefaultLogger.log("parameter count : " + temp.length + ", "
						+ temp2.length);

			// The trailing comma added after each column and placeholder is removed before the
			// closing parenthesis.
			tempSql = (tempSql.endsWith(",") ? tempSql.substring(0, tempSql.length() - 1) : tempSql) + ")";
			whereString = (whereString.endsWith(",") ? whereString.substring(0, whereString
					.length() - 1) : whereString) + ")";

			insertSql += tempSql + " " + whereString;

			// The bare element name is passed, without owner or "_H", so executeInsert's
			// table-name checks match both passes alike.
			executeInsert(node.getNodeName(), insertSql, updateSql, temp, temp2);
		}
	}

	/**
	 * Binds each parameter by its runtime type, runs the statement and returns its update count,
	 * or 0 when a duplicate key was skipped or handled by an update.
	 */
	private int executeInsert(String tableName, String sql, String sql2,
			Object[] values, Object[] values2) throws Exception
	{
		int result;
		PreparedStatement preparedStatement = null;

		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
		{
			DefaultLogger.logV("sql #1 [" + sql + "]");
			DefaultLogger.logV("sql #2 [" + sql2 + "]");
		}
		try
		{
			preparedStatement = this.database.createPreparedStatement(sql);

			for (int i = 0; i < values.length; i++)
			{
				if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
					DefaultLogger.log("parameter [" + i + "][" + sql + "]");

				if (values[i] instanceof Float)
					this.database.setParameter(preparedStatement, i + 1, ((Float) values[i]).floatValue());
				else if (values[i] instanceof Long)
					this.database.setParameter(preparedStatement, i + 1, ((Long) values[i]).longValue());
				else if (values[i] instanceof Date)
					this.database.setParameter(preparedStatement, i + 1, (Date) values[i]);
				else if (values[i] instanceof Double)
					this.database.setParameter(preparedStatement, i + 1, ((Double) values[i]).doubleValue());
				else if (values[i] instanceof BigDecimal)
					this.database.setParameter(preparedStatement, i + 1, ((BigDecimal) values[i]).doubleValue());
				else
				{
					String value;
					// Null and empty strings are both bound as SQL null.
					if ((value = (String) values[i]) == null || value.length() == 0)
						this.database.setParameter(preparedStatement, i + 1, (String) null);
					else
						this.database.setParameter(preparedStatement, i + 1, (String) values[i]);
				}
			}

			result = preparedStatement.executeUpdate();
			return result;
		}
		catch (Exception exception)
		{
			if (Utility.isSQLDuplicated(exception))
			{
				if (skipExisting == true)
				{
					if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
						DefaultLogger.logN(tableName + " item already exists, skip");
					return 0;
				}

				// 이미 존재하는 APPLICATION, SERVER 데이터는 갱신하지 않고 skip한다.
				if ("APPLICATION".equalsIgnoreCase(tableName))
				{
					if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
						DefaultLogger.logN(tableName + " item already exists, skip");
					return 0;
				}
				else if (tableName.endsWith("APPLICATION"))
				{
					if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
						DefaultLogger.logN(tableName + " item already exists, skip");
					return 0;
				}
				else if ("SERVER".equalsIgnoreCase(tableName))
				{
					if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
						DefaultLogger.logN(tableName + " item already exists, skip");
					return 0;
				}

				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
					DefaultLogger.logN(tableName + " item already exists, try to update");
				// The update SQL and its parameters are passed in both slots, so the recursive
				// call runs the update and binds values2 in SET-then-WHERE order.
				executeInsert(tableName, sql2, sql2, values2, values2); // update 문으로 재실행
				return 0;
			}

			else
				DefaultLogger.logE(exception, "failed to insert data to " + tableName);

			// Any error other than a duplicate key is logged with its code and state and rethrown,
			// which stops the rest of the import.
			if (exception instanceof SQLException)
				DefaultLogger.logE(exception, "error code : " + ((SQLException) exception).getErrorCode() + ", state = " + ((SQLException) exception).getSQLState());

			throw exception;
		}
		finally
		{
			// The prepared statement is closed on every path, including after the recursive
			// update.
			if (preparedStatement != null)
			{
				try
				{
					preparedStatement.close();
				}
				catch (Exception e)
				{
				}
			}
		}
	}
}
