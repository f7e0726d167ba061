/*
 * Online detail record for an application, keyed by an OnlineApplicationIdVo. It holds a health
 * check service, a proxy service name and a standard error code setting. Fields are public
 * strings, and the accessors add no checks or defaults.
 */
package com.galtetia.util.agent.rule.vo.system;

import com.galtetia.util.agent.rule.vo.RuleVo;
import com.galtetia.util.agent.rule.vo.system.id.OnlineApplicationIdVo;

public class OnlineApplicationVo extends RuleVo {

    private static final long serialVersionUID = 1L;

    public OnlineApplicationIdVo id;
    public String healthCheckSvc;
    public String proxyServiceName;
    /**
     * A String rather than a boolean, so nothing here restricts its values.
     */
    public String useStandardErrorCode;


    public OnlineApplicationVo() {
    }

    /**
     * Sets only the key; the three settings stay null.
     */
    public OnlineApplicationVo(OnlineApplicationIdVo id) {this.id = id;}


    ///////////////////////////////////// GET & SET /////////////////////////////////////

    public OnlineApplicationIdVo getId() {
        return this.id;
    }

    public void setId(OnlineApplicationIdVo id) {
        this.id = id;
    }

    public String getHealthCheckSvc() {
        return this.healthCheckSvc;
    }

    public void setHealthCheckSvc(String healthCheckSvc) {
        this.healthCheckSvc = healthCheckSvc;
    }

    public String getProxyServiceName() {
        return this.proxyServiceName;
    }

    public void setProxyServiceName(String proxyServiceName) {
        this.proxyServiceName = proxyServiceName;
    }

    public String getUseStandardErrorCode() {
        return this.useStandardErrorCode;
    }

    public void setUseStandardErrorCode(String useStandardErrorCode) {
        this.useStandardErrorCode = useStandardErrorCode;
    }


}
