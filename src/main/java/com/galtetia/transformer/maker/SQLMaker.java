/*
 * Turns rows of string values, laid out in the field order of a DataStructure's single field
 * group, into SQL text plus per-row bind values for insert, update, delete or a stored procedure
 * call. Each public method first resolves the field group through getFields, then builds the
 * statement text and the value arrays separately. The SQL is built once from the first row, so a
 * field marked isSql has its first-row text copied literally into the statement and is left out of
 * every row's values. Field names and key types come from rule lookups through _rMgr. Placeholder
 * order in the text and value order in each row array are kept in step, so value k binds to the
 * k-th "?".
 */
package com.galtetia.transformer.maker;

import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ErrorMessage;
import com.galtetia.common.exception.ExUtil;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.rule.cache.RuleCacheManager;
import com.galtetia.rule.entity.DataStructure;
import com.galtetia.rule.entity.Field;
import com.galtetia.rule.entity.FieldGroup;
import com.galtetia.rule.entity.constant.Constants;
import com.galtetia.rule.entity.data.Data;
import com.galtetia.rule.entity.data.Detail;
import com.galtetia.rule.entity.data.FieldGroupMap;
import com.galtetia.rule.exception.RuleInterfaceException;
import com.galtetia.transformer.common.SQLOutput;
import com.galtetia.transformer.exception.TransformerException;

import java.util.ArrayList;

public class SQLMaker extends Maker {
	/**
	 * Obtains the RuleCacheManager for env only when _rMgr is still null, so an instance already
	 * set is kept; a RuleInterfaceException is rethrown as a TransformerException with the same
	 * error code and message.
	 */
	public SQLMaker(String env) throws TransformerException {
		try {
			if (_rMgr == null) {
				_rMgr = RuleCacheManager.getInstance(env);
			}
		} catch (RuleInterfaceException rie) {
			throw new TransformerException(rie.getErrorCode(), rie.getMessage(), rie);
		}
	}

	/**
	 * kbn selects the statement: 0 insert, 1 update, 2 delete; any other value ends in
	 * TRNS_CRUD_TYPE_ERROR. For an update of fields ID (key) and NAME with row {"1","x"}, the text
	 * is "Update T set NAME = ?  where ID = ? " and the row's values are the converted x followed
	 * by the converted 1.
	 */
	public SQLOutput combinePreparedSQL(String[][] input, DataStructure dss,
			String tblname, int kbn) throws TransformerException {
		FieldGroup innerds = getFields(dss);
		// SQL文の組み立て
		String sql = "";
		// input must hold at least one row, because row 0 supplies the literal text of isSql
		// fields for the shared statement; a failed rule lookup while building it is reported as a
		// CRUD type error carrying kbn.
		try {
			// 属性作成
			sql = preparedSQL(kbn, tblname, innerds, input[0]);
		} catch (RuleInterfaceException rie) {
			String[] arr = ExUtil.params(kbn);
			throw new TransformerException(ErrorCode.TRNS_CRUD_TYPE_ERROR, ErrorMessage.getMessage(ErrorCode.TRNS_CRUD_TYPE_ERROR, arr), arr, rie);
		}

		// 属性値の組み立て
		Object obj[][] = null;
		switch (kbn) {
		case 0:
			obj = transformCreateStringArray(input, innerds, dss);
			break;
		case 1:
			obj = transformUpdateStringArray(input, innerds, dss);
			break;
		case 2:
			obj = transformDeleteStringArray(input, innerds, dss);
			break;
		default:
			DefaultLogger
					.logE("AbstractTransformer.preparedSQL(boolean) - cannot accpet crudTypeCd : "
							+ kbn);
			String[] arr = ExUtil.params(kbn);
			throw new TransformerException(ErrorCode.TRNS_CRUD_TYPE_ERROR, ErrorMessage.getMessage(ErrorCode.TRNS_CRUD_TYPE_ERROR, arr), arr);
		}
		SQLOutput output = new SQLOutput();
		output.setValues(obj);
		output.setSql(sql);
		return output;
	}
	
