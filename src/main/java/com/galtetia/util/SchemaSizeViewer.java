/*
 * Reports, for each table of one schema, the sum of its columns' declared sizes and its row count.
 * main reads the -f, -o and -x options into static fields and calls reportSizes. reportSizes
 * connects through the configured resource pool and lists the schema's tables through JDBC
 * metadata. For each included table it adds up COLUMN_SIZE over the columns, runs a count query on
 * the shared statement and logs one line. A failure on one table is logged and the loop moves to
 * the next.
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
 *	각 테이블의 컬럼 크기 합계와 레코드 수를 확인하기 위한 유틸을 제공한다.
 *	
 */
public class SchemaSizeViewer
{

	/**
	 *	테이블 리스트를 확인 후 각 테이블별로 컬럼 크기 합계와 레코드 수를 로그로 출력한다.
	 */
	private void reportSizes() throws SQLException
	{
		OutputStream out = null;
		
		DBCommon dbCommon = null;
		try
		{
			String resource_pool = Common.getProperty("rule.db.resource");
			dbCommon = Common.getResourceDB(resource_pool);
			database = DatabaseFactory.getDatabase(dbCommon._DB_TYPE, dbCommon, false);

			database.init(dbCommon);
			database.connect();
			
			statement = database.createStatement();
			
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
			ResultSet rpk = null;
			try
			{
				// The same schema name scopes the table listing and every lookup below: the user's
				// name upper-cased unless a non-blank -o value replaces it.
				String schemaName = dbCommon._USER.toUpperCase();
				if(ownerFilter != null&&ownerFilter.trim().length()>0)
				{
					schemaName = ownerFilter.toUpperCase();
				}
				
				DatabaseMetaData mdata = database.getConnection().getMetaData();
				rset = mdata.getTables(null, schemaName, null, new String[]{"TABLE"});
				
				String[] columns = database.getColumnNames(rset);
				
				while(rset.next())
				{
					String tableName = rset.getString("TABLE_NAME");
					
					// Tables listed in the exclude file are skipped.
					if(!isIncluded(tableName)) continue;
					
					if(DefaultLogger.getLevel()>=DefaultLogger.TRACE)
					{
						for(int i = 0; i<columns.length; i++)
							DefaultLogger.logT("tables [" +
									columns[i] + "][" + rset.getString(columns[i])+"]");
					}
					// totalSize adds the declared COLUMN_SIZE of each column, so columns of size
					// 10, 20 and 22 give 52; it is a declared width sum, not a measure of stored
					// data.
					int totalSize = 0;
					Vector columnSQLs = new Vector();
					
					try
					{
						mdata = database.getConnection().getMetaData();
						// Columns are matched by table name within the same schema as the table list.
						rcolumn = mdata.getColumns(null, schemaName, tableName.toUpperCase(),null);
						String[] names = database.getColumnNames(rcolumn);
						
						while(rcolumn.next())
						{
							if(DefaultLogger.getLevel()>=DefaultLogger.TRACE)
							{
								for(int i = 0; i<names.length; i++)
									DefaultLogger.logT("columns [" +
											names[i] + "][" + rcolumn.getString(names[i])+"]");
							}
							
							int size = rcolumn.getInt("COLUMN_SIZE");
							rcolumn.getInt("DECIMAL_DIGITS");
							
							totalSize += size;
						}
						
						int rowCount = 0;
						// The table name is put into the SQL as it is, and a full count(*) can be
						// slow on large tables.
						// An owner given by -o qualifies the table; otherwise the connection's own
						// schema is used.
						String rcnt = "select count(*) from "+
							(ownerFilter != null&&ownerFilter.trim().length()>0 ? schemaName+"." : "")+tableName;
						
						// The shared statement is reused here and closed at the end; its result set is closed per table.
						rpk = statement.executeQuery(rcnt);
						
						// With several rows the last value is kept; with none, rowCount stays 0.
						while(rpk.next())
						{
							rowCount = rpk.getInt(1);
						}
						
						// The line holds the table name, size sum and row count separated by tabs,
						// for example ORDERS, 52 and 1200.
						DefaultLogger.logN(tableName+"\t"+totalSize+"\t"+rowCount);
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
						}catch(Exception e){}
						
						try
						{
							if(rpk != null)
								rpk.close();
						}catch(Exception e){}
					}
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
		if(excludedTables == null) return true;
		
		for(Enumeration en = excludedTables.keys(); en.hasMoreElements(); )
		{
			String table = (String)en.nextElement();
			
			// Matching ignores case, so an exclude key written orders skips a table listed as
			// ORDERS.
			if(table.equalsIgnoreCase(tableName))
				return false;
		}
		
		return true;
	}
	
	private static String outputFile = "schema.xml";
	private static String ownerFilter = null;
	private static String excludeFile = null;
	/**
	 * Keys of the -x properties file are the excluded table names; if loading fails the object
	 * stays set but empty and every table is reported.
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
		
		// A non-null -f value turns useBuffer off so reportSizes opens that file; without it an
		// in-memory stream is used instead.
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
		
		SchemaSizeViewer viewer = new SchemaSizeViewer();
		try
		{
			viewer.reportSizes();
		}
		catch(Exception e)
		{
			DefaultLogger.logE(e, e.getMessage());
		}
	}

	/**
	 * Both are set by reportSizes and closed in its outer finally, the database after the
	 * statement.
	 */
	private CommonDatabase database;
	private Statement statement;
}
