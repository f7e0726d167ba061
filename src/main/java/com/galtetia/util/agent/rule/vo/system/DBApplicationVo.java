/*
 * Database detail record for an application, keyed by a DBApplicationIdVo. It holds the database
 * name, type, a numeric jdbcType, a parameter string and an application system name. All fields
 * are public, and the accessors pass values through without checks or defaults.
 */
package com.galtetia.util.agent.rule.vo.system;

import com.galtetia.util.agent.rule.vo.RuleVo;
import com.galtetia.util.agent.rule.vo.system.id.DBApplicationIdVo;

public class DBApplicationVo extends RuleVo {

    private static final long serialVersionUID = 1L;

    public DBApplicationIdVo id;
    public String dbName;
    public String dbType;
    /**
     * Boxed Integer, unlike dbType, which is a String; null means unset.
     */
    public Integer jdbcType;
    public String dbParameter;
    /**
     * Stored as a name string, not a reference, so nothing here refreshes it if the named system
     * changes.
     */
    public String appSystemName;


    public DBApplicationVo() {
    }

    public DBApplicationVo(DBApplicationIdVo id) {this.id = id;}


    ///////////////////////////////////// GET & SET /////////////////////////////////////

    public DBApplicationIdVo getId() {
        return this.id;
    }

    public void setId(DBApplicationIdVo id) {
        this.id = id;
    }

    public String getDbName() {
        return this.dbName;
    }

    public void setDbName(String dbName) {
        this.dbName = dbName;
    }

    public String getDbType() {
        return this.dbType;
    }

    public void setDbType(String dbType) {
        this.dbType = dbType;
    }

    public Integer getJdbcType() {
        return this.jdbcType;
    }

    public void setJdbcType(Integer jdbcType) {
        this.jdbcType = jdbcType;
    }

    public String getDbParameter() {
        return this.dbParameter;
    }

    public void setDbParameter(String dbParameter) {
        this.dbParameter = dbParameter;
    }

    public String getAppSystemName() {
        return this.appSystemName;
    }

    public void setAppSystemName(String appSystemName) {
        this.appSystemName = appSystemName;
    }


}
