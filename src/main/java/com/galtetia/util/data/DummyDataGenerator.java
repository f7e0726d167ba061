/*
 * Command-line tool that inserts generated rows into database tables. main parses options into
 * static fields, and the constructor runs init to load the rule cache and open the repository
 * connection. importData then calls connect, which builds connection properties from the rules of
 * the chosen system and opens the target database. For each table, importData reads primary-key
 * and column metadata from the target into FieldInfo objects and builds a parameterised insert.
 * addData fills that insert total_count times through createDummyData and createKeyField, which
 * share current_max as the running key value.
 */
package com.galtetia.util.data;

import com.galtetia.batch.exception.BatchException;
import com.galtetia.common.Common;
import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.database.DBCommon;
import com.galtetia.common.database.DatabaseFactory;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ErrorMessage;
import com.galtetia.common.exception.ISMException;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.SeedManager;
import com.galtetia.common.util.Utility;
import com.galtetia.rule.cache.RuleCacheManager;
import com.galtetia.rule.entity.AppSystem;
import com.galtetia.rule.entity.Application;
import com.galtetia.rule.entity.Server;
import com.galtetia.rule.entity.constant.Constants;
import com.galtetia.rule.entity.system.ApplicationInfo;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

public class DummyDataGenerator {
	/**
	 * Schema used for metadata lookups; when still null at the first table, importData sets it to
	 * the upper-cased connection user.
	 */
	private static String _owner = null;
	/**
	 * Table names split from the comma-separated -t value; importData iterates this array
	 * directly.
	 */
	private static String[] table_name_array;
	/**
	 * Rows inserted per table, set by -n.
	 */
	private static int total_count = 100;
	/**
	 * Milliseconds addData sleeps after each periodic commit, set by -i.
	 */
	private static int interval = 800;
	private static String system_id;
	/**
	 * Lower bound for key values, set by -b; 0 means no bound, both in the max query and in the
	 * fallback result of createKeyField.
	 */
	private static int base_value = 0;
	/**
	 * Upper bound used in the max query, set by -max; 0 means no bound.
	 */
	private static int max_value = 0;
	/**
	 * Last key value issued; createKeyField sets it from the database on a first call and
	 * increments it on later calls.
	 */
	private long current_max;

	public static void main(String[] args) {
		try {
			Common.init();
		} catch (Exception e) {
			e.printStackTrace();
		}

		DummyDataGenerator.parseArguments(args);
		DummyDataGenerator dg = new DummyDataGenerator();
		try {
			dg.importData();
		} catch (Exception e) {
			DefaultLogger.logE(e, e.getMessage());
		}
	}

	/**
	 * Each option reads the following argument only when one exists and does not start with "-",
	 * so "-b -5" leaves base_value at 0; a number that fails to parse is logged and the previous
	 * value is kept.
	 */
	public static void parseArguments(String[] args) {
		for (int i = 0; i < args.length; i++) {
			if ("-n".equals(args[i]) && i + 1 < args.length && !args[i + 1].startsWith("-")) {
				try {
					total_count = Integer.parseInt(args[i + 1]);
				} catch (Exception e) {
					DefaultLogger
							.logE(
									e,
									"failed to convert total count. [" + e.getMessage()
											+ "]");
					DefaultLogger.logE("use default value - " + total_count);
				}
			}

			if ("-i".equals(args[i]) && i + 1 < args.length && !args[i + 1].startsWith("-")) {
				try {
					interval = Integer.parseInt(args[i + 1]);
				} catch (Exception e) {
					DefaultLogger
							.logE(
									e,
									"failed to convert interval. [" + e.getMessage()
											+ "]");
					DefaultLogger.logE("use default value - " + interval);
				}
			}

			if ("-s".equals(args[i]) && i + 1 < args.length && !args[i + 1].startsWith("-")) {
				system_id = args[i + 1];
			}

			if ("-t".equals(args[i]) && i + 1 < args.length && !args[i + 1].startsWith("-")) {
				String str = args[i + 1];
				table_name_array = str.split(",");
			}

			if ("-b".equals(args[i]) && i + 1 < args.length && !args[i + 1].startsWith("-")) {
				try {
					base_value = Integer.parseInt(args[i + 1]);
				} catch (Exception e) {
					DefaultLogger
							.logE(
									e,
									"failed to convert base value. [" + e.getMessage()
											+ "]");
					DefaultLogger.logE("use default value - " + base_value);
				}
			}

			if ("-max".equals(args[i]) && i + 1 < args.length && !args[i + 1].startsWith("-")) {
				try {
					max_value = Integer.parseInt(args[i + 1]);
				} catch (Exception e) {
					DefaultLogger
							.logE(
									e,
									"failed to convert max value. [" + e.getMessage()
											+ "]");
					DefaultLogger.logE("use default value - " + max_value);
				}
			}

			if ("-o".equals(args[i]) && i + 1 < args.length && !args[i + 1].startsWith("-")) {
				_owner = args[i + 1];
			}
		}

	}

