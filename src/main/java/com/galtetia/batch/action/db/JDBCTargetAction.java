/*
 * Writes records into a target database over one pooled JDBC connection that each action instance
 * holds. init runs the shared DB target setup, borrows a connection for the system id and checks
 * that it is connected. It then turns auto-commit off, so every later getResults call stays in one
 * transaction until commit or rollback. getResults binds an array of values to a prepared
 * statement by runtime type and returns the update count. close hands the connection back to the
 * connection manager; commit, rollback and getResults need init to have set the connection first.
 */
package com.galtetia.batch.action.db;

import com.galtetia.batch.action.ActionContext;
import com.galtetia.batch.exception.BatchException;
import com.galtetia.batch.exception.BatchTargetException;
import com.galtetia.common.database.CacheKey;
import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.database.ConnectionManager;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ISMException;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.rule.entity.DataStructure;
import com.galtetia.rule.entity.IntegrationService;
import com.galtetia.rule.entity.ServiceMappingRule;
import com.galtetia.rule.entity.service.DBService;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

/**
 * JDBC Target Action implementation
 * 
 */
public class JDBCTargetAction extends DBTargetAction {
    /**
     * Connection borrowed in init and handed back in close. It stays null until init reaches
     * getConnection, so close checks for null while commit, rollback and getResults use it
     * directly.
     */
    private CommonDatabase db = null;

    /**
     * Constructor of JDBCTargetAction
     * 
     * @param ctx
     */
    public JDBCTargetAction(ActionContext ctx) {
        super(ctx);
    }

    @Override
    public void close() {
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
            DefaultLogger.logT("> JDBCTargetAction.close()");

        // Returns the connection only if init obtained one, keyed by the systemId field. It is
        // returned even when init failed after borrowing it, such as when the connection was not
        // connected.
        if (db != null)
            ConnectionManager.getInstance().freeConnection(systemId, db);

        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
            DefaultLogger.logT("< JDBCTargetAction.close()");
    }

    @Override
    public void commit() {
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
            DefaultLogger.logT("> JDBCTargetAction.commit()");

        try {
            // Commits every row written by getResults since init or the last commit, because init
            // switched auto-commit off.
            db.commit();
        } catch (SQLException e) {
            // A failed commit is logged and rethrown unchecked, so the caller learns that the data
            // was not committed.
            DefaultLogger.logE(e, "failed to commit...");
            throw new IllegalStateException("failed to commit", e);
        }
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
            DefaultLogger.logT("< JDBCTargetAction.commit()");
    }

