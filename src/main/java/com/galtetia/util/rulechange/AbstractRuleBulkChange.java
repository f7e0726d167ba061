/*
 * Bulk-edits rule definitions in the "repository" database and schedules each edited rule to be
 * applied again. The static parseArguments must run first, because it fills the shared static
 * source, target, host, delay and fixed values that every instance reads. The constructor opens a
 * connection with auto-commit off. execute then calls the subclass find, which updates rows
 * through change for each source/target pair and records a reservation through reserve, collecting
 * the posted form fields in list. After a console y/n prompt the work is either committed, with
 * each reservation then posted to the host over HTTP, or rolled back; the connection is closed
 * either way.
 */
package com.galtetia.util.rulechange;

import com.galtetia.common.Common;
import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.database.ConnectionStatusListener;
import com.galtetia.common.database.DBCommon;
import com.galtetia.common.database.DatabaseFactory;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

public abstract class AbstractRuleBulkChange implements ConnectionStatusListener {
	/**
	 * Parts of -s split on '&'; find receives them paired index by index with target_array.
	 */
	private static String[] source_array = null;

	private static String[] target_array = null;

	protected static String source = null;
	
	protected static String target = null;

	/**
	 * Reservation time from -at in yyyyMMddHHmm form; reserve uses it only when delay is not above
	 * zero.
	 */
	protected static String fixed = null;
	
	protected static String description = null;

	/**
	 * host[:port] of the reservation page that execute posts to.
	 */
	protected static String host = null;
	
	/**
	 * Minutes used by reserve when neither a positive delay nor a non-blank fixed time is given.
	 */
	private static final int	DEFAULT_DELAY_VALUE = 5; //minute

	/**
	 * Minutes from now to schedule each reservation; any value above zero takes precedence over
	 * fixed.
	 */
	protected static int delay;

	private static String interfaceid = null;
	
	protected static String [] interfaceid_array = null;

	/**
	 * Reservation type written to FISS_RSVT_TYPE and posted as itemType; each subclass sets it in
	 * its constructor.
	 */
	protected String _taskType = null;
	
	/**
	 * Opened by init with auto-commit off, so every change and reservation row stays pending until
	 * execute commits or rolls back.
	 */
	protected CommonDatabase 	database = null;

	/**
	 * Sends prop as a form body to url and returns the whole response as bytes.
	 */
	public static byte[] doPost(String url, Hashtable prop)	throws Exception {
		ByteBuffer result = ByteBuffer.allocate(4096);
		URLConnection conn = null;
		OutputStreamWriter wr = null;
		InputStream in = null;

		try {
			StringBuffer buf = new StringBuffer();

			String keyObject = "";
			String propetiesStr = "";

			// Each entry becomes key=value& with only the value URL-encoded as EUC-KR, so the body
			// ends with '&' and follows the Hashtable's unspecified key order; {ruleID=R1,
			// CMD=MODIFY} may give ruleID=R1&CMD=MODIFY&.
			for (Enumeration e = prop.keys(); e.hasMoreElements();) {
				keyObject = (String) e.nextElement();

				propetiesStr = (String) prop.get(keyObject);
				buf.append(keyObject).append("=").append(URLEncoder.encode(propetiesStr, "EUC-KR")).append("&");
			}

			URL url_object = null;

			url_object = new URL(url);
			conn = url_object.openConnection();

			// Must be set before getOutputStream so the connection sends a request body, which
			// makes an HTTP request a POST.
			conn.setDoOutput(true);

			wr = new OutputStreamWriter(conn.getOutputStream());

			wr.write(buf.toString());
			wr.flush();

			in = conn.getInputStream();

			byte[] tmp = new byte[80];
			byte[] data = null;

			int len = 0;

			// Reads the response in 80-byte chunks and copies exactly len bytes each time, so a
			// short read adds no stale bytes; the buffer returned by Utility.put2 replaces result.
			do {
				len = in.read(tmp);

				if (len < 0) {
					break;
				}

				data = new byte[len];

				System.arraycopy(tmp, 0, data, 0, len);
				result = Utility.put2(result, data);

				if (len == -1) {
					break;
				}
			} while (true);
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to send request");
			// Logged and rethrown so execute can report which reservation failed.
			throw e;
		} finally {
			if (wr != null) try { wr.close(); } catch (Exception e) { }
			if (in != null) try { in.close(); } catch (Exception e) { }
			if (conn instanceof HttpURLConnection) ((HttpURLConnection) conn).disconnect();
		}

		byte[] ret;
		
		ret = Utility.getBytes(result);

		if(ret != null) {
			if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN("return data length ["+ret.length+"]");
			}
		}
		