	/**
	 * Builds a JDBC call escape such as "{call P(?,?,NOW())}" for fields A, B and an isSql field C
	 * whose first-row text is NOW(). Every field yields one argument slot, while each row's values
	 * hold only the non-isSql fields in field order; key types play no part here.
	 */
	public SQLOutput createStoredProcedure(String[][] input, DataStructure dss, 
			String procName, int kbn) throws TransformerException {
		FieldGroup innerds = getFields(dss);
		StringBuffer buff = new StringBuffer();
		Object obj[][] = new Object[input.length][];
		try {
			// With no rows the SQL stays an empty string and the value array has length zero.
			if (input.length > 0) {
				FieldGroupMap[] flgmap = innerds.getFields();
				for (int i = 0; i < input.length; i++) {
					String[] row = input[i];
					ArrayList rowData = new ArrayList();
					for (int j = 0; j < flgmap.length; j++) {
						if (!flgmap[j].isSql()) {
							Field f_in = _rMgr.getField(flgmap[j].getFieldId());
							rowData.add(convertType(row[j], f_in, row, flgmap[j], 0, -1, j, dss.getLengths(), flgmap[j].isNull()));
						}
					}
					obj[i] = rowData.toArray(new Object[0]);
				}
				
				buff.append("{call ").append(procName).append("(");
				int inputSize = flgmap.length;
				for (int i = 0; i < inputSize; i++) {
					buff.append(flgmap[i].isSql() ? input[0][i] : "?");
					if (i < inputSize - 1) {
						buff.append(",");
					}
				}
				buff.append(")}");
			}
		} catch (RuleInterfaceException e) {
			throw new TransformerException(ErrorCode.TRNS_FAIL_GET_RULE, e.getMessage(), e);
		}
		SQLOutput output = new SQLOutput();
		output.setValues(obj);
		output.setSql(buff.toString());
		return output;
	}
	
	/**
	 * Requires at least one Data entry and exactly one Detail in the first Data; further Data
	 * entries are ignored. Either violation raises TRNS_COMMON with the DataStructure id in the
	 * message.
	 */
	private FieldGroup getFields(DataStructure dss) throws TransformerException {
		Data[] d0 = dss.getData();
		FieldGroup innerds = null;
		if (d0 != null && d0.length != 0) {
			Detail[] dtl = d0[0].getDetail();
			if (dtl != null && dtl.length == 1) {
				innerds = dtl[0].getDetail();
			} else {
				throw new TransformerException(ErrorCode.TRNS_COMMON, 
						"illegal Detail info. DataStructure ID :" + dss.getId());
			}
		} else {
			throw new TransformerException(ErrorCode.TRNS_COMMON,
					"no Data info. DataStructure ID :" + dss.getId());
		}
		return innerds;
	}
	
	/**
	 * Assembles the statement text from the field group, using input only for isSql literals. For
	 * fields ID and UPD, where UPD is isSql with text CURRENT_TIMESTAMP, an insert gives "Insert
	 * into T (ID,UPD) values (? , CURRENT_TIMESTAMP)". The update and delete WHERE clauses fail
	 * with TRNS_NO_KEY_FIELD if no field is a key.
	 */
	private String preparedSQL(int kbn, String tblname, FieldGroup dbdata, String[] input) 
			throws TransformerException, RuleInterfaceException {
		String sql = "";
		switch (kbn) {
			case 0 :
				sql = "Insert into " + tblname + " ("
						+ appendPreparedColumnName(dbdata.getFields())
						+ ") values (" 
						+ appendPreparedColumnValue(dbdata.getFields(), input) 
						+ ")";
				break;
			case 1 :
				sql = "Update " + tblname + " set "
						+ appendPreparedColumnSet(dbdata.getFields(), input)
						+ " where "
						+ appendPreparedWhere(dbdata.getFields(), input);
				break;
			case 2 : 
				sql = "Delete from " + tblname 
						+ " where "
						+ appendPreparedWhere(dbdata.getFields(), input);
				break;
			default :
				DefaultLogger.logE("AbstractTransformer.preparedSQL(boolean) - "
						+ "cannot accpet crudTypeCd : " + kbn);
				String[] arr = ExUtil.params(kbn);
				throw new TransformerException(ErrorCode.TRNS_CRUD_TYPE_ERROR, ErrorMessage.getMessage(ErrorCode.TRNS_CRUD_TYPE_ERROR, arr), arr);
		}
		return sql;
	}
	
	/**
	 * Insert 時に使うプレストメントのカラム名の組み立て <br>
	 * 
	 * @param flgmap
	 *            FieldGroupMap[]
	 * @return String
	 * @throws RuleInterfaceException
	 */
	private String appendPreparedColumnName(FieldGroupMap[] flgmap) 
			throws RuleInterfaceException {
		// Names are joined by a bare comma; zero fields give an empty string.
		StringBuffer buff = new StringBuffer();
		if (flgmap.length > 0) {
			for (int i = 0; i < flgmap.length - 1; i++) {
				buff.append(_rMgr.getField(flgmap[i].getFieldId()).getName()).append(",");
			}
			buff.append(_rMgr.getField(flgmap[flgmap.length - 1].getFieldId()).getName());
		}
		return buff.toString();
	}

