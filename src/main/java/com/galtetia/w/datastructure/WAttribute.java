/*
 * Adds an existence flag, OPTIONAL or REQUIRED, to the data inherited from WData. toString extends
 * the parent's text with that flag, while toXML emits only an existType attribute fragment rather
 * than a whole element.
 */
package com.galtetia.w.datastructure;

/**
 * @Comment element, complex, simple 중에서 속성을 관리하기 위한 데이터셋
 *
 */
public class WAttribute extends WData {
	private static final long serialVersionUID = 1L;

	public static int OPTIONAL = 1;
	public static int REQUIRED = 2;
	
	private int existType;
	
	public int getExistType(){
		return this.existType;
	}
	public void setExistType(int existType){
		this.existType = existType;
	}
	
	
	public String toString(){
		StringBuffer sb = new StringBuffer();
		
		sb.append(super.toString());
		sb.append("exist type=").append(this.existType).append("\n");
		return sb.toString();		
	}
	public String toXML(){
		StringBuffer sb = new StringBuffer();
		
		// Writes the raw number followed by a space and newline, so REQUIRED gives existType="2".
		sb.append("existType=\"").append(this.existType).append("\" \n");
		return sb.toString();
	}	
}
