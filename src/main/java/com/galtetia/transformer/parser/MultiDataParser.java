package com.galtetia.transformer.parser;

import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ErrorMessage;
import com.galtetia.common.exception.ExUtil;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.ByteArray;
import com.galtetia.rule.cache.RuleCacheManager;
import com.galtetia.rule.entity.DataStructure;
import com.galtetia.rule.entity.Field;
import com.galtetia.rule.entity.FieldGroup;
import com.galtetia.rule.entity.data.Data;
import com.galtetia.rule.entity.data.FieldGroupMap;
import com.galtetia.rule.entity.data.LengthFieldInfo;
import com.galtetia.rule.exception.RuleInterfaceException;
import com.galtetia.transformer.common.MultiDataInput;
import com.galtetia.transformer.exception.TransformerException;

import java.util.ArrayList;

/**
 <pre>
 Module Name: 
 MultiDataParser class
 
 Description:
 <xmp>
 필드들을 Array형태로 추출
 변수에 대한 값이 바이트 배열 또는 String으로 바로 변환가능하도록 Array의 형태를 가지며
 설정에 따라서 Object를 사용할 수 있음 
 </xmp>
 *
 </pre>
 */
public class MultiDataParser {
	private RuleCacheManager rMgr = null;
	
	private String projectName;
	
	public MultiDataParser() {
		super();
	}
	
	public MultiDataParser(String projectName) throws TransformerException {
		try {
			this.projectName = projectName;
			if (rMgr == null) {
				rMgr = RuleCacheManager.getInstance(projectName);
			}
		}
		catch (RuleInterfaceException e) {
			throw new TransformerException(e.getErrorCode(), e.getMessage(), e);
		}
	}
	
	public MultiDataInput parse(ByteArray data, DataStructure ds) 
			throws TransformerException {
		
		MultiDataInput ai = new MultiDataInput();

		byte[][][][] rd = new byte[1][][][];	// 상세 레코드를 담고 있는 4차원 배열
		
		/* 원본 데이터를 레코드 어레이에 그대로 담는다 */
		byte[] rDup = new byte[data.length()];
		System.arraycopy(data.getBytes(), 0, rDup, 0, data.length());
				
		ai.setByteData(rDup);
		
		/* InputArray는 원본데이터를 clone하여 이 객체의 바이트성질을
		 * 사용하는 함수 일부에서 사용함 */
		ByteArray inputArray = new ByteArray(rDup);
		FieldGroup master;
		byte[] delimeter = null;
		
		Data dt = ds.getData()[0];
		
		master = dt.getMaster();
		
		if (master == null) {
			throw new TransformerException(
					ErrorCode.TRNS_NO_MASTER,
					ErrorMessage.getMessage(ErrorCode.TRNS_NO_MASTER, ExUtil.params(ds.getId())),
					ExUtil.params(ds.getId()));
		}
		else if (master.getFields() == null) {
			throw new TransformerException(
					ErrorCode.TRNS_NO_FIELD,
					ErrorMessage.getMessage(ErrorCode.TRNS_NO_FIELD, 
							ExUtil.params(master.getId())),
					ExUtil.params(master.getId()));
		}
		
		String rowDelimeter;
		if (ds.getData().length > 0 && (rowDelimeter = dt.getRecordDelimeter()) != null && rowDelimeter.length() > 0) {
			delimeter = rowDelimeter.getBytes();
		}
		
		
		byte[][] rowArray;
		if (delimeter == null) {
			rowArray = getDataByLength(inputArray, master);
		}
		else {	//using record delimeter
			rowArray = getDataByDelimeter(inputArray, delimeter);
		}
		
		// 추출된 로우 데이터 개수만큼 데이터 테이블 생성
		rd[0] = new byte[rowArray.length][][];
		ai.setData(rd);

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("record count [" + rowArray.length + "]");
		}
		for (int i = 0; i < rowArray.length; i++) {
			/* field 배열만큼 현재 로우데이터에 대한 필드 Array 생성 */
			rd[0][i] = new byte[dt.getMaster().getFields().length][];
			
			/* 설정된 필드 구분자 조회 */
			String fieldDelimeter = dt.getMaster().getFieldDelimeter();
			if (fieldDelimeter == null || fieldDelimeter.length() == 0) {
				parseRow(0, rowArray[i], ai, dt.getMaster(), rd[0][i], 0, -1, i, 
						delimeter, false, ds.getLengths(), ds);
			}
			else {
				// field delimeter를 사용하는 레이아웃인 경우
				parseRow(0, rowArray[i], ai, dt.getMaster(), rd[0][i], i,
						fieldDelimeter.getBytes());
			}
		}
		
