/*
 * Builds parameterized SQL statements, plus matching per-row bind-value arrays, from rows of
 * message data for a database service. The public entry points turn byte input into strings and
 * choose statement kinds from the service's CRUD type, or they hand the work to a configured
 * QueryHandler. The private combinePreparedSQL picks the field group (master or one detail) and
 * builds the SQL text from the first row and the field rules. It then builds, for every row, a
 * value array whose order matches the placeholders in that text. Field definitions come from the
 * inherited rule cache _rMgr, which the constructor initializes when it is null.
 */
package com.galtetia.transformer.maker;

import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ErrorMessage;
import com.galtetia.common.exception.ExUtil;
import com.galtetia.common.exception.ISMException;
import com.galtetia.common.handler.QueryHandler;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.ISMClassLoader;
import com.galtetia.rule.cache.RuleCacheManager;
import com.galtetia.rule.entity.DataStructure;
import com.galtetia.rule.entity.Field;
import com.galtetia.rule.entity.FieldGroup;
import com.galtetia.rule.entity.constant.Constants;
import com.galtetia.rule.entity.data.FieldGroupMap;
import com.galtetia.rule.entity.service.DBService;
import com.galtetia.rule.exception.RuleInterfaceException;
import com.galtetia.transformer.common.SQLOutput;
import com.galtetia.transformer.exception.TransformerException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;

/**
 * vulue set 과 value set 을 추출하고, query type, query 를 설정한다.
 * 
 *
 */
public class PreparedSQLMakerForMsgToDB extends Maker {

	/**
	 * Project name handed to a QueryHandler's makeQuery; it is assigned only after the rule cache
	 * lookup succeeds.
	 */
	private String			projectName			= null;

	public PreparedSQLMakerForMsgToDB (String project) throws TransformerException {
		try {
			// An already non-null _rMgr is kept as is, so the project argument only selects the
			// cache when none exists yet.
			if (_rMgr == null) {
				_rMgr = RuleCacheManager.getInstance(project);
			}
			projectName = project;
		}
		catch (RuleInterfaceException re) {
			// A rule cache failure is logged and rethrown as TransformerException, keeping the
			// original error code and message.
			String param[] = ExUtil.params(re.getMessage());
			String msg = ErrorMessage.getMessage(ErrorCode.TRNS_RULE_INIT_FAIL, param);
			DefaultLogger.logE(re, "PreparedSQLMaker.CONSTRUCTOR() - " + msg);
			throw new TransformerException(re.getErrorCode(), re.getMessage(), param, re);
		}
	}

	/**
	 * Builds one SQLOutput for a concrete statement kind: 0 insert, 1 update, 2 delete, 3 select
	 * or 11 user SQL, as the switch below accepts. The SQL text is built from data[0] alone, so
	 * literal (isSql) values from later rows never reach the statement. For a prepared query type,
	 * data needs at least one row.
	 */
	private SQLOutput combinePreparedSQL(String[][] data, DataStructure dataDef, String tableName, int crudType,
	        String query, int querytype, int struct_idx, int sub_idx) throws TransformerException {

		SQLOutput result = new SQLOutput();
		String sql = null;

		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			StringBuilder sb = new StringBuilder();
			sb.append("db crud type[");
			sb.append(crudType).append("]");
			DefaultLogger.logN(sb.toString());
		}

		FieldGroup holder = null;
		// sub_idx -1 selects the master group of structure struct_idx; for example struct_idx 1
		// and sub_idx 0 read getData()[1].getDetail()[0].getDetail().
		if (sub_idx == -1) {
			holder = dataDef.getData()[struct_idx].getMaster();
		}
		else {
			holder = dataDef.getData()[struct_idx].getDetail()[sub_idx].getDetail();
		}

