/*
 * Reads the live database catalogue through JDBC metadata and writes a create table statement for
 * each table of one schema. main reads the command-line options into static fields for the output
 * file, owner and exclude list. generateSchema then connects through the configured resource pool
 * and lists the schema's tables. For each included table it gathers the primary key columns and
 * the columns, then emits the statement through write. Tables named in the exclude properties file
 * are passed over by isIncluded, and lookup failures are logged per table so the run continues.
 */
package com.galtetia.util;

import com.galtetia.common.Common;
import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.database.DBCommon;
import com.galtetia.common.database.DatabaseFactory;
import com.galtetia.common.logger.DefaultLogger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 *	존재하는 테이블 구조를 create table SQL 형식으로 생성하기 위한 유틸을 제공한다.
 *	
 */
public class SchemaSQLGenerator
{

	/**
	 *	테이블 리스트를 확인 후 각 테이블별로 create table 문을 생성한다.
	 */
	private void generateSchema() throws SQLException
	{
		OutputStream out = null;
		StringBuffer buff = new StringBuffer();
		
		String schemaFilePath = System.getProperty("ism.home")+"/"+schemaPath;

		DBCommon dbCommon = null;
		try
		{
			String resource_pool = Common.getProperty("rule.db.resource");
			dbCommon = Common.getResourceDB(resource_pool);
			database = DatabaseFactory.getDatabase(dbCommon._DB_TYPE, dbCommon, false);

			database.init(dbCommon);
			database.connect();
			
			statement = database.createStatement();
			
			// Without -f the statements go to an in-memory buffer that this method only writes to
			// and then closes.
			if(!useBuffer)
			{
				if(DefaultLogger.getLevel()>=DefaultLogger.NORMAL)
					DefaultLogger.logN("result will be saved to "+outputFile);

				out = new FileOutputStream(new File(outputFile));
			}
			else
			{
				out = new ByteArrayOutputStream();
			}
			
			ResultSet rset = null;
			ResultSet rcolumn = null;
			ResultSet rpks = null;
			try
			{
				// The schema defaults to the connecting user's name upper-cased; a non-blank -o
				// value replaces it, also upper-cased, and the same name scopes the key and column
				// lookups below.
				String schemaName = dbCommon._USER.toUpperCase();
				if(ownerFilter != null&&ownerFilter.trim().length()>0)
				{
					schemaName = ownerFilter.toUpperCase();
				}
				
				DatabaseMetaData mdata = database.getConnection().getMetaData();
				// Only catalogue entries of type TABLE are listed, so views and other object kinds
				// are left out.
				rset = mdata.getTables(null, schemaName, null, new String[]{"TABLE"});
				
				String[] columns = database.getColumnNames(rset);
				
				while(rset.next())
				{
					String tableName = rset.getString("TABLE_NAME");
					
					// A false result from isIncluded means the table is skipped.
					if(!isIncluded(tableName)) continue;
					
					if(DefaultLogger.getLevel()>=DefaultLogger.TRACE)
					{
						for(int i = 0; i<columns.length; i++)
							DefaultLogger.logT("tables [" +
									columns[i] + "][" + rset.getString(columns[i])+"]");
					}
					Vector primaryColumns = new Vector();
					
					// The header is written before the key and column lookups, so a table whose
					// lookups fail still yields a create table block.
					write(out, "create table ");
					write(out, tableName);
					write(out, "(\n");
					
					try
					{
						mdata = database.getConnection().getMetaData();
						rpks = mdata.getPrimaryKeys(null, schemaName, tableName.toUpperCase());
						
						String[] pkColumns = database.getColumnNames(rpks);
						
						while(rpks.next())
						{
							if(DefaultLogger.getLevel()>=DefaultLogger.TRACE)
							{
								for(int i = 0; i<pkColumns.length; i++)
									DefaultLogger.logT("primary columns [" +
											pkColumns[i] + "][" + rpks.getString(pkColumns[i])+"]");
							}
							
							primaryColumns.add(rpks.getString("COLUMN_NAME"));
						}
					}
					catch(Exception e)
					{
						// On a failed key lookup the table is written without a primary key
						// clause.
						DefaultLogger.logW(e, "failed to get primary key for table "
								+ tableName);
					}
					finally
					{
						try
						{
							if(rpks != null)
								rpks.close();
						}
						catch(Exception e){}
					}
					
					// hasPk turns true only when at least one key column was found; keys ID and
					// SEQ give pkSQL as primary key(ID,SEQ) followed by a newline.
					boolean hasPk = false;
					String pkSQL = "primary key(";
					for(int i = 0; i<primaryColumns.size(); i++)
					{
						pkSQL += (String)primaryColumns.get(i);
						if(i<primaryColumns.size()-1)
							pkSQL += ",";
						hasPk = true;
					}
					pkSQL += ")\n";
					
					Vector columnSQLs = new Vector();
					
					try
					{
						mdata = database.getConnection().getMetaData();
						// Columns are looked up by table name within the same schema as the
						// table list.
						rcolumn = mdata.getColumns(null, schemaName, tableName.toUpperCase(),null);
						String[] names = database.getColumnNames(rcolumn);
						
						while(rcolumn.next())
						{
							if(DefaultLogger.getLevel()>=DefaultLogger.TRACE)
							{
								for(int i = 0; i<names.length; i++)
								{
									DefaultLogger.logT("columns [" +
											names[i] + "][" + rcolumn.getString(names[i])+"]");
								}
							}
							
							String name = rcolumn.getString("COLUMN_NAME");
							int type = rcolumn.getInt("DATA_TYPE");
							int size = rcolumn.getInt("COLUMN_SIZE");
							int digit = rcolumn.getInt("DECIMAL_DIGITS");
							String columnType = rcolumn.getString("TYPE_NAME");
							// The second number below is DECIMAL_DIGITS. For example, size 10
							// with digits 2 gives (10,2), while digits 0 gives (10,0).
							
							int nullable = rcolumn.getInt("NULLABLE");
							
							String columnSQL = null;
							// CHAR and VARCHAR take only the size, and the date, time, timestamp,
							// blob and clob types take none. Every other JDBC type takes size and
							// digits, whether or not it is numeric.
							if(type == java.sql.Types.CHAR || type==java.sql.Types.VARCHAR)
							{
								columnSQL = name + " " + columnType +
									"("+size+")";
							}
							else if(type == java.sql.Types.DATE ||
									type == java.sql.Types.TIME || 
									type == java.sql.Types.TIMESTAMP || 
									type == java.sql.Types.BLOB || 
									type == java.sql.Types.CLOB
									)
							{
								columnSQL = name + " " + columnType;
							}
							else
							{
								columnSQL = name + " " + columnType +
									"("+size+","+digit+")";
							}
							
							columnSQLs.add(columnSQL);
						}
						
						// Column lines are written only after every column was read, so a failure
						// part-way writes no column lines while a found key clause is still
						// written.
						for(int i = 0; i<columnSQLs.size(); i++)
						{
							write(out, (String)columnSQLs.get(i));
							// A comma follows every column but the last, and the last too when a
							// key clause comes after it: columns ID and NAME with key ID give ID
							// ..., then NAME ..., then primary key(ID).
							if(i<columnSQLs.size()-1||hasPk)
								write(out, ",");
							write(out, "\n");
						}
					}
					catch(Exception e)
					{
						DefaultLogger.logE(e, "failed to view table "+tableName);
					}
					finally
					{
						try
						{
							if(rcolumn != null)
								rcolumn.close();
						}
						catch(Exception e){}
					}
					
					if(hasPk)
					{
						write(out, pkSQL);
					}
					
					write(out, ");\n\n");
				}
			}
			catch(Exception e)
			{
				DefaultLogger.logE(e, "failed to view tables ");
			}
			finally
			{
				try
				{
					if(rset != null)
						rset.close();
				}
				catch(Exception e){}
			}
		}
		catch(Exception e)
		{
			DefaultLogger.logE(e, e.getMessage());
		}
		finally
		{
			try
			{
				if(statement != null)
					statement.close();
			}
			catch(Exception e){}
			
			if(database != null)
				database.close();
		}
		// The output stream is closed after the database, even when earlier steps failed, and a
		// close error is ignored.
		try
		{
			if(out != null)
				out.close();
		}
		catch(Exception e){}
	}
	
