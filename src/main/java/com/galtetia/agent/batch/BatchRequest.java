/*
 * Holds one batch request or reply as a serializable bean. BatchAgent.send serializes it to the
 * server and rebuilds the server's answer as the same type. A method code selects the operation.
 * Job and rule ids, SQL parameters, file names and pre/post values describe the work, while
 * process status, error code and message report the outcome. send fills the four endpoint fields
 * from the live socket just before sending, and toParams and toString give a short and a fuller
 * text form for logs.
 */
package com.galtetia.agent.batch;

import java.io.Serializable;

public class BatchRequest implements Serializable
{
    /**
     * Fixed so that instances sent between agent and server deserialize on both ends. Changing it
     * makes any peer still holding the old value reject this class's objects.
     */
    private static final long serialVersionUID = -2596893100070524138L;

    public int getMethod(){
        return _method;
    }    
    public void setMethod(int method){
        _method = method;
    }
    
    public String getBatchAgentID(){
        return _batchAgentID;
    }
    public void setBatchAgentID(String batchAgentID){
        _batchAgentID =batchAgentID;
    }
    
    public String getBatchJobID(){ 
        return _batchJobID;
    }
    public void setBatchJobID(String batchJobID){
        _batchJobID = batchJobID;
    }

    /**
     * The create date is -1 until it is set, which tells an unset date apart from any stored time.
     */
    public long getBatchJobIDCreateDate() {
    	return _batchJobIDcDate;
    }
    public void setBatchJobIDCreateDate(long time) {
    	_batchJobIDcDate = time;
    }
    
    /**
     * The status starts at -1, which matches none of the status constants below, so a request that
     * was never given a status can be recognised.
     */
    public int getProcessStatus(){
        return _processStatus;
    }    
    public void setProcessStatus(int processStatus) {
        _processStatus = processStatus;
    }
    
    public int getErrorCode() {
        return this._eCode;
    }
    public void setErrorCode(int errorCode) {
        _eCode = errorCode;
    }
    
    public String getMessage() {
        return this._msg;
    }
    public void setMessage(String msg) {
        _msg = msg;        
    }
    
    public String getRuleID() {
        return _ruleID;
    }
    public void setRuleID(String ruleID){
        _ruleID = ruleID;
    }
    
    public String getSQLParameters() {
        return _sql;
    }
    public void setSQLParameters(String sql) {
        this._sql = sql;
    }

    public String getSourceFilename() {
        return _sourceFilename;
    }
    public void setSourceFilename(String sourcefile) {
        _sourceFilename = sourcefile;
    }

    public String getTargetFilename() {
        return _targetFilename;
    }
    public void setTargetFilename(String targetfile) {
        _targetFilename = targetfile;
    }

    public String getPre() {
        return _pre;
    }

    public void setPre(String pre) {
        _pre = pre;
    }

    public String getPost() {
        return _post;
    }
    
    public void setPost(String post) {
        _post = post;
    }

    public String getLocalIP() {
        return _localIP;
    }
    public void setLocalIP(String localIP) {
        _localIP = localIP;
    }

    public int getLocalPort() {
        return _localPort;
    }
    public void setLocalPort(int localPort) {
        _localPort = localPort;
    }

    public String getRemoteIP() {
        return _remoteIP;
    }
    public void setRemoteIP(String remoteIP) {
        _remoteIP = remoteIP;
    }

    public int getRemotePort() {
        return _remotePort;
    }
    public void setRemotePort(int remotePort) {
        _remotePort = remotePort;
    }

    /**
     * Lists only the job inputs, each in brackets with a label. A field never set prints as null,
     * for example [RuleID:null].
     */
    public String toParams() {
    	StringBuffer buf = new StringBuffer();
    	buf.append("[BatchID:"+_batchJobID+"]");
    	buf.append("[RuleID:"+_ruleID+"]");
    	buf.append("[SQLParam:"+_sql+"]");
    	buf.append("[SourceFileName:"+_sourceFilename+"]");
    	buf.append("[TargetFileName:"+_targetFilename+"]");
    	buf.append("[Pre:"+_pre+"]");
    	buf.append("[Post:"+_post+"]");
    	
    	return buf.toString();
    }