		return ret;
	}

	/**
	 * Prints a '>' prompt and reads one console line; any read error yields null, which execute
	 * treats as a no.
	 */
	public static String getCommand() {
		String input = null;
		try {
			System.out.print(">");
			input = Utility.getCommandReader().readLine();

		} catch (Exception e) {
		}
		return input;
	}

	/**
	 * Opens command as a URL, sends an empty body and reads the whole response into a buffer that
	 * is then dropped; only failures, logged and rethrown, reach the caller.
	 */
	public static void login(String command) throws Exception {
		ByteBuffer result = ByteBuffer.allocate(4096);

		try {
			StringBuffer buf = new StringBuffer();

			URL url_object = new URL(command);
			URLConnection conn = url_object.openConnection();
			
			conn.setDoOutput(true);

			OutputStreamWriter 	wr = new OutputStreamWriter(conn.getOutputStream());
			String data;

			data = buf.toString();
			wr.write(data);
			wr.flush();

			InputStream in = conn.getInputStream();

			byte[] tmp = new byte[80];
			byte[] tdata = null;

			int len = 0;

			do {
				len = in.read(tmp);

				if (len < 0) {
					break;
				}

				tdata = new byte[len];

				System.arraycopy(tmp, 0, tdata, 0, len);
				result = Utility.put2(result, tdata);

				if (len == -1) {
					break;
				}
			} while (true);
			
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to send request");
			throw e;
		}
	}

	public static void parseArguments(String[] args) {
		// Fewer than four tokens cannot carry both -s and -t with values, so usage is printed and
		// the JVM exits with status 1.
		if (args.length < 4) {
			printUsage();
			System.exit(1);
		}
		
		// A flag takes the next token only if one exists and it does not start with '-', so "-s
		// -t" leaves source unset; a repeated flag keeps its last value.
		for (int i = 0; i < args.length; i++) {
			if ("-s".equals(args[i])) {
				if (i + 1 < args.length) {
					if (args[i + 1].startsWith("-") == false) {
						source = args[i + 1];
					}
				}
			}

			if ("-t".equals(args[i])) {
				if (i + 1 < args.length) {
					if (args[i + 1].startsWith("-") == false) {
						target = args[i + 1];
					}
				}
			}

			if ("-h".equals(args[i])) {
				if (i + 1 < args.length) {
					if (args[i + 1].startsWith("-") == false) {
						host = args[i + 1];
					}
				}
			}
			
			if("-at".equals(args[i])) {
				if(i + 1 < args.length) {
					if(args[i+1].startsWith("-") == false) {
						fixed = args[i + 1];
					}
				}
			}

			if ("-d".equals(args[i])) {
				if (i + 1 < args.length) {
					if (args[i + 1].startsWith("-") == false) {
						String tmp = args[i + 1];

						// An unparsable -d value is logged and delay keeps its previous value.
						try {
							delay = Integer.parseInt(tmp.trim());
						} catch (Exception e) {
							DefaultLogger.logE(e, "delay is not valid number[" + tmp + "]. use default delay value " + DEFAULT_DELAY_VALUE);
						}
					}
				}
			}
			
			if ("-i".equals(args[i])) {
				if (i + 1 < args.length) {
					if (args[i + 1].startsWith("-") == false) {
						interfaceid = args[i + 1];
					}
				}
			}
		}

		if (source != null) {
			// Example: -s "old1&old2" gives {old1, old2}; find pairs source[i] with target[i], so
			// -t needs at least as many parts.
			source_array = source.split("&");

			for (int i = 0; i < source_array.length; i++) {
				if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
					DefaultLogger.logV("source array [" + source_array[i]);
				}
			}
		}
		
		if (target != null) {
			target_array = target.split("&");

			for (int i = 0; i < target_array.length; i++) {
				if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
					DefaultLogger.logV("target array [" + target_array[i]);
				}
			}
		}
		
		if (delay == -1 && fixed == null) {
			delay = DEFAULT_DELAY_VALUE;
		}
		
		if (interfaceid != null) {
			interfaceid_array = interfaceid.split("&");

			for (int i = 0; i < interfaceid_array.length; i++) {
				if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
					DefaultLogger.logV("interface id array [" + interfaceid_array[i]);
				}
			}
		}
	}
	
	
	/**
	 * Prints description, which each subclass sets in a static initializer, followed by the option
	 * syntax and examples.
	 */
	public static void printUsage() {
		System.out.println("---------------------------------");
		System.out.println(description);
		System.out.println("option : -s source_expression_list -t target_value_list -h host [-d delay_minutes|-at fixed_time(yyyyMMddHHmm)");
		System.out.println("ex) -s \"oldvalue&oldvalue2\" -t \"newvalue&newvalue2\" -h apphost.example:12190 -at 200809081200");
		System.out.println("ex) -s \"oldvalue&oldvalue2\" -t \"newvalue&newvalue2\" -h apphost.example:12190 -d 5");
		System.out.println("---------------------------------");
	}

	/**
	 * Reservation form fields keyed by rule id, filled by find and posted by execute after commit;
	 * an id changed twice keeps only its last params although two rows were inserted.
	 */
	protected Hashtable list = new Hashtable();
	
	/**
	 * Statement slot that subclass find methods assign for their lookup queries.
	 */
	PreparedStatement pstmt = null;

	/**
	 * Opens the database through init, so the static options should already be parsed when an
	 * instance is built.
	 */
	public AbstractRuleBulkChange() {
		init();
	}

	
	public void execute() {
		String command = null;

		try {
			// Any exception from find is logged instead of ending the run; updates made before it
			// stay pending and can still be committed at the prompt.
			find(source_array, target_array);
		} catch (Exception e) {
			DefaultLogger.logE(e, e.getMessage());
		}
		
		System.out.print("finished processing. do you want to commit change?. [y/n]");

		command = getCommand();
		// Only y or Y commits; any other answer, including null from a failed read, rolls back and
		// nothing is posted.
		if ("y".equalsIgnoreCase(command)) {
			commit();

			// Posting follows the commit, so a failed post leaves the database changed with that
			// reservation unsent; each key is posted on its own, so one failure does not stop the
			// rest.
			for (Enumeration e = list.keys(); e.hasMoreElements();) {
				String key = (String) e.nextElement();
				Hashtable params = (Hashtable) list.get(key);

				try {
					doPost("http://" + host + "/OPM/screen/reservation/RuleReservationWithoutCookie.jsp", params);
					if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
						DefaultLogger.logN("rule change reservation succeeded. rule will be applied "+AbstractRuleBulkChange.delay+" minutes later");
					}
				} catch(Exception x) {
					DefaultLogger.logE(x, "failed to send reservation request["+key+"]");
					DefaultLogger.logW("change already committed. You should apply rules manually.");
				}
			}
		} else {
			rollback();
		}

		close();
	}

	/**
	 * @param source is not regular expression
	 */
	public String replaceAll(String original, String source, String target) {
		// Copies each stretch before a literal match of source, then target, then the tail, and
		// trims the result; original "a.b.a", source "a", target "x" gives "x.b.x".
		int offset = 0;
		int offset2 = 0;
		int len = source.length();
		
		if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN("original length : " + original.length());
			DefaultLogger.logN("source : [" + source + "] target : [" + target + "]");
		}
		
		StringBuffer buffer = new StringBuffer();

		do {
			if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN("offset : " + offset);
			}

			offset2 = original.indexOf(source, offset);
			
			if (offset2 == -1) {
				break;
			}
			
			buffer.append(original.substring(offset, offset2)).append(target);

			// Scanning resumes after the match, so text inserted by target is never searched
			// again.
			offset = offset2 + len;

		} while (offset2 != -1);

		buffer.append(original.substring(offset));

		// Trimming runs after replacement, so blanks that target leaves at either end are removed
		// too.
		return trim(buffer.toString());
	}



	/**
	 * Subclass hook: select rows for each source[i], pass them to change with target[i], and for
	 * each changed row put the params from reserve into list.
	 */
	protected abstract void find(String [] source, String [] target) throws SQLException, Exception;
	/**
	 * Applies one update and returns the affected row count; find reserves only when it is above
	 * zero.
	 */
	protected abstract int change(String data, String id, int type, String source, String target);

	/**
	 * Drops the current connection and opens a new one through init.
	 */
	public void reset() {
		System.out.println("reset called");
		close();
		init();
	}

	/**
	 * Strips only spaces, '\n' and '\r' from both ends, so tabs stay; "  ab \n" gives start 2 and
	 * end 3 and returns "ab".
	 */
	public String trim(String original) {
		String ret = null;
		
		char [] array = original.toCharArray();
		int start = -1;
		int end = -1;
		
		// start is set only at the first non-blank character; later iterations change nothing.
		for(int i = 0; i < array.length; i++) {
			if(array[i] != ' ' && array[i] != '\n' && array[i] != '\r') {
				if(start == -1) {
					start = i;
				}
			}
		}
		
		for(int i = array.length-1; i >= 0; i--) {
			if(array[i] != ' ' && array[i] != '\n' && array[i] != '\r') {
				end = i;
				break;
			}
		}
		
		if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
			DefaultLogger.logV("original ["+original+"]");
		}
		
		// Both stay -1 only for an empty or all-blank string, which is returned unchanged.
		if(start == -1 && end == -1) {
			System.out.println("no data trimmed");
			ret = original;
		} else {
			ret = new String(original.toCharArray(), start, end + 1 - start);
			
			if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
				DefaultLogger.logV("changed from ["+original+"]["+ret+"]");
			}
		}
		
		return ret;
	}
	
	/**
	 * database is cleared only after close succeeds; any error is swallowed.
	 */
	private void close() {
		try {
			if (database != null) {
				database.close();
			}

			database = null;
		} catch (Exception e) {
		}
	}

	/**
	 * A commit failure is logged, not thrown, so execute still goes on to post the reservations.
	 */
	private void commit() {
		try {
			database.commit();
			if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN("committed. run rule change in web console");
			}
		} catch (Exception e) {
			DefaultLogger.logE(e, e.getMessage());
		}
	}

	/**
	 * Rollback errors are ignored.
	 */
	private void rollback() {
		try {
			database.rollback();
			if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN("rollbacked.");
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Picks the reservation time and a new reservation id, inserts a pending row into
	 * fiss_rule_rsvt_change within the open transaction, and returns the form fields that describe
	 * it; nothing is committed here.
	 */
	protected Hashtable reserve(String ruleId) throws Exception {
		Hashtable params = new Hashtable();
		PreparedStatement pstmt = null;
		PreparedStatement pstmt2 = null;
		ResultSet rs = null;
			
		// Groups by the whole id, so the loop keeps the prefix and sequence of the row with the
		// highest sequence.
		String sql = "select substr(fiss_rsvtid,1, 5), max(substr(fiss_rsvtid,6)) from fiss_rule_rsvt_change group by fiss_rsvtid ";
		String sql2 = "insert into fiss_rule_rsvt_change(" + "FISS_RSVTID, "
				+ "FISS_RSVT_TYPE, " + "FISS_RULEID, " + "FISS_VERSION, "
				+ "FISS_RSVT_TIME,"+"FISS_RSVT_FINISH_YN, "
				+ "FISS_RSVT_RESULT_YN, " + "FISS_RSVT_MSG, "
				+ "FISS_RSVT_LAST_DDT, " + "FISS_RSVT_LAST_USER, "
				+ "FISS_RSVT_LAST_IP"
				+ ")VALUES("+"?,?,?,?,?,?,?,?,?,?, ?)";
		
		if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
			DefaultLogger.logV("sql2 : "+sql2);
		}
		
		int seq = 0;
		String rsvtid = "";
		String rsvttype;
		float version = 1.0F;
		String rsvttime;
		String rsvtfinishyn = "N";
		String rsvtresultyn = "";
		String rsvtmsg = "";
		String rsvtlastip = "";
		
		Calendar calendar = Calendar.getInstance();
		
		rsvttype = _taskType;
		
		// A positive delay wins, then a non-blank fixed time, else the default five minutes; delay
		// 5 at 10:58 gives a time ending in 1103. A fixed value that does not parse as
		// yyyyMMddHHmm throws a ParseException to the caller.
		if(delay > 0) {
			calendar.add(Calendar.MINUTE, delay);
			rsvttime = Utility.getFormattedDate("yyyyMMddHHmm", calendar.getTime());
		} else {
			if(fixed != null && fixed.trim().length() > 0) {
			rsvttime = fixed;
			calendar.setTime(new SimpleDateFormat("yyyyMMddHHmm").parse(fixed.trim()));
			} else {
				calendar.add(Calendar.MINUTE, DEFAULT_DELAY_VALUE);
				rsvttime = Utility.getFormattedDate("yyyyMMddHHmm", calendar.getTime());
			}
		}
		
		if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
			DefaultLogger.logV("reserve time : "+rsvttime);
		}
		
		// If the local address cannot be resolved, the error is logged and the IP stays empty.
		try {
			rsvtlastip = InetAddress.getLocalHost().getHostAddress();
			if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
				DefaultLogger.logV("host ip : "+rsvtlastip);
			}
		} catch(Exception e) {
			DefaultLogger.logE(e, e.getMessage());
		}

		try {
			pstmt = database.createPreparedStatement(sql);
			rs = database.query(pstmt);
			
			// Keeps the highest sequence, and with >= the later row wins a tie; suffixes 00003 and
			// 00007 give seq 7 and that row's prefix.
			while(rs.next()) {
				int rowSeq = rs.getInt(2);
				if(rowSeq >= seq) {
					rsvtid = rs.getString(1);
					seq = rowSeq;
				}
			}
			
			// With no rows, or a null or blank prefix, the id starts with FRSVT and seq becomes 1
			// below.
			if(rsvtid == null || rsvtid.trim().length() <= 0) {
				rsvtid = "FRSVT";
			}
			
			// seq is incremented before use, rendered at length 5 by Utility.createLengthAsString
			// and appended to the prefix.
			rsvtid = rsvtid + Utility.createLengthAsString(++seq, 5);
			
			if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
				DefaultLogger.logV("reserve id : "+rsvtid);
			}
			
			pstmt2 = database.createPreparedStatement(sql2);

			
			int inx = 1;
			// Parameter order must match the eleven columns in sql2; version is the float 1.0, and
			// the row is stamped with the current time and the user fiss.
			database.setParameter(pstmt2, inx++, rsvtid);
			database.setParameter(pstmt2, inx++, rsvttype);
			database.setParameter(pstmt2, inx++, ruleId);
			database.setParameter(pstmt2, inx++, version);
			database.setParameter(pstmt2, inx++, rsvttime);
			database.setParameter(pstmt2, inx++, rsvtfinishyn);
			database.setParameter(pstmt2, inx++, rsvtresultyn);
			database.setParameter(pstmt2, inx++, rsvtmsg);
			database.setParameter(pstmt2, inx++, new Date());
			database.setParameter(pstmt2, inx++, "fiss");
			database.setParameter(pstmt2, inx++, rsvtlastip);
			
			// The posted start date and time come from calendar, which holds the same time as
			// the inserted row.
			setParameters(ruleId, params, rsvttype, rsvtlastip, calendar, rsvtid);
			pstmt2.executeUpdate();
			
		} catch(Exception e) {
			DefaultLogger.logE(e, e.getMessage());
			// Rethrown after logging; the finally block still closes both statements.
			throw e;
		} finally {
			if(pstmt != null) try { pstmt.close(); }catch(Exception e) {}
			if(pstmt2 != null) try { pstmt2.close(); }catch(Exception e) {}
		}
		
		return params;
	}
	
	/**
	 * Fills the fields the reservation page expects; every time field comes from the same
	 * calendar, so date, hour, minute and reservationDate agree, and version and lastModifier
	 * match the constants written to the row.
	 */
	private void setParameters(String ruleId, Hashtable params, String rsvttype, String rsvtlastip, Calendar calendar, String rsvtid) {
		params.put("reservationID", rsvtid);

		params.put("startDate", Utility.getFormattedDate("yyyyMMdd", calendar.getTime()));
		/*
		 * hour
		 */
		params.put("startHour", Utility.getFormattedDate("HH", calendar.getTime()));
		
		/*
		 * minute
		 */
		params.put("startMinute", Utility.getFormattedDate("mm", calendar.getTime()));
		
		params.put("itemType", rsvttype);
		params.put("ruleID", ruleId);
		/*
		 * version
		 */
		params.put("version", "1.0"); //fixed
		params.put("lastModifier", "fiss"); //fixed
		params.put("lastIP", rsvtlastip);
		params.put("reservationDate", Utility.getFormattedDate("yyyyMMddHHmm", calendar.getTime()));
	}

	/**
	 * Looks up the "repository" resource, builds a CommonDatabase for its type, registers this
	 * object as status listener, connects, then turns auto-commit off so updates wait for the
	 * commit or rollback in execute.
	 */
	protected void init() {
		new DBCommon();
		DBCommon db = Common.getResourceDB("repository");

		database = DatabaseFactory.getDatabase(db._DB_TYPE, db, false);
		database.addStatusListener(this);
		database.init(db);
		database.addStatusListener(this);
		database.connect();
		database.setAutoCommit(false); // all auto commit flags are turned off
	}

}
