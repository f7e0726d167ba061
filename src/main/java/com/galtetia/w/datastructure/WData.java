package com.galtetia.w.datastructure;

import java.io.Serializable;

/**
 * @Comment element, complex, simple, attribute 의 공통 데이터 (이름, 타입)
 *
 */
public class WData implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private String type;

	public String getName(){
		return this.name;
	}
	public String getType(){
		return this.type;
	}

	public void setName(String name){
		this.name = name;
	}
	public void setType(String type){
		this.type = type;
	}

	/**
	 * A null value is written as an empty string.
	 */
	protected String trim(String value){
		return value == null ? "" : value.trim();
	}

	public String toString(){
		StringBuffer sb = new StringBuffer();
		sb.append("name=").append(this.name).append("\n");
		sb.append("type=").append(this.type).append("\n");
		return sb.toString();
	}
}
