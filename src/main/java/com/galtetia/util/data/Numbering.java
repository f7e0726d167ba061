/*
 * Assigns consecutive sequence numbers and today's date to rows of a table that have no number
 * yet, and returns how many rows it numbered. selectUpdate finds the table's primary key columns
 * with getPrimaryKeys and gets the starting point from getMax, which reads today's highest number.
 * It then walks the unnumbered rows in key order and queues one keyed update per row, committing
 * in batches. init must run first, and the constructor does this: it opens the repository
 * connection with auto-commit off, and every method here uses that shared connection.
 */
package com.galtetia.util.data;

import com.galtetia.common.Common;
import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.database.DBCommon;
import com.galtetia.common.database.DatabaseFactory;
import com.galtetia.common.exception.ISMException;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Date;
import java.util.Vector;

public class Numbering
{
	private PreparedStatement pstmt = null;
	private DBCommon dbprops;
	private CommonDatabase database;
	/**
	 * Rows per executeBatch and commit; with 2500 rows the loop commits after rows 1000 and 2000,
	 * and the last 500 go in the flush after the loop.
	 */
	static int BATCH_SIZE = 1000;

	/**
	 * Any failure in init is only printed, so the object is still built and later calls use
	 * whatever state init managed to set.
	 */
	public Numbering()
	{
		try
		{
			init();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void main(String args[])
	{
		Utility.printUsage("numbering test" , new String[]{"table_name","date_col" ,"seq_col"} , new String[]{"table_name","date_col","seq_col"});
		// Fewer than three arguments ends the program after the usage text, with exit status 0.
		if(args.length < 3) System.exit(0);

		try
		{
			Common.init();
		}
		catch(Exception e2)
		{
			e2.printStackTrace();
		}


		Numbering numbering = new Numbering();

		try
		{
			numbering.selectUpdate(args[0] , args[1] , args[2]);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}

	// table name , date column , sequence column
	public int selectUpdate(String table_name , String date_col , String seq_col) throws Exception
	{
		// Keys are looked up under the configured repository user, unless table_name carries its
		// own owner prefix, which getPrimaryKeys handles.
		String[] key_fields = getPrimaryKeys(table_name , dbprops._USER);
		String[] key_field_values = new String[key_fields.length];
		// Eight digits, year then month then day; the same string is both written to date_col and
		// used by getMax to find today's rows.
		String today = Utility.getFormattedDate("yyyyMMdd" , new Date());

		Statement stmt = null;
		ResultSet rs = null;
		int batch_cnt = 0;
		int total_cnt = 0;
		// The first row gets max + 1, so with today's max at 41 the rows are numbered 42, 43 and
		// so on.
		long seq = getMax(table_name , seq_col , date_col , today);
		
		// AND binds before OR, so this selects rows with a null date and a zero sequence, plus
		// every row whose sequence is null; ordering by the key makes numbers follow key order.
		String select_sql = "select * from " + table_name + 
			" where " + date_col + " is null and " + seq_col + "= 0 or " + seq_col + " is null order by ";

		for(int i=0; i < key_fields.length ; i++)
		{
			select_sql += key_fields[i];
			if(i < key_fields.length - 1) 
				select_sql += ", "; 
		}

		if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
		{
			DefaultLogger.logN("select sql [" + select_sql + "]");
		}


		// update sequence and date columns, matching the row by its primary key
		String update_sql = "update " + table_name + " set " + seq_col + " = ?, " + 
			date_col + " = ? where ";
			
		// Placeholder 1 is the sequence and 2 is the date, so key values bind from index 3; keys A
		// and B give "A = ?  and B = ? ".
		for(int i=0; i < key_fields.length ; i++)
		{
			update_sql += key_fields[i] + " = ? ";
			if(i < key_fields.length - 1)
				update_sql += " and ";
		}

		if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
		{
			DefaultLogger.logN("update query [" + update_sql + "]");
		}

		try
		{
			pstmt = database.createPreparedStatement(update_sql);
			stmt = database.createStatement();
			rs = stmt.executeQuery(select_sql);

			while(rs.next())
			{
				total_cnt++;
				// Pre-increment, so the value fetched by getMax is never reused.
				database.setParameter(pstmt , 1 , ++seq);
				database.setParameter(pstmt , 2 , today);

				for(int i=0; i < key_fields.length ; i++)
				{
					// Every key value is read and bound as a string, whatever the column type.
					key_field_values[i] = rs.getString(key_fields[i]);
					database.setParameter(pstmt , i+3 , key_field_values[i] ); 
				}
				pstmt.addBatch();

				if(DefaultLogger.getLevel() >= DefaultLogger.TRACE)
				{
					StringBuffer keysb = new StringBuffer();
					for(int i=0; i < key_fields.length ; i++)
					{
						keysb.append(key_fields[i]).append("=").append(key_field_values[i]).append(",");
					}
					DefaultLogger.logT("[" + total_cnt + "]update with key " + keysb.toString());					
				}

				batch_cnt++;
				if(batch_cnt == BATCH_SIZE)
				{
					pstmt.executeBatch();
					pstmt.clearParameters();
					batch_cnt = 0;
					database.commit();

					if(DefaultLogger.getLevel() >= DefaultLogger.TRACE)
					{
						DefaultLogger.logT("processed " + total_cnt);
					}
				}
			}

			// Flushes the remainder; when the row count is an exact multiple of BATCH_SIZE this
			// batch is empty.
			pstmt.executeBatch(); // Execute the collected batch
			pstmt.clearParameters();
			database.commit();

			if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
			{
				DefaultLogger.logN("processed : " + total_cnt);
			}
		}
		catch(Exception e)
		{
			if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
			{
				DefaultLogger.logN("failed to generate sequence");
			}

			// There is no rollback, so batches committed before the error stay in the table; the
			// caller sees the original exception.
			throw e;
		}
		finally
		{
			if(stmt != null)
			{
				try
				{
					stmt.close();
				}
				catch(Exception ignore)
				{}
			}

			if(rs != null)
			{
				try
				{
					rs.close();
				}
				catch(Exception ignore)
				{}
			}

			if(pstmt != null)
			{
				try
				{
					pstmt.close();
				}
				catch(Exception ignore)
				{}
			}

		}

		// The count of rows selected and queued for update, including the final batch.
		return total_cnt;
	}

	/**
	 * Column labels of the result set returned by JDBC DatabaseMetaData.getPrimaryKeys.
	 */
	private String column_name_field = "COLUMN_NAME"; 
	private String tablename_field = "TABLE_NAME";
	private String owner_field = "TABLE_SCHEM";

	public String[] getPrimaryKeys(String table_name , String owner) throws Exception
	{
		Connection con = database.getConnection();
		DatabaseMetaData dmd = null;
		ResultSet rs = null;
		String tmp_owner = owner;
		String row_owner;
		String tmp_field;
		String tmp_table;
		String tmp_table_name = table_name;

		Vector na = new Vector();

		// if input table has owner information
		int index = -1;
		// Splits at the first dot, so "OWN.TAB" looks up owner OWN and table TAB instead of the
		// given owner.
		if((index = table_name.indexOf(".")) != -1)
		{
			tmp_owner = table_name.substring(0 , index);
			tmp_table_name = table_name.substring(index+1);

			if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
			{
				DefaultLogger.logN("table is owned by another user. " + 
					"change user and table name "	+ tmp_owner + "," + tmp_table_name);
			}
		}
		
		try
		{
			dmd = con.getMetaData();
			// Catalog is an empty string, and both names are upper-cased before the lookup.
			rs = dmd.getPrimaryKeys("" , tmp_owner.toUpperCase()  , tmp_table_name.toUpperCase());
			

			while(rs.next())
			{
				row_owner = rs.getString(owner_field);
				// Rows are checked again against owner and table, ignoring case. Drivers without
				// schemas (MySQL) give no owner, and the table check alone applies.
				if(row_owner != null && !row_owner.toUpperCase().equals(tmp_owner.toUpperCase())) continue; 

				tmp_table = rs.getString(tablename_field);
				if(!tmp_table.toUpperCase().equals(tmp_table_name.toUpperCase())) continue;

				tmp_field = rs.getString(column_name_field);
				na.add(tmp_field);
			}
		}
		catch(Exception e)
		{
			DefaultLogger.logE(e , "failed to get primary key information");
			throw e;
		}


		// print key names
		if(DefaultLogger.getLevel() >= DefaultLogger.TRACE)
		{
			StringBuffer sb = new StringBuffer();
			for(int i=0; i < na.size(); i++)
			{
				sb.append((String)na.get(i)).append(",");
			}
			DefaultLogger.logT("primary key fields : " + sb.toString());
		}

		// Names come back in result-set order; an empty array means no key rows matched.
		return (String[])na.toArray(new String[0]);
	}


	public void init() throws ISMException
	{
		dbprops = Common.getResourceDB("repository");
		database = DatabaseFactory.getDatabase( dbprops._DB_TYPE, dbprops, false );

		database.init(dbprops);
		database.connect();
		database.setAutoCommit(false);
		
		// A failed connection is logged, not thrown, so the first query run later is where it
		// fails.
		if(!database.isConnected())
		{
			Exception exception = database.getException();
			
			if(exception!=null)
				DefaultLogger.logE(exception,"failed to connect to repository");
				
			return;
		}
	}

	// function to get max sequence from sequence field
	public long getMax(String table_name , String seq_col , String date_col , String today) throws Exception
	{
		Statement stmt = null;
		ResultSet rs = null;
		long seq = 0;
		// date_col is compared to today's quoted yyyyMMdd string; with no rows for today, max is
		// SQL NULL, getLong gives 0, and numbering starts at 1.
		String get_seq_query = "select max(" + seq_col + ") from " + table_name + 
			" where " + date_col + " = '" + today + "'";

		if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
		{
			DefaultLogger.logN("max query [" + get_seq_query + "]");
		}

		try
		{
			stmt = database.createStatement();
			rs = stmt.executeQuery(get_seq_query);
			while(rs.next())
			{
				seq = rs.getLong(1);
				if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
				{
					DefaultLogger.logN("current max : " + seq);
				}
			}			
		}
		catch(Exception e)
		{
			DefaultLogger.logE(e , "failed to get max sequence ");
			throw e;
		}
		finally
		{
			// Close failures are ignored so they cannot hide the result or the exception from the
			// query.
			if(stmt != null) try { stmt.close(); } catch(Exception e) {}
			if(rs != null) try { rs.close(); } catch(Exception e) {}
		}

		return seq;
	}

}
