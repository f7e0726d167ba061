/*
 * Builds parameterized SQL statements with ? placeholders and per-row bind values from string
 * records for insert, update or delete. The master field group of the first data definition
 * supplies the column list. The public entry points convert byte records to strings, resolve the
 * CRUD type and call the private builder once per statement, twice for update-insert. The builder
 * writes the statement text from the first record and one bind row per record. The two stay
 * aligned because both skip fields marked as SQL, whose text is placed in the statement as is, and
 * both put key fields in the where clause.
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
import com.galtetia.rule.entity.data.FieldGroupMap;
import com.galtetia.rule.entity.service.DBService;
import com.galtetia.rule.exception.RuleInterfaceException;
import com.galtetia.transformer.common.SQLOutput;
import com.galtetia.transformer.exception.TransformerException;

import java.util.ArrayList;

/**
 * 
 * 
 * PreparedSQL 구성을 위한 클래스
 * PreparedSQL은 SQL 에 ? 를 사용한 사용자의 매개변수가 있도록 작성된 Statement 이다.
 * PreparedSQLMaker는 String 을 SQL 에 맞는 객체로 변환한다.
 */
public class PreparedSQLMaker extends Maker{
	/**
	 * _rMgr is inherited from Maker and is set only if not set yet; a lookup failure is logged and
	 * rethrown with the TRNS_RULE_INIT_FAIL message.
	 */
	public PreparedSQLMaker(String projectName) throws TransformerException{
		try{
			if(_rMgr == null)				_rMgr = RuleCacheManager.getInstance(projectName);
		} catch(RuleInterfaceException e){
			String[] params = ExUtil.params(e.getMessage());
			
			String msg = ErrorMessage.getMessage(ErrorCode.TRNS_RULE_INIT_FAIL, params);						
			
			DefaultLogger.logE(e, "PreparedSQLMaker.CONSTRUCTOR() - " + msg);			
			
			throw new TransformerException(e.getErrorCode(), msg, params, e);
		}
	}
	
	/**
	 * Prepared SQL문과 입력변수 문자열 배열을 구성한다. 
	 * @throws TransformerException
	 */
	private SQLOutput combinePreparedSQL(String[][] inputRecord, DataStructure ds, String tableName, int crudTypeCd) throws TransformerException{
		SQLOutput output = new SQLOutput();
		
		if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL){
			DefaultLogger.logN("db crud type[" + crudTypeCd + "]");
		}
		
		FieldGroup master = ds.getData()[0].getMaster();
		String sql = null;
		
		try{
			// The statement text comes from the first record only, so SQL-marked values in later
			// rows are never used, and an input with no rows fails here.
			sql = preparedSQL(crudTypeCd, tableName, master, inputRecord[0]);
		} catch(RuleInterfaceException e){
			throw new TransformerException(e.getErrorCode(), e.getMessage(), e);
		}
		
		Object[][] values = null;
		
		// 0 is insert, 1 update, 2 delete; each converter emits values in the order the matching
		// SQL builder places its ? marks.
		switch (crudTypeCd){					
			case 0:													
				values = transformCreateStringArray(inputRecord, master, ds);
				break;
			case 1:									
				values = transformUpdateStringArray(inputRecord, master, ds);
				break;
			case 2:					
				values = transformDeleteStringArray(inputRecord, master, ds);
				break;
			default:
				String[] params = ExUtil.params(crudTypeCd);
				String msg = ErrorMessage.getMessage(ErrorCode.TRNS_CRUD_TYPE_ERROR, params);						
				
				DefaultLogger.logE("PreparedSQLMaker.combinePreparedSQL() - " + msg);			
								
				throw new TransformerException(ErrorCode.TRNS_CRUD_TYPE_ERROR, msg, params);
		}
		
		
		output.setValues(values);
		output.setSql(sql);
		
