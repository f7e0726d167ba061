package com.galtetia.deferred.process;

import com.galtetia.deferred.action.QueryResult;

/**
 * 
 * plug-in which generate last sequence value of interface
 *
 *
 */
public interface EndValueGenerator {
    
    /**
     * set source system id
     */
    void setSystem(String system);
    
    /**
     * if number of sequence which really occurr is less than sequence count of unit job (scan count)<br>
     * generated last value is less than 'sequence scan count'.<br>   
     * 
     * @return query result holding the last sequence
     */
    QueryResult getEndValue(String query,String sequenceId);
}