		try {
			// Query type 0 uses the configured query text verbatim, and only CRUD_READ is accepted
			// with it; any other CRUD type fails here before values are built.
			if (querytype == 0) {
				if (crudType != Constants.CRUD_READ) {
					String param[] = ExUtil.params(crudType);
					String msg = ErrorMessage.getMessage(ErrorCode.TRNS_CRUD_TYPE_ERROR, param);
					DefaultLogger.logE("PreparedSQLMaker.combinePreparedSQL() - " + msg);
					throw new TransformerException(ErrorCode.DB_COMMON,
					        "insert / update realtime db service not allow literal query type. change 'Prepared SQL'.",
					        param);
				}
				else {
					sql = query;
				}
			}
			else {
				if (crudType == Constants.CRUD_USER_SQL) {
					// Drops an @PRESQL[...]PRESQL@ prefix, so "@PRESQL[x]PRESQL@select ..."
					// becomes "select ...". The shortened query is also what
					// transformUserSQLStringArray later scans for parameter names.
					if (query.indexOf("@PRESQL[") >= 0
					        && query.indexOf("]PRESQL@") > 0) {
						query = query.substring(query.indexOf("]PRESQL@")
						        + "]PRESQL@".length());
					}
					sql = preparedUserSQL(query, holder, data[0]);
				}
				else {
					sql = preparedSQL(crudType, tableName, holder, data[0]);
				}
			}
		}
		catch (RuleInterfaceException re) {
			throw new TransformerException(re.getErrorCode(), re.getMessage(), re);
		}

		Object[][] value = null;
		// Value arrays are built from crudType whatever the query type, and their order must match
		// the placeholders produced above. An unlisted code fails here only after the SQL text has
		// been built.
		switch (crudType) {
		case 0:
			value = transformCreateStringArray(data, holder, dataDef);
			break;
		case 1:
			value = transformUpdateStringArray(data, holder, dataDef);
			break;
		case 2:
			value = transformDeleteStringArray(data, holder, dataDef);
			break;
		case 3:
			value = transformSelectStringArray(data, holder, dataDef);
			break;
		case 11:
			value = transformUserSQLStringArray(query, data, holder, dataDef);
			break;
		default:
			String param[] = ExUtil.params(crudType);
			String msg = ErrorMessage.getMessage(ErrorCode.TRNS_CRUD_TYPE_ERROR, param);
			DefaultLogger.logE("PreparedSQLMaker.combinePreparedSQL() - " + msg);
			throw new TransformerException(ErrorCode.TRNS_CRUD_TYPE_ERROR, msg, param);
		}

		result.setValues(value);
		result.setSql(sql);

		// These indexes let the caller tie each output back to the structure and detail its values
		// came from.
		result.setDataIndex(struct_idx);
		result.setDetailIndex(sub_idx);

