package com.galtetia.common.database;

import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.ISMClassLoader;
import com.galtetia.rule.entity.constant.Constants;

import java.util.Hashtable;

/**
 * Database 객체를 얻어오기 위한 Factory클래스
 */

public class DatabaseFactory {

	/**
	 * The pool is shared by every caller and keyed by each database's toString(). It is created
	 * lazily by the constructor or addPool, so removePool on a null pool does nothing.
	 */
	public static Hashtable pool;

	public static int maxSize = 10;

	public static final short INSERT = 1;
	public static final short UPDATE = 2;

	public DatabaseFactory() {
		super();
		if (pool == null) {
			pool = new Hashtable();
		}
	}

	/**
	 * DBCommon 정보를 읽어 해당 정보에 맞는 DBMS 핸들링 instance를 생성한다.
	 *
	 * @param props
	 *            DBCommon
	 * @param autoCommit
	 *            boolean
	 * @return CommonDatabase
	 */
	public static CommonDatabase getDatabase(DBCommon props, boolean autoCommit) {
		return getDatabase(props._DB_TYPE, props, autoCommit);
	}

	/**
	 * DB type을 입력받아 해당 type의 DBMS 핸들링 instance를 생성한다.
	 *
	 * @param type
	 *            int
	 * @param props
	 *            DBCommon
	 * @param autoCommit
	 *            boolean
	 * @return CommonDatabase
	 */
	public static CommonDatabase getDatabase(int type, DBCommon props, boolean autoCommit) {

		CommonDatabase base = null;

		// The codes here must match the _DB_TYPE values stored by DBCommon. Any unlisted code, 8
		// for example, falls through to Oracle.
		switch (type) {

		case Constants.DBTYPE_ORACLE:
			base = new OracleDatabase(props);
			break;

		case Constants.DBTYPE_INFOMIX:
			base = new InformixDatabase(props);
			break;

		case Constants.DBTYPE_DB2:
			base = new DB2Database(props);
			break;

		case Constants.DBTYPE_DB2_UNIVERSAL:
			base = new DB2UniversalDatabase(props);
			break;

		case Constants.DBTYPE_DB2400:
			base = new DB2AS400Database(props);
			break;

		case Constants.DBTYPE_MSSQL:
			base = new SqlserverDatabase(props);
			break;

		case Constants.DBTYPE_SYBASE:
			base = new SybaseDatabase(props);
			break;

		case Constants.DBTYPE_TERADATA:
			base = new TeradataDatabase(props);
			break;

		case Constants.DBTYPE_MYSQL:
			base = new MysqlDatabase(props);
			break;

		case Constants.DBTYPE_TIBERO:
			base = new TiberoDatabase(props);
			break;

		case Constants.DBTYPE_CUSTOM:
			// Code 99 instantiates the class named by props.dbClass. If loading fails, null is
			// returned, so callers must check for null.
			return getCustomDatabase(props);

		default:
			// 기본타입은 오라클로 한다.
			base = new OracleDatabase(props);
			break;
		}

		return base;
	}

	/**
	 * DBCommon 정보를 읽어 해당 정보에 맞는 DBMS 핸들링 custom class 인스턴스를 생성한다.
	 *
	 * @param props
	 *            DBCommon
	 * @return CommonDatabase
	 */
	public static CommonDatabase getCustomDatabase(DBCommon props) {
		CommonDatabase common = null;
		try {
			common = (CommonDatabase) ISMClassLoader.newInstance(props.dbClass);
		} catch (Exception e) {
			DefaultLogger.logE(e, "Failed to load custom database");
		}
		return common;
	}

	/**
	 * Database 객체를 object pool에 추가한다.
	 *
	 * @param db
	 *            CommonDatabase
	 */
	public static void addPool(CommonDatabase db) {
		if (pool == null) {
			pool = new Hashtable();
		}
		// Adding a second object with the same toString() replaces the first entry.
		pool.put(db.toString(), db);
	}

	/**
	 * object pool에서 Database 객체를 제거한다.
	 *
	 * @param db
	 *            CommonDatabase
	 */
	public static void removePool(CommonDatabase db) {
		if (pool != null) {
			pool.remove(db.toString());
		}
	}

	/**
	 * Common Database용 SQL을 생성한다.
	 *
	 * 인자를 읽어서 SQL문을 생성한다. insert, update표현식을 생성하여 반환한다. 생성되는 SQL은 PreparedStatement용이므로
	 * 값은 '?' 형태로 들어간다. 따라서 value값을 설정할 때는 반드시 PreparedStatement를
	 * 사용하여야 한다.
	 *
	 * @param columns
	 *            String[]
	 * @param keyIndexes
	 *            int[]
	 * @param tableName
	 *            String
	 * @param type
	 *            short
	 * @return String
	 */
	public static String createSql(String[] columns, int[] keyIndexes, String tableName, short type) {
		if (columns == null || tableName == null) {
			return null;
		}

		String query = "";

		if (type == INSERT) {
			// insert구문

			String sqlPrefix = query + "INSERT INTO ";
			String tableNamePart = sqlPrefix + tableName;
			String columnListPart = tableNamePart + " ( ";
			for (int i = 0; i < columns.length; i++) {
				String columnName = columns[i];
				columnListPart = columnListPart + columnName + ",";
			}

			// Removing the last character drops the trailing comma. With columns {A,B} and table
			// T, the result is "INSERT INTO T ( A,B)  VALUES( ?,?) ".
			String columnListBody = columnListPart.substring(0, columnListPart.length() - 1);
			String valuesPart = columnListBody + ") ";
			valuesPart = valuesPart + " VALUES( ";
			for (int i = 0; i < columns.length; i++) {
				valuesPart = valuesPart + "?,";
			}

			String valuesBody = valuesPart.substring(0, valuesPart.length() - 1);
			query = valuesBody + ") ";
		} else if (type == UPDATE) {
			String sqlPrefix = query + "UPDATE ";
			String tableNamePart = sqlPrefix + tableName;
			String setPart = tableNamePart + " SET ";
			for (int i = 0; i < columns.length; i++) {
				String columnName = columns[i];
				setPart = setPart + columnName + " = ?,";
			}

			String setBody = setPart.substring(0, setPart.length() - 1);
			String wherePart = setBody + " WHERE ";
			for (int i = 0; i < columns.length; i++) {
				// Key columns appear in column order, not keyIndexes order. An index that appears
				// twice adds its condition twice.
				for (int j = 0; j < keyIndexes.length; j++) {
					if (keyIndexes[j] == i) {
						String columnName = columns[i];
						wherePart = wherePart + columnName + " = ? AND";
					}
				}
			}

			// Cutting 3 characters removes the trailing "AND". With columns {A,B}, key {0} and
			// table T, the result is "UPDATE T SET A = ?,B = ? WHERE A = ? ". With no keys, the
			// cut removes part of " WHERE " instead.
			query = wherePart.substring(0, wherePart.length() - 3);
		}

		return query;
	}

}