    /**
     * Binds records[i] to placeholder i+1 by its runtime type, then runs one executeUpdate and
     * returns its row count. For example {"A", 5L, null} binds String "A" at 1 and long 5 at 2.
     * The null matches no instanceof test, so it reaches the final branch and is bound as a null
     * String at 3.
     */
    @Override
    public int getResults(String sql, Object[] records) throws BatchTargetException {
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
            DefaultLogger.logT("> JDBCTargetAction.getResults(String, Object[])");

        PreparedStatement pstmt = null;

        try {
            pstmt = db.createPreparedStatement(sql);

            for (int i = 0; i < records.length; i++) {
                if (records[i] instanceof String) {
                    db.setParameter(pstmt, i + 1, (String) records[i]);
                } else if (records[i] instanceof Long) {
                    db.setParameter(pstmt, i + 1, ((Long) records[i]).longValue());
                } else if (records[i] instanceof Float) {
                    db.setParameter(pstmt, i + 1, ((Float) records[i]).floatValue());
                } else if (records[i] instanceof Double) {
                    db.setParameter(pstmt, i + 1, ((Double) records[i]).doubleValue());
                } else if (records[i] instanceof Timestamp) {
                    // For timestamp data type
                    db.setParameter(pstmt, i + 1, (Timestamp) records[i]);
                } else if (records[i] instanceof Date) {
                    // Must stay after the Timestamp test, because java.sql.Timestamp is a subclass
                    // of java.util.Date; swapping them would send timestamps to the Date overload.
                    db.setParameter(pstmt, i + 1, (Date) records[i]);
                } else if (records[i] instanceof BigDecimal) {
                    // BigDecimal is bound as its plain string, so 1E+3 is sent as "1000" with no
                    // exponent notation.
                    db.setParameter(pstmt, i + 1, ((BigDecimal) records[i]).toPlainString());
                } else if (records[i] instanceof byte[]) {
                    // Byte arrays bypass the db helper and go straight to the JDBC statement as a
                    // stream whose declared length is the array length.
                    pstmt.setBinaryStream(i + 1,
                                          new ByteArrayInputStream((byte[]) records[i]),
                                          ((byte[]) records[i]).length);
                } else if (records[i] instanceof CacheKey) // for cached column handling
                    db.setParameter(pstmt, i + 1, (CacheKey) records[i]);
                else
                    db.setParameter(pstmt, i + 1, (String) records[i]);

            }

            int result = pstmt.executeUpdate();

            if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
                DefaultLogger.logT("< JDBCTargetAction.getResults(String, Object[]):" + result);

            return result;
        } catch (SQLException e) {
            // Failures while preparing, binding or executing are wrapped with BAT_TARGET_COMMON.
            // Nothing is rolled back here; the transaction is left to the caller's commit or
            // rollback.
            throw new BatchTargetException(ErrorCode.BAT_TARGET_COMMON, e);
        } finally {
            // Close errors are swallowed so that they cannot replace the returned count or the
            // SQLException being thrown.
            if (pstmt != null) {
                try {
                    pstmt.close();
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public void init(String projectName,        // project name
                     IntegrationService intf,    // integration service 
                     String systemId,            // system id of data interface
                     DBService dbSvc,            // db service
                     Object buffer,              // data
                     String tableName,           // table name
                     DataStructure dsStrcuture,  // data structure
                     ServiceMappingRule svcMapping,  // service mapping rule
                     DataStructure txStructure) throws BatchException {  // tx structure

        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
            DefaultLogger.logT("> JDBCTargetAction.init(String, "
                    + "IntegrationService, "
                    + "ApplicationInfo[], "
                    + "int, "
                    + "DBService, "
                    + "Object, "
                    + "String, "
                    + "DataStructure, "
                    + "ServiceMapping, "
                    + "DataStructure)");

        if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
            DefaultLogger.logN("jdbc target action init");
        }

        // Shared DB target setup runs before any connection is borrowed, so if it throws, close
        // has nothing to hand back.
        super.init(projectName, intf, systemId, dbSvc, buffer, tableName, dsStrcuture, svcMapping, txStructure);

        try {
            // When the pool returns an unconnected handle, the exception the handle recorded
            // becomes the cause if there is one; otherwise a generic DB_CONNECT_FAIL is raised.
            db = ConnectionManager.getInstance().getConnection(systemId);
            if (!db.isConnected()) {

                if (db.getException() != null) {
                    Exception cause = db.getException();
                    throw new ISMException(ErrorCode.DB_CONNECT_FAIL, "target db : [" + systemId
                            + "]", cause);
                } else
                    throw new ISMException(ErrorCode.DB_CONNECT_FAIL, "Unknown exception occurred");
            }

            // With auto-commit off, rows written by getResults stay pending until commit() or
            // rollback().
            db.setAutoCommit(false);

        } catch (Exception e) {
            // Catches both the ISMException thrown above and any other failure. An ISMException
            // keeps its own error code, and anything else is reported as DB_CONNECT_FAIL.
            DefaultLogger.logE(e, "failed to connect database[{}]", systemId);
            if (e instanceof ISMException)
                throw new BatchTargetException(((ISMException) e).getErrorCode(), e);
            else
                throw new BatchTargetException(ErrorCode.DB_CONNECT_FAIL, e);
        }

        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
            DefaultLogger.logT("< JDBCTargetAction.init(String, "
                    + "IntegrationService, "
                    + "ApplicationInfo[], "
                    + "int, "
                    + "DBService, "
                    + "Object, "
                    + "String, "
                    + "DataStructure, "
                    + "ServiceMapping, "
                    + "DataStructure)");
    }

    @Override
    public void rollback() {
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
            DefaultLogger.logT("> JDBCTargetAction.rollback()");

        try {
            // Unlike commit, a failed rollback is only logged and not rethrown.
            db.rollback();
        } catch (SQLException e) {
            DefaultLogger.logE(e, "failed to rollback...");
        }
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
            DefaultLogger.logT("< JDBCTargetAction.rollback()");
    }
}
