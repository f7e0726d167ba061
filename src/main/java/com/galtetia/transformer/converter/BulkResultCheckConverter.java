/*
 * Picks one of two caller-given values by counting the ertable rows for the current job,
 * integration and record, all read from the runtime context. It compares that count with the
 * context's target index. When the target index is one more than the count it returns the failure
 * value, and otherwise the success value. Each call borrows a connection into a static field
 * through init and returns it through close. convert is synchronized on the single instance, so
 * calls do not interleave on that field.
 */
package com.galtetia.transformer.converter;

import com.galtetia.common.context.RuntimeContext;
import com.galtetia.common.context.RuntimeContextFactory;
import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.database.ConnectionManager2;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ISMException;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.transformer.exception.ConvertException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class BulkResultCheckConverter implements IConverter {

    private static BulkResultCheckConverter bcc = null;
    private static CommonDatabase db = null;
    
    /**
     * Lazy singleton, synchronized so concurrent first calls share one instance.
     */
    public static synchronized BulkResultCheckConverter getInstance() {
        return (bcc == null) ? bcc = new BulkResultCheckConverter() : bcc;
    }

    private BulkResultCheckConverter() {
        if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
            DefaultLogger.logN("BulkResultCheckConverter version 1.0");
    }
    
    /* (non-Javadoc)
     * @see com.galtetia.transformer.converter.IConverter#execute(java.lang.Object[])
     */
    public Object execute(Object[] input) throws ConvertException {
        // Expects input[0] as the success value and input[1] as the failure value, both strings.
        return convert((String) input[0], (String) input[1]);
    }

    /* (non-Javadoc)
     * @see com.galtetia.transformer.converter.IConverter#initialize(com.galtetia.transformer.converter.IConverterLocker, com.galtetia.transformer.converter.IConverterListener)
     */
    public void initialize(final IConverterLocker locker, final IConverterListener listener) { }

    /* (non-Javadoc)
     * @see com.galtetia.transformer.converter.IConverter#terminate()
     */
    public void terminate() {
    }

    /**
     * Only logs when no connection can be obtained.
     */
    public void init() {
        ConnectionManager2 mgr = ConnectionManager2.getInstance();
        try {
            db = mgr.getConnection("rule.db.resource");
        } catch (ISMException e) {
            DefaultLogger.logE(e, "failed to get connection");
        }
    }

    public void close() {
        ConnectionManager2 mgr = ConnectionManager2.getInstance();
        mgr.freeConnection("rule.db.resource", db);
    }
    
    public synchronized Object convert(String success_value, String failed_value) throws ConvertException {

        String query = "select targetindex, errordata from ertable where jobid = ? and integrationid = ? and recordindex = ? ";

        ResultSet rs = null;
        PreparedStatement pstmt = null;

        Object v_return = null;

        String contextid = (String) RuntimeContextFactory.getRuntimeContext().get(RuntimeContext.CONTEXTID);
        String serviceid = (String) RuntimeContextFactory.getRuntimeContext().get(RuntimeContext.SERVICEID);
        // The record key is the file index and the record index joined by a dot; for example, file
        // index "2" and record index "7" give "2.7", which is bound to the recordindex parameter.
        String recordindex = (String) RuntimeContextFactory.getRuntimeContext().get(RuntimeContext.FILEINDEX) + "." +
                             (String) RuntimeContextFactory.getRuntimeContext().get(RuntimeContext.RECORDINDEX);
        // Runs before the try, so a missing or non-numeric target index throws
        // NumberFormatException directly rather than a ConvertException.
        int targetindex = Integer.parseInt(
                              (String) RuntimeContextFactory.getRuntimeContext().get(RuntimeContext.TARGETINDEX));

        if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
            DefaultLogger.logV("check parameter[" + contextid + "][" + serviceid + "][" +
                               recordindex + "][" + targetindex + "]");

        init();
        
        try {
            pstmt = db.createPreparedStatement(query);
            db.setParameter(pstmt, 1, contextid);
            db.setParameter(pstmt, 2, serviceid);
            db.setParameter(pstmt, 3, recordindex);

            rs = pstmt.executeQuery();
            
            int success_count = 0;
            // Only the number of rows matters; the index and error data read from each row are
            // used for logging alone.
            while (rs.next()) {
                String data = rs.getString(2);
                int index = rs.getInt(1);
                
                success_count++;

                if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
                    DefaultLogger.logV("[" + index + "]error data = " + data);
            }

            // Worked example: with target index 4 and three rows found, 4 equals 3 + 1 and the
            // failure value is returned; with two rows found, the success value is returned.
            if (targetindex == (success_count + 1)) {
                v_return = failed_value;
                
                if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
                    DefaultLogger.logV(contextid + " all of the previous steps failed");
            } else {
                v_return = success_value;
                
                if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
                    DefaultLogger.logV(contextid + " not all of the previous steps failed");
            }
        } catch (Exception e) {
            throw new ConvertException(ErrorCode.TRNS_CUSTOMFUNCTION_CONVERT_FAIL, "failed to match data for " + contextid, e);
        } finally {
            // Close failures are ignored so that close() still returns the connection.
            if (rs != null) try { rs.close(); } catch (Exception ex) { }
            if (pstmt != null) try { pstmt.close(); } catch (Exception ex) { }
            
            close();
        }

        return v_return;
    }
}
