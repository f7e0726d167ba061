/*
 * Holds one system status record as six strings (id, name, type, status, infos and last update),
 * set through the full constructor or the setters. It defines no equals or hashCode, so
 * SystemdataHome tells records apart by querying systemid rather than by comparing objects.
 */
package com.galtetia.util.monitor.hibernate;

import java.io.Serializable;

public class SystemData implements Serializable {

    public static final long serialVersionUID = 1L;
    // Fields

    private String systemid;
    private String systemname;
    private String systemtype;
    private String status;
    private String infos;
    private String lastupdated;


    // Constructors

    /** default constructor */
    public SystemData() {
    }


    /** full constructor */
    public SystemData(String systemid, String systemname, String systemtype, String status, String infos, String lastupdated) {
        // Callers pass the constructor's parameters in the order id, name, type, status, infos,
        // lastupdated, so type comes before status even though status is assigned first here.
        this.systemid = systemid;
        this.systemname = systemname;
        this.status = status;
        this.systemtype = systemtype;
        this.infos = infos;
        this.lastupdated = lastupdated;
    }

    //	 Property accessors

    public String getInfos() {
        return infos;
    }


    public String getLastupdated() {
        return lastupdated;
    }


    public String getStatus() {
        return status;
    }


    public String getSystemid() {
        return systemid;
    }


    public String getSystemname() {
        return systemname;
    }


    public String getSystemtype() {
        return systemtype;
    }


    public void setInfos(String infos) {
        this.infos = infos;
    }


    public void setLastupdated(String lastupdated) {
        this.lastupdated = lastupdated;
    }


    public void setStatus(String status) {
        this.status = status;
    }


    public void setSystemid(String systemid) {
        this.systemid = systemid;
    }


    public void setSystemname(String systemname) {
        this.systemname = systemname;
    }


    public void setSystemtype(String systemtype) {
        this.systemtype = systemtype;
    }


}
