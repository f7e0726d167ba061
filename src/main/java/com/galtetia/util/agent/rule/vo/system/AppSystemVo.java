/*
 * Data holder for an application system: its key, name, description, load balancing and health
 * settings, and a list of application entries. The getters for last update IP, user and time and
 * for rule status fall back to RuleVo's host, default user, current time and rule status while the
 * field is null. The fallback is never stored, so each call asks the parent again until a setter
 * assigns a value. Passing null to a setter brings the fallback back. Reading the public fields
 * directly bypasses these defaults and can yield null.
 */
package com.galtetia.util.agent.rule.vo.system;

import com.galtetia.util.agent.rule.vo.RuleVo;
import com.galtetia.util.agent.rule.vo.system.id.AppSystemIdVo;

import java.util.Date;
import java.util.List;

public class AppSystemVo extends RuleVo {

    private static final long serialVersionUID = 1L;

    public AppSystemIdVo id;
    public String name;
    public String desc;
    public String loadBalanceType;
    public String useHealth;
    public String autoRecovery;
    /**
     * Raw List, so nothing here restricts the element type; callers decide what it holds.
     */
    public List appInfos;
    public String lastUpdateIp;
    public String lastUpdateUser;
    public Date lastUpdateTime;
    public String ruleStatus;

    public String getLastUpdateIp() {
        // Falls back to the parent's host only while the field is null; an empty string is
        // returned as is.
        if(lastUpdateIp == null){
            return super.getHost();
        }
        return lastUpdateIp;
    }

    public void setLastUpdateIp(String lastUpdateIp) {
        this.lastUpdateIp = lastUpdateIp;
    }

    public String getLastUpdateUser() {
        if(lastUpdateUser == null){
            return super.getDefaultUser();
        }
        return lastUpdateUser;
    }

    public void setLastUpdateUser(String lastUpdateUser) {
        this.lastUpdateUser = lastUpdateUser;
    }

    /**
     * With the field null, each call asks getNow again instead of returning a saved timestamp.
     */
    public Date getLastUpdateTime() {
        if(lastUpdateTime == null){
            return super.getNow();
        }
        return lastUpdateTime;
    }

    public void setLastUpdateTime(Date lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    /**
     * Overrides RuleVo's getRuleStatus: this class's field wins when set, and otherwise the
     * parent's value is returned.
     */
    public String getRuleStatus() {
        if(ruleStatus == null){
            return super.getRuleStatus();
        }
        return ruleStatus;
    }

    public void setRuleStatus(String ruleStatus) {
        this.ruleStatus = ruleStatus;
    }

    public AppSystemVo() {
    }

    /**
     * Sets only the key. The audit getters still report their fallbacks until those fields are
     * assigned.
     */
    public AppSystemVo(AppSystemIdVo id) {this.id = id;}


    ///////////////////////////////////// GET & SET /////////////////////////////////////

    public AppSystemIdVo getId() {
        return this.id;
    }

    public void setId(AppSystemIdVo id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return this.desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getLoadBalanceType() {
        return this.loadBalanceType;
    }

    public void setLoadBalanceType(String loadBalanceType) {
        this.loadBalanceType = loadBalanceType;
    }

    public String getUseHealth() {
        return this.useHealth;
    }

    public void setUseHealth(String useHealth) {
        this.useHealth = useHealth;
    }

    public String getAutoRecovery() {
        return this.autoRecovery;
    }

    public void setAutoRecovery(String autoRecovery) {
        this.autoRecovery = autoRecovery;
    }

    public List getAppInfos() {
        return appInfos;
    }

    public void setAppInfos(List appInfos) {
        this.appInfos = appInfos;
    }


}
