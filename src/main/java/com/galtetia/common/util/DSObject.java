package com.galtetia.common.util;

import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.message.SapMessage;
import com.galtetia.rule.cache.RuleCacheManager;
import com.galtetia.rule.entity.DataStructure;
import com.galtetia.rule.entity.Field;
import com.galtetia.rule.entity.FieldGroup;
import com.galtetia.rule.entity.data.Data;
import com.galtetia.rule.entity.data.Detail;
import com.galtetia.rule.entity.data.FieldGroupMap;
import com.galtetia.rule.exception.RuleInterfaceException;

import java.io.Serializable;
import java.nio.ByteBuffer;

/**
 * <pre>
 * 다양한 형태의 DataStructure를 관리하기 위한 최상위 객체
 * DataStructure에 들어있는 Data Object의 컨테이너 역할
 * </pre>
 */
public class DSObject implements Serializable {
	
	/**
	 * Serial Version ID
	 */
	public static final long serialVersionUID = 1L;
	
	/**
	 * DataStructure ID
	 */
	private String dataStructureId;
	
	/**
	 * 데이터 오브젝트 Array
	 */
	private DAObject[] data;

	/**
	 * 데이터 구조 식별 id를 설정한다.
	 * @param id 데이터 구조 식별 id
	 */
	public void setDataStructureId(String id){
		dataStructureId = id;
	}
	
	/**
	 * 데이터 오브젝트의 개수를 리턴한다.
	 * @return 데이터 오브젝트의 개수
	 */
	public int getSize(){
		// A null array means nothing was added yet, so the size is zero rather than an error.
		if(data == null) return 0;
		return data.length;
	}
	
	/**
	 * DAObject를 추가한다.
	 * @param dao DAObject 데이터 오브젝트
	 */
	public void addData(DAObject dao){
		// The array grows by exactly one slot per call, so adding n objects copies about n*n/2
		// references; an empty or null array is replaced by a fresh single-slot array.
		if(data!= null && data.length > 0){
			DAObject[] tmp = new DAObject[data.length +1 ];
			System.arraycopy(data, 0, tmp, 0, data.length);
			data = tmp;
		}else{
			data = new DAObject[1];
		}
		// The new object always lands in the last slot, so insertion order is kept and
		// getDataAt(0) returns the first one added.
		data[data.length-1] = dao;
	}
	
	/**
	 * 인자값 idx의 위치에 있는 DataObject를 리턴한다.
	 * @param idx 위치
	 * @return DAObject 데이터 오브젝트
	 */
	public DAObject getDataAt(int idx){
		// Only an index past the end yields null; a negative index still throws
		// ArrayIndexOutOfBoundsException.
		if(data == null || data.length <= idx) return null;
		return data[idx];
	}
	
	/**
	 * <p>실제 바이트 Array를 생성하여 업데이트한 sapMessage를 리턴한다.</p>
	 * @return sapMessage
	 * @throws RuleInterfaceException 룰 처리 예외
	 * @see SapMessage
	 */
	public SapMessage getBytes()throws RuleInterfaceException {
		SapMessage message = new SapMessage();
		// The arrays are created and attached to the message before the null check, so this method
		// throws NullPointerException when nothing was added.
		byte[][][] dataBytes = new byte[data.length][][];
		int[][] rCount = new int[data.length][];
		byte[][][][][] result = new byte[data.length][][][][];
		
		message.setData(dataBytes);
		message.setRepeatCount(rCount);
		message.setDetail(result);

		if(dataStructureId == null){
			throw new RuleInterfaceException(ErrorCode.NOT_SUPPORTED, "Null data structure is not supported");
		}
		RuleCacheManager rm = RuleCacheManager.getInstance("");
		
		// DataStructure 조회 및 Field Map 조회
		DataStructure ds = rm.getDataStructure(dataStructureId);
		Data[] dataArray = ds.getData(); 

		
		// Index i pairs data[i] with dataArray[i], so the objects must be added in the same order
		// as the Data entries of the structure, and there must be at least as many Data entries as
		// objects.
		for(int i =0;i<data.length;i++){

			// master field list 조회
			FieldGroup masterGroup = rm.getFieldGroup(dataArray[i].getMasterFieldGroupId());
			FieldGroupMap[] fieldGroupMap = masterGroup.getFields();
			Field[] fields = new Field[fieldGroupMap.length]; 
			for(int j=0;j<fieldGroupMap.length;j++){
				fields[j] = rm.getField(fieldGroupMap[j].getFieldId());
			}

			// detail field list 조회
			Detail[] detail = dataArray[i].getDetail();
			Field[][] detailFields = new Field[detail.length][];
			for(int j=0;j<detail.length;j++){			
				FieldGroup detailGroup = rm.getFieldGroup(detail[j].getDetailId());
				FieldGroupMap[] detailFieldGroupMap = detailGroup.getFields();
				detailFields[j] = new Field[detailFieldGroupMap.length];
				for(int k=0;k<detailFieldGroupMap.length;k++){
					detailFields[j][k] = rm.getField(detailFieldGroupMap[k].getFieldId());
				}
			}
					
			dataBytes[i] = data[i].getDataBytes(fields);
			// The array sized by getDataSize() is replaced on the next line, so only the detail
			// bytes returned by getDetailBytes are kept.
			result[i] = new byte[data[i].getDataSize()][][][];
			result[i] = data[i].getDetailBytes(detailFields);		
		}
		
		return message;
	}

