package com.galtetia.transformer;

import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.rule.cache.RuleCacheManager;
import com.galtetia.rule.entity.DataStructure;
import com.galtetia.rule.entity.Field;
import com.galtetia.rule.entity.FieldGroup;
import com.galtetia.rule.entity.ServiceMappingRule;
import com.galtetia.rule.entity.constant.Constants;
import com.galtetia.rule.entity.data.Data;
import com.galtetia.rule.entity.data.FieldGroupMap;
import com.galtetia.rule.entity.mapping.DataMapping;
import com.galtetia.rule.entity.mapping.SourceColumn;
import com.galtetia.rule.entity.service.DBService;
import com.galtetia.transformer.common.SQLOutput2;
import com.galtetia.transformer.exception.TransformerException;
import com.galtetia.transformer.maker.PreparedSQLMaker2;
import com.galtetia.transformer.mapper.StringMapper;
import com.galtetia.transformer.parser.ColumnSepParser;

public class SimplePreparedSQLTransformerWithFilter  {

	/**
	 * Set lazily by isSimple or the SQL builders and then reused, since the field is static and
	 * shared across all instances.
	 */
	private static RuleCacheManager ruleCache = null;
	
	// 마스터 필드 목록이 일치하고, 매핑이 같은 위치의 필드만 사용하며 사용자 함수가 없으면
	// 매핑을 생략해도 되는 단순한 경우로 판단한다.
	public static boolean isSimple(DataStructure srcdstr, DataStructure trgtdstr, ServiceMappingRule smr){
		
		try {
			// Only the first Data entry's master field group of each structure is compared; an
			// empty data array, a missing group or any other exception is logged and reported as
			// not simple.
			Data[] input2DataSet = srcdstr.getData();
			String input2DataSet_masterID = input2DataSet[0].getMasterFieldGroupId();
			
			if (ruleCache == null){
				ruleCache = RuleCacheManager.getInstance("");			
			}
			FieldGroup srcdstr_fieldgroup2aFilterTable = ruleCache.getFieldGroup(input2DataSet_masterID);
			FieldGroupMap[] srcfFlist = srcdstr_fieldgroup2aFilterTable.getFields();
			int srcCols = srcfFlist.length;
			FieldGroupMap[] dstrfFlist = ruleCache.getFieldGroup(trgtdstr.getData()[0].getMasterFieldGroupId()).getFields();
			int dstrCols = dstrfFlist.length;
			// The field lists must match in length and in field ID at each position, so the same
			// fields in another order are not simple.
			if (dstrCols != srcCols) return false;
			for(int i=0;i<srcfFlist.length;i++){
				if (!dstrfFlist[i].getFieldId().equals(srcfFlist[i].getFieldId())){
					return false;
				}
			}
			
			//매핑 단순 체크
			DataMapping[][] dmArr = smr.getMasterMap();
			// Without a master map nothing is rearranged, so the matching structures alone decide.
			if (dmArr == null) return true;
			// Only the first row of the master map is checked. A mapping with exactly one source
			// column taken from another index, e.g. target field 2 fed from source field 5, moves
			// data and rules out pass-through; mappings with zero or several sources are not
			// rejected here.
			for(int i=0;i<dmArr[0].length;i++){
				SourceColumn[] scArr = dmArr[0][i].getSource();
				if (scArr != null && scArr.length == 1 && scArr[0].getFieldIndex() != dmArr[0][i].getFieldIndex())

					return false;
				
				// A non-blank custom function changes values, so it also rules out the shortcut.
				if (dmArr[0][i].getCustomFunction() != null && dmArr[0][i].getCustomFunction().trim().length() > 0) 
					return false;
			}
			
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to compare input with output data structure and mapping");
			return false;
		}
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN("source and target data structure is same and mapping is also simple");
		}
		return true;	
	}
	
	public SQLOutput2[] transform(String[] input, DataStructure srcdstr, ServiceMappingRule smr, DataStructure trgtdstr, DBService dbService, String encoding) throws TransformerException{
		
		// The column count comes from the source master's field list, so every line is split into
		// that many columns.
		int listLength = srcdstr.getData()[0].getMaster().getFields().length;
	
		ColumnSepParser parser = new ColumnSepParser();
		
		String[][] input2dArray = new String[input.length] [listLength];
		for(int i=0;i< input.length;i++){
			input2dArray[i] = parser.parseColumnDelimeterData(input[i], listLength, "\u0014");
		}
		
		// <__NULL__> 표시는 null 값으로 바꾼다
		for(int i=0;i< input2dArray.length;i++){
			for(int j=0;j< input2dArray[i].length;j++){
				// Only an exact match of the marker becomes null; other values, including empty
				// strings, are kept as they are.
				if (input2dArray[i][j] != null &&  input2dArray[i][j].equals("<__NULL__>") ){
					input2dArray[i][j] = null;
				}
			}
		}
		
		SQLOutput2[] outData = null;
		
		int crudType = dbService.getCrudType();
		String tableName = dbService.getTableName();
		
		// A CRUD type other than create, update or the two upsert kinds leaves outData null, and
		// null is returned.
		if (crudType == Constants.CRUD_CREATE){
			outData = createCreateSQL(input2dArray, trgtdstr, tableName);	
		}else if (crudType == Constants.CRUD_UPDATE){
			outData = createUpdateSQL(input2dArray, trgtdstr, tableName);	
		}else if (crudType == Constants.CRUD_UPDATE_INSERT || crudType == Constants.CRUD_INSERT_UPDATE) {
			outData = createUpsertSQL(input2dArray, trgtdstr, tableName);
		}
		return outData;
	}
	
	/**
	 * Unlike the next overload, mapping runs whenever a rule is given, with no isSimple check, and
	 * the input length type is passed to the SQL maker.
	 */
	public SQLOutput2[] transform(String[][] inData, DataStructure srcdstr, ServiceMappingRule smr, DataStructure trgtdstr, DBService dbService, int inputLENType, String encoding, String typecode) throws TransformerException{
		StringMapper cTrans = new StringMapper(encoding);
		PreparedSQLMaker2 preSQLMaker = new PreparedSQLMaker2(encoding);
		
		String[][] outMsg = null;

		// <__NULL__> 표시는 null 값으로 바꾼다
		for(int i=0;i< inData.length;i++){
			for(int j=0;j< inData[i].length;j++){
				// The marker is replaced in the caller's own array, so the caller sees the nulls
				// afterwards.
				if (inData[i][j].equals("<__NULL__>") ){
					inData[i][j] = null;
				}
			}
		}
		
		if (smr!= null){
			outMsg = cTrans.mapping(inData, srcdstr, trgtdstr, smr, typecode);
		}else{
			outMsg = inData;
		}
		
		SQLOutput2[] outData = null;
			outData = preSQLMaker.combinePreparedSQL(outMsg, trgtdstr, dbService, inputLENType);
		
		return outData;
	}
	
	public SQLOutput2[] transform(String[][] inData, DataStructure srcdstr, ServiceMappingRule smr, DataStructure trgtdstr, DBService dbService, String encoding, String typecode) throws TransformerException{

		StringMapper cTrans = new StringMapper(encoding);
		PreparedSQLMaker2 preSQLMaker = new PreparedSQLMaker2(encoding);
		
		String[][] outMsg = null;

		// <__NULL__> 표시는 null 값으로 바꾼다
		for(int i=0;i< inData.length;i++){
			for(int j=0;j< inData[i].length;j++){
				if (inData[i][j].equals("<__NULL__>") ){
					inData[i][j] = null;
				}
			}
		}
		
		// When isSimple reports a match, the rows go to the SQL maker unmapped and the
		// StringMapper call is skipped; here the target structure is passed as isSimple's first
		// argument.
		if (smr!= null && !isSimple(trgtdstr, srcdstr, smr)){
			outMsg = cTrans.mapping(inData, srcdstr, trgtdstr, smr, typecode);
		}else{
			outMsg = inData;
		}
		
		SQLOutput2[] outData = preSQLMaker.combinePreparedSQL(outMsg, trgtdstr, dbService);
		
		return outData;
	}
	
	/**
	 * insert 쿼리 생성
	 * @param inData
	 * @param outDataStructure
	 * @param tableName
	 */
	private SQLOutput2[] createCreateSQL(String[][] inData, DataStructure outDataStructure, String tableName) throws TransformerException{
		// Builds one insert with a column and a ? for each field of the target master group, in
		// group order; e.g. fields A and B on table T give insert into T(A,B) values(?,?).
		SQLOutput2[] outData = new SQLOutput2[1];

		try {
			StringBuffer upper = new StringBuffer();
			upper.append("insert into ").append(tableName).append("(");
			
			StringBuffer lower = new StringBuffer();
			lower.append(" values(");
			
			if (ruleCache == null){
				ruleCache = RuleCacheManager.getInstance("");
			}
			
			Data[] outputDataSet = outDataStructure.getData();
			String outputDataSet_masterID = outputDataSet[0].getMasterFieldGroupId();
			FieldGroup fieldgroup = ruleCache.getFieldGroup(outputDataSet_masterID);

			FieldGroupMap[] flist = fieldgroup.getFields();
			String fname;
			
			for (int i=0;i<flist.length;i++){
				fname = flist[i].getFieldId();
				Field field = ruleCache.getField(fname);
				fname = field.getName();
				upper.append(fname);
				lower.append("?");
				
				if (i<flist.length-1){
					upper.append(",");
					lower.append(",");
				}
			}
			lower.append(")");
			upper.append(")");
			
			outData[0] = new SQLOutput2();
			// The statement goes in the first of three SQL slots, and the rows are bound with type
			// 0 in their original column order, so row columns must follow the field group order.
			outData[0].setSqls(new String[] {upper.toString()+" "+lower.toString(),null,null});
			outData[0].setValues(inData,0);

		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to create sql");
			throw new TransformerException(-1, "failed to create sql", e);
		}

		return outData;
	}
	
	/**
	 * update 쿼리 생성
	 * @param inData
	 * @param outDataStructure
	 * @param tableName
	 */
	private SQLOutput2[] createUpdateSQL(String[][] inData, DataStructure outDataStructure, String tableName) throws TransformerException{
		// Holds reordered copies of the rows, because the update's placeholders come in a
		// different order from the input columns.
		String[][] permutatedInData = new String[inData.length][];
		SQLOutput2[] outData = new SQLOutput2[1];

		// Values are bound with type 1, matching the SQL placed in the second of the three slots.
		int sqlType = 1;	
		try {
			StringBuffer upper = new StringBuffer();
			upper.append("update ").append(tableName).append(" set ");
			
			StringBuffer lower = new StringBuffer();
			lower.append(" where ");
			
			if (ruleCache == null){
				ruleCache = RuleCacheManager.getInstance("");
			}
			Data[] outputDataSet = outDataStructure.getData();
			String outputDataSet_masterID = outputDataSet[0].getMasterFieldGroupId();
			FieldGroup fieldgroup = ruleCache.getFieldGroup(outputDataSet_masterID);

			FieldGroupMap[] flist = fieldgroup.getFields();
			String fname;
			// Each reordered row gets one slot per target field.
			int copyPosition = flist.length;
			int keyArrCount = getKeyCount(flist);
			int nomalKeyCount = keyArrCount;
			int[] nomalKeyIndex = getKeyIndice(flist, nomalKeyCount);
			int notNomalKeyCount = flist.length - nomalKeyCount;
			
			for (int i=0;i<flist.length;i++){
				fname = flist[i].getFieldId();
				Field field = ruleCache.getField(fname);
				fname = field.getName();
			
				// Normal-key fields go to the where clause joined by and, and all others go to the
				// set clause joined by commas. The countdowns put separators only between items,
				// so fields k,a,b with key k give update T set a = ?,b = ? where k = ?.
				if ( flist[i].getKeyType() == Constants.KEY_NORMALKEY){
					lower.append(fname).append(" = ").append("?");
					if (--nomalKeyCount>0){
						lower.append(" and ");
					}
				}else{
					//set 정보
					upper.append(fname).append(" = ").append("?");
					if (--notNomalKeyCount>0){
						upper.append(",");
					}
				}
			}
			
			// 키 값은 where 절 순서에 맞게 뒤쪽에 순서대로, 나머지 값은 앞쪽에 배치한다
			int x = 0, y = 0;
			for (int i=0;i<inData.length;i++){
				x =0; y = 0;
				permutatedInData[i] = new String[copyPosition];
				for(int j=0;j<inData[i].length;j++){
					if (y < nomalKeyIndex.length && j == nomalKeyIndex[y]){
						// Key columns fill the back of the row in ascending order, so the first key
						// follows the last non-key value. For example, with four fields and keys at
						// 0 and 2, the row [k0,a,k2,b] becomes [a,b,k0,k2].
						permutatedInData[i][copyPosition-nomalKeyIndex.length+(y++)] = inData[i][j];
					}else {
						permutatedInData[i][x++] = inData[i][j];
					}
				}
			}
			
			outData[0] = new SQLOutput2();
			outData[0].setSqls(new String[] {null,upper.toString()+" "+lower.toString(),null});
			outData[0].setValues(permutatedInData, sqlType);
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to create sql");
			throw new TransformerException(-1, "failed to create sql", e);
		}

		return outData;
	}
	
	private SQLOutput2[] createUpsertSQL(String[][] inData, DataStructure outDataStructure, String tableName) throws TransformerException{
		SQLOutput2[] outData = new SQLOutput2[2];

		// The insert comes first and the update second, both built from the same rows; each
		// builder lays out its own value order.
		SQLOutput2[] create = createCreateSQL(inData,outDataStructure, tableName);
		SQLOutput2[] update = createUpdateSQL(inData,outDataStructure, tableName);
		 
		outData[0] =  create[0];
		outData[1] =  update[0];
		
		return outData;
	}
	
	private int getKeyCount(FieldGroupMap[] flist){
		int ret = 0;
		for (int i=0;i<flist.length;i++){
			// Only fields whose key type is the normal key are counted.
			if (flist[i].getKeyType() == Constants.KEY_NORMALKEY){
				ret++;
			}
		}
		return ret;
	}
	
	/**
	 * Returns the positions of normal-key fields in ascending order; keyArrCount must equal the
	 * count for the same list, or the array overflows or keeps trailing zeros.
	 */
	private int[] getKeyIndice(FieldGroupMap[] flist, int keyArrCount){
		int[] ret = new int[keyArrCount];
		int r=0;
		for (int i=0;i<flist.length;i++){
			if (flist[i].getKeyType() == Constants.KEY_NORMALKEY){
				ret[r++] = i;
			}
		}
		return ret;
	}

}
