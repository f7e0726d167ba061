/*
 * Describes a group of fields: its key, a delimiter, a name and description, a filter code and the
 * list of field entries it contains. The four audit getters fall back to RuleVo's host, default
 * user, current-time and status methods whenever their field is null. The fallback is worked out
 * on each call and never stored, so the field itself stays null. Reading the public field directly
 * skips the fallback, while going through the getter does not. The rest are plain accessors.
 */
package com.galtetia.util.agent.rule.vo.field;

import com.galtetia.util.agent.rule.vo.RuleVo;
import com.galtetia.util.agent.rule.vo.field.id.FieldGroupIdVo;

import java.util.Date;
import java.util.List;

public class FieldGroupVo extends RuleVo {

	private static final long serialVersionUID = 1L;
	public FieldGroupIdVo id;
	public String fieldDelimeter;
	public String name;
	public String desc;
	public String filterType;
	/**
	 * This is a raw List, so the compiler does not check its element type.
	 */
	public List fieldGroupMaps; // ref
	
	public String lastUpdateIp;
	public String lastUpdateUser;
	public Date lastUpdateTime;
	public String ruleStatus;

	/**
	 * The field keeps the null, and each call asks RuleVo again, so repeated calls with no stored
	 * IP re-run super.getHost().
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
	 * This overrides RuleVo.getRuleStatus. A status set here wins; otherwise the inherited value
	 * is returned, so setting null brings the inherited status back.
	 */
	public String getRuleStatus() {
		return (ruleStatus == null ? super.getRuleStatus() : ruleStatus);
	}

	public void setRuleStatus(String ruleStatus) {
		this.ruleStatus = ruleStatus;
	}
	
	public FieldGroupVo() {
    }
    
    /**
     * Only the key is set; the audit getters still use their fallbacks until their fields are set.
     */
    public FieldGroupVo(FieldGroupIdVo id) {
        this.id = id;
    }
    
    public FieldGroupIdVo getId() {
		return id;
	}

	public void setId(FieldGroupIdVo id) {
		this.id = id;
	}
	
	public String getFieldDelimeter() {
		return fieldDelimeter;
	}

	public void setFieldDelimeter(String fieldDelimeter) {
		this.fieldDelimeter = fieldDelimeter;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
	
	public String getFilterType() {
		return filterType;
	}

	public void setFilterType(String filterType) {
		this.filterType = filterType;
	}

	public List getFieldGroupMaps() {
		return fieldGroupMaps;
	}

	public void setFieldGroupMaps(List fieldGroupMaps) {
		this.fieldGroupMaps = fieldGroupMaps;
	}
}
