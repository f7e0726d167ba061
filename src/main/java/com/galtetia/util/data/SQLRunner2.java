/*
 * Runs one SQL query, given inline or read from a file, over and over on one or more threads, and
 * prints each result row to standard output with a timestamp. main reads the command line into
 * static fields and then starts client_count threads whose run calls execute, so every thread
 * shares the same query, parameters, loop count and interval. On each pass execute turns #name#
 * placeholders into ? markers through convertSql2Prepared, checkParamCount and replace, binds the
 * -p values in placeholder order, runs the statement and sleeps. If the placeholders and the
 * supplied parameters don't match, that thread's run ends with a logged error.
 */
package com.galtetia.util.data;

import com.galtetia.batch.exception.BatchSourceException;
import com.galtetia.common.Common;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ErrorMessage;
import com.galtetia.common.exception.ISMException;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.NameValue;
import com.galtetia.common.util.Utility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

public class SQLRunner2 extends SQLRunner implements Runnable
{
	public static String description			= "SQL Runner with prepared query";
	/**
	 * options[i] and values[i] pair up as a flag and its description in the usage text printed
	 * when no arguments are given.
	 */
	public static String[] options			= {"-s",	"-c", 	"-n", 	"-f", 		"-i", 				  "-q","-p"};
	public static String[] values				= {"system id", "client count", "loop count", "query file name", "interval milliseconds", "query","parameter with param1=value1&param2=value2 ...."};

	final static int RULE				= 1;
	final static int SERVICE				= 2;
	final static int FIELD				= 3;
	final static int DATASTRUCTURE		= 4;
	final static int FIELDGROUP		= 5;
	final static int MAPPING				= 6;
	final static int SERVER			= 7;
	final static int APPSYSTEM			= 8;
	final static int HEADER				= 9;

	/**
	 * Number of threads main starts; each one runs the whole query loop on its own.
	 */
	static int 	client_count					= 1;
	/**
	 * Raw -p text such as id=7&name=abc; null when -p is absent, and then no binding loop runs.
	 */
	static String params						= null;

