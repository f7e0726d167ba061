/*
 * Describes one detail block of a data section: a trimmed id, a repeat count, the data and field
 * indexes tied to that count, and a group type. The FieldGroup it wraps is not a constructor
 * argument and stays null until setDetail is called.
 */
package com.galtetia.rule.entity.data;

import com.galtetia.rule.entity.FieldGroup;
import com.galtetia.rule.entity.Rule;

public class Detail extends Rule {
	private static final long serialVersionUID = 1L;

	public FieldGroup getDetail() {
		return detail;
	}
	public String getDetailId() {
		return detailId;
	}

	public void setDetail(FieldGroup detail) {
		this.detail = detail;
	}

	/**
	 * A null detailId leaves the id null. Otherwise surrounding spaces are trimmed. The four ints
	 * are stored unchanged.
	 */
	public Detail(String detailId, int repeatCount, int repeatCountDataIndex, int repeatCountFieldIndex, int groupType) {
		if (detailId != null) {
			this.detailId = detailId.trim();
		}
		this.repeatCount = repeatCount;
		this.repeatCountDataIndex = repeatCountDataIndex;
		this.repeatCountFieldIndex = repeatCountFieldIndex;
		this.groupType = groupType;
	}
	
	private String detailId;
	private FieldGroup detail;
	private int repeatCount;
	private int repeatCountDataIndex;
	private int repeatCountFieldIndex;	
	/**
	 * Can be changed after construction through setGroupType. It is the only scalar with a setter.
	 */
	private int groupType;
	
	public int getRepeatCount() {
		return this.repeatCount;
	}

	public int getRepeatCountDataIndex() {
		return repeatCountDataIndex;
	}

	public int getRepeatCountFieldIndex() {
		return repeatCountFieldIndex;
	}

	/**
	 * see FieldGroup grouptype
	 * @return grouptype
	 */
	public int getGroupType() {
		return this.groupType;
	}
	
	public void setGroupType(int groupType) {
		this.groupType = groupType;
	}

}