	// 제외 목록이 주어졌고 테이블이 그 목록에 있으면 false 를 반환한다 (해당 테이블은 건너뜀).
	private static boolean isIncluded(String tableName)
	{
		// Without an exclude file every table is processed. With one, the tables whose keys are
		// listed, compared without regard to case, are skipped.
		if(excludedTables == null) return true;
		
		// Every call scans all exclude keys, so the lookup cost grows with the size of the list.
		for(Enumeration en = excludedTables.keys(); en.hasMoreElements(); )
		{
			String table = (String)en.nextElement();
			
			if(table.equalsIgnoreCase(tableName))
				return false;
		}
		
		return true;
	}
	
	private static void write(OutputStream out, String output)
	{
		if(out == null)
		{
			if(DefaultLogger.getLevel()>=DefaultLogger.NORMAL)
				DefaultLogger.logN("output stream is null.. no logging");
			return;
		}
		
		if(output == null)
			return;
		
		try
		{
			// Text is encoded with the platform default charset and flushed on each call; a write
			// error is logged and not rethrown, so generation goes on with the next piece.
			out.write(output.getBytes());
			out.flush();
		}
		catch(Exception e)
		{
			DefaultLogger.logE(e, "failed to write to output stream");
		}
	}
	
	private String schemaPath = "data/ism_schema.sql";
	/**
	 * main overwrites this default with the -f value, which may be null; in that case useBuffer
	 * stays true and no file is opened.
	 */
	private static String outputFile = "schema.xml";
	private static String ownerFilter = null;
	private static String excludeFile = null;
	/**
	 * Filled from the -x file as properties whose keys are table names; values play no part. If
	 * loading fails the object stays set but empty, so no table is excluded.
	 */
	private static Properties excludedTables = null;
	
