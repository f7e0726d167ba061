package com.galtetia.deferred.process;

/**
 * user can determine first job or not and job spliting scheme on one job cycle.<br>
 * following components will provide default plugin.
 * <li>    <B>split</B> : if concurrent service, provide parallel job execution count and how to assign on database records to job.</li> 
 *
 */
public interface MultiSequenceHandler {
    
    /**
     * return false if job is not first execution
     * 
     * @param statVal start sequence of job
     * @return first sequence or not
     */
    boolean isFirst(String statVal);
    
    /**
     * split count(including interval) for parallel job execution
     * 
     * @param start Start point(high value)
     * @param totalCount Total count to be processed
     * @param perCount Scan count of sequence at once.
     * @param workerCount parallel job asynchronous thread count
     * @param serviceEntity Services
     * @return split data
     */
    public String[][] split(String start, int totalCount, int perCount, int workerCount, int serviceEntity);

    /**
     * Same as the five-argument split; the extra value is used as the end of the last interval
     * when it is not null or empty.
     */
    public String[][] split(String start, int totalCount, int perCount, int workerCount, int serviceEntity,String splitMaxIntervalNumber);
}
