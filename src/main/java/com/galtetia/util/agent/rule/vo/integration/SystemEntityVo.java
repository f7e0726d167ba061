/*
 * Describes one system entry of a rule: its key, a parser name, a system id, a timeout and an
 * AppSystemVo reference. All are stored as given, with plain accessors.
 */
package com.galtetia.util.agent.rule.vo.integration;

import com.galtetia.util.agent.rule.vo.RuleVo;
import com.galtetia.util.agent.rule.vo.integration.id.SystemEntityIdVo;
import com.galtetia.util.agent.rule.vo.system.AppSystemVo;

public  class SystemEntityVo extends RuleVo {

    private static final long serialVersionUID = 1L;

    public SystemEntityIdVo id;

    public String parserName;

    public String systemId;

    /**
     * Primitive int, so it reads 0 when never set instead of null, and setTimeout cannot clear it.
     */
    public int timeout;

    /**
     * Held apart from systemId; setting one does not update the other, so the two can disagree.
     */
    public AppSystemVo system;

    public SystemEntityVo() {
    }

    public SystemEntityVo(SystemEntityIdVo id) {
        this.id = id;
    }

    public SystemEntityIdVo getId() {
        return id;
    }

    public void setId(SystemEntityIdVo id) {
        this.id = id;
    }

    public String getParserName() {
        return parserName;
    }

    public void setParserName(String parserName) {
        this.parserName = parserName;
    }

    public String getSystemId() {
        return systemId;
    }

    public void setSystemId(String systemId) {
        this.systemId = systemId;
    }

    public AppSystemVo getSystem() {
        return system;
    }

    public void setSystem(AppSystemVo system) {
        this.system = system;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

}