	/**
	 * Target connection properties, filled in by connect and read by createKeyField for the
	 * database type.
	 */
	protected DBCommon _props = new DBCommon();
	protected RuleCacheManager mgr;

	protected CommonDatabase target = null;

	/**
	 * A failed init is only logged, so the object is still built and later calls may run without a
	 * rule cache or repository connection.
	 */
	public DummyDataGenerator() {
		try {
			init();
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to initialize...");
		}
	}

	/**
	 * Only the first ApplicationInfo of the system supplies the master host and port, and a second
	 * entry, if present, supplies the backup. Each missing piece (database name, user, password,
	 * host, port) raises its own error code.
	 */
	public void connect() throws ISMException {
		AppSystem as = mgr.getAppSystem(system_id);

		ApplicationInfo[] appset = as.getAppInfos();
		if (appset == null || appset.length == 0)
			throw new ISMException(ErrorCode.DB_NO_SERVER_INFO,
					ErrorMessage.getMessage(ErrorCode.DB_NO_SERVER_INFO));

		ApplicationInfo a = appset[0];
		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
			DefaultLogger.log(a.toString() + " " + a.getAppId());
		}
		Application app = mgr.getApplicatgion(a.getAppId());
		String dbName = app.getDBApplication().getDbName();

		if (dbName != null) {
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
				DefaultLogger.logV("룰에 설정된 DB Name:" + dbName);
			}
			_props._SID = dbName;
			_props._DBNAME = dbName;