	public static void main(String args[]) {
		try {
			// A failed initialisation is only printed; the arguments are still parsed and the
			// threads still start.
			Common.init();
		} catch (Exception e) {
			e.printStackTrace();
		}

		parseArguments(args);

		// The started threads are not daemon threads, so the JVM keeps running after main returns
		// until every client finishes.
		for(int i=0;i<client_count;i++) {
			SQLRunner2 bs				= new SQLRunner2();
			Thread th 						= null;
			try {
				th = new Thread(bs);
				th.start();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * parse argument line.
	 *
	 * @param args
	 */
	public static void parseArguments(String[] args) {
		if(args.length <= 0) { 
			Utility.printUsage(description, options, values); 
			System.exit(0);
		}

		// Each flag takes the next argument only if one exists and it does not start with "-".
		// Because of this, a negative number cannot be passed, and a flag left without a value
		// keeps its default.
		for(int i=0;i<args.length;i++) {
			if("-n".equals(args[i])) {
				if( (i+1) < args.length) {
					if(!args[i+1].startsWith("-")) {
						try {
							// A value that is not a number is logged, and the earlier value of
							// total_count stays in use.
							total_count = Integer.parseInt(args[i+1]);
						} catch(Exception e) {
							DefaultLogger.logE(e, "failed to convert total count. ["+e.getMessage()+"]");
							DefaultLogger.logE("use default value - "+total_count);
						}
					}
				}
			}
			if("-i".equals(args[i])) {
				if( (i+1) < args.length) {
					if(!args[i+1].startsWith("-")) {
						try {
							interval = Integer.parseInt(args[i+1]);
						} catch(Exception e) {
							DefaultLogger.logE(e, "failed to convert interval. ["+e.getMessage()+"]");
							DefaultLogger.logE("use default value - "+interval);
						}
					}
				}
			}
			if("-c".equals(args[i])) {
				if( (i+1) < args.length) {
					if(!args[i+1].startsWith("-")) {
						try {
							client_count = Integer.parseInt(args[i+1]);
						} catch(Exception e) {
							DefaultLogger.logE(e, "failed to convert client count. ["+e.getMessage()+"]");
							DefaultLogger.logE("use default value - "+client_count);
						}
					}
				}
			}
			if("-s".equals(args[i])) {
				if( (i+1) < args.length) {
					if(!args[i+1].startsWith("-")) {
						system_id = args[i+1];
					}
				}
			}
			if("-q".equals(args[i])) { //SQL
				if( (i+1) < args.length) {
					if(!args[i+1].startsWith("-")) {
						query_to_process = args[i+1];
					}
				}
			}
			if("-f".equals(args[i])) { //query file
				if( (i+1) < args.length) {
					if(!args[i+1].startsWith("-")) {
						query_file_name = args[i+1];
					}
				}
			}
			if("-p".equals(args[i])) { // parameter
				if( (i+1) < args.length) {
					if(!args[i+1].startsWith("-")) {
						params = args[i+1];
					}
				}
			}
		}
	}


	/**
	 * If init fails, the error is logged but the object is still built, so execute may later fail
	 * on its connection.
	 */
	public SQLRunner2() {
		try {
			init();
		} catch(Exception e) {
			DefaultLogger.logE(e, "failed to initialize...");
		}
	}

	@Override
	public void execute() {
		ResultSet rs							= null;
		try {
			// A system id (-s) connects to that system; without one the query runs on the
			// repository (oracle).
			if(system_id != null && system_id.trim().length() > 0) {
				connect();
			} else {
				target = oracle;
			}
		} catch(ISMException ie) {
			DefaultLogger.logE(ie, "failed to connect to target system");
			return;
		}
		try {
			StringBuffer buffer					= null;
			StringBuffer row_buff				= null;
			StringBuffer line_buff				= null;
			String format							= "yyyyMMdd HH:mm:ss";

			
			PreparedStatement ps = null;

			// A -f file, if given, replaces the -q query. Because query_to_process is static, this
			// also changes the query for every other client.
			read_query_file();
			if(query_to_process == null || query_to_process.trim().length() <= 0) {
				throw new Exception("query is null.");
			}

			for(int i=0;i<total_count;i++) {
				buffer 				= new StringBuffer();
				line_buff 			= new StringBuffer();
				row_buff 				= new StringBuffer();
				// The first column is the timestamp; its width is the length of the date pattern,
				// 17 characters for "yyyyMMdd HH:mm:ss".
				row_buff.append(Utility.formatString("time", format.length() , (short) 0)).append(" ");
				line_buff.append(Utility.formatString("-", format.length() , (short) 0, '-')).append(" ");

				// The conversion runs on every pass, so a parameter mismatch aborts on the first
				// pass before any query is sent.
				NameValue query_parameter	= convertSql2Prepared(query_to_process, params);

				ps = target.createPreparedStatement((String) query_parameter.value);
				// Under JDBC this limit is in seconds, so a query running longer than 10 seconds
				// is cancelled by the driver.
				ps.setQueryTimeout(10);

				// Markers are bound left to right, starting at JDBC index 1, in the order their
				// placeholders appear in the query.
				for(int p=0;params != null && p<query_parameter.children.length;p++) {
					if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN("prepared count query ["+query_parameter.children[p].value+"]");
						target.setParameter(ps, p + 1, (String) query_parameter.children[p].value);
				}

				//query
				rs 							= ps.executeQuery();

				//get field name
				String column_name[]		= target.getColumnNames(rs);
				// Each column's width is the length of its name, so longer values are passed to
				// formatString with that same narrow width.
				for(int j=0;j<column_name.length;j++) {
					row_buff.append(Utility.formatString(column_name[j], column_name[j].length() , (short) 0)).append(" ");
					line_buff.append(Utility.formatString("-", column_name[j].length() , (short) 0, '-')).append(" ");
				}
				System.out.println(row_buff.toString());
				System.out.println(line_buff.toString());

				while(rs.next()) {
					buffer.append(Utility.getFormattedDate(format, new Date())).append(" ");
					for(int k=0;k<column_name.length;k++) {
						String tmpString = rs.getString(k+1);
						// SQL NULL prints as an empty cell so the columns stay lined up.
						tmpString = tmpString == null ? "" : tmpString;
						buffer.append(Utility.formatString(tmpString
														, column_name[k].length()
														, (short) 0)).append(" ");
					}
					System.out.println(buffer.toString());
					buffer = new StringBuffer();
				}

				rs.close();
				ps.close();
				// The sleep also happens after the last pass, so a run takes at least total_count
				// × interval milliseconds.
				Thread.sleep(interval);
			}
		} catch(Exception e) {
			DefaultLogger.logE(e, "failed to process query");
		}
	}

	public void run() {
		execute();
	}


	/**
	 * Splits the parameter text on "&" and then on "=", pairs the names with the placeholders
	 * found by replace, and throws if the counts differ. For example, the text a=1 against a query
	 * with #a# twice gives 1 target but 2 headers, so it throws. A name given with no "=" gets a
	 * null value.
	 */
	private NameValue[] checkParamCount(String sql, String parameter, boolean isQuoted) throws BatchSourceException
	{
		StringTokenizer st								= new StringTokenizer(parameter, "&");

		String targets[]									= new String[st.countTokens()];
		String values[]									= new String[st.countTokens()];

		int i												= 0;
		NameValue[] headers								= null;
		while (st.hasMoreElements()) {
			String get										= st.nextToken();
			String nv[]										= get.split("=");
			if(nv.length <= 0) continue; // ignore
			targets[i] 										= nv[0];
			if(nv.length > 1) {
				values[i] 										= nv[1];
			}
			i++;
		}

		headers	= replace(sql, targets, values, isQuoted);
		if(headers.length != targets.length) { // exception
				
			String value = "";
			for(int m=0;headers!= null && m<headers.length;m++) {
				value 			+= headers[m].name;
				if(m < headers.length - 1) {
					value += ",";
				}
			}

			String needed_value = "";
			for(int m=0;m<targets.length;m++) {
				needed_value 	+= targets[m];
				if(m < targets.length - 1) {
					needed_value += ",";
				}
			}
			// The message lists the parameter names that were supplied next to the placeholder
			// names found in the query.
			throw new BatchSourceException(ErrorCode.BAT_SQL_INPUT_PARAM_NOT_MATCH
													, ErrorMessage.getMessage(ErrorCode.BAT_SQL_INPUT_PARAM_NOT_MATCH
																				, needed_value, value ));
		}
		return headers;
	}
	/**
	 * Returns a NameValue whose value is the SQL with ? markers and whose children are the
	 * placeholders with their bound values, in query order. For example, "where a='#id#' and
	 * b=#n#" with id=7&n=x becomes "where a=? and b=?" with children id=7 and n=x.
	 */
	private NameValue convertSql2Prepared(String query, String parameter) throws BatchSourceException
	{
		if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN("convert sql : ["+query+"]["+parameter+"]");
		NameValue nv									= new NameValue("query", query);

		if(parameter == null) {
			parameter 										= "";
		}

		try {
			parameter 										= parameter.trim();
			// One pair of double quotes around the whole -p value is removed, so "\"id=7\""
			// becomes id=7.
			if(parameter.startsWith("\"")) {
				parameter 										= parameter.substring(1);
			}
			if(parameter.endsWith("\"")) {
				parameter 										= parameter.substring(0, parameter.length() - 1);
			}
			parameter 										= parameter.trim();
		} catch(Exception e) {
			DefaultLogger.logE(e, "SQL Condition["+parameter+"] Convert Error:"+e.getMessage());
		}

		NameValue headers[]							= checkParamCount(query, parameter, true);

		//SQL
		for(int i=0;headers != null && i<headers.length;i++){
			if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) DefaultLogger.logV("replace for key [" + headers[i].name + "]");
			// replaceAll treats the text as a regular expression, so a placeholder name containing
			// regex characters would not match itself literally.
			query 				= query.replaceAll("#" + headers[i].name + "#", "?");
			nv.addChild(headers[i]);
		}

		if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) DefaultLogger.logV("converted sql : ["+query+"]");
		// A placeholder that was written inside single quotes, such as '#id#', has become '?';
		// removing the quotes here turns it into a real bind marker.
		nv.value										= removeQuotation(query);

		return nv;
	}

	/**
	 * read query file from physical disk.<br>
	 *
	 */
	private void read_query_file()
	{
		if(query_file_name != null) {
			StringBuffer buffer 						= new StringBuffer();
			try { 
				File file 									= null;
				file 										= new File(query_file_name);
				BufferedReader reader 						= new BufferedReader(new FileReader(file));
				String line									= null;

				// Lines are joined with nothing between them, so each line must end in whitespace
				// or punctuation to stay apart from the next. A line whose first non-blank
				// character is # is dropped, even if that # begins a placeholder.
				while((line = reader.readLine()) != null) {
					// ignore if line is start with '#'
					if(line.trim().startsWith("#")) {
						continue;
					}
					buffer.append(line);
				}

				query_to_process 							= buffer.toString();

				// Only one trailing semicolon is removed, since JDBC statements are sent without a
				// terminator.
				if(query_to_process.trim().endsWith(";")) {
					query_to_process 							= query_to_process.trim();
					query_to_process 							= query_to_process.substring(0, query_to_process.length() - 1);
				}

				reader.close();
			} catch(Exception e) { 
				// A read error leaves query_to_process as it was, so the -q query, if any, is
				// still used.
				DefaultLogger.logE(e, "failed...");
				return;
			}
			
		}
	}

	private String removeQuotation(String str) {

		if(str == null) return str;
		String ret										= str.replaceAll("'\\?'", "\\?");
	
		return ret;
	}

	/**
	 * collect the #name# variables of the line with their values.<br>
	 *
	 * @param line
	 * @param targets
	 * @param values
	 * @param isQuoted
	 * @return
	 */
	private NameValue[] replace(String line, String targets[], String values[], boolean isQuoted)
	{
		char  tmpChar[]										= line.toCharArray();
		Vector<String> v = new Vector<String>();

		int seg 												= 0;
		int start 												= -1;
		int end 												= 0;
		// The # characters are matched in pairs from left to right: each odd # opens a name and
		// the next one closes it. A single # with no partner is ignored.
		for(int i=0;i<tmpChar.length;i++) {
			switch(tmpChar[i]) {
				case '#' : 
					if(seg == 0) {
						seg = 1;
						start = i + 1;
					} else {
						end = i;
						seg = 0;
						String name 					= line.substring(start, end);
						// A name written as #'id'# loses its surrounding single quotes and becomes
						// id.
						if (isQuoted 
							&& name != null 
							&& name.toCharArray().length > 0) {
							boolean replaced = false;
							char[] all = name.toCharArray();
							if (all[0] == '\'') {
								all[0] = ' ';
								replaced = true;
							}
							if (all[all.length - 1] == '\'') {
								all[all.length - 1] = ' ';
								replaced = true;
							}
							if (replaced) {
								name = new String(all).trim();
							}
						}
						
						v.add(name);
					}
					break;
			}
		}

		NameValue headers[] 									= new NameValue[v.size()];

		// Duplicate placeholders each get their own entry. Any placeholder with no matching target
		// keeps the value "".
		for(int i=0;i<v.size();i++) {
			String name 									= v.get(i);
			headers[i] 										= new NameValue(name, "");
			// There is no break, so if a name appears twice in the parameters, the last value
			// given wins.
			for(int j=0;j<targets.length;j++) {
				if(targets[j].equals(name)) {
					headers[i].value								= values[j];
				}
			}
		}

		return headers;
	}
}
