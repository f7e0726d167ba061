/*
 * Builds a job's parameter map from the job record that BatchLogger returns for the job id. The
 * record's pre-task and post-task fields are query-style strings such as "a=1&b=2". Each is split
 * into key/value pairs and merged into one Hashtable. Any failure along the way is logged and
 * reported as a BatchJobException carrying JOB_GET_PARAM_FAIL and the job id.
 */
package com.galtetia.batch.util;

import com.galtetia.batch.exception.BatchException;
import com.galtetia.batch.exception.BatchJobException;
import com.galtetia.batch.log.BatchLogger;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ErrorMessage;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.log.entity.batch.JobParameterRecord;

import java.util.Hashtable;

public class JobUtil
{
	
	/**
	 * get parameter information
	 * @param jobID
	 * @return Hashtable parameter list
	 * @throws BatchException
	 */
	public static Hashtable getParameters(String jobID) throws BatchException
	{
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)	DefaultLogger.logT("> JobUtil.getParameters(String)" );

		Hashtable params = new Hashtable();
		BatchLogger BL = BatchLogger.getInstance();
		try
		{
			// A null record fails at the first field access below, and that failure is caught and
			// reported like any other.
			JobParameterRecord jpr =  BL.getBTCH_JOB_ID_MNG(jobID);
			String jps = null ;

			// Pre-task (-b) pairs go in first; post-task (-a) pairs are put after them, so a key
			// present in both keeps the post-task value.
			if  ((jps = jpr.preTaskParameter) != null) {

				String [] splited = jps.split("&");

				for (int i = 0; i < splited.length; i++) {

	        		// Only pieces with exactly one '=' are kept: with "a=1&b&c=2=3" only a=1 is
	        		// stored, because "b" gives one part and "c=2=3" gives three. "a=" also gives
	        		// one part, since split drops trailing empty strings.
	        		String [] splited_value = splited[i].split("=");
	        		if (splited_value.length == 2) {
	        			params.put(splited_value[0], splited_value[1]);
	        		}
	        	}
			}

			if  ((jps = jpr.postTaskParameter) != null) {

				String [] splited = jps.split("&");

				for (int i = 0; i < splited.length; i++) {

	        		String [] splited_value = splited[i].split("=");
	        		if (splited_value.length == 2) {
	        			params.put(splited_value[0], splited_value[1]);
	        		}
	        	}
			}
		}
		catch (Exception e)
		{
			// Every exception is caught here, including runtime ones, so callers only ever see
			// BatchJobException.
			DefaultLogger.logE(e, "failed to get parameter");
			throw new BatchJobException( ErrorCode.JOB_GET_PARAM_FAIL , ErrorMessage.getMessage(ErrorCode.JOB_GET_PARAM_FAIL, jobID));
		}

		if ( DefaultLogger.getLevel() >= DefaultLogger.TRACE)	DefaultLogger.logT("< JobUtil.getParameters(String)" );

		return params;
	}
}
