/*
 * Holds the changing state of one batch job. That state is its ID, creation time, and a Hashtable
 * of properties that starts with the job ID. It also holds the resume index, retry count and total
 * count, plus whether the source and target are file services and their paths. Getters return the
 * fields as stored.
 */
package com.galtetia.batch.job;

import java.util.Hashtable;

public class JobContext {
	public static final String KEY_JOB_ID = "JobContext.JOB_ID";
	public static final String KEY_PRE_TASK_ID = "JobContext.PRE_TASK_ID";
	public static final String KEY_POST_TASK_ID = "JobContext.POST_TASK_ID";
	public static final String KEY_SOURCE_SYSTEM = "JobContext.SOURCE_SYSTEM";
	public static final String KEY_SOURCE_COUNT = "JobContext.SOURCE_COUNT";
	public static final String KEY_SOURCE_FILE = "JobContext.SOURCE_FILE";
	public static final String KEY_SOURCE_SQL = "JobContext.SOURCE_SQL";
	public static final String KEY_SOURCE_PATH = "JobContext.SOURCE_PATH";
	public static final String KEY_START_TIME = "JobContext.START_TIME";
	/**
	 * The target keys end with a period, unlike the job and source keys above.
	 */
	public static final String KEY_TARGET_SUCCESS_COUNT = "JobContext.TARGET_SUCCESS_COUNT.";
	public static final String KEY_TARGET_FAIL_COUNT = "JobContext.TARGET_FAIL_COUNT.";
	public static final String KEY_TARGET_SYSTEM = "JobContext.TARGET_SYSTEM.";
	public static final String KEY_TARGET_TABLE = "JobContext.TARGET_TABLE.";
	public static final String KEY_TARGET_FILE= "JobContext.TARGET_FILE.";
	public static final String KEY_TARGET_PATH= "JobContext.TARGET_PATH.";
	
	private String _jobID;
	/**
	 * Hashtable rejects null keys and null values with NullPointerException.
	 */
	private Hashtable prop;
	private long _sTime;
	private long _total;
	private int _last;
	private int _retry;
	private boolean _sourceFileService;
	private String _sourcePath;
	private boolean _targetFileService;
	private String _targetPath;
	public JobContext(String jobID){
		_last = 0;
		_retry = 0;
		_sourceFileService = false;
		_sourcePath = null;
		_targetFileService = false;
		_targetPath = null;
		// -1 marks a total that has not yet been set through setTotalCount.
		_total = -1;
		prop = new Hashtable();
		_sTime = System.currentTimeMillis();
		_jobID = jobID;
		// Also stored as a property, so getProperty(KEY_JOB_ID) matches getJobID(); a null jobID
		// throws NullPointerException here.
		this.addProperty(KEY_JOB_ID, jobID);
	}
	public void addProperties(Hashtable prop){
		// putAll overwrites entries with the same key, including KEY_JOB_ID, which then no longer
		// matches getJobID(); a null table is ignored.
		if(prop != null)
			this.prop.putAll(prop);
	}
	public void addProperty(String key, String value){
		prop.put(key, value);
	}
	public String getJobID(){
		return _jobID;
	}
	public int getLastIndex(){
		return _last;
	}
	public Hashtable getProperties(){
		// The live table is returned, so changes made by the caller are seen by this context.
		return prop;
	}
	public String getProperty(String key){
		// A missing key makes get return null and this line throw NullPointerException; non-String
		// values come back through toString.
		return prop.get(key).toString();
	}
	public int getRetryCount(){
		return _retry;
	}
	public String getSourcePath(){
		return _sourcePath;
	}
	// 2 when the source is a file service, otherwise 1
	public int getSourceType(){
		if(!_sourceFileService)
			return 1;
		else
			return 2;
	}
	public long getStartTime(){
		return _sTime; 
	}
	public String getTargetPath(){
		return _targetPath;
	}
	// 2 when the target is a file service, otherwise 1
	public int getTargetType(){
		if(!_targetFileService)
			return 1;
		else
			return 2;
	}
	public long getTotalCount(){
		return _total;
	}
	public boolean isRetry(){
		// Any nonzero count, negative ones included, counts as a retry.
		if(_retry != 0)
			return true;
		else
			return false;
	}
	public void setLastIndex(int last){
		_last = last;
	}
	public void setRetryCount(int retry){
		_retry = retry;
	}
	public void setSourceFileService(boolean source){
		_sourceFileService = source;
	}
	public void setSourcePath(String sPath){
		_sourcePath = sPath;
	}
	public void setTargetFileService(boolean target){
		_targetFileService = target;
	}
	public void setTargetPath(String tPath){
		_targetPath = tPath;
	}
	public void setTotalCount(long total){
		_total = total;
	}
	
}