	/**
	 * Insert 時に使うプレストメントの属性値の組み立て <br>
	 * 
	 * @param flgmap
	 *            FieldGroupMap[]
	 * @param input
	 *            String[]
	 * @return String
	 */
	private String appendPreparedColumnValue(FieldGroupMap[] flgmap, String[] input) {
		StringBuffer buff = new StringBuffer();
		String prepared = "";
		// Each field gives either "?" or its isSql literal from input at the same index, joined by
		// " , ", so the slots line up one to one with the column list.
		for (int i = 0; i < flgmap.length; i++) {
			prepared = "?";
			if (flgmap[i].isSql()) {
				prepared = input[i];
			}
			if (i == 0) {
				buff.append(prepared);
			} else {
				buff.append(" , " + prepared);
			}
		}
		return buff.toString();
	}

	/**
	 * Update 時に使うプレストメントのSET用の文字列の組み立て <br>
	 * 
	 * @param flgmap
	 *            FieldGroupMap[]
	 * @param input
	 *            String[]
	 * @return String
	 * @throws RuleInterfaceException
	 */
	private String appendPreparedColumnSet(FieldGroupMap[] flgmap, String[] input) throws RuleInterfaceException {
		StringBuffer buff = new StringBuffer();
		boolean flg = true;
		// Only non-key fields are emitted; flg stays true until the first one, so the ", "
		// separator goes only between entries.
		for (int i = 0; i < flgmap.length; i++) {
			//キー以外のデータを設定
			if (flgmap[i].getKeyType() == Constants.KEY_NOTKEY) {
				if (flg == false) {
					buff.append(", ");
				}
				flg = false;
				Field f = _rMgr.getField(flgmap[i].getFieldId());
				
				if (flgmap[i].isSql()) {
					buff.append(f.getName() + " = " + input[i]);
				} else {
					buff.append(f.getName() + " = ? ");
				}
			}
		}
		return buff.toString();
	}

	/**
	 * Update Delete 時に使うプレストメントのWHERE句用の文字列の組み立て <br>
	 * キー項目のカラムで組み立て
	 * 
	 * @param flgmap
	 *            FieldGroupMap[]
	 * @param input
	 *            String[]
	 * @return String
	 * @throws TransformerException
	 * @throws RuleInterfaceException
	 */
	private String appendPreparedWhere(FieldGroupMap[] flgmap, String[] input)
			throws TransformerException, RuleInterfaceException {
		StringBuffer buff = new StringBuffer();
		boolean flg = true;
		FieldGroupMap field;
		Field f;
		for (int i = 0; i < flgmap.length; i++) {
			field = flgmap[i];
			// The rule lookup runs before the key check, so a failed lookup for any field, key or
			// not, aborts the clause.
			f = _rMgr.getField(field.getFieldId());
			if (field.getKeyType() == Constants.KEY_NOTKEY) {
				continue;
			}
			if (flg == true) {
				if (field.isSql()) {
					buff.append(f.getName() + " = " + input[i]);
				} else {
					buff.append(f.getName() + " = ? ");
				}
				flg = false;
			} else {
				if (field.isSql()) {
					buff.append(" and " + f.getName() + " = " + input[i]);
				} else {
					buff.append(" and " + f.getName() + " = ? ");
				}
			}
		}
		// Key null
		if (flg == true) {
			// Reached when flg was never cleared, meaning every field has key type KEY_NOTKEY; the
			// statement is refused rather than built without a WHERE condition.
			DefaultLogger.logE("SQLMaker.appendPreparedWhere(MessageItem[], DBInfo,"
					+ "boolean) - there is no key field. so Transformer can't write where clause.");
			throw new TransformerException(ErrorCode.TRNS_NO_KEY_FIELD, ErrorMessage.getMessage(ErrorCode.TRNS_NO_KEY_FIELD));
		}
		return buff.toString();
	}
	
	/**
	 * Insert 時に使うプレストメントの属性値配列を生成
	 * 
	 * @param str
	 *            String[][]
	 * @param flgmap
	 *            FieldGroup
	 * @param dss
	 * @return Object[][]
	 * @throws TransformerException
	 */
	private Object[][] transformCreateStringArray(String str[][], FieldGroup flgmap,
			DataStructure dss) throws TransformerException {
		Field f_in = null;
		try {
			ArrayList str_array = null;

			// Each row's values are its non-isSql fields in field order, one per "?" in the
			// insert. row[j] is read by field position, so every row needs at least as many
			// entries as there are fields.
			Object obj[][] = new Object[str.length][];
			if (str.length > 0) {
				FieldGroupMap[] flgmap_array = flgmap.getFields();
				for (int i = 0; i < str.length; i++) {
					String[] row = str[i];
					str_array = new ArrayList();
					for (int j = 0; j < flgmap_array.length; j++) {
						if (!flgmap_array[j].isSql()) {
							f_in = _rMgr.getField(flgmap_array[j].getFieldId());
							// データ設定対象
							str_array.add(convertType(row[j], f_in, row,
									flgmap_array[j], 0, -1, j, dss.getLengths(), flgmap_array[j].isNull()));
						}
					} // Fieldを回す文forループの終了
					obj[i] = str_array.toArray(new Object[0]);
				} // メッセージを回す文forループの終了
			} // if文の終了バレンス

			return obj;
		} catch (RuleInterfaceException rie) {
			throw new TransformerException(ErrorCode.TRNS_FAIL_GET_RULE, rie.getMessage(), rie);
		}
	}

