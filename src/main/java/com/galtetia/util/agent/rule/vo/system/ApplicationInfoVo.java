/*
 * Data holder linking an application to a server, with a master flag, call weight, health check
 * status and interval, and a backup index. Each link is held twice: serverId and applicationId as
 * strings, and server and application as ServerVo and ApplicationVo objects. Nothing in this class
 * keeps an ID and its object consistent, so code that loads or edits one must set the other. All
 * fields are public, and the accessors pass values through unchanged.
 */
package com.galtetia.util.agent.rule.vo.system;

import com.galtetia.util.agent.rule.vo.RuleVo;
import com.galtetia.util.agent.rule.vo.system.id.ApplicationInfoIdVo;

public class ApplicationInfoVo extends RuleVo {

    private static final long serialVersionUID = 1L;

    public ApplicationInfoIdVo id;
    public String isMaster;
    /**
     * Boxed Integer, so an unset weight is null rather than 0; unboxing it without a check throws
     * NullPointerException.
     */
    public Integer callWeight;
    public String healthCheckStatus;
    /**
     * Also boxed: null means no value was set, which is distinct from index 0.
     */
    public Integer backupAppIndex;
    public Integer healthCheckInterval;
    public String serverId;
    public String applicationId;

    public ApplicationVo application;
    public ServerVo server;

    public ApplicationInfoVo() {
    }

    /**
     * Sets only the key; the remaining fields stay null until assigned.
     */
    public ApplicationInfoVo(ApplicationInfoIdVo id) {this.id = id;}


    ///////////////////////////////////// GET & SET /////////////////////////////////////

    public ApplicationInfoIdVo getId() {
        return this.id;
    }

    public void setId(ApplicationInfoIdVo id) {
        this.id = id;
    }

    public String getIsMaster() {
        return this.isMaster;
    }

    public void setIsMaster(String isMaster) {
        this.isMaster = isMaster;
    }

    public Integer getCallWeight() {
        return this.callWeight;
    }

    public void setCallWeight(Integer callWeight) {
        this.callWeight = callWeight;
    }

    public String getHealthCheckStatus() {
        return this.healthCheckStatus;
    }

    public void setHealthCheckStatus(String healthCheckStatus) {
        this.healthCheckStatus = healthCheckStatus;
    }

    public Integer getBackupAppIndex() {
        return this.backupAppIndex;
    }

    public void setBackupAppIndex(Integer backupAppIndex) {
        this.backupAppIndex = backupAppIndex;
    }

    public Integer getHealthCheckInterval() {
        return this.healthCheckInterval;
    }

    public void setHealthCheckInterval(Integer healthCheckInterval) {
        this.healthCheckInterval = healthCheckInterval;
    }

    public String getServerId() {
        return this.serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getApplicationId() {
        return this.applicationId;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public ApplicationVo getApplication() {
        return this.application;
    }

    public void setApplication(ApplicationVo application) {
        this.application = application;
    }

    public ServerVo getServer() {
        return this.server;
    }

    public void setServer(ServerVo server) {
        this.server = server;
    }


}
