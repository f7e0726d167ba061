/*
 * Exports the tables of a configured database to an XML file and imports such a file back into a
 * database. Each table's column definitions and row data are written, followed by its
 * non-primary-key indexes. On import, tables are created, altered or dropped and recreated, their
 * rows are inserted, and indexes are created or dropped. execute first runs parseArgument and
 * parseModeArgument, which fill the filename, importMode, schema and count fields, then calls
 * exportSchema or importSchema. The importMode field is shared state: askUpdateMode can overwrite
 * it so that a choice made for one table also applies to every later table.
 */
package com.galtetia.util.ismadmin;

import com.galtetia.common.Common;
import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.database.DBCommon;
import com.galtetia.common.database.DatabaseFactory;
import com.galtetia.common.util.Utility;
import com.galtetia.common.util.XMLUtil;
import com.galtetia.rule.entity.constant.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Import / Export - 데이터베이스 스키마 및, 초기 데이터 
 */
public class SchemaController
	implements AdminExecuter
{
	/**
	 * Duplicate-handling modes for import. MODE_ASK is the default. askUpdateMode can also store 4
	 * when the user quits, and 4 matches none of these constants.
	 */
	private static final int MODE_SKIP = 1;
	private static final int MODE_UPDATE = 2;
	private static final int MODE_ASK = 3;
	
	/**
	 * The first seven keys are JDBC column-metadata labels read in getTableInfo. They are reused,
	 * along with PRACTAL_SIZE and KEY, as keys of the per-column Hashtable that getTableInfo
	 * returns; PRACTAL_SIZE and KEY are never metadata labels.
	 */
	private static final String TABLE_NAME = "TABLE_NAME";		
    private static final String COLUMN_NAME = "COLUMN_NAME";	
    private static final String DATA_TYPE = "DATA_TYPE";		
    private static final String COLUMN_SIZE = "COLUMN_SIZE";	
    private static final String PRACTAL_SIZE = "PRACTAL_SIZE";	
    private static final String DECIMAL_DIGITS = "DECIMAL_DIGITS";
    private static final String NULLABLE = "NULLABLE";			
    private static final String KEY = "KEY";
	
	/**
	 * XML path taken from the second command-line argument. exportSchema writes it and
	 * importSchema reads it.
	 */
	private String filename;
	
	/**
	 * Starts as MODE_ASK and is set by "-m". askUpdateMode may change it in the middle of an
	 * import.
	 */
	private int importMode = MODE_ASK;

	/**
	 * Set by "-o". When it is null, both export and import fall back to getDefaultSchema.
	 */
	private String schema;
	
	/**
	 * Maximum rows exported per table, set by "-c". exportSchema only applies the limit when the
	 * value is above zero, so "-c 0" exports every row.
	 */
	private int count = 1000;
	
	/**
	 * parseArgument returns false unless args[0] is "import" or "export" and a filename follows,
	 * so a bad command line prints help before any database work begins.
	 */
	public void execute(String[] args)
	{
		boolean check = parseArgument(args);
		
		if (check != true)
		{
			help();
			return;
		}

		if (args[0].equals("export"))
			exportSchema(schema, count);
		else if (args[0].equals("import"))
			importSchema(schema);
		else help();
	}
	
	/**
	 * Usage text goes to standard error, not standard out.
	 */
	public static void help()
	{	
		ISMAdmin.printHelpHeader();

		StringBuilder sb = new StringBuilder();
		
		sb.append("import / export ISM schema.").append(ISMAdmin.LINE_SEPARATOR);
		sb.append("  schema export <filename> [-c <max data count>] [-o <owner>]").append(ISMAdmin.LINE_SEPARATOR);
		sb.append("      export schema.").append(ISMAdmin.LINE_SEPARATOR);
		sb.append("  schema import <filename> [-m <mode>] [-o <owner>]").append(ISMAdmin.LINE_SEPARATOR);
		sb.append("      import schema.").append(ISMAdmin.LINE_SEPARATOR);
		
		System.err.println(sb.toString());		
	}

	/**
	 * alter table 명령을 수행한다.
	 * @param conn
	 * @param node
	 * @param dbType
	 * @throws SQLException
	 */
	private void alterTable(Connection conn, String schemaName, Node node, int dbType)
		throws SQLException
	{
		// Builds "alter table <name> <alter> " and then appends one entry per column child. For
		// example, alter="add" with columns A (string, length 10) and B (number, length 5, practal
		// 2) on Oracle gives "alter table T add A varchar2(10),B number(5,2)". The date mapping
		// here differs from createTable: only Oracle and Tibero get "date", DB2 gets "timestamp",
		// and every other type, MySQL included, gets "datetime".
		StringBuffer sql = new StringBuffer();
		
		Vector vColumn = new Vector();
		String tableName = XMLUtil.getAttributeValue(node, "name");
		
		String alter = XMLUtil.getAttributeValue(node, "alter");
		
		sql.append("alter table ").append(tableName).append(" ").append(alter).append(" ");
		
		// When the alter text starts with DROP, only the column names are listed, separated by
		// commas. Type attributes are ignored.
		if (alter.toUpperCase().startsWith("DROP"))
		{
			NodeList list = node.getChildNodes();
			int listCount = list.getLength();
		
			for(int i=0; i<listCount; i++)
			{
				Node child = list.item(i);
				
				if(child.getNodeType()==Node.TEXT_NODE) // skip text only node 
					continue;
				
				String value = child.getNodeName();
				
				if (value.equals("column"))
				{
					String columnName = XMLUtil.getAttributeValue(child, "name");
					sql.append(columnName).append(",");
				}
			}	
		}
		else
		{
			NodeList list = node.getChildNodes();
			int listCount = list.getLength();
		
			for(int i=0; i<listCount; i++)
			{
				Node child = list.item(i);
				
				if(child.getNodeType()==Node.TEXT_NODE) // skip text only node 
					continue;
				
				String value = child.getNodeName();
				
				if (value.equals("column"))
				{
					String columnName = XMLUtil.getAttributeValue(child, "name");
					String columnType = XMLUtil.getAttributeValue(child, "type");
					String columnLength = XMLUtil.getAttributeValue(child, "length");
					String columnPractal = XMLUtil.getAttributeValue(child, "practal");
					
					// A column named ROWCOUNT is left out only when the target is MSSQL. On every
					// other database it is kept.
					if(!columnName.equalsIgnoreCase("ROWCOUNT") || dbType!=Constants.DBTYPE_MSSQL)
					{
						sql.append(columnName).append(" ");
						
						// A type that matches none of these checks appends nothing, so only the
						// column name is written.
						if("string".equalsIgnoreCase(columnType))
						{
							if(dbType==Constants.DBTYPE_ORACLE || dbType==Constants.DBTYPE_TIBERO)
								sql.append("varchar2(").append(columnLength).append(")");				
							else
								sql.append("varchar(").append(columnLength).append(")");				
						}
						
						if("number".equalsIgnoreCase(columnType))
						{
							if(dbType==Constants.DBTYPE_ORACLE || dbType==Constants.DBTYPE_TIBERO)
								sql.append("number(").append(columnLength).append(",").append(columnPractal).append(")");				
							else if(dbType==Constants.DBTYPE_DB2_UNIVERSAL)
								sql.append("decimal(").append(columnLength).append(",").append(columnPractal).append(")");							
							else
								sql.append("numeric(").append(columnLength).append(",").append(columnPractal).append(")");
						}
						
						if("date".equalsIgnoreCase(columnType))
						{
							if(dbType==Constants.DBTYPE_ORACLE || dbType==Constants.DBTYPE_TIBERO)
								sql.append("date");
							else if(dbType==Constants.DBTYPE_DB2_UNIVERSAL)
								sql.append("timestamp");																
							else 
								sql.append("datetime");
						}
						if("timestamp".equalsIgnoreCase(columnType))
						{
							sql.append("timestamp");							
						}						

						
						if("clob".equalsIgnoreCase(columnType))
						{
							if(dbType==Constants.DBTYPE_ORACLE || dbType==Constants.DBTYPE_TIBERO)
								sql.append("clob");
							else 
								sql.append("text");
						}
						
						if("blob".equalsIgnoreCase(columnType))
						{
							if(dbType==Constants.DBTYPE_MSSQL)
								sql.append("image");
							else
								sql.append("blob");
						}
						
						
						sql.append(",");
						vColumn.add(columnName);
					}
				}
			}			
		}
		
		// trim seperator
		sql.delete(sql.length()-1, sql.length());
		
		// execute sql
		Statement stmt = null;
        // A failed statement is logged and the method returns normally. No SQLException from the
        // execute escapes, so importSchema moves on to the next element.
        try
        {
            stmt = conn.createStatement();
	        	
    		ISMAdmin.info("alter table [" + tableName + "] : " + sql.toString());
    		
    		stmt.execute(sql.toString());
    		
    		ISMAdmin.info("alter table [" + tableName + "] success.");
		}
		catch(SQLException ex)
		{
			ISMAdmin.error("alter table [" + tableName + "] fail.");
			return;
		}
		finally
		{
			DBUtility.close(stmt);
		}		
	}	

	/**
	 * Prompts until one of the recognised answers is typed. "u" and "s" affect only the current
	 * table and leave importMode unchanged. "ua" and "sa" store the mode for all later tables. "q"
	 * stores 4, so createTable neither creates nor fills any later table, although alter and index
	 * elements are still processed. An exception while reading returns -1, which createTable also
	 * ignores.
	 */
	private int askUpdateMode()
	{
		try
		{
			int mode = -1;
			while(true)
			{
				ISMAdmin.info("duplication data. select import mode (update : 'u', update all : 'ua', skip : 's', skip all : 'sa', cancle & quit : 'q'): ");
				
				String command = Utility.getCommand();
				
				if (command.equalsIgnoreCase("q"))
				{
					ISMAdmin.info("quit");
					importMode = 4;
					return importMode;
				}
				else if (command.equalsIgnoreCase("ua"))
				{
					ISMAdmin.info("update all");
					importMode = MODE_UPDATE;
					return importMode;
				}
				else if (command.equalsIgnoreCase("sa"))
				{
					ISMAdmin.info("skip all");
					importMode = MODE_SKIP;
					return importMode;
				}
				else if (command.equalsIgnoreCase("u"))
				{
					ISMAdmin.info("update");
					mode = MODE_UPDATE;
					break;
				}
				else if (command.equalsIgnoreCase("s"))
				{
					mode = MODE_SKIP;
					break;
				}
			}
			return mode;
		}
		catch(Exception ex)
		{
			ISMAdmin.error("unknown error", ex);
		}
		return -1;
	}
	
	/**
	 * 
	 * @param conn
	 * @param node
	 * @param dbType
	 * @throws SQLException
	 */
	private void dropIndex(Connection conn, Node node, int dbType)
		throws SQLException
	{
		// MySQL needs the table in a DROP INDEX statement, so " on <table>" is appended only for
		// that type. Any failure is logged and swallowed.
		String name = XMLUtil.getAttributeValue(node, "name");
		
		ISMAdmin.info("drop index : [" + name + "]");
		
		String sql = "drop index " + name;
		
		if(dbType==Constants.DBTYPE_MYSQL)
			sql += " on " + XMLUtil.getAttributeValue(node, "table");
		
		Statement stmt = null;

        try
        {
		    ISMAdmin.debug("drop index [" + sql + "]");
		    stmt = conn.createStatement();
		    stmt.execute(sql);
			return;
		}
		catch(Exception ex)
		{
			ISMAdmin.error("failed drop index. skip. [" + sql + "]");
			return;
		}
        finally
        {
            DBUtility.close(stmt);
        }
		
	}
	
	/**
	 * 
	 * @param conn
	 * @param node
	 * @param dbType
	 * @throws SQLException
	 */
	private void createIndex(Connection conn, Node node, int dbType)
		throws SQLException
	{
		// Collects the name attributes of the column children in document order and joins them
		// with ", ". For example, columns A and B give "create index IX on T(A, B )". At least one
		// column child is required, because the last entry is read with get(size()-1).
		NodeList columnList = node.getChildNodes();
		
		int listCount = columnList.getLength();
		
		String name = XMLUtil.getAttributeValue(node, "name");
		
		String table = XMLUtil.getAttributeValue(node, "table");
		
		ISMAdmin.info("create index : " + table + " [" + name + "]");
		
		List vColumn = new ArrayList();
		
		for(int i=0; i<listCount; i++)
		{
			Node columnNode = columnList.item(i);
			
			if(columnNode.getNodeType()==Node.TEXT_NODE) // skip text only node 
				continue;
			
			if (columnNode.getNodeName().equals("column"))
			{
				vColumn.add(XMLUtil.getAttributeValue(columnNode, "name"));
			}
		}
		
		String indexColumn = "";
		
		for(int x=0; x<vColumn.size()-1; x++)
		{
			indexColumn += (String)vColumn.get(x) + ", ";
		}
		
		indexColumn += (String)vColumn.get(vColumn.size()-1);
		
		String sql = "create index " + name + " on " + table + "(" + indexColumn + " )";
		
		Statement stmt = null;
		try
		{
		    ISMAdmin.debug("create index [" + sql + "]");
		    stmt = conn.createStatement();
		    stmt.execute(sql);
		}
		catch(Exception ex)
		{
			// Only update mode retries, by dropping the index and creating it again on the same
			// statement. Errors from the retry are not caught here and reach importSchema, which
			// ends the whole import.
			if (importMode == MODE_UPDATE)
			{
				// drop & retry
				String drop = "drop index " + name;
				
				if(dbType==Constants.DBTYPE_MYSQL)
					drop += " on " + table;
				
				ISMAdmin.debug("drop index & create [" + drop + "] [" + sql + "]");
				
				stmt.execute(drop);
				stmt.execute(sql);
			}
			else
			{
				ISMAdmin.error("failed create index. skip. [" + sql + "]");
				return;
			}
		}
		finally
		{
		    DBUtility.close(stmt);
		}
	}
	
	
	/**
	 * 
	 * 
	 * @param schema
	 * @param node
	 * @throws SQLException
	 */
	private void createTable(Connection conn, String schema, Node node, int dbType)
		throws SQLException
	{
		// One pass over the child elements builds the CREATE TABLE text, records column names and
		// JDBC types in two parallel Vectors, and parses each data element into data[][]. For
		// example, ID (string 10, key true) and NAME (string 20) on MySQL give "create table T (
		// ID varchar(10),NAME varchar(20), primary key (ID))".
		boolean hasKey = false;
		StringBuffer sql = new StringBuffer();
		StringBuffer keySql = new StringBuffer();
		String[][] data = null;
		
		Vector vColumn = new Vector();
		Vector vColumnType = new Vector();
		String tableName = XMLUtil.getAttributeValue(node, "name");
		
		ISMAdmin.info("create table : " + tableName);
		
		sql.append("create table ").append(tableName).append(" ( ");
		
		keySql.append(", primary key (");
		
		NodeList list = node.getChildNodes();
		int listCount = list.getLength();
	
		for(int i=0; i<listCount; i++)
		{
			Node child = list.item(i);
			
			if(child.getNodeType()==Node.TEXT_NODE) // skip text only node 
				continue;
			
			String value = child.getNodeName();
			
			if (value.equals("column"))
			{
				String columnName = XMLUtil.getAttributeValue(child, "name");
				String columnType = XMLUtil.getAttributeValue(child, "type");
				String columnLength = XMLUtil.getAttributeValue(child, "length");
				String columnPractal = XMLUtil.getAttributeValue(child, "practal");
				String key = XMLUtil.getAttributeValue(child, "key");
				
				if(!columnName.equalsIgnoreCase("ROWCOUNT") || dbType!=Constants.DBTYPE_MSSQL)
				{				
					sql.append(columnName).append(" ");
					
					// Starts as VARCHAR, so a column of an unrecognised type is later bound as a
					// string by insertData.
					int columnDataType = Types.VARCHAR;
					
					if("string".equalsIgnoreCase(columnType))
					{
						columnDataType = Types.VARCHAR;
						
						if(dbType==Constants.DBTYPE_ORACLE || dbType==Constants.DBTYPE_TIBERO)
							sql.append("varchar2(").append(columnLength).append(")");				
						else
							sql.append("varchar(").append(columnLength).append(")");				
					}
					
					if("number".equalsIgnoreCase(columnType))
					{
						columnDataType = Types.NUMERIC;
						
						if(dbType==Constants.DBTYPE_ORACLE || dbType==Constants.DBTYPE_TIBERO)
							sql.append("number(").append(columnLength).append(",").append(columnPractal).append(")");				
						else if(dbType==Constants.DBTYPE_DB2_UNIVERSAL)
							sql.append("decimal(").append(columnLength).append(",").append(columnPractal).append(")");							
						else
							sql.append("numeric(").append(columnLength).append(",").append(columnPractal).append(")");
					}
					
					if("date".equalsIgnoreCase(columnType))
					{
						columnDataType = Types.DATE;
						
						if(dbType==Constants.DBTYPE_MSSQL || dbType==Constants.DBTYPE_MYSQL)
							sql.append("datetime");
						else if(dbType==Constants.DBTYPE_DB2_UNIVERSAL)
							sql.append("timestamp");
						else
							sql.append("date");
					}
					if("timestamp".equalsIgnoreCase(columnType))
					{
						columnDataType = Types.TIMESTAMP;
						
						sql.append("timestamp");							
					}						
					if("clob".equalsIgnoreCase(columnType))
					{
						columnDataType = Types.CLOB;			
						
						if(dbType==Constants.DBTYPE_MSSQL || dbType==Constants.DBTYPE_MYSQL)
							sql.append("text");
						else
							sql.append("clob");
					}
					
					if("blob".equalsIgnoreCase(columnType))
					{
						columnDataType = Types.BLOB;
						
						if(dbType==Constants.DBTYPE_MSSQL)
							sql.append("image");	
						else
							sql.append("blob");
					}
					
								
					sql.append(",");
					
					// Only columns whose key attribute Utility.getBooleanValue accepts go into the
					// primary-key clause. hasKey keeps the clause out entirely when there are
					// none.
					if(Utility.getBooleanValue(key))
					{
						hasKey = true;
						keySql.append(columnName).append(",");
					}
					
					vColumn.add(columnName);
					vColumnType.add(Integer.valueOf(columnDataType));
				}
			}
			else if(value.equals("data"))
			{			
				// Each element child is one row. The row's element children become values in
				// document order and are matched to columns by position, not by their name
				// attribute. If the table has several data elements, the last one replaces the
				// earlier ones.
				NodeList valueList = child.getChildNodes();
				
				int valueListCount = valueList.getLength();
				
				Vector vTemp = new Vector();
				
				for(int x=0; x<valueListCount; x++)
				{
					Node valueNode = valueList.item(x);
					
					if(valueNode.getNodeType()==Node.TEXT_NODE) // skip text only node 
						continue;
					
					NodeList valueColumnList = valueNode.getChildNodes();
					
					int valueColumnListCount = valueColumnList.getLength();
					
					Vector vValueColumnTemp = new Vector();
					
					for(int v=0; v<valueColumnListCount; v++)
					{
						Node columnNode = valueColumnList.item(v);
						
						if(columnNode.getNodeType()==Node.TEXT_NODE) continue;
						
						vValueColumnTemp.add(XMLUtil.getNodeValue(columnNode));
					}
					
					vTemp.add(vValueColumnTemp.toArray(new String[0]));
				}
				
				data = (String[][])vTemp.toArray(new String[0][]);
			}			
		}
		
		// trim last seperator
		sql.delete(sql.length()-1, sql.length());

		// insert primary key
		if (hasKey)
		{
			keySql.delete(keySql.length()-1, keySql.length());
			keySql.append(")");
			sql.append(keySql.toString());
		}
		sql.append(")");
		
		// Asking happens once per table, and only while the field is still MODE_ASK. A "u" or "s"
		// answer therefore affects only this table.
		int tmpImportMode = importMode;
		
		if (importMode == MODE_ASK)
		{
			tmpImportMode = askUpdateMode();
		}
	        	
	    // In skip mode, a failed create (for example, because the table already exists) is logged
	    // and the rows are still inserted, with duplicate-key rows skipped.
	    if ( tmpImportMode == MODE_SKIP )
	    {
	    	Statement stmt = null;
	        try
	        {
	        	stmt = conn.createStatement();
	        	
	        	ISMAdmin.debug(sql.toString());
	        	
	        	stmt.execute(sql.toString());
			}
			catch(SQLException ex)
			{
				ISMAdmin.error("failed create table. but skip mode.");
			}
	        finally
	        {
	        	DBUtility.close(stmt);
	        }	    
			insertData(conn, tableName, (String[])vColumn.toArray(new String[0]), (Integer[])vColumnType.toArray(new Integer[0]), data, tmpImportMode);    	
	    }
	    else if ( tmpImportMode == MODE_UPDATE)
	    {
	    	// dropTable returns false only when dropping an existing table failed. In that case
	    	// the create is skipped but the insert is still attempted. Create errors in this
	    	// branch are not caught and end the import in importSchema.
	    	if(dropTable(conn, schema, tableName ))
	    	{
		    	Statement stmt = null;
		        try
		        {
		        	stmt = conn.createStatement();
		        	ISMAdmin.debug(sql.toString());
		        	stmt.execute(sql.toString());
		    	}
		        finally
		        {
		        	DBUtility.close(stmt);
		        }
	    	}
	    	
			insertData(conn, tableName, (String[])vColumn.toArray(new String[0]), (Integer[])vColumnType.toArray(new Integer[0]), data, tmpImportMode);
	    }	        
	}
	
	/**
	 * 
	 * @param conn
	 * @param schema
	 * @param table
	 * @return false if an existing table could not be dropped
	 */
	private boolean dropTable(Connection conn, String schema, String table)
	{
		// Looks the table up through JDBC metadata, comparing names without regard to case. It
		// returns true when the table was dropped or was not found, and false on any exception,
		// which is logged.
		ResultSet tableSet = null;
		Statement stmt = null;
		
		try
		{
			String[] types = {"TABLE"};

			tableSet = conn.getMetaData().getTables(conn.getCatalog(), schema, table, types);

			while(tableSet.next())
			{
				String searchTableName = tableSet.getString("TABLE_NAME");

				if(searchTableName.equalsIgnoreCase(table))
				{
					String sql = "drop table " + table;
					
					ISMAdmin.info("table exists. drop table try [" + sql + "]");
					
					stmt = conn.createStatement();
					
					stmt.execute(sql);
					
					ISMAdmin.info("success drop table. [" + sql + "]");
					
					return true;
				}
			}
			
			// table does not exist, so it can be created
			return true;
		}
		catch(Exception ex)
		{
			ISMAdmin.error("failed drop table. - " + table, ex);
			return false;
		}
		finally
		{
			DBUtility.close(stmt);
			DBUtility.close(tableSet);
		}
	}	
	
	/**
	 * 
	 * @param schema
	 */
	private void exportSchema(String schema, int maxCount)
	{
		// Connects using the DB resource named by the "rule.db.resource" property. The
		// StringBuffer holds output and is flushed to the file before each data row, after each
		// index and at the end, so a table's header and column elements stay buffered until its
		// first row or a later flush.
		CommonDatabase db = null;
		Statement stmt = null;
		ResultSet rs = null;
		String tableName;
		StringBuffer sb = new StringBuffer();
		FileOutputStream fOutput = null;
		
		try
		{
			fOutput = new FileOutputStream(new File(filename));
	
			DBCommon dbCommon = Common.getResourceDB(Common.getProperty("rule.db.resource"));
			
			db = DatabaseFactory.getDatabase(dbCommon._DB_TYPE, dbCommon, false);
						
			db.init(dbCommon);
			
			db.connect();
			
			if (schema == null)
				schema = getDefaultSchema(dbCommon);
					
			ISMAdmin.info("result will be saved to " + filename);

			// The XML declaration takes its encoding from the platform default. A missing value or
			// an eucKR value is declared as MS949.
			String encode = System.getProperty("file.encoding");

			if(encode==null || encode.contains("eucKR"))
				encode = "MS949";

			sb.append("<?xml version='1.0' encoding='").append(encode).append("'?>\n");
			sb.append("<schema>\n");
			
			// loop table names
			String[] tableNames = db.viewTables(schema);
			for(int i=0; i<tableNames.length; i++)
			{
				List tableInfo = getTableInfo(db.getConnection(), schema, tableNames[i]);
				
				// A table that returns no column metadata gets no table element at all.
				if(tableInfo.size()==0)
				{
					ISMAdmin.error(tableNames[i] + " column does not exist. continue.");
					continue;
				}
				
				// table open
				tableName = tableNames[i].toUpperCase();
				sb.append("<table name='" + tableName + "'>" + "\n");
				
				// loop columns
				for(int x=0; x<tableInfo.size(); x++)
				{
					Hashtable map = (Hashtable)tableInfo.get(x);
					
					String columnName = (String)map.get(COLUMN_NAME);
					String dataType = (String)map.get(DATA_TYPE);
					String length = "" + map.get(COLUMN_SIZE);
					String pract = "" + map.get(PRACTAL_SIZE);
					String key = "" + map.get(KEY);
					
					sb.append("  <column name='" + columnName + "' type='" + dataType + "' length='" + length + "' practal='" + pract + "' key='" + key + "'/>" + "\n");				
				}
				
				// Insert Data
				// 일부 테이블은 데이터 추출을 제외 시킨다.
				
				if(tableName.startsWith("LOG") || tableName.startsWith("DASH_") || tableName.startsWith("STTS") || tableName.startsWith("ISM_GID"))
				{
					ISMAdmin.info("table [" + tableName + "] skip data export.");
					sb.append("</table>" + "\n");
					continue;
				}
				
				sb.append("  <data name='" + tableName + "'>\n");

				String sql = "select * from " + tableName;
				ISMAdmin.debug(sql);
				// Closes the previous table's statement and result set before opening the next
				// query.
				DBUtility.close(stmt,rs);
				stmt = db.createStatement();
				rs = stmt.executeQuery(sql);
				
				// loop rows
				int rowCount = 0;				
				while(rs.next())
				{
					// The counter is increased before the check. With count 1000, rows 1 to 1000
					// are written and reading stops when row 1001 is reached.
					rowCount++;
					
					if (maxCount > 0 && rowCount > maxCount)
						break;
					
					fOutput.write(sb.toString().getBytes());
					sb.setLength(0);
					
					sb.append("    <value>" + "\n");
					
					// Column names are taken from the result set itself, so each value element
					// holds every selected column, including any that import skips on MSSQL.
					String[] columnNames = db.getColumnNames(rs);
	
					for(int i2=0; i2<columnNames.length; i2++)
					{
						String value = rs.getString(columnNames[i2]);
						sb.append("      <column name='" + columnNames[i2] + "'>"  + Utility.convertAsciiToXml(value) + "</column>" + "\n");
					}
					
					sb.append("    </value>" + "\n");
				}
				
				// Insert Data Close
				sb.append("  </data>" + "\n");
				
				// table close
				sb.append("</table>" + "\n");
				
			}
			
			// Index Handling
			for(int i=0; i<tableNames.length; i++)
			{
				// Indexes are written in a second pass, after every table element. importSchema
				// handles index elements in its own second pass in either case.
				List indexNames = DBUtility.getIndexList(db.getConnection(), schema, tableNames[i]);
				String primaryKeyName = DBUtility.getPrimaryKeyName(db.getConnection(), schema, tableNames[i]);

				String indexName = "";

				for(Iterator it=indexNames.iterator(); it.hasNext();)
				{
					indexName = (String)it.next();
					
					// Only the primary key index is skipped; every other index is exported.
					if(primaryKeyName!=null && indexName.equals(primaryKeyName))
						continue;
					
					List columns = DBUtility.getIndexFields(db.getConnection(), schema, tableNames[i], indexName);
					
					sb.append("<index name='" + indexName + "' table='" + tableNames[i] + "'>" + "\n"); // index open
					
					for(Iterator it2=columns.iterator(); it2.hasNext();)
						sb.append("  <column name='" + (String)it2.next() + "'/>" + "\n");

					sb.append("</index>" + "\n"); // index close
					
					fOutput.write(sb.toString().getBytes());
					sb.setLength(0);
				}
			}
			
			sb.append("</schema>\n");
			fOutput.write(sb.toString().getBytes());
			sb.setLength(0);
		}
		catch(Exception ex)
		{
			// Any failure is only logged. The output file keeps whatever was flushed before the
			// error.
			ISMAdmin.error("db error", ex);
		}
		finally
		{
			DBUtility.close(stmt,rs);
			
			if(db!=null) 
				db.close();	
			
			if(fOutput!=null)
				try { fOutput.close(); } catch(Exception ex) {}
		}
	}
	
	/**
	 * 
	 * @param dbc
	 * @return
	 */
	private String getDefaultSchema(DBCommon dbc)
	{
		// Used when no "-o" owner is given. Oracle and Tibero use the upper-cased user, MSSQL uses
		// "dbo", and MySQL and DB2 use the database name, or the SID when the name is null. Other
		// types get null, which JDBC metadata calls treat as not narrowing by schema.
		String schema = null;
		
		if(dbc._DB_TYPE==Constants.DBTYPE_ORACLE || dbc._DB_TYPE==Constants.DBTYPE_TIBERO)
		{
			schema = dbc._USER.toUpperCase();
		}
		else if(dbc._DB_TYPE==Constants.DBTYPE_MSSQL)
		{
			schema = "dbo";
		}
		else if(dbc._DB_TYPE==Constants.DBTYPE_MYSQL)
		{
			schema = dbc._DBNAME!=null?dbc._DBNAME:dbc._SID ;
		}
		else if(dbc._DB_TYPE==Constants.DBTYPE_DB2_UNIVERSAL)
		{
			schema = dbc._DBNAME!=null?dbc._DBNAME:dbc._SID ;
		}
		
		return schema;
		
	}
	
    /**
     * this method does return Table Information(name, column list, column type) in DB
     * @return 
     * <pre>
     * [0] -> Map( 
     *    { key : column info  , value : column name }, 
     *    { key : column info  , value : column type }, 
     *    { key : column info  , value : column size }, 
     *    { key : column info  , value : practal size }, 
     *    { key : column key info , value : column key size }
     *    )
     * </pre>
     */
    private List getTableInfo(Connection conn, String schemaName, String tableName)
		throws SQLException
    {
    	// Returns one Hashtable per column of the table. getColumns takes the table name as a
    	// pattern, so the exact, case-sensitive name check keeps out columns of other tables that
    	// also match. The primary-key list is fetched again for each column. NULLABLE is stored
    	// but not used by exportSchema.
    	List tableInfo = new ArrayList();

    	ResultSet tableSet = null;
		
        try
        {
        	String fTableName;
            String columnName;
            int columnType;
            int columnSize;
            int columnDecimalSize;
            boolean isNullable;
            
            ISMAdmin.info("get table info : " + schemaName + "  " + tableName);

            tableSet = conn.getMetaData().getColumns(conn.getCatalog(), schemaName, tableName, null);

            while(tableSet.next())
            {
                fTableName = tableSet.getString(TABLE_NAME);
                columnName = tableSet.getString(COLUMN_NAME);
                columnType = tableSet.getInt(DATA_TYPE);
                columnSize = tableSet.getInt(COLUMN_SIZE);
                columnDecimalSize = tableSet.getInt(DECIMAL_DIGITS);
                isNullable = (tableSet.getInt(NULLABLE) == 1); // 1 : nullable. 0 : not nullable
				
				if(fTableName.equals(tableName))
				{
				    // The practal value is the decimal scale. For example, size 10 with scale 2
				    // gives practal 2, and size 10 with scale 0 gives 0.
					int realColumnSize = columnDecimalSize;
					boolean isKey = false;

					List primaryKeys = DBUtility.getPrimaryKeyFields(conn, schemaName, tableName);

					for(int i=0; i<primaryKeys.size(); i++)
					{
						String key = (String)primaryKeys.get(i);

						if(key.equals(columnName))
						{
							isKey = true;
							break;
						}
					}

				    Hashtable map = new Hashtable();
				    map.put(COLUMN_NAME, columnName);
				    // The type is stored as the string DBUtility.convertJavaDataType returns.
				    // Export writes it as the type attribute, which createTable later compares
				    // against string, number, date, timestamp, clob and blob.
				    map.put(DATA_TYPE, DBUtility.convertJavaDataType(columnType));
				    map.put(COLUMN_SIZE, Integer.valueOf(columnSize));
				    map.put(PRACTAL_SIZE, Integer.valueOf(realColumnSize));
				    map.put(NULLABLE, Boolean.valueOf(isNullable));
				    map.put(KEY, Boolean.valueOf(isKey));
				    tableInfo.add(map);
				}
            }
        }
        finally
        {
			DBUtility.close(tableSet);
        }
        
        return tableInfo;
    }	
	
	/**
	 * 
	 * @param schema
	 */
	private void importSchema(String schema)
	{
		// Opens the configured database, parses the XML file and walks the root's children twice.
		// The first pass handles table elements: createTable when there is no alter attribute,
		// otherwise alterTable. The second pass handles index elements. Tag names are compared
		// without regard to case. Text children have node names that match neither tag.
		CommonDatabase db = null;
		
		try
		{
			DBCommon dbCommon = Common.getResourceDB(Common.getProperty("rule.db.resource"));
			
			db = DatabaseFactory.getDatabase(dbCommon._DB_TYPE, dbCommon, false);
			
			db.init(dbCommon);
			
			db.connect();
			
			if (schema == null)
				schema = getDefaultSchema(dbCommon);
			
			Document doc = XMLUtil.getDocument(filename);
			
			Element docElement = doc.getDocumentElement();
			
			NodeList table = docElement.getChildNodes();
			
			int tableCount = table.getLength();
					
			boolean hasIndex = false;
			
			Connection conn = db.getConnection();
			// With auto-commit on, each DDL statement and each inserted row is committed as soon
			// as it runs.
			conn.setAutoCommit(true);

			for(int i=0; i<tableCount; i++)
			{
				Node child = table.item(i);
				
				String tagName = child.getNodeName();
				
				if (tagName.equalsIgnoreCase("table"))
				{
					String command = XMLUtil.getAttributeValue(child, "alter");
					
					if (command == null || command.length() == 0)
						createTable(conn, schema, child, dbCommon._DB_TYPE);
					else
						alterTable(conn, schema, child, dbCommon._DB_TYPE);
				}
				
				if (tagName.equalsIgnoreCase("index"))
				{
					hasIndex = true;
				}
			}
			
			// The second pass runs only if the first pass saw at least one index element. An index
			// with type="drop" is dropped, and every other index is created.
			for(int i=0; i<tableCount; i++)
			{
				if (!hasIndex) break;
				
				Node child = table.item(i);
				
				String tagName = child.getNodeName();
				
				if (tagName.equalsIgnoreCase("index"))
				{
					String command = XMLUtil.getAttributeValue(child, "type");
					if(command!=null && command.equalsIgnoreCase("drop"))
						dropIndex(conn, child, dbCommon._DB_TYPE);
					else
						createIndex(conn, child, dbCommon._DB_TYPE);
				}
			}
		}
		catch(Exception ex)
		{
			// Any exception that escapes ends the whole import. Tables, rows and indexes already
			// processed stay in place.
			ISMAdmin.error("db error", ex);
		}
		finally
		{
			if(db!=null) 
				db.close();	
		}		
	}
	
    /**
     * Builds one parameterised statement, for example "insert into T(A,B) values(?,?)", and runs
     * it once per row. Values are bound by position, so a row with more values than there are
     * columns fails at columnTypes[index].
     */
    private void insertData(Connection conn, String tableName, String[] columns, Integer[] columnTypes, String[][] data, int duplicateCaption)
    {
        if (data == null || data.length <= 0)
        	return;
        
        ISMAdmin.debug("initial data count of " + tableName + " is " + data.length);
        
        PreparedStatement stmt = null;

        String preSql = "insert into " + tableName + "(";
        String postSql = " values(";

        for(int i=0; i<columns.length; i++)
        {
            preSql += columns[i];
            postSql += "?";
            
            if (i < columns.length - 1)
            {
            	preSql += ",";
            	postSql += ",";
            }
        }
        
        postSql += ")";
        preSql += ")";
        
        String sql = preSql + postSql;
        
        ISMAdmin.debug("insert query[" + sql + "]");
        
        try
        {
            stmt = conn.prepareStatement(sql);

            for(int i=0; i<data.length; i++)
            {
                stmt.clearParameters();
                
                for(int index=0; index<data[i].length; index++)
                {
					// The literal text "null" is bound as SQL NULL whatever the column type.
					if("null".equals(data[i][index]))
					{
                        stmt.setString(index+1, null);
					}
                    else
                    {
						ISMAdmin.debug("parameter index[" + (index+1) + "][" + data[i][index] + "]");
                		
						// Only DATE columns are parsed as dates. TIMESTAMP, CLOB and BLOB columns
						// fall through to the string branch. The date is tried first with
						// milliseconds and then as a date alone. If the text is blank, or the
						// parse yields null, the current time is used. If the second parse throws,
						// the outer catch ends this table's insert.
						if(columnTypes[index].intValue()==Types.DATE)
                        {
	                		Date d = null;
	                		
	                		if(data[i][index]!=null && data[i][index].trim().length()>0)
	                		{
		                		try
		                		{
		                			d = Utility.getDate("yyyy-MM-dd HH:mm:ss.S", data[i][index]);
		                		}
		                		catch(Exception ex)
		                		{
		                			d = Utility.getDate("yyyy-MM-dd", data[i][index]);
		                		}
		                		
		                		if(d==null)
		                			d = new Date();
	                		}
	                		else
	                		{
	                			d = new Date();
	                		}
	                		
                            stmt.setTimestamp(index+1, new Timestamp(d.getTime()));
                        }
						else if(columnTypes[index].intValue()==Types.NUMERIC)
						{
                            // A blank number becomes 0. Text that BigDecimal cannot parse throws,
                            // and the outer catch ends this table's insert.
                            if(data[i][index]==null || data[i][index].trim().length()<=0)
                            	data[i][index] = "0";
                            
                            stmt.setBigDecimal(index+1, new BigDecimal(data[i][index]));
						}
						else
                        {
                        	// In the string branch, a missing value is bound as an empty string
                        	// rather than NULL.
                        	if(data[i][index]==null)
                        		stmt.setString(index+1, "");
                        	else
                        		stmt.setString(index+1, data[i][index]);                            	
                        }
                    }
                }
                try
                {
                	stmt.executeUpdate();
        		}
                catch(Exception ex)
                {
                	// Duplicate-key errors are ignored only in skip mode. Any other error is
                	// rethrown to the outer catch, which stops the remaining rows. Because
                	// auto-commit is on, rows inserted before the failure are already committed.
                	if (Utility.isSQLDuplicated(ex) && duplicateCaption == MODE_SKIP)
                	{
                		// next row
                	}
                	else
                	{
                		ISMAdmin.error("insert data error.", ex);
                		throw ex;
                	}
                }
            }
            conn.commit();
        }
        catch(Exception ex)
        {
            try { conn.rollback(); } catch(Exception e) {}
            ISMAdmin.error("failed to add initial data for table " + tableName, ex);
        }
        finally
        {
        	DBUtility.close(stmt);
        }
    }

    /**
     * 
     * @param args
     * @return
     */
	private boolean parseArgument(String[] args)
	{
		// At least a command and a filename are required. Both commands take args[1] as the
		// filename and parse options from index 2. Any other command returns false.
		if (args.length < 2)
			return false;
		
		boolean check = false;		
		int cursor = 0;
		
		if (args[cursor].equals("import"))
		{
			filename = args[1].toString();
			cursor = 2;
			check = parseModeArgument(args, cursor);
		}
		else if (args[cursor].equals("export"))
		{
			filename = args[1].toString();
			cursor = 2;
			check = parseModeArgument(args, cursor);
		}
		
		return check;
	}

	/**
	 * 
	 * @param args
	 * @param cursor
	 * @return
	 */
	private boolean parseModeArgument(String[] args, int cursor)
	{
		// "-m", "-o" and "-c" each consume the next argument, so a flag given as the last argument
		// makes args[cursor] throw. Every option is accepted for both commands, even though export
		// uses only "-c" and "-o" and import uses only "-m" and "-o". Unrecognised tokens are
		// skipped one at a time.
		while (cursor < args.length)
		{
			if (args[cursor].equals("-m"))
			{
				++cursor;
				
				if (args[cursor].equals("ask"))
					importMode = MODE_ASK;
				else if (args[cursor].equals("update"))
					importMode = MODE_UPDATE;
				else if (args[cursor].equals("skip"))
					importMode = MODE_SKIP;
				else
				{
					ISMAdmin.error("mode setting fail. [" + args[cursor] + "] mode - ask, update, skip.");
					return false;
				}
			
				++cursor;
			}
			else if (args[cursor].equals("-o"))
			{
				++cursor;
				
				schema = args[cursor];
				
				++cursor;
			}
			else if (args[cursor].equals("-c"))
			{
				++cursor;
				
				try
				{
					count = Integer.parseInt(args[cursor]);
				}
				catch(Exception ex)
				{
					ISMAdmin.error("failed count parse. [" + args[cursor]);
					return false;	
				}
				
				++cursor;
			}
			else
			{
				// ignore unknown argument
				++cursor;
			}
		} // while
		
		return true;
	}
}