	private static boolean useBuffer = true; 
	
	public static void main(String[] args)
	{
		try
		{
			Common.init();
		}
		catch(Exception e)
		{
			DefaultLogger.logE(e, e.getMessage());
			System.exit(1);
		}
		Hashtable params = Utility.parseArguments(args);
		
		try
		{
			// -c is only checked for being a number; the parsed value is dropped and a bad value
			// is just logged.
			Integer.parseInt((String)params.get("-c"));
		}
		catch(Exception e)
		{
			DefaultLogger.logE(e, "failed to convert input param to count value ["+
													params.get("-c")+"]");
		}
		
		outputFile = (String)params.get("-f");
		if(outputFile == null)
		{
			DefaultLogger.logW("no output file assigned. only 10 records of each table will be printed.");
		}
		else
			useBuffer = false;
		
		ownerFilter = (String)params.get("-o");
		excludeFile = (String)params.get("-x");
		
		if(excludeFile!=null&&excludeFile.trim().length()>0)
		{
			excludedTables = new Properties();
			try
			{
				excludedTables.load(new FileInputStream(new File(excludeFile)));
			}
			catch(Exception e)
			{
				DefaultLogger.logE(e, e.getMessage());
			}
		}
		
		SchemaSQLGenerator generator = new SchemaSQLGenerator();
		try
		{
			generator.generateSchema();
		}
		catch(Exception e)
		{
			DefaultLogger.logE(e, e.getMessage());
		}
	}

	/**
	 * database and statement are set by generateSchema and closed in its outer finally.
	 */
	private CommonDatabase database;
	private Statement statement;
}