    /**
     * Unlike toParams, this adds the method, agent id, process status, error code and message. It
     * leaves out the pre/post values, the create date, the endpoints and the transfer fields.
     */
    public String toString() {
    	StringBuffer buf = new StringBuffer();

    	buf.append("Method:"+_method);
    	buf.append(" - "+_batchAgentID+":"+_batchJobID+"/"+_ruleID+"["+_processStatus+"]");
    	buf.append(":S"+_sql+", F:"+_sourceFilename+", T:"+_targetFilename);
    	buf.append(", ErrorCode:"+_eCode+", Message:"+_msg);
    	
    	return buf.toString();
    }
    
    /**
     * Has no initializer, so it is 0 until setMethod is called, and 0 matches none of the METHOD_
     * codes 1 to 8 below.
     */
    private int _method;
    
    // batch agent id 
    private String _batchAgentID = null;
    
    // assigned batch job id
    private String _batchJobID = null;
    // job id assigned date
    private long _batchJobIDcDate = -1L;
    
    // process status
    private int _processStatus = -1;

    // error code if any
    private int _eCode;    

    // message if any
    private String _msg;
    
    // rule id
    private String _ruleID = null;
    
    // sql parameters to be substituted
    private String _sql = null;

    // source / target filenames to be transferred
    private String _sourceFilename = null;
    private String _targetFilename = null;
    
    // pre / post execution commands
    private String _pre = null;
    private String _post = null;    

    // local / remote socket endpoints
    private String _localIP;
    /**
     * All four endpoint fields are overwritten by BatchAgent.send from the connected socket, so
     * any value set earlier by a caller is replaced.
     */
    private int _localPort;
    private String _remoteIP;
    private int _remotePort;
    
    
    // request method
    public static final int METHOD_CREATEID       = 1;
    public static final int METHOD_PROCESSJOB     = 2;
    public static final int METHOD_GETRESULT      = 3;
    public static final int METHOD_CANCEL         = 4;
    public static final int METHOD_PAUSE          = 5;
    public static final int METHOD_RESUME         = 6;
    public static final int METHOD_SETRESULT      = 7;
    public static final int METHOD_LIST			  = 8;
    
    /**
     * process status values
     */
    public static final int PROCESS_OK				= 0;		// successful to process
    public static final int PROCESS_CONTINUE 		= 1;		// continue to process
    /**
     * 9 is the generic failure, 10 to 17 each name a specific failed step or outcome, and 2 to 8
     * are not used as status values here.
     */
    public static final int PROCESS_FAIL			= 9;		// failed to process
    public static final int COUNT_FAIL				= 10;		// failed to get source count
    public static final int COLLECT_FAIL			= 11;		// failed to collect 
    public static final int UPDATE_FAIL				= 12;		// failed to update
    public static final int PRE_FAIL				= 13;		// failed to execute pre-process command
    public static final int POST_FAIL				= 14;		// failed to execute post process command
    public static final int RULE_FAIL				= 15;		// failed to check rule
    public static final int CANCELED				= 16;		// user has canceled the job 
    public static final int PROCESS_FORWARD			= 17;		// has failed to process and the job has been forwarded to other agent
    
    // file transfer status
    private FTPInfo source;
    /**
     * One source description can be paired with an array of target descriptions.
     */
    private FTPInfo[] targets;
    /**
     * Direct option.
     */
    private boolean isDirect = false;
    
    /**
     * job status.
     */
    private byte[] jobStatus;
    
	/**
	 * The array is stored and returned by reference, not copied, so the caller and this object
	 * share its contents.
	 */
	public byte[] getJobStatus() {
		return jobStatus;
	}
	public void setJobStatus(byte[] jobStatus) {
		this.jobStatus = jobStatus;
	}
	
	public boolean isDirect() {
		return isDirect;
	}
	public void setDirect(boolean isDirect) {
		this.isDirect = isDirect;
	}
	public FTPInfo getSource() {
		return source;
	}
	public void setSource(FTPInfo source) {
		this.source = source;
	}
	
	public FTPInfo[] getTargets() {
		return targets;
	}
	public void setTargets(FTPInfo[] targets) {
		this.targets = targets;
	}
    
	
}
