package com.galtetia.common.task;

import java.util.Hashtable;

/**
 * This abstract class provides a definition of a message handler for a task: it builds the
 * request message from the data set by the framework and checks the reply set back to it.
 * Same contract as CustomTaskHandler, with the data and the reply as bytes.
 */
public abstract class MessageHandler
{
	/** The data set to this handler */
	protected byte[] _data;
	/** The job id set to this handler */
	protected String _jobId = null;
	/** The system id of the requester */
	protected String _systemId = null;

	/**
	 * Must return the rule id which is same with the contents of the incoming message
	 */
	public abstract String getRuleId();

	/**
	 * Must return the message built from the data
	 */
	public abstract byte[] getMessage();

	/**
	 * Framework will set the reply message received for the request
	 */
	public abstract void setMessage(byte[] message);

	/**
	 * Must return true if the process was finished without error
	 */
	public abstract boolean isSuccess();

	/**
	 * Must return the error code thrown from the process if the process was failed
	 */
	public abstract int getErrorCode();

	/**
	 * Framework will set the parameters in Hashtable
	 */
	public abstract void setParameters(Hashtable parameters);

	public void setJobId(String jobId)
	{
		_jobId = jobId;
	}

	public void setSystemId(String systemId)
	{
		_systemId = systemId;
	}

	public void setData(byte[] data)
	{
		_data = data;
	}
}