	/**
	 * <p>데이터 오브젝트의 master/detail 바이트 Array를 하나로 병합하여 리턴한다.</p>
	 * @return 병합된 바이트 Array
	 * @throws RuleInterfaceException 룰 처리 예외
	 */
	public byte[] getISMBytes()throws RuleInterfaceException {
		byte[][][] dataBytes = new byte[data.length][][];
		
		if(dataStructureId == null){
			throw new RuleInterfaceException(ErrorCode.NOT_SUPPORTED, "Null data structure is not supported");
		}
		RuleCacheManager rm = RuleCacheManager.getInstance("");
		
		// DataStructure 조회 및 Field Map 조회
		DataStructure ds = rm.getDataStructure(dataStructureId);
		Data[] dataArray = ds.getData(); 
		
		// The buffer starts at 1024 bytes; whether a larger merge fits depends on Utility.put2.
		ByteBuffer buf = ByteBuffer.allocate(1024);
		
		for(int i =0;i<data.length;i++){

			// master field list 조회
			FieldGroup masterGroup = rm.getFieldGroup(dataArray[i].getMasterFieldGroupId());
			FieldGroupMap[] fieldGroupMap = masterGroup.getFields();
			Field[] fields = new Field[fieldGroupMap.length]; 
			for(int j=0;j<fieldGroupMap.length;j++){
				fields[j] = rm.getField(fieldGroupMap[j].getFieldId());
			}

			// detail field list 조회
			Detail[] detail = dataArray[i].getDetail();
			Field[][] detailFields = new Field[detail.length][];
			for(int j=0;j<detail.length;j++){			
				FieldGroup detailGroup = rm.getFieldGroup(detail[j].getDetailId());
				FieldGroupMap[] detailFieldGroupMap = detailGroup.getFields();
				detailFields[j] = new Field[detailFieldGroupMap.length];
				for(int k=0;k<detailFieldGroupMap.length;k++){
					detailFields[j][k] = rm.getField(detailFieldGroupMap[k].getFieldId());
				}
			}
					
			// The return value is discarded here.
			data[i].getDataSize();
			
			dataBytes[i] = data[i].getDataBytes(fields);
			byte[][][][] result = data[i].getDetailBytes(detailFields);
			
			// byte array merge
			// master data merge
			for(int j=0;j<dataBytes[i].length;j++){
				Utility.put2(buf, dataBytes[i][j]);
			}
			// detail data merge
			for(int d=0;d<result.length;d++){
				for(int j=0;j<result[d].length;j++){
					for(int k=0;k<result[d][j].length;k++){
						Utility.put2(buf, result[d][j][k]);
					}
				}
			}
			
		}
		
		// ISMBytes merge
		byte[] bytes = Utility.getBytes(buf);
		// The merged bytes are decoded with the platform default charset only for the verbose log
		// at level 3 or higher.
		if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE){
			DefaultLogger.logV("ISMBytes merged["+new String(bytes)+"]");
		}
		return bytes;
	}
	
	/**
	 * Logging 등에 사용되는 toString() 메소드 Override
	 */
	@Override
	public String toString(){
		StringBuffer sb = new StringBuffer();
		// The null check sits in the loop condition so an empty DSObject prints as an empty
		// string.
		for(int i=0;data != null && i<data.length;i++){
			sb.append(data[i].toString()).append("\n");
		}
		return sb.toString();
	}
}
