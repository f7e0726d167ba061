/*
 * Data holder for an application: key, name, description, port, login user and password, and a
 * type string, plus file, database and online detail objects. Nothing in this class ties
 * applicationType to which detail object is filled, so callers choose and set the matching one.
 * The getters for last update IP, user and time and for rule status fall back to RuleVo's host,
 * default user, current time and rule status while the field is null. The fallbacks are not
 * stored, so reading the public fields directly can still yield null.
 */
package com.galtetia.util.agent.rule.vo.system;

import com.galtetia.util.agent.rule.vo.RuleVo;
import com.galtetia.util.agent.rule.vo.system.id.ApplicationIdVo;

import java.util.Date;

public class ApplicationVo extends RuleVo {

    private static final long serialVersionUID = 1L;

    public ApplicationIdVo id;
    public String name;
    public String desc;
    /**
     * Boxed, so an unset port is null; unboxing it without a check throws NullPointerException.
     */
    public Integer portNumber;
    public String appUserId;
    public String appUserPwd;
    public String applicationType;

    /**
     * Any of these three can be set or left null independently; no code here checks them against
     * applicationType.
     */
    public FileApplicationVo fileApplication;
    public DBApplicationVo dbApplication;
    public OnlineApplicationVo onlineApplication;

    public String lastUpdateIp;
    public String lastUpdateUser;
    public Date lastUpdateTime;
    public String ruleStatus;

    /**
     * Returns the parent's host whenever the field is null. The fallback is not saved, so later
     * calls ask again.
     */
    public String getLastUpdateIp() {
        if(lastUpdateIp == null){
            return super.getHost();
        }
        return lastUpdateIp;
    }

    public void setLastUpdateIp(String lastUpdateIp) {
        this.lastUpdateIp = lastUpdateIp;
    }

    /**
     * Same pattern: the parent's default user is used only while this field is null.
     */
    public String getLastUpdateUser() {
        if(lastUpdateUser == null){
            return super.getDefaultUser();
        }
        return lastUpdateUser;
    }

    public void setLastUpdateUser(String lastUpdateUser) {
        this.lastUpdateUser = lastUpdateUser;
    }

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
     * Overrides RuleVo's getRuleStatus and delegates to it only while this class's field is null.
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

    public ApplicationVo() {
    }

    /**
     * Sets only the key. The audit getters still report fallbacks until their fields are set.
     */
    public ApplicationVo(ApplicationIdVo id) {this.id = id;}


    ///////////////////////////////////// GET & SET /////////////////////////////////////

    public ApplicationIdVo getId() {
        return this.id;
    }

    public void setId(ApplicationIdVo id) {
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

    public Integer getPortNumber() {
        return this.portNumber;
    }

    public void setPortNumber(Integer portNumber) {
        this.portNumber = portNumber;
    }

    public String getAppUserId() {
        return this.appUserId;
    }

    public void setAppUserId(String appUserId) {
        this.appUserId = appUserId;
    }

    /**
     * Returned exactly as stored; no transformation happens in this class.
     */
    public String getAppUserPwd() {
        return this.appUserPwd;
    }

    public void setAppUserPwd(String appUserPwd) {
        this.appUserPwd = appUserPwd;
    }

    public String getApplicationType() {
        return this.applicationType;
    }

    public void setApplicationType(String applicationType) {
        this.applicationType = applicationType;
    }

    public FileApplicationVo getFileApplication() {
        return this.fileApplication;
    }

    public void setFileApplication(FileApplicationVo fileApplication) {
        this.fileApplication = fileApplication;
    }

    public DBApplicationVo getDbApplication() {
        return this.dbApplication;
    }

    public void setDbApplication(DBApplicationVo dbApplication) {
        this.dbApplication = dbApplication;
    }

    public OnlineApplicationVo getOnlineApplication() {
        return this.onlineApplication;
    }

    public void setOnlineApplication(OnlineApplicationVo onlineApplication) {
        this.onlineApplication = onlineApplication;
    }


}
