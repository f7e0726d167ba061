/*
 * Serializable description of one task run: its name, task type, sequence among parallel runs of
 * the same task, requesting system id, and a payload of file names, SQL text or a message body.
 * Both constructors set only the identity fields, so the payload fields stay null until their
 * setters are called. toString uses the task type to choose which payload it prints.
 */
package com.galtetia.common.task;

import java.io.Serializable;

/**
 * TaskInfo Class 
 *
 */
public class TaskInfo implements Serializable 
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Message type, kept apart from _taskType; it is 0 unless the five-argument constructor or
	 * setType sets it.
	 */
	private int _type;

    /** The name of the Task */
    private String _name;
    private int _taskType;
    /** The sequence of the same task which run as multiplicity. */
    private int _seq;

    private String _systemID;

    private String _local;
    private String _target;
    private String _sql;
    private byte[] _message;
    
    /** Constructor */
    public TaskInfo(String name, int type, int sequence, String systemID)
    {
    	_name = name;
    	_taskType = type;
    	_seq = sequence;
    	_systemID = systemID;
    }
    
    public TaskInfo(int messageType, String name, int type, int sequence, String systemID)
    {
    	_type = messageType;
    	_name = name;
    	_taskType = type;
    	_seq = sequence;
    	_systemID = systemID;
    }

    /** getter */
    public String getName(){ return _name; }
    public int getTaskType(){ return _taskType; }
    public int getSequence(){ return _seq; }

    public String getSystemID(){ return _systemID; }

    public String getLocalFilename(){ return _local; }
    public void setLocalFilename(String file) { _local = file; }

    public String getTargetFilename(){ return _target; }
    public void setTargetFilename(String file) { _target = file; }

    public String getSQL(){ return _sql; }
    public void setSQL(String sql){ _sql = sql; }

    public byte[] getMessage() { return _message; }
    /**
     * The given array is stored as is, not copied.
     */
    public void setMessage(byte[] message) { _message = message; }
    
    public int getType() { return _type;}
    public void setType(int type){ _type = type;}

    @Override
    public String toString()
    {
    	StringBuffer buf = new StringBuffer();
    	buf.append("TASK INFO(" + _name + ", " + _seq + ")");
    	buf.append(" System ID:" + _systemID);
    	// Task type 3 prints only the message length, 2 prints the local and target file names,
    	// and any other value, 0 included, prints the SQL. A type-3 task with a 120-byte message
    	// prints "MESSAGE LENGTH:120".
    	if(_taskType == 3)
    	{
    		buf.append(", MESSAGE LENGTH:");
    		if(_message != null) buf.append(_message.length);
    		else buf.append("null");
    	}
    	else if(_taskType == 2)
    	{
    		buf.append(", LOCAL:" + _local);
    		buf.append(", TARGET:" + _target);
    	}
    	else
    	{
    		buf.append(", SQL:" + _sql);
    	}
    	return(buf.toString());
    }

}
