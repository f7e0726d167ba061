package com.galtetia.common.task;

import com.galtetia.common.exception.ISMException;

import java.util.Hashtable;

/**
 * This abstract class provides a definition of custom task handler for online task.
 * 
 */
public abstract class CustomTaskHandler 
{
	/** The data set to this handler */
	protected String _data;
	/** The job id set to this handler */
	protected String _jobId = null;
	/** The system id of the requester */
	protected String _systemId = null;
	
	/**
	 * Must return the rule id which is same with the contents of the incoming message
	 * @return String the rule id string
	 */
	public abstract String getRuleId();
	
	/**
	 * Must return the message transformed into the online requester
	 * @return byte[] message
	 */
	public abstract byte[] getMessage();
	
	/**
	 * Must return true if the process was finished without error
	 * @return boolean true means the process was success, false means the process was failed.
	 */
	public abstract boolean isSuccess();
	
	/**
	 * Must return the error code thrown from the process if the process was failed
	 * @return int error code
	 */
	public abstract int getErrorCode();
	
	/**
	 * Framework will set the parameters in Hashtable
	 * @param Hashtable parameters
	 */
	public abstract void setParameters(Hashtable parameters);
	
	/**
	 * Framework will set the Job ID to this handler
	 * @param String job id of the process which has started this task online handler
	 */
	public void setJobId(String jobId)
	{
		// The framework sets the job id, system id and data before calling process; until set they
		// stay null, and _data has no initializer.
		_jobId = jobId;
	}
	
	/**
	 * Will be called by framework to start the process
	 */
	public abstract void process() throws ISMException;
	
	/**
	 * Framework will set the System ID of the requester
	 * @param String system id of the requester
	 */
	public void setSystemId(String systemId)
	{
		_systemId = systemId;
	}
	
	/**
	 * Sets the data of this handler
	 * @param String data
	 */
	public void setData(String data)
	{
		_data = data;
	}

}
