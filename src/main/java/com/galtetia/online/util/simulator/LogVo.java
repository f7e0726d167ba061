/*
 * Public-field record of one simulation exchange, filled by TargetSimulator and written by addLog.
 */
package com.galtetia.online.util.simulator;

public class LogVo {

    public String logid;
    public String integrationserviceid;
    public String simulationid;
    public String simulationname;
    public String processtime;
    public String request;
    public String response;

}
