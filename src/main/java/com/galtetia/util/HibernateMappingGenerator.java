/*
 * Generates a Hibernate mapping XML from the table metadata of the resource database. main reads
 * the -f output file, -o schema owner and -x exclude list into static fields. generateMapping then
 * connects, lists the owner's tables through JDBC metadata, and writes one class element per
 * included table with a property per column. Without -f the document goes to an in-memory buffer
 * that is not kept. Every write goes through writeString, which encodes euc-kr and flushes.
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
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

public class HibernateMappingGenerator
{
	/**
	 * Created after connect and closed in generateMapping's outer finally; the metadata queries do
	 * not use it.
	 */
	private Statement statement;
	private CommonDatabase database;

	/**
	 * Overwritten by the -f value in main, so it is null when -f is absent.
	 */
	private static String outputFile = "schema.xml";
	private static String ownerOverride = null;
	private static String excludeFilePath = null;
	/**
	 * Only the keys of the loaded properties are used, as table names compared ignoring case.
	 */
	private static Properties excludedTables = null;
	/**
	 * True unless -f is given; then generateMapping writes to a file instead of a
	 * ByteArrayOutputStream.
	 */
	private static boolean writeToMemory = true;

	public static void main( String[] argv )
	{		
		// A failed Common.init ends the process with status 1 before any option is read.
		try { Common.init(); }
		catch( Exception ex ) { DefaultLogger.logE( ex, ex.getMessage() ); System.exit(1); }
		
		Hashtable arguments = Utility.parseArguments( argv );
		outputFile = (String) arguments.get("-f");
		if( outputFile == null ) DefaultLogger.logW( "no output file assigned. only 10 records of each table will be printed." );
		else writeToMemory = false; 
		// A blank -o is ignored later and the connection's user name is used as owner.
		ownerOverride = (String) arguments.get("-o");
		excludeFilePath = (String) arguments.get("-x");
		if( excludeFilePath != null && excludeFilePath.trim().length() > 0 )
		{
			excludedTables = new Properties();
			// A missing or unreadable file leaves an empty list loaded, and then no table is
			// skipped.
			try { excludedTables.load( new FileInputStream( new File( excludeFilePath )) ); }
			catch( Exception ex ) { DefaultLogger.logE( ex, ex.getMessage() ); }
		}
				
		// generateMapping catches most failures itself; this catch logs what escapes, such as a
		// SQLException from closing the database.
		HibernateMappingGenerator me = new HibernateMappingGenerator();
		try { me.generateMapping(); }
		catch( Exception ex ) { DefaultLogger.logE( ex, ex.getMessage() );  }
	}
	

	/**
	 * Writes a Hibernate mapping of the tables of the resource DB to the output stream.
	 *
	 * @exception   SQLException	thrown when failed to close the database
	 */
	private void generateMapping() throws SQLException
	{
		DBCommon db = null;
		OutputStream os=null;
		try
		{
			db = Common.getResourceDB( Common.getProperty("rule.db.resource") );
			database = DatabaseFactory.getDatabase(db._DB_TYPE, db, false);
			database.init(db);			
			database.connect();
			
			statement = database.createStatement();
			
			if( !writeToMemory ) {
				if( DefaultLogger.getLevel() >= DefaultLogger.NORMAL ) DefaultLogger.logN( "result will be saved to " + outputFile );
				os = new FileOutputStream( new File( outputFile ) );
			}
			else {
				os = new ByteArrayOutputStream();
			}
			
			ResultSet resultTables = null;
			ResultSet resultColumns = null;
			ResultSet primaryKeys = null;
			
			// The header declares euc-kr, the same encoding writeString uses for every write.
			writeString( os, "<?xml version=\"1.0\" encoding=\"euc-kr\"?>\n"	);
			writeString( os, "<!DOCTYPE hibernate-mapping PUBLIC\n" );
			writeString( os, "\"-//Hibernate/Hibernate Mapping DTD 3.0//EN\"\n" );
			writeString( os, "\"http://hibernate.sourceforge.net/hibernate-mapping-3.0.dtd\">\n" );
			writeString( os, "<hibernate-mapping>\n" );
			
			//----------------------------------------------------------------------------
			//print tables and configure
			//----------------------------------------------------------------------------			
			try
			{
				// The owner is upper-cased for the metadata lookups; e.g. user scott or -o scott
				// both query schema SCOTT.
				String dbUserName = db._USER.toUpperCase();
				if( ownerOverride != null && ownerOverride.trim().length() > 0 )
					dbUserName = ownerOverride.toUpperCase();
				
				String[] types;
				types = new String[]{"TABLE"};
				// Only objects of type TABLE are requested, so views are left out.
				resultTables = database.getConnection().getMetaData().getTables(null, dbUserName, null, types );
				// These labels serve only the trace logging of each table row below.
				String[] resultTableColumns = database.getColumnNames(resultTables);
				while( resultTables.next() )
				{
					String tableName = resultTables.getString("TABLE_NAME");
					
					// Tables listed in the -x file are skipped.
					if( !isIncludedTable( tableName )	) continue;
					
					if( DefaultLogger.getLevel() >= DefaultLogger.TRACE )
						for( int i=0; i<resultTableColumns.length; i++ )
							DefaultLogger.logT( "tables [" + resultTableColumns[i] + "][" + resultTables.getString(resultTableColumns[i]) + "]" );
					
					// The class name is the fixed text ClassName for every table; only the table
					// attribute varies.
					writeString( os, "<class name=\"ClassName\" table=\"" + tableName + "\">\n" );
					
					//---------------------------------------------------------
					//get primary key for table
					//---------------------------------------------------------
					try
					{
						// Primary keys are only logged at trace level and nothing from them is
						// written to the mapping. A failure here is logged and the table's columns
						// are still written.
						primaryKeys = database.getConnection().getMetaData().getPrimaryKeys( null, dbUserName, tableName.toUpperCase() );					
						String[] primaryKeyColumns = database.getColumnNames(primaryKeys);
						while( primaryKeys.next() )
						{
							if( DefaultLogger.getLevel() >= DefaultLogger.TRACE )
								for( int i=0; i<primaryKeyColumns.length; i++ )
									DefaultLogger.logT( "primary columns [" + primaryKeyColumns[i] + "][" + primaryKeys.getString(primaryKeyColumns[i]) + "]" );
						}
					}
					catch( Exception ex ) { DefaultLogger.logE( ex, "failed to get primary key for table " + tableName ); }
					finally { try { if( primaryKeys != null ) primaryKeys.close(); } catch( Exception vcl ) {} }
					
					//---------------------------------------------------------
					//get fields for tables					
					//---------------------------------------------------------
					try
					{														
						// Columns are read from the same schema as the table.
						resultColumns = database.getConnection().getMetaData().getColumns( null, dbUserName, tableName.toUpperCase(), null );
						String[] resultColumnColumns = database.getColumnNames(resultColumns);
						// Each column becomes one property: its lower-cased name as the property
						// name, and the original name with COLUMN_SIZE in the nested column
						// element.
						while( resultColumns.next() )
						{
							if( DefaultLogger.getLevel() >= DefaultLogger.TRACE )
								for( int i=0; i<resultColumnColumns.length; i++ )
									DefaultLogger.logT( "columns [" + resultColumnColumns[i] + "][" + resultColumns.getString(resultColumnColumns[i]) + "]" );
							
							String column_columnName = resultColumns.getString("COLUMN_NAME");
							int column_columnType = resultColumns.getInt("DATA_TYPE");
							int column_columnSize = resultColumns.getInt("COLUMN_SIZE");
							resultColumns.getInt("DECIMAL_DIGITS");
							
							writeString( os, "\t<property name=\"" );
							writeString( os, column_columnName.toLowerCase() );
							
							// Types not listed below, such as VARCHAR or CHAR, keep string; e.g.
							// an INTEGER column USER_ID gives name="user_id" type="number" with
							// column name="USER_ID".
							String typeName = "string";
							switch( column_columnType )
							{
								case java.sql.Types.BIGINT:
								case java.sql.Types.TINYINT:
								case java.sql.Types.DECIMAL:
								case java.sql.Types.DOUBLE:
								case java.sql.Types.FLOAT:
								case java.sql.Types.INTEGER:
								case java.sql.Types.NUMERIC:
								case java.sql.Types.SMALLINT:
									typeName = "number";
									break;
								case java.sql.Types.BLOB: typeName = "blob"; break;
								case java.sql.Types.CLOB: typeName = "clob"; break;
								case java.sql.Types.DATE: typeName = "date"; break;
								case java.sql.Types.TIMESTAMP: typeName = "timestamp"; break;
							}
							writeString( os, "\" type=\"" + typeName + "\">\n" );							
							writeString( os, "\t\t<column name=\"" + column_columnName + "\" length=\"" + column_columnSize + "\"/>\n" );
							writeString( os, "\t</property>" );
							writeString( os, "\n" );
						}												
					}
					catch( Exception ex ) { DefaultLogger.logE( ex, "failed to view table "+tableName ); }
					finally { try { if( resultColumns != null ) resultColumns.close(); } catch( Exception vcl ) {} }
					// Written even when reading the columns failed, so each class element is
					// closed.
					writeString( os, "</class>\n" );					
				}
			}
			catch( Exception ex ) { DefaultLogger.logE( ex, "failed to view tables "); }
			finally { try { if( resultTables != null ) resultTables.close(); } catch( Exception vcl ) {}  } //close the result set which was used in while phrase to prevent memory leak
		}
		catch( Exception ex ) { DefaultLogger.logE( ex, ex.getMessage() ); }
		finally {
			// Runs before the closing tag is written; the output stream stays open until the end
			// of the method.
			if( statement != null ) try { statement.close(); } catch( Exception nested ) {}
			if( database != null ) database.close();
		}
		
		// Written after the database is closed; if the failure came before the stream was opened,
		// os is null and writeString only logs.
		writeString( os, "</hibernate-mapping>\n" );
		if( os != null ) try { os.close(); } catch( Exception ex ){}
	}
		
	/**
	 * check if the input table is to be mapped
	 * 
	 * @param   sTableName		the input table to compare with the loaded exclude list
	 * @return  false if the table is listed in the exclude list, true otherwise
	 */
	private static boolean isIncludedTable( String sTableName )
	{
		// With no -x option every table is included.
		if( excludedTables == null ) return true;
		
		// Scans the keys comparing without case, so an entry EMP also excludes a table named emp.
		for( Enumeration<Object> e=excludedTables.keys(); e.hasMoreElements(); )
		{
			String s = (String) e.nextElement();
			if( s.equalsIgnoreCase(sTableName) ) return false;
		}
		return true;
	}
	
	/**
	 * write string to output stream; logs an error if output stream is null
	 * 
	 * @param   os			the output stream to write string to
	 */
	private static void writeString( OutputStream os, String s )
	{
		// Logs and returns on a null stream, so callers need not check it before each write.
		if( os == null ) { DefaultLogger.logE( "output stream is null.. no logging" ); return; }
		if( s == null ) return;
				
		// Encodes with euc-kr, the encoding the header declares.
		try { os.write( s.getBytes("euc-kr") );  os.flush(); }
		catch( Exception ex ) { DefaultLogger.logE( ex, "failed to write to output stream" ); }
	}
}