	/**
	 * Update 時に使うプレストメントの属性値配列を生成
	 * 
	 * @param str
	 *            String[][]
	 * @param flgmap
	 *            FieldGroup
	 * @param dss
	 * @return Object[][]
	 * @throws TransformerException
	 */
	private Object[][] transformUpdateStringArray(String str[][],
			FieldGroup flgmap, DataStructure dss) throws TransformerException {

		Field f_in = null;
		try {

			Object obj[][] = new Object[str.length][];
			if (str.length > 0) {
				FieldGroupMap[] flgmap_array = flgmap.getFields();
				for (int i = 0; i < str.length; i++) {
					String[] row = str[i];
					// キー以外の値を格納するためのスタック
					ArrayList values = new ArrayList();
					// 必ずキーになる値を格納するためのスタック
					ArrayList key = new ArrayList();
					
					for (int j = 0; j < flgmap_array.length; j++) {
						if (!flgmap_array[j].isSql()) {
							f_in = _rMgr.getField(flgmap_array[j].getFieldId());
							if (flgmap_array[j].getKeyType() != Constants.KEY_NOTKEY) {
								key.add(convertType(row[j], f_in, row, flgmap_array[j],
										0, -1, j, dss.getLengths(), flgmap_array[j].isNull()));
							} else {
								// データ設定対象
								values.add(convertType(row[j], f_in, row, flgmap_array[j],
										0, -1, j, dss.getLengths(), flgmap_array[j].isNull()));
							}
						}
					} // Fieldを回す文forループの終了
					// Key values go after the other values because the statement's SET
					// placeholders come before its WHERE placeholders.
					values.addAll(key);
					obj[i] = values.toArray(new Object[0]);
				} // メッセージを回す文forループの終了
			} // if文の終了バレンス

			return obj;
		} catch (RuleInterfaceException rie) {
			throw new TransformerException(ErrorCode.TRNS_FAIL_GET_RULE, rie.getMessage(), rie);
		}
	}

	/**
	 * Delete 時に使うプレストメントの属性値配列を生成
	 * 
	 * @param str
	 *            String[][]
	 * @param flgmap
	 *            FieldGroup
	 * @param dss
	 * @return Object[][]
	 * @throws TransformerException
	 */
	private Object[][] transformDeleteStringArray(String str[][],
			FieldGroup flgmap, DataStructure dss) throws TransformerException {

		Field f_in = null;
		try {

			Object obj[][] = new Object[str.length][];
			if (str.length > 0) {
				FieldGroupMap[] flgmap_array = flgmap.getFields();
				for (int i = 0; i < str.length; i++) {
					String[] row = str[i];
					
					// The level check skips building the message string unless verbose logging is
					// on.
					if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
						DefaultLogger.logV("input[" + row.length + "]"
								+ "in[" + str.length + "]"
								+ "flgmap[" + flgmap_array.length + "]");
					}

					// キーの値を格納するためのスタック
					ArrayList str_array = new ArrayList();
					// Only key fields that are not isSql contribute values, mirroring the "?"
					// placeholders of the WHERE clause.
					for (int j = 0; j < flgmap_array.length; j++) {
						// データ設定対象
						if (flgmap_array[j].getKeyType() == Constants.KEY_NOTKEY || flgmap_array[j].isSql()) {
							continue;
						}
						f_in = _rMgr.getField(flgmap_array[j].getFieldId());
						str_array.add(convertType(row[j], f_in, row, flgmap_array[j],
								0, -1, j, dss.getLengths(), flgmap_array[j].isNull()));
					} // Fieldを回す文forループの終了
					obj[i] = str_array.toArray(new Object[0]);
				} // メッセージを回す文forループの終了
			} // if文の終了バレンス

			return obj;
		} catch (RuleInterfaceException rie) {
			throw new TransformerException(ErrorCode.TRNS_FAIL_GET_RULE, rie.getMessage(), rie);
		}
	}
}
