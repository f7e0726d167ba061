/*
 * Immutable pair of a mapping id and a description whose natural order puts shorter ids first and
 * breaks ties with String order.
 */
package com.galtetia.rule.util;

import java.io.Serializable;

public class RuleCodeVo implements Serializable, Comparable {

    private static final long serialVersionUID = 1L;

    private String desc = null;
	private String mappingId = null;

	public RuleCodeVo(String mappingId, String desc) {
		this.mappingId = mappingId;
		this.desc = desc;
	}

	/**
	 * With this order "9" sorts before "10" because it is shorter, while "A2" and "A1" fall back
	 * to String.compareTo; a null mappingId throws NullPointerException.
	 */
	public int compareTo(RuleCodeVo vo) {
		if( mappingId.length() > vo.getMappingId().length() ) {
			return 1;
		} else if(mappingId.length() < vo.getMappingId().length() ){
			return -1;
		} else {
			return mappingId.compareTo(vo.getMappingId());
		}
	}

	public String getDesc() {
		return desc;
	}

	public String getMappingId() {
		return mappingId;
	}

	public String toString() {
		return (mappingId + " : " + desc );
	}


	/**
	 * Raw Comparable entry point; any argument that is not a RuleCodeVo throws ClassCastException.
	 */
	public int compareTo(Object o) {
		return compareTo((RuleCodeVo) o);
	}

}