		return output;
	}
	
	/**
	 * Null input is rejected with code -1. Each field's bytes become a string in the platform
	 * default charset, and the marker string <__NULL__> becomes a Java null, the same as a null
	 * field.
	 */
	public SQLOutput[] combinePreparedSQL(byte[][][] _inputRecord, DataStructure ds, DBService dbService) throws TransformerException{
		if(_inputRecord == null) throw new TransformerException(-1, "InputData is null");
		
		String[][] inputRecord = new String[_inputRecord.length][];
		
		for(int i = 0; i < _inputRecord.length; i++){
			inputRecord[i] = new String[_inputRecord[i].length];
			
			for(int j = 0; _inputRecord[i] != null && j < _inputRecord[i].length; j++){
				if(_inputRecord[i][j] == null){
					inputRecord[i][j] = null;
				} else {
					inputRecord[i][j] = new String(_inputRecord[i][j]);
					if(inputRecord[i][j].equals("<__NULL__>")){
						inputRecord[i][j] = null;
					}
				}
			}
		}
		
		return combinePreparedSQL(inputRecord, ds, dbService);
	}
	
	/**
	 * Prepared SQL문과 입력변수 문자열 배열을 구성한다. 
	 * @throws TransformerException
	 */
	public SQLOutput[] combinePreparedSQL(String[][] inputRecord, DataStructure ds, DBService dbService) throws TransformerException{
		// Same as the four-argument form with code 7.
		return combinePreparedSQL(inputRecord, ds, dbService, 7);
	}
	
	/**
	 * Prepared SQL문과 입력변수 문자열 배열을 구성한다. 
	 * @throws TransformerException
	 */
	public SQLOutput[] combinePreparedSQL(String[][] inputRecord,
								DataStructure ds,
								DBService dbService,
								int crudTypeCd) throws TransformerException{
		
		// The logged type is the service's, which can differ from crudTypeCd when an explicit code
		// is passed.
		if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL){
			DefaultLogger.logN("db crud type[" + dbService.getCrudType() + "]");
		}

		String tableName = dbService.getTableName();
		
		SQLOutput[] output;
		
		// 7: take the crud type from the db service
		if (crudTypeCd == Constants.CRUD_USE_RULE){
			crudTypeCd	= dbService.getCrudType();
		} 
		
		// 4: insert and update statements are both built
		if(crudTypeCd == Constants.CRUD_UPDATE_INSERT){
			// Order is fixed: index 0 holds the insert and index 1 the update, both built from the
			// same records.
			output = new SQLOutput[2];
			
			output[0] = combinePreparedSQL(inputRecord, ds, tableName , 0);
			output[1] = combinePreparedSQL(inputRecord, ds, tableName , 1);
		} else {
			output = new SQLOutput[1];
			
			output[0] = combinePreparedSQL(inputRecord, ds, tableName , crudTypeCd);
		}
		
		return output;
	}
		
	//transform double dimensional string array to object array for prepare sql
	//since some items in input string array shuold not be used in sql
	private Object[][] transformUpdateStringArray(String[][] rows, FieldGroup fieldGroup, DataStructure ds) throws TransformerException {
		Object[][] results = new Object[rows.length][];
		
		String[] row = null;
		
		if(rows.length > 0){
			FieldGroupMap[] fs = fieldGroup.getFields();
			
			// Definitions are fetched lazily on the first record and reused for the rest, so the
			// rule cache is queried once per field per call.
			Field[] fields = new Field[fs.length];
			
			for(int l = 0; l < rows.length; l++){
				row = rows[l];
				
				ArrayList<Object> temp = new ArrayList<Object>();
					
					//key values are bound separately for the where clause
					ArrayList<Object> wherePart = new ArrayList<Object>();
					
					for(int i = 0 ; i < fs.length; i++){
						try{
							if (fields[i] == null)
								fields[i] = _rMgr.getField(fs[i].getFieldId());
						} catch(RuleInterfaceException e){
							String[] params = ExUtil.params(e.getMessage());
							String msg = ErrorMessage.getMessage(ErrorCode.TRNS_FAIL_GET_RULE, params);						
							DefaultLogger.logE(e, "PreparedSQLMaker.combinePreparedSQL() - " + msg);			
							throw new TransformerException(ErrorCode.TRNS_FAIL_GET_RULE, msg, params, e);
						}
						
						if(!fs[i].isSql()){
							if(fs[i].getKeyType() != Constants.KEY_NOTKEY){																
								wherePart.add(convertType(row[i], fields[i], row, fs[i], 0, -1, i, ds.getLengths(), fs[i].isNull()));
							} else {								
								temp.add(convertType(row[i], fields[i], row, fs[i], 0, -1, i, ds.getLengths(), fs[i].isNull()));
							}
						}
					}
					//where clause values follow the set values to match the bind order of the sql statement
					temp.addAll(wherePart);
				results[l] = temp.toArray(new Object[0]);
			}
		}
		
		return results;
	}
	
	//transform double dimensional string array to object array for prepare sql
	//since some items in input string array shuold not be used in sql
	private Object[][] transformDeleteStringArray(String[][] rows, FieldGroup fieldGroup, DataStructure ds) throws TransformerException{
		Object[][] results = new Object[rows.length][];
		
		String[] row = null;
		
		if(rows.length > 0){
			FieldGroupMap[] fs = fieldGroup.getFields();
			
			Field[] fields = new Field[fs.length];
			
			for(int l = 0; l < rows.length; l++){
				row = rows[l];
				
				ArrayList<Object> temp = new ArrayList<Object>();
		
				for(int i = 0 ; i < fs.length; i++){
					try{
						if(fields[i] == null){
							fields[i] = _rMgr.getField(fs[i].getFieldId());
						}
					} catch(RuleInterfaceException e){
						String[] params = ExUtil.params(e.getMessage());
						String msg = ErrorMessage.getMessage(ErrorCode.TRNS_FAIL_GET_RULE, params);						
						throw new TransformerException(ErrorCode.TRNS_FAIL_GET_RULE, msg, params, e);
					}
					
					if(fs[i].getKeyType() != Constants.KEY_NOTKEY && !fs[i].isSql()){
						temp.add(convertType(row[i], fields[i], row, fs[i], 0, -1, i, ds.getLengths(), fs[i].isNull()));								
					}
				}
				
				results[l] = temp.toArray(new Object[0]);
			}
		}
		
		return results;
	}

	//transform double dimensional string array to object array for prepare sql
	//since some items in input string array shuold not be used in sql
	private Object[][] transformCreateStringArray(String[][] rows, FieldGroup fieldGroup, DataStructure ds) throws TransformerException {
		Object[][] results = new Object[rows.length][];
		
		String[] row = null;
		
		if(rows.length > 0){
			FieldGroupMap[] fs = fieldGroup.getFields();
			Field[] fields = new Field[fs.length];
			
			if(DefaultLogger.getLevel() >= DefaultLogger.TRACE){
				DefaultLogger.logT("target field group count[" + fs.length);				
			}
			
			for(int l = 0; l < rows.length; l++){
				row = rows[l];
				
				ArrayList<Object> temp = new ArrayList<Object>();
		
				for(int i = 0 ; i < fs.length; i++){
					try{
						if(fields[i] == null){
							fields[i] = _rMgr.getField(fs[i].getFieldId());
						}
					} catch(RuleInterfaceException e){
						String[] params = ExUtil.params(e.getMessage());
						String msg = ErrorMessage.getMessage(ErrorCode.TRNS_FAIL_GET_RULE, params);						
						throw new TransformerException(ErrorCode.TRNS_FAIL_GET_RULE, msg, params, e);
					}
					
					if(!fs[i].isSql()){
						if(DefaultLogger.getLevel() >= DefaultLogger.TRACE){
							DefaultLogger.logT("convert type for data[" + i + "]");				
						}
						
						temp.add(convertType(row[i], fields[i], row, fs[i], 0, -1, i, ds.getLengths(), fs[i].isNull()));								
					}
				}
				
				results[l] = temp.toArray(new Object[0]);
			}
		}

		return results;
	}
	
	/**
	 * Prepared SQL문을 구성한다. 
	 * @throws TransformerException
	 */
	private String preparedSQL(int crudTypeCd, String tableName, FieldGroup target, String[] record) throws TransformerException, RuleInterfaceException{
		
		// record supplies the literal text for SQL-marked fields. Update and delete throw
		// TRNS_NO_KEY_FIELD through appendPreparedWhere when no field is a key, and an unknown
		// code throws TRNS_CRUD_TYPE_ERROR.
		FieldGroupMap[] fs = target.getFields();
		
		//DB field map
		Field[] dbFields = new Field[fs.length];
		
		//get db fields info
		for(int i = 0; i < fs.length; i++){
			// A failed lookup surfaces as RuleInterfaceException, which the caller wraps in a
			// TransformerException.
			dbFields[i] = _rMgr.getField(fs[i].getFieldId());
		}
		
		String query = null;
		
		switch (crudTypeCd){
			case 0:		
				// For columns a and b, with b SQL-marked as CURRENT_TIMESTAMP, this yields "Insert
				// into T (a,b) values (? , CURRENT_TIMESTAMP)".
				query = "Insert into " + tableName + " ("
						+ appendPreparedColumnName(fs, dbFields)
						+ ") values ("
						+ appendPreparedColumnValue(fs, record)
						+ ")";		
				break;
			case 1:		
				// For id (key) and name this yields "Update T set name = ?  where id = ? ", the
				// double and trailing spaces coming from the "= ? " fragments.
				query = "Update " + tableName
						+ " set "
						+ appendPreparedColumnSet(fs, record, dbFields)
						+ " where "
						+ appendPreparedWhere(target.getFields(), record, dbFields);
				break;
			case 2:		 
				query = "Delete from " + tableName + " where "
						+ appendPreparedWhere(fs, record, dbFields);
				break;
			default:
				DefaultLogger.logE("PreparedSQLMaker.preparedSQL() - cannot accpet crudTypeCd : " + crudTypeCd);
				
				String[] params = ExUtil.params(crudTypeCd);
				String msg = ErrorMessage.getMessage(ErrorCode.TRNS_CRUD_TYPE_ERROR, params);									
				
				throw new TransformerException(ErrorCode.TRNS_CRUD_TYPE_ERROR, msg, params);
		}
		
		return query;
	}
	
	/**
	 * Joins non-key fields with ", " as "name = ?" or, for SQL-marked fields, "name = " followed
	 * by that field's text from data as is; key fields are left for the where clause.
	 */
	private String appendPreparedColumnSet(FieldGroupMap[] fields, String[] data, Field[] dbFields) throws RuleInterfaceException{
		StringBuffer sql = new StringBuffer();
		
		boolean isFirst = true;
		
		for(int i = 0; i < fields.length; i++){
			String value = "?";
			
			if(fields[i].getKeyType() == Constants.KEY_NOTKEY){
				if(!isFirst){
					sql.append(", ");
				}
				
				isFirst = false;
				
				if(fields[i].isSql()) {
					value = data[i];
					sql.append(dbFields[i].getName() + " = " + value);
				} else {
					sql.append(dbFields[i].getName() + " = ? ");
				}
			}
		}		
		return sql.toString();
	}
	
	/**
	 * Joins column names with commas; every name but the last comes from dbFields, while the last
	 * is fetched again from the rule cache by field id. An empty field list gives an empty string.
	 */
	private String appendPreparedColumnName(FieldGroupMap[] fields, Field[] dbFields) throws RuleInterfaceException {
		StringBuffer sql = new StringBuffer();
		
		if(fields.length > 0){
			for(int i = 0; i < fields.length - 1; i++){
				sql.append(dbFields[i].getName()).append(",");
			}
			
			//DB field map
			Field dbField = _rMgr.getField(fields[fields.length - 1].getFieldId());			
			
			sql.append(dbField.getName());			
		}
		
		return sql.toString();
	}
	
	/**
	 * Joins key fields with " and ", using ? or the SQL-marked text as in the set clause; if no
	 * field is a key it logs and throws TRNS_NO_KEY_FIELD, so update and delete need at least one
	 * key field.
	 */
	private String appendPreparedWhere(FieldGroupMap[] fields, String[] data, Field[] dbFields) throws TransformerException, RuleInterfaceException{
		StringBuffer where = new StringBuffer("");
		
		boolean isFirst = true;
		for(int i = 0; i < fields.length; i++){
			String value = "?";
			
			if(fields[i].getKeyType() != Constants.KEY_NOTKEY){
				if(isFirst){
					if(fields[i].isSql()) {
						value = data[i];
						where.append(dbFields[i].getName() + " = " + value);
					} else {
						where.append(dbFields[i].getName() + " = ? ");
					}
					
					isFirst = false;
				} else {
					if(fields[i].isSql()) {
						value = data[i];
						where.append(" and " + dbFields[i].getName() + " = " + value);
					} else { 
						where.append(" and " + dbFields[i].getName() + " = ? ");
					}
				}
			}
		}		
		
		if(isFirst){
			DefaultLogger.logE("AbstractTransformer.appendPreparedWhere(MessageItem[], DBInfo,boolean) - there is no key field. so Transformer can't write where clause.");
			throw new TransformerException(ErrorCode.TRNS_NO_KEY_FIELD, ErrorMessage.getMessage(ErrorCode.TRNS_NO_KEY_FIELD));
		}
		
		return where.toString();
	}
	
	/**
	 * One entry per field, ? or the field's text from data when SQL-marked, joined by " , "; every
	 * field is listed, key or not, to line up with appendPreparedColumnName.
	 */
	private String appendPreparedColumnValue(FieldGroupMap[] fields, String[] data){
		StringBuffer value = new StringBuffer("");
		
		for(int i = 0; i < fields.length; i++){
			String temp = "?";
			
			if(fields[i].isSql()){
				temp = data[i];
			}
			
			if(i == 0){
				value.append(temp);
			} else {
				value.append(" , " + temp);
			}
		}
		
		return value.toString();
	}
}
