/*
 * Hands out short rolling sequence strings for agent and job identifiers from class-wide counters.
 * Both methods synchronize on the class, so concurrent callers get consecutive values until a
 * counter wraps.
 */
package com.galtetia.batch.job;

import com.galtetia.common.Common;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;

public class JobIDController {
	private static int _agentSeq = 0;
	private static int _jobSeq = 0;
	/**
	 * Read once when the class loads; a value that trims to one character switches getJobSequence
	 * to two digits plus this key.
	 */
	private static String hostkey = Common.getProperty("batch.log.prefix");

	public synchronized static String getAgentSequence(){
		if(DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger.logT("> JobIDController.getAgentSequence()");

		// Counts 1 to 999 and then 0, padded to three digits: 5 gives "005", 42 gives "042", and
		// the call after 999 gives "000".
		_agentSeq = ++_agentSeq % 1000;
		StringBuffer itemID = new StringBuffer();
		if(_agentSeq < 10) 
			itemID.append("00");
		else if(_agentSeq < 100) 
			itemID.append("0");

		itemID.append(_agentSeq);

		if(DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger.logT("< JobIDController.getAgentSequence()");
		return itemID.toString();
	}
	
    public synchronized static String getJobSequence(){
    	if(DefaultLogger.getLevel() >= DefaultLogger.TRACE)
    		DefaultLogger.logT("> JobIDController.getJobSequence()");

    	String itemID = null;
    	if(hostkey != null && hostkey.trim().length() == 1){
    		// The first call yields 1; after 99 the counter restarts at 0, and it is the same
    		// counter the three-digit branch uses.
    		_jobSeq = ++_jobSeq;
    		if(_jobSeq > 99)
    			_jobSeq = 0;
    		String jobSiq = Utility.createLengthAsString(_jobSeq, 2);
    		itemID = jobSiq + hostkey;
    	}
    	else{
    		_jobSeq = ++_jobSeq;
    		if(_jobSeq > 999) 
    			_jobSeq = 0;
    		itemID = Utility.createLengthAsString(_jobSeq, 3);
    	}

    	if(DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger.logT("< JobIDController.getJobSequence()");
    	return itemID;
    }
    
    /**
     * Prints 1005 values, enough to pass the wrap after 999 in the three-digit form.
     */
    public static void main(String[] args){
    	for(int i = 0; i < 1005; i++){
        	System.out.println(getJobSequence());        	
        }
    }
}
