package com.galtetia.deferred.process;

import com.galtetia.common.logger.DefaultLogger;

/**
 * default job management plug-in 
 * 
 *
 */
public class DefaultSequenceHandler implements MultiSequenceHandler {
    public boolean isFirst(String startSeq) {

        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("> DefaultSequenceHandler.isFirst(String)");        
        }

        long startVal = 0;
        
        try {
            // An unparsable start sequence is logged and taken as 0, so it counts as a first run.
            startVal = Long.parseLong(startSeq);
        } catch(Exception e) {
            
            DefaultLogger.logE(e, "failed to check start sequence value [" + startSeq + "]");
        }

        boolean isFirst = false;
        
        //first sequence value is below 10
        if (startVal < 10) {
            DefaultLogger.logN("first sequence  [" + startVal + "]");
            
            isFirst = true;
        }
        
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("< DefaultSequenceHandler.isFirst(String)");        
        }

        return isFirst;
    }     
    
    /**
     *  default method to split interval of sequence 
     *  
     * @param startSeq
     * @param totalCount
     * @param perCount
     * @param workerCount
     * @param serviceEntity
     * @return
     */
    public String[][] split(String startSeq,int totalCount,int perCount,int workerCount,int serviceEntity){
        return this.split(startSeq, totalCount, perCount, workerCount, serviceEntity,null);
    }
    public String[][] split(String startSeq,int totalCount,int perCount,int workerCount,int serviceEntity,String endSequence) {    

        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("> DefaultSequenceHandler.split(String, int, int, int, int, String)");        
        }

        //원천 테이블 데이터의 시작 시퀀스 값
        long startVal = 0;

        
        try {
            startVal = Long.parseLong(startSeq);
        } catch(Exception x) {
            DefaultLogger.logE(x, "failed parse start sequence.");                
        }

        //분할 개수
        int splitCount = totalCount / perCount + (totalCount % perCount == 0 ? 0 : 1);

        //분할 개수가 작업 단위어의 쓰레드 개수 보다 원천 테이블 처리 타겟 개수가 3배 이상이상 크면 시퀀스 타겟 개수를 쓰레드 의 3배 처리 
        if (splitCount > workerCount * 3) {
            if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                DefaultLogger.logN("[split #2]split count[" + splitCount + "] is greater than worker count[" + workerCount + "]");
            }
            // Caps the number of intervals at three per worker, with 1 when there are no workers.
            // Under the cap the intervals cover fewer than totalCount sequences, for example 100
            // total, 10 per count and 2 workers give 6 intervals covering 60.
            splitCount = (workerCount == 0 ? 1 : workerCount * 3);
            
        }

        //split data(start, end)
        String[][] splitData = new String[splitCount][2];

        //start sequence of one splited data
        long one_from = 0;
        //end sequence of one splited data
        long one_to = 0;

        //split data count
        int dataCount = splitCount;

        for (int i = 0; i < dataCount; i++) {

            // Intervals are contiguous: each starts where the previous one ended, so end values
            // are exclusive-style boundaries shared with the next start.
            one_from = (i == 0 ? startVal : one_to);

            one_to = one_from + perCount;

            //if end sequence larger than end value of temp data, use end value of temp data for last value
            if (one_from + perCount >= startVal + totalCount) {
                if ((endSequence == null)||endSequence.isEmpty()){
                    one_to = startVal + totalCount;
                }else{
                    one_to = Long.parseLong(endSequence);
                }
            }

            splitData[i][0] = Long.toString(one_from);
            splitData[i][1] = Long.toString(one_to);

            if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                DefaultLogger.logN("[split #2]splited interval " + splitData[i][0] + " ~ " + splitData[i][1]);                
            }
        }

        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("< DefaultSequenceHandler.split(String, int, int, int, int, String)");        
        }

        return splitData;
    }
}