		return result;
	}

	/**
	 * Converts byte cells to Strings, then delegates to the String overload with the same service
	 * and indexes.
	 */
	public SQLOutput[] combinePreparedSQL(byte[][][] indata, DataStructure dataDef, DBService dbService,
	        int struct_idx, int sub_idx) throws TransformerException {

		if (indata == null) {
			throw new TransformerException(-1, "InputData is null");
		}

		String data[][] = new String[indata.length][];
		for (int r = 0; r < indata.length; r++) {
			data[r] = new String[indata[r].length];
			for (int c = 0; indata[r] != null && c < indata[r].length; c++) {
				byte[] temp = indata[r][c];
				if (temp == null) {
					data[r][c] = null;
				}
				else {
					// Decoding uses the platform default charset.
					data[r][c] = new String(temp);

					// The sentinel text "<__NULL__>" becomes a Java null, the same as a null cell,
					// so it can bind as SQL NULL.
					if (data[r][c].equals("<__NULL__>")) {
						data[r][c] = null;
					}
				}
			}
		}

		// Per-cell logging runs only at TRACE level, because it writes one line for every value.
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			for (int i = 0; i < data.length; i++) {
				StringBuilder sb = new StringBuilder();
				sb.append("mapped input data [").append(i).append("]");
				sb.append("[").append(data[i].length).append("]");
				DefaultLogger.logT(sb.toString());
				for (int j = 0; j < data[i].length; j++) {
					sb = new StringBuilder();
					sb.append("mapped input data - ").append(data[i][j]);
					DefaultLogger.logT(sb.toString());
				}
			}
		}

		SQLOutput[] result = combinePreparedSQL(data, dataDef, dbService, struct_idx, sub_idx);

		return result;
	}

	/**
	 * prepared statement 를 생성함.
	 * preset transaction 의 경우, insert update 를 같이 처리하기 위하여 배열로 sql 을 리턴한다.
	 *
	 * @param data
	 * @param dataDef
	 * @param dbService
	 * @return
	 * @throws TransformerException
	 */
	public SQLOutput[] combinePreparedSQL(String[][] data, DataStructure dataDef, DBService dbService, int struct_idx,
	        int sub_idx) throws TransformerException {

		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			StringBuilder sb = new StringBuilder();
			sb.append("db crud type[");
			sb.append(dbService.getCrudType()).append("]");
			DefaultLogger.logN(sb.toString());
		}

		// These four service settings are read once and passed to every statement built for this
		// call.
		String tableName = dbService.getTableName();
		int crudType = dbService.getCrudType();
		String query = dbService.getQuery();
		int querytype = dbService.getQuerytype();

		SQLOutput result[] = null;

		// A non-empty handler class name replaces all built-in SQL generation. The handler is
		// instantiated on each call, and failing to create it raises DB_QUERY_HANDLER.
		String clz = dbService.getQueryHandlerClass();
		QueryHandler query_builder = null;
		if (clz != null && clz.length() > 0) {
			try {
				query_builder = (QueryHandler) (ISMClassLoader.newInstance(clz));
			}
			catch (ISMException e) {
				throw new TransformerException(ErrorCode.DB_QUERY_HANDLER, "handler class[" + clz
				        + "] not found", e);
			}
		}

		if (query_builder == null) {
			// Both compound types expand to two outputs, with the insert (kind 0) at index 0 and
			// the update (kind 1) at index 1; the order in which they run is left to the caller.
			if (crudType == Constants.CRUD_UPDATE_INSERT || crudType == Constants.CRUD_INSERT_UPDATE) {
				result = new SQLOutput[2];
				result[0] = combinePreparedSQL(data, dataDef, tableName, 0, query, querytype, struct_idx,
				        sub_idx);
				result[1] = combinePreparedSQL(data, dataDef, tableName, 1, query, querytype, struct_idx,
				        sub_idx);
			}
			else if (crudType == Constants.CRUD_INSERT_SKIP_DUP) {
				result = new SQLOutput[1];
				result[0] = combinePreparedSQL(data, dataDef, tableName, 0, query, querytype, struct_idx,
				        sub_idx);
			}
			else if (crudType == Constants.CRUD_UPDATE_IGNORE) {
				result = new SQLOutput[1];
				result[0] = combinePreparedSQL(data, dataDef, tableName, 1, query, querytype, struct_idx,
				        sub_idx);
			}
			else if (crudType == Constants.CRUD_DELETE_IGNORE) {
				result = new SQLOutput[1];
				result[0] = combinePreparedSQL(data, dataDef, tableName, 2, query, querytype, struct_idx,
				        sub_idx);
			}
			else if (crudType == Constants.CRUD_USER_SQL_SKIP_DUP) {
				result = new SQLOutput[1];
				result[0] = combinePreparedSQL(data, dataDef, tableName, 11, query, querytype,
				        struct_idx, sub_idx);
			}
			else {
				// Any other code is passed through unchanged, and codes the private overload does
				// not know raise TRNS_CRUD_TYPE_ERROR there.
				result = new SQLOutput[1];
				result[0] = combinePreparedSQL(data, dataDef, tableName, crudType, query, querytype, struct_idx,
				        sub_idx);
			}

		}
		else {
			// The handler's map must hold an SQLOutput under the key "SQLS". Its data and detail
			// indexes are overwritten with the ones given here.
			HashMap query1 = query_builder.makeQuery(data, dbService, null, dataDef, null, null,
			        projectName, null);
			result = new SQLOutput[1];
			result[0] = (SQLOutput) query1.get("SQLS");
			result[0].setDataIndex(struct_idx);
			result[0].setDetailIndex(sub_idx);
		}

		return result;
	}

	/**
	 * update query 를 위하여 value 를 변환한다.
	 *
	 * @param data
	 * @param group
	 * @param dataDef
	 * @return
	 * @throws TransformerException
	 */
	private Object[][] transformUpdateStringArray(String[][] data, FieldGroup group, DataStructure dataDef)
	        throws TransformerException {

		Object[][] result = null;
		Object value = null;

		// One value array per row, ordered as SET columns first and then WHERE keys, to match "set
		// a = ? , b = ? where k = ?". For example, fields [k(key), a, b] with the row
		// ["1","x","y"] give the converted values of x, y, 1.
		result = new Object[data.length][];
		if (data.length > 0) {
			FieldGroupMap[] holder = group.getFields();
			// Field rules are cached across rows, so each getField lookup runs once per call
			// rather than once per row.
			Field[] fields = new Field[holder.length];

			for (int row = 0; row < data.length; row++) {
				String[] column = data[row];
				ArrayList<Object> set = new ArrayList<Object>();
				ArrayList<Object> where = new ArrayList<Object>();
				for (int idx = 0; idx < holder.length; idx++) {

					try {
						if (fields[idx] == null) {
							fields[idx] = _rMgr.getField(holder[idx].getFieldId());
						}
					}
					catch (RuleInterfaceException re) {
						String param[] = ExUtil.params(re.getMessage());
						String msg = ErrorMessage.getMessage(ErrorCode.TRNS_FAIL_GET_RULE, param);
						DefaultLogger.logE(re, "PreparedSQLMaker.combinePreparedSQL() - " + msg);
						throw new TransformerException(ErrorCode.TRNS_FAIL_GET_RULE, msg, param, re);
					}

					// isSql fields are skipped because their values are written straight into the
					// SQL text and have no placeholder.
					if (!holder[idx].isSql()) {
						if (holder[idx].getKeyType() != Constants.KEY_NOTKEY) {
							where.add(convertType(column[idx], fields[idx], column, holder[idx], 0, -1, idx, dataDef
							        .getLengths(), holder[idx].isNull()));
						}
						else {
							set.add(convertType(column[idx], fields[idx], column, holder[idx], 0, -1, idx,
							        dataDef.getLengths(), holder[idx].isNull()));
						}
					}
				}
				// Keys go after the SET values because the WHERE placeholders follow the SET
				// placeholders in the statement.
				set.addAll(where);
				result[row] = set.toArray(new Object[] {});
			}
		}

		return result;
	}

	/**
	 * delete query 를 위하여 value 를 변환한다.
	 *
	 * @param data
	 * @param group
	 * @param dataDef
	 * @return
	 * @throws TransformerException
	 */
	private Object[][] transformDeleteStringArray(String[][] data, FieldGroup group, DataStructure dataDef)
	        throws TransformerException {

		Object[][] result = null;
		Object value = null;

		// Only key fields without isSql contribute, in field order, matching the "?" placeholders
		// that appendPreparedWhere emits.
		result = new Object[data.length][];
		if (data.length > 0) {
			FieldGroupMap[] holder = group.getFields();
			Field[] fields = new Field[holder.length];

			for (int row = 0; row < data.length; row++) {

				String[] column = data[row];
				ArrayList<Object> where = new ArrayList<Object>();
				for (int idx = 0; idx < holder.length; idx++) {

					try {
						if (fields[idx] == null) {
							fields[idx] = _rMgr.getField(holder[idx].getFieldId());
						}
					}
					catch (RuleInterfaceException re) {
						String param[] = ExUtil.params(re.getMessage());
						String msg = ErrorMessage.getMessage(ErrorCode.TRNS_FAIL_GET_RULE, param);
						throw new TransformerException(ErrorCode.TRNS_FAIL_GET_RULE, msg, param, re);
					}

					if (holder[idx].getKeyType() != Constants.KEY_NOTKEY && !holder[idx].isSql()) {
						where.add(convertType(column[idx], fields[idx], column, holder[idx], 0, -1, idx, dataDef
						        .getLengths(), holder[idx].isNull()));
					}
				}
				result[row] = where.toArray(new Object[] {});
			}
		}

		return result;
	}

	/**
	 * select query 를 위하여 value 를 변환한다.
	 *
	 * @param data
	 * @param group
	 * @param dataDef
	 * @return
	 * @throws TransformerException
	 */
	private Object[][] transformSelectStringArray(String[][] data, FieldGroup group, DataStructure dataDef)
	        throws TransformerException {

		Object[][] result = null;
		Object value = null;

		// Collects a value for each key field in field order, for the WHERE clause of the select
		// that preparedSQL builds.
		result = new Object[data.length][];
		if (data.length > 0) {
			FieldGroupMap[] holder = group.getFields();
			Field[] fields = new Field[holder.length];

			for (int row = 0; row < data.length; row++) {

				String[] column = data[row];
				ArrayList<Object> where = new ArrayList<Object>();
				for (int idx = 0; idx < holder.length; idx++) {

					try {
						if (fields[idx] == null) {
							fields[idx] = _rMgr.getField(holder[idx].getFieldId());
						}
					}
					catch (RuleInterfaceException re) {
						String param[] = ExUtil.params(re.getMessage());
						String msg = ErrorMessage.getMessage(ErrorCode.TRNS_FAIL_GET_RULE, param);
						throw new TransformerException(ErrorCode.TRNS_FAIL_GET_RULE, msg, param, re);
					}

					if (holder[idx].getKeyType() != Constants.KEY_NOTKEY) {
						where.add(convertType(column[idx], fields[idx], column, holder[idx], 0, -1, idx, dataDef
						        .getLengths(), holder[idx].isNull()));
					}
				}
				result[row] = where.toArray(new Object[] {});
			}
		}

		return result;
	}

	/**
	 * user sql
	 *
	 * @param data
	 * @param group
	 * @param dataDef
	 * @return
	 * @throws TransformerException
	 */
	private Object[][] transformUserSQLStringArray(String userSql, String[][] data, FieldGroup group,
	        DataStructure dataDef) throws TransformerException {

		Object[][] result = null;

		result = new Object[data.length][];
		if (data.length > 0) {
			// Splitting on '#' turns "where a = #A# and b = #B#" into ["where a = ", "A", " and b
			// = ", "B"]. Tokens that contain no space are candidate parameter names.
			String token[] = userSql.split("#");
			List<Integer> indexArr = new ArrayList<Integer>();
			FieldGroupMap holder[] = group.getFields();
			Field[] fields = new Field[holder.length];

			// Every field rule is fetched up front because the name matching below needs all of
			// them before any row is read.
			for (int idx = 0; idx < fields.length; idx++) {

				try {
					fields[idx] = _rMgr.getField(holder[idx].getFieldId());
				}
				catch (RuleInterfaceException re) {
					String param[] = ExUtil.params(re.getMessage());
					String msg = ErrorMessage.getMessage(ErrorCode.TRNS_FAIL_GET_RULE, param);
					DefaultLogger.logE(re, "PreparedSQLMaker.combinePreparedSQL() - " + msg);
					throw new TransformerException(ErrorCode.TRNS_FAIL_GET_RULE, msg, param, re);
				}
			}

			// Field indexes are recorded in the order the names appear in the SQL, once for each
			// appearance. A name used twice therefore binds twice, matching replaceAll turning
			// both occurrences into "?".
			for (int i = 0; i < token.length; i++) {
				if (token[i].indexOf(" ") < 0) {
					for (int j = 0; j < fields.length; j++) {
						String name = fields[j].getName();
						if (token[i].equals(name)) {
							indexArr.add(j);
						}
					}
				}
			}

			for (int row = 0; row < data.length; row++) {

				List<Object> where = new ArrayList<Object>();
				String column[] = data[row];
				for (int col_idx = 0; col_idx < indexArr.size(); col_idx++) {
					int idx = indexArr.get(col_idx);
					// Same exclusions as preparedUserSQL: isSql fields are inlined, and filter
					// type 2 fields are never made into placeholders, so neither takes a bind
					// value.
					if (!holder[idx].isSql() && holder[idx].getFilterType() != 2) {
						where.add(convertType(column[idx], fields[idx], column, holder[idx], 0, -1, idx, dataDef
						        .getLengths(), holder[idx].isNull()));
					}
				}
				result[row] = where.toArray(new Object[] {});
			}
		}

		return result;
	}

	/**
	 * insert query 를 위하여 data 를 변환한다.
	 *
	 * @param data
	 * @param group
	 * @param dataDef
	 * @return
	 * @throws TransformerException
	 */
	private Object[][] transformCreateStringArray(String[][] data, FieldGroup group, DataStructure dataDef)
	        throws TransformerException {

		Object[][] result = null;
		Object value = null;

		// Each row yields every non-isSql field in field order, matching the "?" entries of
		// appendPreparedColumnValue.
		result = new Object[data.length][];
		if (data.length > 0) {
			FieldGroupMap[] holder = group.getFields();
			Field[] fields = new Field[holder.length];

			// The field count is logged once per call, before any row is converted.
			if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
				StringBuilder sb1 = new StringBuilder();
				sb1.append("target field group count[").append(holder.length);
				DefaultLogger.logT(sb1.toString());
			}

			for (int row = 0; row < data.length; row++) {
				String column[] = data[row];
				ArrayList<Object> set = new ArrayList<Object>();

				for (int idx = 0; idx < holder.length; idx++) {

					try {
						if (fields[idx] == null) {
							fields[idx] = _rMgr.getField(holder[idx].getFieldId());
						}
					}
					catch (RuleInterfaceException re) {
						String param[] = ExUtil.params(re.getMessage());
						String msg = ErrorMessage.getMessage(ErrorCode.TRNS_FAIL_GET_RULE, param);
						throw new TransformerException(ErrorCode.TRNS_FAIL_GET_RULE, msg, param, re);
					}

					// isSql columns are already inlined by appendPreparedColumnValue, so giving
					// them a bind value would shift every later parameter.
					if (!holder[idx].isSql()) {

						if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
							StringBuilder sb1 = new StringBuilder();
							sb1.append("convert type for data[").append(idx).append("]");
							DefaultLogger.logT(sb1.toString());
						}
						set.add(convertType(column[idx], fields[idx], column, holder[idx], 0, -1, idx,
						        dataDef.getLengths(), holder[idx].isNull()));
					}
				}
				result[row] = set.toArray(new Object[] {});
			}
		}

		return result;
	}

	/**
	 * user sql 을 생성한다.
	 *
	 * @param userSql
	 * @param group
	 * @param data
	 * @return
	 * @throws TransformerException
	 * @throws RuleInterfaceException
	 */
	private String preparedUserSQL(String userSql, FieldGroup group, String[] data) throws TransformerException,
	        RuleInterfaceException {

		String sql = "";
		FieldGroupMap[] holder = group.getFields();
		Field[] fields = new Field[holder.length];
		for (int fieldIdx = 0; fieldIdx < holder.length; fieldIdx++) {
			fields[fieldIdx] = _rMgr.getField(holder[fieldIdx].getFieldId());
		}

		// The query is scanned by the same '#' split as transformUserSQLStringArray, so
		// placeholders and bind values line up.
		String token[] = userSql.split("#");
		sql = userSql;

		for (int i = 0; i < token.length; i++) {
			for (int j = 0; j < fields.length; j++) {
				// Filter type 2 fields are left as their #name# marker. An isSql field is replaced
				// with data[j] through quoteReplacement, so '$' or '\' in the value is not read as
				// a group reference; any other field becomes "?".
				if (holder[j].getFilterType() != 2 && token[i].equals(fields[j].getName())) {
					if (holder[j].isSql()) {
						sql = sql.replaceAll("#" + fields[j].getName() + "#", Matcher.quoteReplacement(data[j]));
					}
					else {
						sql = sql.replaceAll("#" + fields[j].getName() + "#", "?");
					}
				}
			}
		}

		return sql;
	}

	/**
	 * insert / update / delete 용 prepared statement 를 생성한다.
	 *
	 * @param crudType
	 * @param tableName
	 * @param group
	 * @param data
	 * @return
	 * @throws TransformerException
	 * @throws RuleInterfaceException
	 */
	private String preparedSQL(int crudType, String tableName, FieldGroup group, String[] data)
	        throws TransformerException, RuleInterfaceException {

		String sql = "";
		FieldGroupMap[] holder = group.getFields();

		// All field rules are loaded first because every clause builder below indexes fields in
		// parallel with holder.
		Field[] fields = new Field[holder.length];
		for (int i = 0; i < holder.length; i++) {
			fields[i] = _rMgr.getField(holder[i].getFieldId());
		}

		switch (crudType) {

		// Insert lists every field name, including isSql ones, in the same order as
		// appendPreparedColumnValue, for example "Insert into T (k,a,b) values (? , ? , ?)".
		case 0:
			sql = "Insert into " + tableName + " (" + appendPreparedColumnName(holder, fields) + ") values ("
			        + appendPreparedColumnValue(holder, data) + ")";
			break;
		// Delete, update and select each require at least one key field, because
		// appendPreparedWhere throws TRNS_NO_KEY_FIELD when there is none.
		case 2:
			sql = "Delete from " + tableName + " where " + appendPreparedWhere(holder, data, fields);
			break;
		case 1:
			sql = "Update " + tableName + " set " + appendPreparedColumnSet(holder, data, fields) + " where "
			        + appendPreparedWhere(group.getFields(), data, fields);
			break;
		case 3:
			sql = "select " + appendPreparedColumnName(holder, fields) + " from " + tableName + " where "
			        + appendPreparedWhere(holder, data, fields);
			break;
		default:
			DefaultLogger.logE("PreparedSQLMaker.preparedSQL() - cannot accpet crudTypeCd : " + crudType);
			String[] param = ExUtil.params(crudType);
			throw new TransformerException(ErrorCode.TRNS_CRUD_TYPE_ERROR, ErrorMessage.getMessage(ErrorCode.TRNS_CRUD_TYPE_ERROR, param), param);
		}

		return sql;
	}

	/**
	 * Joins non-key fields with ", " into "a = ? , b = ? ". An isSql field instead gets its raw
	 * value from data, written without quotes.
	 */
	private String appendPreparedColumnSet(FieldGroupMap[] group, String[] data, Field[] fields)
	        throws RuleInterfaceException {

		StringBuffer result = new StringBuffer();
		boolean first = true;

		for (int idx = 0; idx < group.length; idx++) {
			if (group[idx].getKeyType() == Constants.KEY_NOTKEY) {

				if (!first) {
					result.append(", ");
				}
				first = false;

				if (group[idx].isSql()) {
					result.append(fields[idx].getName() + " = " + data[idx]);
				}
				else {
					result.append(fields[idx].getName() + " = ? ");
				}
			}
		}
		return result.toString();
	}

	private String appendPreparedColumnName(FieldGroupMap[] group, Field[] fields) throws RuleInterfaceException {
		StringBuffer result = new StringBuffer();

		// An empty group yields an empty string; otherwise names are comma-joined with no trailing
		// comma.
		if (group.length > 0) {
			for (int idx = 0; idx < group.length - 1; idx++) {
				result.append(fields[idx].getName()).append(",");
			}
			// The last name comes from a fresh rule cache lookup rather than the fields array, so
			// this method can throw RuleInterfaceException.
			result.append(_rMgr.getField(group[group.length - 1].getFieldId()).getName());
		}
		return result.toString();
	}

	private String appendPreparedWhere(FieldGroupMap[] group, String[] data, Field[] fields) throws TransformerException,
	        RuleInterfaceException {

		StringBuffer result = new StringBuffer("");
		boolean firstKey = true;

		// Joins key fields with " and ", for example "k1 = ?  and k2 = ? ", with isSql keys
		// inlined from data.
		for (int idx = 0; idx < group.length; idx++) {
			if (group[idx].getKeyType() != Constants.KEY_NOTKEY) {

				if (firstKey) {
					if (group[idx].isSql()) {
						result.append(fields[idx].getName() + " = " + data[idx]);
					}
					else {
						result.append(fields[idx].getName() + " = ? ");
					}
					firstKey = false;
				}
				else {
					if (group[idx].isSql()) {
						result.append(" and " + fields[idx].getName() + " = " + data[idx]);
					}
					else {
						result.append(" and " + fields[idx].getName() + " = ? ");
					}
				}
			}
		}
		// firstKey still being true means no field was a key, and a statement without a WHERE
		// clause is refused.
		if (firstKey) {
			DefaultLogger
			        .logE("AbstractTransformer.appendPreparedWhere(MessageItem[], DBInfo,boolean) - there is no key field. so Transformer can't write where clause.");
			throw new TransformerException(ErrorCode.TRNS_NO_KEY_FIELD, ErrorMessage.getMessage(ErrorCode.TRNS_NO_KEY_FIELD));
		}

		return result.toString();
	}

	/**
	 * Produces one entry per field, joined by " , ": "?" for a bound field, or the raw data value
	 * for an isSql field.
	 */
	private String appendPreparedColumnValue(FieldGroupMap[] group, String[] data) {
		StringBuffer result = new StringBuffer("");

		for (int idx = 0; idx < group.length; idx++) {
			String value = "?";

			if (group[idx].isSql()) {
				value = data[idx];
			}
			if (idx == 0) {
				result.append(value);
			}
			else {
				result.append(" , " + value);
			}
		}
		return result.toString();
	}
}
