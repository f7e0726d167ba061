/*
 * Loads message layouts from the parserinfo table. Each row adds one field to the ParserInfo for
 * its parsertype. The field's length comes from the rule cache Field, and its offset comes from
 * that field's entry in the rule cache FieldGroup. Rows that carry a fieldvalue are also kept in
 * valueFields as match values. The result is held in a static array, which every getParserInfos
 * call rebuilds by querying again, so each call hands out new ParserInfo objects.
 */
package com.galtetia.util.online.parser;

import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.database.ConnectionManager2;
import com.galtetia.common.exception.ISMException;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.rule.cache.RuleCacheManager;
import com.galtetia.rule.entity.Field;
import com.galtetia.rule.entity.FieldGroup;
import com.galtetia.rule.entity.data.FieldGroupMap;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Enumeration;
import java.util.Hashtable;

public final class ParserInfoCache {
	private static ParserInfoCache instance;
	
	/**
	 * Created on the first call; later calls return the same object.
	 */
	public static ParserInfoCache getInstance() {
		if ( instance == null ) {
			instance = new ParserInfoCache();
		}
		return instance;
	}
	
	private static ParserInfo[] parserInfos = null;

	private CommonDatabase database = null;
	private RuleCacheManager ruleCacheManager = null;
	
	/**
	 * If the connection fails, database stays null and the load below fails inside its try,
	 * leaving an empty array.
	 */
	private ParserInfoCache() {
		ConnectionManager2 manager = ConnectionManager2.getInstance();
		try {
			database = manager.getConnection("rule.db.resource");
			if ( ruleCacheManager == null ) {
				ruleCacheManager = RuleCacheManager.getInstance("");
			}
		} catch (ISMException e) {
			DefaultLogger.logE(e, "failed to get db resource with rule.db.resource");
		}
		loadParserInfos();
	}
	
	public final ParserInfo[] getParserInfos() {
		loadParserInfos();
		return parserInfos;
	}
	
	private void loadParserInfos() {
		if ( DefaultLogger.getLevel() >= DefaultLogger.TRACE ) {
			DefaultLogger.logT("load parser info from repository");
		}
		String sql = "select * from parserinfo order by parsertype";
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		// Groups rows by parsertype; Hashtable enumeration does not follow insertion order, so the
		// final array is not sorted by type.
		Hashtable hashTable = new Hashtable();
		
		try {
			pstmt = database.createPreparedStatement(sql);
			rs = pstmt.executeQuery();
			while(rs.next()) {
				ParserInfo parserInfo = null;
				ParserField parserField = null;
				String type = rs.getString("parsertype");
				String fieldId = rs.getString("fieldid");
				String fieldValue = rs.getString("fieldvalue");
				String fieldGroupName = rs.getString("fieldgroupid");
				String ifieldName = rs.getString("ifieldname");
				
				if ( (parserInfo = (ParserInfo)hashTable.get(type)) == null ) {
					parserInfo = new ParserInfo();
					hashTable.put(type, parserInfo);
				}
				
				Field field = ruleCacheManager.getField(fieldId);
				FieldGroup fieldGroup = ruleCacheManager.getFieldGroup(fieldGroupName);
				
				FieldGroupMap[] fields = fieldGroup.getFields();
				int i = 0;
				// Case-insensitive id search; with no match, i equals fields.length and fields[i]
				// throws, ending the load at the catch.
				for(i = 0 ; i < fields.length ; i++) {
					if ( field.getId().equalsIgnoreCase(fields[i].getFieldId()) ) {
						break;
					}
				}
				
				parserField = new ParserField();
				parserField.length = field.getLength();
				parserField.name = ifieldName;
				parserField.offset = fields[i].getOffset();
				// A null value becomes empty, so the field is stored in fields but not added to
				// valueFields.
				if ( fieldValue == null ) {
					fieldValue = "";
				}
				parserField.value = fieldValue.getBytes();
				if ( parserField.value != null && parserField.value.length > 0 ) {
					if ( parserInfo.valueFields == null ) {
						parserInfo.valueFields = new ParserField[1];
					}
					else {
						// Grows by one per row, e.g. a third value row copies two entries into a
						// length-3 array.
						ParserField[] temp = new ParserField[parserInfo.valueFields.length+1];
						System.arraycopy(parserInfo.valueFields, 0, temp, 0, parserInfo.valueFields.length);
						parserInfo.valueFields = temp;
					}

					parserInfo.valueFields[parserInfo.valueFields.length-1] = parserField;
				}
				
				if ( parserInfo.fields == null ) {
					parserInfo.fields = new ParserField[1];
				}
				else {
					ParserField[] temp = new ParserField[parserInfo.fields.length+1];
					System.arraycopy(parserInfo.fields, 0, temp, 0, parserInfo.fields.length);
					parserInfo.fields = temp;
				}
				
				parserInfo.fields[parserInfo.fields.length-1] = parserField;
				
				// Overwritten by each row, so the type's last row sets the group name.
				parserInfo.name = fieldGroupName;
			}
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to load parser info from rule.db.resource");
		}
		finally {
			if( rs != null ) try{ rs.close(); } catch( Exception ignore ){}
			if( pstmt != null ) try{ pstmt.close(); } catch( Exception ignore ){}
		}
		
		// Runs after failures too; with no rows it yields an empty array.
		parserInfos = new ParserInfo[hashTable.size()];
		int i=0;
		
		for(Enumeration e = hashTable.elements() ; e.hasMoreElements();) {
			parserInfos[i++] = (ParserInfo)e.nextElement();
		}
	}
}
