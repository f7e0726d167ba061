/*
 * Maps an input value to an output value through the codemapunit rows for a mapping id, and
 * returns the input unchanged when no row matches. A row may name a field; that field's type and
 * format, taken from the rule cache, decide whether values are compared as numbers, dates or text.
 * Each call borrows the shared static connection for the query and gives it back in finally, and
 * convert is synchronized on the single instance.
 */
package com.galtetia.transformer.converter;

import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.database.ConnectionManager2;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ISMException;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;
import com.galtetia.rule.cache.RuleCacheManager;
import com.galtetia.rule.entity.Field;
import com.galtetia.transformer.exception.ConvertException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;

public class CodeConverter implements IConverter {
    
    private RuleCacheManager rmgr = null;
    private static CommonDatabase db = null;
    private static CodeConverter instance = null;

    public Object execute(Object[] input) throws ConvertException {
        // Exactly two inputs are needed: the mapping id and the value to convert.
        if (input.length != 2) {
            throw new ConvertException(ErrorCode.TRNS_CUSTOMFUNCTION_RULE_PARSE_FAIL,
                "input parameter count doesn't match. parameter should be mapid and value");
        }
        return convert((String) input[0], input[1]);
    }

    public void initialize(final IConverterLocker locker, final IConverterListener listener) { }
    public void terminate() {
    }

    public static synchronized CodeConverter getInstance() {
        return (instance == null) ? instance = new CodeConverter() : instance;
    }
    
    private CodeConverter() {
    }
    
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
    
    public synchronized Object convert(String mid, Object input) throws ConvertException {
        String query = "select inputdata, outputdata, fieldid from codemapunit where mappingid = ? ";
        
        ResultSet rs = null;
        PreparedStatement pstmt = null;
        
        // Checked before a connection is taken, so this path needs no cleanup.
        if (mid == null) throw new ConvertException(ErrorCode.TRNS_CUSTOMFUNCTION_CONVERT_FAIL, "mapping id should exist");
        init();
        try {
            if (rmgr == null) rmgr = RuleCacheManager.getInstance("");
            pstmt = db.createPreparedStatement(query);
            db.setParameter(pstmt, 1, mid);
            rs = db.query(pstmt);
            // Rows are tried in the order the query returns them and the first match wins; the
            // query has no ORDER BY, so when several rows could match, the database order decides.
            while (rs.next()) {
                String inputdata = rs.getString(1);
                String outputdata = rs.getString(2);
                String fieldid = rs.getString(3);
                int type = 0;
                String format = null;
                String fieldname = null;
                // Rows without a field id keep type 0 and are compared as text only.
                if (fieldid != null) {
                    Field field = rmgr.getField(fieldid);
                    type = field.getType();
                    format = field.getFormat();
                    fieldname = field.getName();
                }
                
                if (input != null && input.toString().trim().length() > 0) {
                    if (inputdata != null) {
                        // 1: numeric field, 2: date field
                        if (type == 1) {
                            // Numbers compare by value, so input " 1.50" matches stored "1.5". A
                            // non-numeric input or stored value throws, and the exception is
                            // wrapped as a convert failure.
                            double dInput = Double.parseDouble(input.toString().trim());
                            double idata = Double.parseDouble(inputdata);
                            if (idata == dInput) return outputdata;
                        } else if (type == 2) {
                            if (format == null) throw new ConvertException(ErrorCode.TRNS_CUSTOMFUNCTION_CONVERT_FAIL, "date type should have date format[" + fieldid + "][" + fieldname + "][" + input + "]");
                            Date dInput = Utility.getDate(format, input.toString().trim());
                            Date iDate = Utility.getDate(format, inputdata.trim());
                            // Dates compare as parsed values, so two spellings that parse to the
                            // same moment match.
                            if (dInput != null && iDate != null && dInput.equals(iDate)) return outputdata;
                        }
                        // Numeric and date rows that fail their own test still fall through to
                        // this exact text test.
                        if (inputdata.equals(input.toString())) return outputdata;
                    }
                } else {
                    // A null or blank input matches only a row whose stored input is null or
                    // blank.
                    if (inputdata == null || inputdata.trim().length() <= 0) return outputdata;
                }
            }
        } catch (Exception e) {
            throw new ConvertException(ErrorCode.TRNS_CUSTOMFUNCTION_CONVERT_FAIL,"failed to get match data with input[" + input + "]", e);
        } finally {
            if (rs != null) try { rs.close(); } catch (Exception e) { }
            if (pstmt != null) try { pstmt.close(); } catch (Exception e) { }
            close();
        }
        
        // When no row matched, the input comes back as given, including null or blank.
        return input;
    }
    
}
