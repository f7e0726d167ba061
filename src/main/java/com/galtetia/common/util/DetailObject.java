package com.galtetia.common.util;

import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.rule.entity.Field;

import java.io.Serializable;

/**
 * 
 * <pre>
 * <font color="blue"> 반복되는 Name/Value 값을 관리하기 위한 Detail Object.</font>
 * <font color="red">---------------------------------------------------------------</font>
 * 1. Detail Object는 Detail Name, Detail Value로 구성되며, 
 *    테이블 형태로 표시할 수 있다. 반복되는 값을 저장할 목적으로 만든
 *    Value Object(VO)이다.
 * 
 * <font color="red">---------------------------------------------------------------</font>
 *    Sample Index     | Name       | Value
 *    0								NAME			...
 *    								PHONE_NUMBER	...
 *    								ADDRESS			...
 * 
 * <font color="green">---------------------------------------------------------------</font>
 * 2. 여기서 Detail Name은 NAME, PHONE_NUMBER, ADDRESS 등과 같이 Detail의 각 Field Name을
 *    의미한다.
 * 3. Detail Value는 Value와 동일한 의미를 갖는다.
 * 4. 주요 Method로 getDetailBytes() 메소드가 있으며, Detail Data를
 *    byte[][][] 형태로 변환시켜준다.
 * </pre>
 * 
 * @see DAObject
 */
public class DetailObject implements Serializable{

	/** 
	 * Serial Version ID 
	 */
	public static final long serialVersionUID = 1L;
	
	/**
	 * Detail Name
	 */
	private String name=null;
	/**
	 * Name, Value가 2차원 배열 형태로 저장된 Detail 변수. 
	 */
	private NameValue[][] details;
	
	/**
	 * 들여쓰기 Level
	 */
	private int level = 2;

	/**
	 * Detail의 row count를 리턴한다.
	 * @return detail row 개수
	 */
	public int getDetailRowCount(){
		if(details == null) return 0;
		return details.length;
	}
	
	/**
	 * Detail의 column count를 리턴한다.
	 * @return detail column 개수
	 */
	public int getDetailColumnCount(){
		// Only row 0 is consulted, so rows of different widths report the width of the first row;
		// this also assumes row 0 was created when details is not null.
		if(details == null || details[0] == null) return 0;
		return details[0].length;
	}
	
	/**
	 * row index의 detail 중 detailName에 해당하는 value를 리턴한다.
	 * @param index Row Index
	 * @param name Detail Name
	 * @return detail 값
	 */
	public Object getDetailAt(int index, String name){
		// Names are compared ignoring case, and the first matching column wins when a name was
		// added twice in a row.
		for(int i=0;i<details[index].length;i++){
			if(details[index][i].name.equalsIgnoreCase(name)){
				return details[index][i].value;
			}
		}
		return null;
	}

	/**
	 * row Index의 column index에 해당하는 detail Name을 리턴한다.
	 * @param rowIdx Row Index
	 * @param columnIdx Column Index
	 * @return detail 이름
	 */
	public String getDetailNameAt(int rowIdx, int columnIdx){
		return details[rowIdx][columnIdx].name;
	}
	
	/**
	 * row Index의 column index에 해당하는 detail Value를 리턴한다.
	 * @param rowIdx Row Index
	 * @param columnIdx Column Index
	 * @return detail 값
	 */
	public Object getDetailAt(int rowIdx, int columnIdx){
		return details[rowIdx][columnIdx].value;
	}
	
	/**
	 * detail Name/Value를 추가한다.
	 * @param row Detail Row Index
	 * @param name	Detail Name
	 * @param value Detail Value
	 */
	public void addDetail(int row, String name, Object value){
		if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE){		
			DefaultLogger.logV("Add detail "+row + " "+name+" "+value);
		}		
		// The row array grows by at most one per call, so rows must be added in order starting at
		// 0; for example with 2 rows, row 2 grows the array to 3, but row 4 still leaves only 3
		// slots and details[4] throws.
		if(details == null){
			details = new NameValue[1][];
		}else if(details.length <= row){
			NameValue[][] wkTmp = new NameValue[details.length+1][];
			System.arraycopy(details, 0, wkTmp, 0, details.length);
			if(DefaultLogger.getLevel() >= DefaultLogger.TRACE){		
				DefaultLogger.logT("__DD reallocate detail buffer from "+details.length +" to "+wkTmp.length);
			}
			details = wkTmp;
		}else{
			if(DefaultLogger.getLevel() >= DefaultLogger.TRACE){		
				// This branch runs when row already fits inside the existing rows.
				DefaultLogger.logT("__DD skip reallocation detail buffer. since "+details.length +" is less than "+row);
			}
		}
		
        // Each call appends one column to the row, so the column order follows the order of
        // addDetail calls for that row.
        if(details[row] == null || details[row].length <=0){
        	details[row] = new NameValue[1];
        }else{
        	NameValue[] tmp = new NameValue[details[row].length+1];
        	System.arraycopy(details[row], 0, tmp, 0, details[row].length);
        	details[row] = tmp;
        }
        details[row][details[row].length-1] = new NameValue(name,value);
	}

	/**
	 * Detail Dynamic 구간의 내용을 실제 바이트 Array로 변환하여 리턴한다.
	 * @param fields Field 객체
	 * @return 변환된 바이트 Array
	 */
	public byte[][][] getDetailBytes(Field[] fields){
		byte[][][] result = new byte[getDetailRowCount()][][];
		
		for(int i=0;i<getDetailRowCount();i++){
			result[i] = new byte[details[i].length][];
			for(int j=0;j<details[i].length;j++){
				// Column j of every row is formatted with fields[j], so the column order of each
				// row must match the field order; a missing field leaves the raw value bytes
				// unformatted.
				boolean hasField = fields!= null && fields[j] != null;
				if(hasField){
					// Values are converted with toString() and the platform default charset; a
					// null value throws NullPointerException.
					byte[] bytes = details[i][j].value.toString().getBytes();
					result[i][j] = Utility.formatBytes(bytes, fields[j].getLength(), (short)fields[j].getAlignType(), (char)fields[j].getFillChar());					
				}else{
					result[i][j] = details[i][j].value.toString().getBytes();
				}
				if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE){
					DefaultLogger.logV("detail bytes ["+(hasField ? fields[j].getName() : null)+"]["+new String(result[i][j])+"]");
				}
			}
		}
		return result;
	}

	/**
	 * Detail 정보를 Debugging Level로 표시하기 위해 사용되는 toString() 메소드 Override
	 */
	@Override
	public String toString(){
		StringBuffer sb = new StringBuffer();
		String indent = "";
		// The indent is one tab per level, two by default, so the detail block nests under its
		// owning object in logs.
		for(int i = 0 ; i < level;i++){
			indent += "\t";
		}

		sb.append(indent).append("======= detail ======\n");
		for(int i=0;details != null && i<details.length;i++){
			sb.append(indent).append("======= detail index["+i+"]======").append("\n");
			for(int j=0;j<details[i].length;j++){
				// The name and value are appended with no separator between them.
				sb.append(indent).append(details[i][j].name).append(details[i][j].value).append("\n");
			}
		}
		return sb.toString();
	}

	/**
	 * Detail 이름을 리턴한다.
	 * @return detail 이름
	 */
	public String getName() {
		return name;
	}

	/**
	 * Detail 이름을 셋팅한다.
	 * @param name detail 이름
	 */
	public void setName(String name) {
		this.name = name;
	}
}
