/*
 * Builds the database connection settings for a target from a rule Application and the Server it
 * runs on. Required values (database name, user id, password, host, port) throw an ISMException
 * with a distinct error code when missing, while a missing server name is only logged. The stored
 * password is decrypted before it is put into the result, and the settings are logged at trace
 * level without it.
 */
package com.galtetia.online.target.pattern;

import com.galtetia.common.database.DBCommon;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ISMException;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.SeedManager;
import com.galtetia.rule.entity.Application;
import com.galtetia.rule.entity.Server;

public class DBCommonLoader {
    public DBCommonLoader()
    {
        super();
    }

    public DBCommon loadDBCommon(Application app, Server server) throws ISMException
    {
        // Both arguments are required; either being null fails before any field is read.
        if(app == null || server == null)
            throw new ISMException(ErrorCode.DB_NO_SERVER_INFO);

        DBCommon dbInfo = new DBCommon();
        String tmpString;

        // db name
        tmpString = app.getDBApplication().getDbName();
        if (tmpString != null) {
            DefaultLogger.logV("DB Name in RULE :" + tmpString);
            // The single database name from the rule is used as both the SID and the database
            // name.
            dbInfo._SID = tmpString;
            dbInfo._DBNAME = tmpString;
        } else
            throw new ISMException(ErrorCode.DB_NO_DBNAME);

        // db server
        tmpString = app.getDBApplication().getAppSystemName();
        // The server name is optional: when absent the field is simply left unset.
        if (tmpString != null) 
            dbInfo._SERVER = tmpString;
        else
            DefaultLogger.logN("No DB Server Name in RULE.");

        // user
        tmpString = app.getAppUserID();
        if (tmpString != null) {
            DefaultLogger.logV("DB UserID:" + tmpString);
            dbInfo._USER = tmpString;
        } else
            throw new ISMException(ErrorCode.DB_NO_USERID);

        // password
        tmpString = app.getAppUserPwd();
        if (tmpString != null) {
            DefaultLogger.logV("DB Password: ****");
            String pwd = null;
            try {
                // Decryption failures are split: an exception becomes DB_PASSWORD_DECRYPT_FAIL,
                // while a null result becomes DB_PASSWORD_DECRYPT_ERROR further down.
                pwd = SeedManager.applPassword("d", tmpString);
            } catch (Exception ex) {
            	DefaultLogger.logE(ex,"failed DB Password decrypt" + " : " + ex.toString());
                throw new ISMException(ErrorCode.DB_PASSWORD_DECRYPT_FAIL);
            }

            if (pwd != null) dbInfo._PASSWORD = pwd;
            else throw new ISMException(ErrorCode.DB_PASSWORD_DECRYPT_ERROR);
        } else
            throw new ISMException(ErrorCode.DB_NO_USERPASSWORD);


        // host
        tmpString = server.getIpAddress();
        // A host of only spaces is rejected like a null one; the trimmed value is used for both
        // master and backup, so there is no separate failover host.
        if (tmpString != null && tmpString.trim().length() != 0) {
            DefaultLogger.logV("Master DB Host:" + tmpString);
            dbInfo._MASTER_HOST = tmpString.trim();
            dbInfo._BACKUP_HOST = tmpString.trim();
        } else
            throw new ISMException(ErrorCode.DB_NO_HOST);

        // port
        int port = 0;
        port = app.getPort();
        // Zero or negative ports are rejected; the same port is used for master and backup.
        if (port > 0) {
            DefaultLogger.logV("Master DB Port:" + port);
            dbInfo._MASTER_PORT = port;
            dbInfo._BACKUP_PORT = port;
        } else
            throw new ISMException(ErrorCode.DB_NO_PORT);

        // db type
        int dbType = 0;
        dbType = app.getDBApplication().getDbType();
        DefaultLogger.logV("db type : " + dbType);
        dbInfo._DB_TYPE = dbType;

        // jdbc type
        dbInfo._JDBC_TYPE = app.getDBApplication().getJdbcType();

        // Retry settings are fixed here and not read from the rule.
        dbInfo._RETRY_COUNT = 5;
        dbInfo._RETRY_INTERVAL = 10;

        // The trace line leaves out the password and shows the backup host and port, which always
        // match the master values.
        StringBuffer buf = new StringBuffer();                    
        buf.append("DB_TYPE=" + dbInfo._DB_TYPE);
        buf.append(", JDBC_TYPE=" + dbInfo._JDBC_TYPE);
        buf.append(", ");
        buf.append("JDBC_M_HOST=" + dbInfo._MASTER_HOST);
        buf.append(", JDBC_M_PORT=" + dbInfo._MASTER_PORT);
        buf.append(", ");
        buf.append("JDBC_B_HOST=" + dbInfo._BACKUP_HOST);
        buf.append(", JDBC_B_PORT=" + dbInfo._BACKUP_PORT);
        buf.append(", ");
        buf.append("JDBC_SID=" + dbInfo._SID);
        buf.append(", JDBC_DBNAME=" + dbInfo._DBNAME);                    
        buf.append(", JDBC_SERVER=" + dbInfo._SERVER);
        buf.append(", ");
        buf.append("DB_USER=" + dbInfo._USER);
        DefaultLogger.logT("DB Info. [" + buf.toString() + "]");    
        
        return dbInfo;          
    }	
}
