/*
 * Holds the settings of one real-time rule: its key and two log settings, each a plain string with
 * a getter, a setter and no checks. IntegrationServiceVo reaches it through realTimeService.
 */
package com.galtetia.util.agent.rule.vo.integration;

import com.galtetia.util.agent.rule.vo.RuleVo;
import com.galtetia.util.agent.rule.vo.integration.id.RealTimeServiceIdVo;

public  class RealTimeServiceVo extends RuleVo {
    private static final long serialVersionUID = 1L;

    public RealTimeServiceIdVo id;

    public String msgLog;//电文日志

    public String processLog;//流程日志

    public RealTimeServiceVo() {
    }

    /**
     * Sets only the key; both log fields stay null.
     */
    public RealTimeServiceVo(RealTimeServiceIdVo id) {
        this.id = id;
    }

    public RealTimeServiceIdVo getId() {
        return id;
    }

    public void setId(RealTimeServiceIdVo id) {
        this.id = id;
    }

    public String getMsgLog() {
        return msgLog;
    }

    public void setMsgLog(String msgLog) {
        this.msgLog = msgLog;
    }

    public String getProcessLog() {
        return processLog;
    }

    public void setProcessLog(String processLog) {
        this.processLog = processLog;
    }

}