		ai.setData(rd);
		
		return ai;
	}
	
	/**
	 * 필드그룹 길이만큼 한 로우 데이터를 잘라냄
	 * @param inputArray 원본 데이터
	 * @param fgroup 필드그룹 정보
	 * @param start 잘라낼 시작 위치
	 * @return 로우 데이터, 남은 데이터가 부족하면 null
	 * @throws TransformerException
	 */
	private byte[] getRowByLength(ByteArray inputArray, FieldGroup fgroup, int start) 
			throws TransformerException {
		int fLen = 0;
	
		try {
			fLen = fgroup.getLength(rMgr);
		}
		catch (RuleInterfaceException e) {
			throw new TransformerException(e.getErrorCode(), e.toString(), e);
		}
		
		byte[] rowDataArr = new byte[fLen];
		
		if (fLen > inputArray.length() - start) {
			rowDataArr = null;
		}
		else {
			System.arraycopy(inputArray.getBytes(), start, rowDataArr, 0, fLen);
		}
		
		return rowDataArr;
	}
	
	private byte[] getRowByDelimeter(ByteArray inputArray, byte[] delimeter, 
			int start) {
		int rowEnd = 0;
		int fLen = 0;
		rowEnd = inputArray.indexOf(delimeter, start);
		if (rowEnd < 0) {	// 레코드 구분자가 더 없으면 끝까지를 한 로우로 봄
			fLen = inputArray.getBytes().length - start;
		}
		else {
			fLen = rowEnd - start;
		}
		byte[] rowDataArr = new byte[fLen];
		System.arraycopy(inputArray.getBytes(), start, rowDataArr, 0, fLen);
		return rowDataArr;
	}
	
	private LengthFieldInfo findLengthInfo(LengthFieldInfo[] lengthInfos, 
			int fLenArrDataIdx, int fLenArrDetailIdx, int fLenArrFieldIdx)
		throws TransformerException {
		/* 해당 필드길이를 나타내는 필드의 정보를 컬럼 정보 리스트에서 검색함 */
		if (lengthInfos != null) {
			for (int i = 0; i < lengthInfos.length; i++) {	
				if (lengthInfos[i].getDataIndex() == fLenArrDataIdx &&
						lengthInfos[i].getDetailIndex() == fLenArrDetailIdx &&
						lengthInfos[i].getFieldIndex() == fLenArrFieldIdx) {
					return lengthInfos[i];
				}
			}
		}
		throw new TransformerException(ErrorCode.TRNS_LENGTH_PARSING_ERROR,
				"Length field for (" +
				fLenArrDataIdx + "," +
				fLenArrDetailIdx + "," +
				fLenArrFieldIdx + ") is not defined");
	}
	
	/**
	 * @param start 파싱시작 위치
	 * @param inputArray 파싱할 원본 레코드들을 담고 있는 배열
	 * @param ai 파싱된 데이터 결과
	 * @param fgroup 필드 정보
	 * @param target 파싱된 필드값을 담을 배열
	 * @param fLenArrDataIdx 가변 길이일 경우, 해당 필드길이 정보의 데이터 인덱스
							이 값이 -1 이면 HEADER 의 길이
	 * @param fLenArrDetailIdx 가변 길이일 경우, 해당 필드길이 정보의 상세 레코드 인덱스
							이 값이 -1 이면 MASTER 레코드의 길이
	 * @param currentRecord 현재 파싱하는 레코드의 로우
	 * @return 파서의 위치
	 * @throws TransformerException
	 */
	private int parseRow(int start, byte[] inputArray, MultiDataInput ai, 
			FieldGroup fgroup, byte[][] target, int fLenArrDataIdx, 
			int fLenArrDetailIdx, int currentRecord, byte[] delimeter,
			boolean using, LengthFieldInfo[] lengthInfos,
			DataStructure ds)
		throws TransformerException {
		int strpos = start;
		
		FieldGroupMap[] fgmap = fgroup.getFields();
		
		int fieldCount = fgmap.length;
		for (int fgm = 0; fgm < fieldCount; fgm++) {
			Field fieldRef = null;

			/* 케쉬에서 현재 처리하려는 field정보를 읽어냄 */
			try {
				fieldRef = rMgr.getField(fgroup.getFields()[fgm].getFieldId());
				if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
					DefaultLogger.logT("parseRow() field info[name = " + fieldRef.getName() + "]" +
							"[length = " + fieldRef.getLength() + "]");
				}
			}
			catch (RuleInterfaceException e) {
				throw new TransformerException(e.getErrorCode(), e.toString(), e);
			}

			if (fieldRef.getLength() == 0) {	// variable length
				int vl = getVariableLength(ai, currentRecord, findLengthInfo(lengthInfos, fLenArrDataIdx, fLenArrDetailIdx, fgm),
						ds);
				
				if (vl > inputArray.length - strpos) {
					throw new TransformerException(
							ErrorCode.TRNS_ARRAY_COPY_ERROR,
							ErrorMessage.getMessage(
									ErrorCode.TRNS_ARRAY_COPY_ERROR, 
									ExUtil.params(inputArray.length, strpos, vl)),
							ExUtil.params(inputArray.length, strpos, vl));
				}
				
				target[fgm] = new byte[vl];
			}
			else {	// fixed length
				target[fgm] = new byte[fieldRef.getLength()];
			}
			try {
				int len = inputArray.length - strpos < target[fgm].length ? 
						inputArray.length - strpos : target[fgm].length;
				System.arraycopy(inputArray, strpos, target[fgm], 0, len);
			}
			catch (ArrayIndexOutOfBoundsException aie) {
				throw new TransformerException(
						ErrorCode.TRNS_ARRAY_COPY_ERROR,
						ErrorMessage.getMessage(
								ErrorCode.TRNS_ARRAY_COPY_ERROR, 
								ExUtil.params(inputArray.length, strpos,
										target[fgm].length)),
						ExUtil.params(inputArray.length, strpos,
								target[fgm].length),
						aie);
			}
			strpos += target[fgm].length;
		}
		
		return strpos;
	}
	
	private byte[][] getDataByLength(ByteArray inputArray,
			FieldGroup fgroup) 
		throws TransformerException {

		byte[] rowDataArr;
		
		ArrayList rowArrList = new ArrayList();
		int start = 0;
		
		while((rowDataArr = getRowByLength(inputArray, fgroup, start)) != null) {
			rowArrList.add(rowDataArr);
			start += rowDataArr.length;
		}
		return (byte[][]) rowArrList.toArray(new byte[0][]);
	}
	
	private byte[][] getDataByDelimeter(ByteArray inputArray, byte[] delimeter) {
		int start = 0;
		
		ArrayList rowArrList = new ArrayList();
		do {
			byte[] rowDataArr = getRowByDelimeter(inputArray, delimeter, start);
			rowArrList.add(rowDataArr);
			start += rowDataArr.length + delimeter.length;
		}while(inputArray.getBytes().length > start);	// 레코드의 끝인지를 검사
	
		return (byte[][]) rowArrList.toArray(new byte[0][]);
	}
	
	private int parseRow(int start, byte[] inputArray, MultiDataInput ai, 
			FieldGroup fgroup, byte[][] target, int currentRecord, byte[] delimeter)
		throws TransformerException {
		
		FieldGroupMap[] fgmap = fgroup.getFields();
		
		ByteArray dataArray = new ByteArray(inputArray);
		int fieldCount = dataArray.tokenize(delimeter);
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("field count [" + fieldCount + "]");
		}
		for (int fgm = 0; fgm < fieldCount && fgm < fgmap.length ; fgm++) {
			target[fgm] = dataArray.getToken(fgm);
			if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
				DefaultLogger.logT("field value [" + new String(target[fgm]) + "]");
			}
		}
		// field가 레이아웃에 정의 되어 있는 것 보다 수집된 것이 작을 경우 빈 byte 배열로 채움
		if (target.length > fieldCount) {
			for (int i = fieldCount; i < target.length; i++) {
				target[i] = new byte[0];
			}
		}
		
		return start;
	}
	
	/**
	 * 가변길에일 경우 길이변수에 있는 길이값을 읽어옴.
	 * @param ai 파싱된 데이터 정보
	 * @param currentRecord 현재 파싱하는 레코드의 로우
	 * @param lfi 필드길이변수의 위치 정보
	 * @param ds 데이터 구조 정보
	 * @return 가변길이
	 * @throws TransformerException
	 */
	private int getVariableLength(MultiDataInput ai, int currentRecord, LengthFieldInfo lfi,
			DataStructure ds) 
		throws TransformerException {
		/* 길이 변수를 담고 있는 필드가 이미 파싱이 완료되었는지 검사
 			길이변수를 담고 있는 필드가 현재 처리하는 로우에 있는것을 찾아서 처리함 
 			따라서 현재 필드의 로우인덱스와 길이변수의 로우인덱스가 
 			동일해야만 한다 */
		int fLenArrDataIdx = lfi.getLengthDataIndex();
		int fLenArrDetailIdx = lfi.getLengthDetailIndex();
		int fLenArrFieldIdx = lfi.getLengthFieldIndex();
		
		byte[][] d;
		if (fLenArrDataIdx < 0) {
			/* 길이변수가 HEADER에 있는 경우 */
			if (ai.getHeader() == null) {
				throw new TransformerException(
						ErrorCode.TRNS_ILLEGAL_DATA_FORMAT,
						ErrorMessage.getMessage(
							ErrorCode.TRNS_ILLEGAL_DATA_FORMAT));
			}
			d = ai.getHeader();
		}
		else {
			if (currentRecord < 0) {
				throw new TransformerException(
						ErrorCode.TRNS_ILLEGAL_ROW_INDEX,
						ErrorMessage.getMessage(
							ErrorCode.TRNS_ILLEGAL_ROW_INDEX,
							ExUtil.params(currentRecord)),
						ExUtil.params(currentRecord));
			}
			/* 현재 로우의 상세레코드에 길이변수를 담고 있는 경우 
			 *  상세레코드의 순서로 길이변수의 값을 찾음 */
			if (fLenArrDetailIdx >= 0) {
				throw new TransformerException(
						ErrorCode.TRNS_ILLEGAL_DETAIL_INDEX,
						ErrorMessage.getMessage(
							ErrorCode.TRNS_ILLEGAL_DETAIL_INDEX,
							ExUtil.params(fLenArrDetailIdx)),
						ExUtil.params(fLenArrDetailIdx));
			}
			
			if (ai.getData() == null 
					|| ai.getData().length < fLenArrDataIdx) {
				throw new TransformerException(
						ErrorCode.TRNS_ILLEGAL_DATA_FORMAT,
						ErrorMessage.getMessage(
							ErrorCode.TRNS_ILLEGAL_DATA_FORMAT));
			}
			
			d = ai.getData()[fLenArrDataIdx][currentRecord]; 
		}

		
		if (d.length < fLenArrFieldIdx || fLenArrFieldIdx < 0) {
			throw new TransformerException(
					ErrorCode.TRNS_ILLEGAL_COL_INDEX,
					ErrorMessage.getMessage(
						ErrorCode.TRNS_ILLEGAL_COL_INDEX,
						ExUtil.params(fLenArrFieldIdx, d.length)),
					ExUtil.params(fLenArrFieldIdx, d.length));
		}
		
		if (d[fLenArrFieldIdx] == null) {
			throw new TransformerException(ErrorCode.TRNS_NO_COLUMN_DATA, 
					ErrorMessage.getMessage(ErrorCode.TRNS_NO_COLUMN_DATA,
							ExUtil.params(fLenArrFieldIdx)),
					ExUtil.params(fLenArrFieldIdx));
		}
		
		int resultLen;
		try {
			resultLen = Integer.parseInt(
				(new String(d[fLenArrFieldIdx])).trim());
		}
		catch (NumberFormatException nfe) {
			throw new TransformerException(
					ErrorCode.TRNS_LENGTH_PARSING_ERROR,
					ErrorMessage.getMessage(
							ErrorCode.TRNS_LENGTH_PARSING_ERROR,
							ExUtil.params(fLenArrFieldIdx, 
									(new String(d[fLenArrFieldIdx])))),
					ExUtil.params(fLenArrFieldIdx, 
							(new String(d[fLenArrFieldIdx]))),
					nfe);
		}
		
		resultLen -= lfi.getDiffValue();
		
		if (resultLen <= 0) {
			throw new TransformerException(
					ErrorCode.TRNS_LENGTH_PARSING_FAIL,
					ErrorMessage.getMessage(
							ErrorCode.TRNS_LENGTH_PARSING_FAIL,
							ExUtil.params(fLenArrFieldIdx, resultLen)),
					ExUtil.params(fLenArrFieldIdx, resultLen));
		}
		
		return resultLen;
	}

}