			String dbServer = app.getDBApplication().getAppSystemName();
			if (dbServer != null) {
				_props._SERVER = dbServer;
			} else {
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
					DefaultLogger.logN("룰에 DB Server Name 정보가 없습니다.");
				}
			}

			String parameter = app.getDBApplication().getDbParameter();
			_props._PARAMETER = parameter;

			String userID = app.getAppUserID();
			if (userID != null) {
				if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
					DefaultLogger.logV("DB UserID:" + userID);
				}
				_props._USER = userID;

				String userPwd = app.getAppUserPwd();
				if (userPwd != null) {
					if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
						DefaultLogger.logV("DB Password:****");
					}
					String passwd = null;
					try {
						// Decrypts the stored password with SeedManager; either a thrown exception
						// or a null result aborts the connection.
						passwd = SeedManager.applPassword("d",
								userPwd);
					} catch (Exception e) {
						DefaultLogger.logE(e, "failed DB Password decript : "
								+ e.toString());
						throw new BatchException(ErrorCode.DB_PASSWORD_DECRYPT_FAIL,
								ErrorMessage.getMessage(ErrorCode.DB_PASSWORD_DECRYPT_FAIL));
					}
					if (passwd != null) {
						_props._PASSWORD = passwd;
					} else
						throw new BatchException(ErrorCode.DB_PASSWORD_DECRYPT_ERROR,
								ErrorMessage.getMessage(ErrorCode.DB_PASSWORD_DECRYPT_ERROR));

					Server svr = mgr.getServer(a.getSvrId());

					String host = svr.getIpAddress();
					if (host != null && host.trim().length() != 0) {
						if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
							DefaultLogger.logV("Master DB Host:" + host);
						}
						_props._MASTER_HOST = host.trim();

						int port = app.getPort();
						if (port > 0) {
							if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
								DefaultLogger.logV("Master DB Port:" + port);
							}
							_props._MASTER_PORT = port;

							int jdbcType = app.getDBApplication().getJdbcType();
							_props._JDBC_TYPE = jdbcType;

							int dbType = app.getDBApplication().getDbType();
							_props._DB_TYPE = dbType;

							if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
								DefaultLogger.logV("db type : " + dbType);
							}
							// Fixed retry settings for the target connection: 5 attempts, 10 as
							// the interval.
							_props._RETRY_COUNT = 5;
							int interval = 10;
							if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
								DefaultLogger.logN("_props._RETRY_COUNT - "
										+ _props._RETRY_COUNT);
							}

							_props._RETRY_INTERVAL = interval;

							// When the backup entry lacks a host or port, the master values are
							// copied in, so the backup settings are always filled once a second
							// entry exists.
							if (appset.length >= 2) {
								a = appset[1];
								svr = mgr.getServer(a.getSvrId());
								app = mgr.getApplicatgion(a.getAppId());

								if (a != null) {

									host = svr.getIpAddress();
									if (host != null && host.trim().length() != 0) {
										if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
											DefaultLogger.logV("Backup DB Host:" + host);
										}
										_props._BACKUP_HOST = host.trim();
									}

									port = app.getPort();
									if (port > 0) {
										if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
											DefaultLogger.logV("Backup DB Port:" + port);
										}
										_props._BACKUP_PORT = port;
									}
								}

								if (_props._BACKUP_HOST == null) {
									if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
										DefaultLogger.logN("룰에 Secondary DB 서버 호스트명(IP)이 등록되어 있지 않습니다. Primary 설정 정보를 이용합니다.");
									}
									_props._BACKUP_HOST = _props._MASTER_HOST;
								}

								// A negative backup port is treated as unset.
								if (_props._BACKUP_PORT < 0) {
									if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
										DefaultLogger.logN("룰에 Secondary DB 서버 PORT가 등록되어 있지 않습니다. Primary 설정 정보를 이용합니다.");
									}
									_props._BACKUP_PORT = _props._MASTER_PORT;
								}
							}

							if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
								StringBuffer sb = new StringBuffer();
								sb.append("DB_TYPE=").append(_props._DB_TYPE);
								sb.append(", JDBC_TYPE=").append(_props._JDBC_TYPE);
								sb.append(", JDBC_M_HOST=").append(_props._MASTER_HOST);
								sb.append(", JDBC_M_PORT=").append(_props._MASTER_PORT);
								sb.append(", JDBC_B_HOST=").append(_props._BACKUP_HOST);
								sb.append(", JDBC_B_PORT=").append(_props._BACKUP_PORT);
								sb.append(", JDBC_SID=").append(_props._SID);
								sb.append(", JDBC_DBNAME=").append(_props._DBNAME);
								sb.append(", JDBC_SERVER=").append(_props._SERVER);
								sb.append(", DB_USER=").append(_props._USER);
								sb.append(", DB_PWD=").append("****");
								sb.append(", DB_PATH=").append(_props._FETCH_PATH);
								sb.append(", ");
								DefaultLogger.logT("설정된 DB접속정보 [" + sb.toString() + "]");
							}
							// Auto-commit is turned off, so rows become visible only at the
							// explicit commits in addData and importData.
							target = DatabaseFactory.getDatabase(_props._DB_TYPE, _props, false);

							target.init(_props);
							target.connect();
							target.setAutoCommit(false);
							return;

						} else
							throw new BatchException(ErrorCode.DB_NO_PORT,
									ErrorMessage.getMessage(ErrorCode.DB_NO_PORT));
					} else
						throw new BatchException(
								ErrorCode.DB_NO_HOST,
								ErrorMessage
										.getMessage(ErrorCode.DB_NO_HOST));
				} else
					throw new BatchException(ErrorCode.DB_NO_USERPASSWORD,
							ErrorMessage.getMessage(ErrorCode.DB_NO_USERPASSWORD));
			} else
				throw new BatchException(ErrorCode.DB_NO_USERID,
						ErrorMessage.getMessage(ErrorCode.DB_NO_USERID));
		} else {
			throw new ISMException(ErrorCode.DB_NO_DBNAME,
					ErrorMessage.getMessage(ErrorCode.DB_NO_DBNAME));
		}

	}

	/**
	 * On a first call, queries the column's current maximum within the -b/-max bounds and returns
	 * one past it, at least base_value + 1. For example, with a maximum of 41 and no bounds it
	 * returns "42", and later calls return "43", "44" from current_max alone. Non-numeric keys
	 * start from a timestamp from getNext instead.
	 */
	public String createKeyField(String table_name, FieldInfo f,
			long current_index, boolean first) {
		String query = null;
		Statement st = null;
		ResultSet rs = null;

		if (!first) {
			current_max++;
			return Long.valueOf(current_max).toString();
		}

		if (f.type == 1) {
			if (_props._DB_TYPE == Constants.DBTYPE_ORACLE
					|| _props._DB_TYPE == Constants.DBTYPE_TIBERO) {
				// Oracle and Tibero wrap the max in nvl, so an empty range yields current_index.
				// With current_index 0 and base_value 100, index becomes 1 and is then raised to
				// 101.
				query = "select nvl(max(to_number(" + f.field_name + ")), "
						+ current_index + ") from " + table_name;
			} else {
				query = "select max(" + f.field_name + ") from " + table_name;
			}
		} else {
			if (_props._DB_TYPE == Constants.DBTYPE_ORACLE
					|| _props._DB_TYPE == Constants.DBTYPE_TIBERO) {
				query = "select nvl(max(" + f.field_name + "), " + current_index
						+ ") from " + table_name;
			} else {
				query = "select max(" + f.field_name + ") from " + table_name;
			}
		}

		// Builds the bound filter: with max 500 and base 100 it appends " where ID < 500 and ID >
		// 100".
		if (max_value != 0 || base_value != 0) {
			query += " where ";
		}

		if (max_value != 0) {
			query += f.field_name + " < " + max_value;
		}

		if (base_value != 0) {
			if (max_value != 0) {
				query += " and " + f.field_name + " > " + base_value;
			} else {
				query += f.field_name + " > " + base_value;
			}
		}

		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN("query for max [" + query + "]");
		}

		try {
			st = target.createStatement();
			rs = st.executeQuery(query);

			if (rs.next()) {
				if (f.type == 1) {
					long index = rs.getLong(1);

					// increase next value
					index++;

					if (base_value > index) {
						index = base_value + 1;
					}

					if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
						DefaultLogger.logN("get max value query : " + query + ", "
								+ index + "[" + rs.getLong(1) + "]");
					}

					current_max = index;

					return Long.toString(index);
				} else {
					current_max = getNext();
					return Long.toString(current_max);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			if (rs != null) {
				try {
					rs.close();
				} catch (Exception e) {
				}
			}
			if (st != null) {
				try {
					st.close();
				} catch (Exception e) {
				}
			}
		}

		// Reached when the query fails or returns no row; the result is base_value as text, or an
		// empty string when no base is set.
		if (base_value != 0) {
			return base_value + "";
		} else {
			return "";
		}
	}

	public void importData() throws ISMException {
		// Column labels defined by JDBC DatabaseMetaData for the getPrimaryKeys and getColumns
		// result sets.
		String column_name_key = "COLUMN_NAME";
		String size_key = "COLUMN_SIZE";
		String nullable_key = "NULLABLE";
		String type_key = "TYPE_NAME";
		String table_key = "TABLE_NAME";
		String owner_key = "TABLE_SCHEM";
		String df_key = "DECIMAL_DIGITS";

		this.connect();

		try {
			DatabaseMetaData dbmd = null;
			Connection conn = null;

			conn = target.getConnection();
			dbmd = conn.getMetaData();

			String user = _props._USER;
			// The upper-cased user is the default owner and the first part of each FieldInfo desc.
			user = user.toUpperCase();

			for (int k = 0; k < table_name_array.length; k++) {
				String table_name = table_name_array[k];

				table_name = table_name.toUpperCase();

				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
					DefaultLogger.logN("processing for table - " + table_name);
				}

				if (_owner == null) {
					_owner = user;
				}

				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
					DefaultLogger.logN("set owner for table - " + _owner);
				}

				Vector vec = new Vector();
				Hashtable htab = new Hashtable();

				// Collects the primary-key column names of the table into htab, skipping rows
				// whose schema or table name differs.
				ResultSet prs = dbmd.getPrimaryKeys("", _owner.toUpperCase(),
						table_name.toUpperCase());

				while (prs.next()) {
					String owner = prs.getString(owner_key);
					if (owner != null) {
						if (!owner.toUpperCase().equals(_owner.toUpperCase())) {
							continue;
						}
					}

					String table = prs.getString(table_key);
					if (!table.toUpperCase().equals(table_name.toUpperCase())) {
						continue;
					}

					String pk = prs.getString(column_name_key);
					htab.put(pk, pk);
				}

				ResultSet rs = dbmd.getColumns("", _owner.toUpperCase(),
						table_name, null);
				// The column names from the repository helper are used here only to log their
				// count.
				String[] clist = oracle.getColumnNames(rs);

				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
					DefaultLogger.logN("column length : " + clist.length);
				}
				while (rs.next()) {
					String owner = rs.getString(owner_key);
					if (owner != null) {
						if (!owner.toUpperCase().equals(_owner.toUpperCase())) {
							continue;
						}
					}

					String table = rs.getString(table_key);
					// table_name is already upper case at this point, so only the metadata value
					// needs converting.
					if (!table.toUpperCase().equals(table_name)) {
						continue;
					}

					String column_name = rs.getString(column_name_key);
					int size = rs.getInt(size_key);
					int nullable = rs.getInt(nullable_key);
					String type_name = rs.getString(type_key);
					int df = rs.getInt(df_key);

					System.out.println(column_name + ":" + size + "," + df + ":"
							+ nullable + ":" + type_name);

					FieldInfo fi = new FieldInfo();
					fi.field_name = column_name;
					fi.length = size;
					fi.fractal = df;
					fi.type = FieldInfo.getType(type_name);
					fi.desc = user + "." + table_name + "." + column_name;

					// A value of 1 matches DatabaseMetaData.columnNullable.
					if (nullable == 1) {
						fi.nullable = true;
					}

					if (htab.containsKey(column_name)) {
						fi.isKey = true;
					}

					vec.add(fi);
				}

				// The insert lists every column in metadata order with one placeholder each;
				// columns A and B give "insert into T(A ,B ) values(?,?)".
				FieldInfo[] fa = (FieldInfo[]) vec.toArray(new FieldInfo[0]);
				StringBuffer sb = new StringBuffer();
				StringBuffer sb2 = new StringBuffer();
				sb2.append(" values(");
				sb.append("insert into " + table_name + "(");

				for (int i = 0; i < fa.length; i++) {
					sb.append(fa[i].field_name).append(" ");
					sb2.append("?");
					if (i < fa.length - 1) {
						sb.append(",");
						sb2.append(",");
					}
				}

				sb.append(")");
				sb2.append(")");

				String query = sb.toString() + " " + sb2.toString();

				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
					DefaultLogger.logN("query [" + query + "]");
				}

				this.addData(user, table_name, fa, query);
				// Commits the rows added after the last periodic commit inside addData.
				target.commit();
			}
		} catch (Exception e) {
			throw new ISMException(ErrorCode.DB_FETCH_DATA_FAIL,
					e.getMessage(), e);
		}

	}

	private CommonDatabase oracle;

	/**
	 * Must run before connect, which reads the rule cache from mgr. When the repository connection
	 * fails, the error is logged and init returns without throwing.
	 */
	public void init() throws ISMException {
		try {
			mgr = RuleCacheManager.getInstance("");
		} catch (ISMException e) {
			DefaultLogger.logE(e, "failed to init rule cache manager");
			throw e;
		}

		DBCommon dbc = new DBCommon();

		dbc = Common.getResourceDB("repository");

		oracle = DatabaseFactory.getDatabase(dbc._DB_TYPE, dbc, false);

		oracle.init(dbc);
		oracle.connect();
		oracle.setAutoCommit(false);

		if (!oracle.isConnected()) {
			Exception ex = oracle.getException();
			if (ex != null) {
				DefaultLogger.logE(ex, "failed to connect to repository");
			}
			return;
		}
	}

	/**
	 * first_run is true only for the first row of each table, so key columns query the database
	 * once per table and then increment. Commits happen after rows with seq 10, 20 and so on: with
	 * total_count 25, rows 0–10 and 11–20 are committed here and the last 4 by importData.
	 */
	private void addData(String owner, String table_name, FieldInfo[] fa,
			String query) throws SQLException {
		PreparedStatement ps = null;

		try {
			ps = target.createPreparedStatement(query);

			boolean first_run = true;
			for (int seq = 0; seq < total_count; seq++) {
				for (int i = 1; i <= fa.length; i++) {
					Object strValue = createDummyData(table_name, fa[i - 1],
							first_run);

					// Binds each value by its runtime type; anything other than Float, Long or
					// Date is bound as its string form.
					if (strValue instanceof Float) {
						target.setParameter(ps, i, ((Float) strValue).floatValue());
					} else if (strValue instanceof Long) {
						target.setParameter(ps, i, ((Long) strValue).longValue());
					} else if (strValue instanceof Date) {
						target.setParameter(ps, i, (Date) strValue);
					} else {
						target.setParameter(ps, i, strValue.toString());
					}
				}

				target.execute(ps);
				first_run = false;

				if (seq != 0 && seq % 10 == 0) {
					target.commit();
					try {
						Thread.sleep(interval);
					} catch (Exception e) {
					}
				}

				ps.clearParameters();
			}
		} catch (SQLException sqle) {
			throw sqle;
		} finally {
			if (ps != null) {
				try {
					ps.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Builds one column value from the column's type code. Code 0 gives the key, or else the
	 * column name, formatted to the column length. Code 2 gives the current date. Code 1 gives a
	 * Float or Long, which is 0 unless the column is a key.
	 */
	private Object createDummyData(String table_name, FieldInfo fi, boolean first) {
		String key = null;

		if (fi.isKey) {
			// Key values are formatted to the column length before use, so numeric key paths parse
			// the trimmed text back into a number.
			key = Utility.formatString(createKeyField(table_name, fi, current_max, first),
					fi.length, (short) 0, ' ');
		}

		if (fi.type == 0) {
			if (key != null) {
				return key;
			}
			return Utility.formatString(fi.field_name, fi.length, (short) 0,
					' ');
		} else if (fi.type == 2) {
			return new Date();
		} else if (fi.type == 1) {
			if (fi.fractal > 0) {
				if (fi.isKey) {
					return new Float(current_max);
				}
				return new Float(0);
			} else if (fi.fractal == 0) {
				if (fi.isKey) {
					long index = 0;
					// An empty key string, such as the fallback from createKeyField with no base
					// value, becomes 0.
					if (key != null && key.trim().length() > 0) {
						index = Long.parseLong(key.trim());
					}

					return new Long(index);
				}
				return new Long(0);
			}

		}

		// Returned for unhandled type codes or a negative fractal; addData then binds its string
		// form.
		return new Object();
	}

	/**
	 * Static, so the strictly increasing sequence is shared by all instances.
	 */
	private static long before;

	/**
	 * Returns the current time in milliseconds, but never a value at or below the previous one: if
	 * before is 1000 and the clock still reads 1000, it returns 1001.
	 */
	private synchronized long getNext() {
		long t = System.currentTimeMillis();

		if (t <= before) {
			t = before + 1;
		}

		before = t;

		return t;
	}

}
