package com.galtetia.agent.batch;

import java.io.Serializable;

import com.galtetia.rule.entity.Application;
import com.galtetia.rule.entity.Server;
import com.galtetia.rule.entity.Service;
import com.galtetia.rule.entity.system.ApplicationInfo;

/**
 * File location of one source or target system, built by the batch server (JobHandler) and sent
 * back in the BatchRequest so that the agent moves the file itself in direct mode.
 */
public class FTPInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    private ApplicationInfo[] appInfos;
    private Application[] apps;
    private Server[] servers;
    private Service service;
    private String fname;
    private String path;
    private int permission;
    private long fileSize;
    private boolean binary;
    private int timeout;

    public ApplicationInfo[] getAppInfos() {
        return appInfos;
    }
    public void setAppInfos(ApplicationInfo[] appInfos) {
        this.appInfos = appInfos;
    }
    public Application[] getApps() {
        return apps;
    }
    public void setApps(Application[] apps) {
        this.apps = apps;
    }
    public Server[] getServers() {
        return servers;
    }
    public void setServers(Server[] servers) {
        this.servers = servers;
    }
    public Service getService() {
        return service;
    }
    public void setService(Service service) {
        this.service = service;
    }
    public String getFname() {
        return fname;
    }
    public void setFname(String fname) {
        this.fname = fname;
    }
    public String getPath() {
        return path;
    }
    public void setPath(String path) {
        this.path = path;
    }
    public int getPermission() {
        return permission;
    }
    public void setPermission(int permission) {
        this.permission = permission;
    }
    public long getFileSize() {
        return fileSize;
    }
    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }
    public boolean isBinary() {
        return binary;
    }
    public void setBinary(boolean binary) {
        this.binary = binary;
    }
    public int getTimeout() {
        return timeout;
    }
}
