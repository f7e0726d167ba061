/*
 * Describes one field definition: its key, name, type, length, format, fill character, alignment
 * and description, plus audit data. As in the group object, the getters for IP, user, time and
 * status return the stored value if there is one and otherwise call the matching RuleVo method on
 * each call. The stored field stays null in that case. Reading the public fields directly skips
 * these fallbacks. The remaining members are plain accessors that do no checks.
 */
package com.galtetia.util.agent.rule.vo.field;

import com.galtetia.util.agent.rule.vo.RuleVo;
import com.galtetia.util.agent.rule.vo.field.id.FieldIdVo;

import java.util.Date;

public class FieldVo extends RuleVo {

	private static final long serialVersionUID = 1L;
	public FieldIdVo id;
	public String name;
	public String fieldType; // TIntegerField TMMDDYYYYStringField ...
	/**
	 * This is a boxed Integer, so it may be null; unboxing a null, such as by assigning it to an
	 * int, throws NullPointerException.
	 */
	public Integer fieldLength;
	public String fieldFormat; // 25:2
	public String fillChar; // 0, , ...
	public String alignType; // L R
	public String desc;
    public String lastUpdateIp;
	public String lastUpdateUser;
	public Date lastUpdateTime;
	public String ruleStatus;

	/**
	 * When no IP has been set, super.getHost() is called each time and its result is not cached.
	 */
	public String getLastUpdateIp() {
		return (lastUpdateIp == null ? super.getHost() : lastUpdateIp);
	}

	public void setLastUpdateIp(String lastUpdateIp) {
		this.lastUpdateIp = lastUpdateIp;
	}

	public String getLastUpdateUser() {
		return (lastUpdateUser == null ? super.getDefaultUser() : lastUpdateUser);
	}

	public void setLastUpdateUser(String lastUpdateUser) {
		this.lastUpdateUser = lastUpdateUser;
	}

	public Date getLastUpdateTime() {
		return (lastUpdateTime == null ? super.getNow() : lastUpdateTime);
	}

	public void setLastUpdateTime(Date lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	/**
	 * This overrides RuleVo.getRuleStatus, and a non-null local status hides the inherited one.
	 */
	public String getRuleStatus() {
		return (ruleStatus == null ? super.getRuleStatus() : ruleStatus);
	}

	public void setRuleStatus(String ruleStatus) {
		this.ruleStatus = ruleStatus;
	}
	
	public FieldVo() {
	}
    
    public FieldVo(FieldIdVo id) {
        this.id = id;
    }
    
    public FieldIdVo getId() {
		return id;
	}

	public void setId(FieldIdVo id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFieldType() {
		return fieldType;
	}

	public void setFieldType(String fieldType) {
		this.fieldType = fieldType;
	}

	public Integer getFieldLength() {
		return fieldLength;
	}

	public void setFieldLength(Integer fieldLength) {
		this.fieldLength = fieldLength;
	}

	public String getFieldFormat() {
		return fieldFormat;
	}

	public void setFieldFormat(String fieldFormat) {
		this.fieldFormat = fieldFormat;
	}

	public String getFillChar() {
		return fillChar;
	}

	public void setFillChar(String fillChar) {
		this.fillChar = fillChar;
	}

	public String getAlignType() {
		return alignType;
	}

	public void setAlignType(String alignType) {
		this.alignType = alignType;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
