/*
 * Holds the parameters of one batch request and rebuilds them from a serialized Request.
 * getContext deserializes the bytes and picks one of four interface names: count, collect, update
 * or job. For each name it reads a fixed positional parameter layout. Fields a layout doesn't set
 * keep their defaults: -1 for indices, counts and retries, 0 for the input and route index, and
 * null or false otherwise. The result is read through getters, and contextProperties can still be
 * extended after construction.
 */
package com.galtetia.batch.action;

import com.galtetia.batch.exception.BatchException;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ErrorMessage;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.task.TaskInfo;
import com.galtetia.common.util.Utility;
import com.galtetia.rule.entity.servicemap.ServiceEntity;
import com.galtetia.rule.repository.Request;

import java.util.Hashtable;

public class ActionContext {

	public static final String _COUNT = "count";

	public static final String _COLLECT = "collect";

	public static final String _UPDATE = "update";

	public static final String _TASK = "job";

	private String _method;

	private int _type;

	private String _jobID;

	private String _ruleID;

	private String _filename;

	private String _targetFilename;

	private String _queryParam;

	/**
	 * Order of the target step, exposed through getTargetIndex; for update requests it comes from
	 * the ServiceEntity order.
	 */
	private int _procSeq = -1; // generation target

	private long _total = -1;

	private int _retry = -1;

	private int _jobIdx = -1; // job position in collect rule

	private boolean _isDirect = false;

	private int _curIndex = -1;

	private int _inputIndex = 0;

	private int _routeIndex = 0;

	private String[] _filenames;

	private TaskInfo _task;

	private boolean _isLast = false;

	public ActionContext(String method, String jobID, String ruleID, String filename, String queryParam, int procSeq, int retry, long total, int job, boolean isDirect,
			int currentIndex, int inputIndex, int routeIndex, String targetFilename, boolean isLast, TaskInfo task, String[] filenames) {
		_method = method;
		_jobID = jobID;
		_ruleID = ruleID;

		_filename = filename;
		_filenames = filenames;

		_queryParam = queryParam;
		_procSeq = procSeq;
		_retry = retry;
		_total = total;
		_jobIdx = job;
		_isDirect = isDirect;

		_curIndex = currentIndex;
		_inputIndex = inputIndex;
		_routeIndex = routeIndex;
		_targetFilename = targetFilename;

		_isLast = isLast;

		_task = task;

		// The type is copied from the task only when a task is given, so non-job contexts keep
		// type 0.
		if (_task != null)
			_type = _task.getType();
	}

	/**
	 * Optional string key/value extras. The table stays null until the longer constructor supplies
	 * it or addContextProperty creates it.
	 */
	private Hashtable contextProperties = null;

	public ActionContext(String method, String jobID, String ruleID, String filename, String queryParam, int procSeq, int retry, long total, int job, boolean isDirect,
			int currentIndex, int inputIndex, int routeIndex, String targetFilename, boolean isLast, TaskInfo task, String[] filenames, Hashtable contextProperties) {
		this(method, jobID, ruleID, filename, queryParam, procSeq, retry, total, job, isDirect, currentIndex, inputIndex, routeIndex, targetFilename, isLast, task, filenames);
		this.contextProperties = contextProperties;

	}

	public void addContextProperty(String key, String value) {
		// Creates the table on first use, so adding works even when the request carried no
		// properties.
		if (contextProperties == null)
			contextProperties = new Hashtable();
		contextProperties.put(key, value);
	}

	public Hashtable getContextProperties() {
		return contextProperties;
	}

	public String getContextProperty(String key) {
		// Requires a properties table to exist, either supplied with the request or created by
		// addContextProperty.
		return (String) contextProperties.get(key);
	}

	public int getCurrentFileIndex() {
		return _curIndex;
	}

	public String getFilename() {
		return _filename;
	}

	public String[] getFilenames() {
		return _filenames;
	}

	public int getInputIndex() {
		return _inputIndex;
	}

	public String getJobID() {
		return _jobID;
	}

	public int getJobIndex() {
		return _jobIdx;
	}

	public String getMethod() {
		return _method;
	}

	public String getQueryParam() {
		return _queryParam;
	}

	public int getRetryCount() {
		return _retry;
	}

	public int getRouteIndex() {
		return _routeIndex;
	}

	public String getRuleID() {
		return _ruleID;
	}

	public String getTargetFilename() {
		return _targetFilename;
	}

	public int getTargetIndex() {
		return _procSeq;
	}

	public TaskInfo getTaskInfo() {
		return _task;
	}

	public long getTotalCount() {
		return _total;
	}

	public int getType() {
		return _type;
	}

	public boolean isDirect() {
		return _isDirect;
	}

	public boolean isLast() {
		return _isLast;
	}

	public static ActionContext getContext(byte[] param) throws BatchException {
		// A parameter array that doesn't match the expected layout surfaces as a
		// ClassCastException or ArrayIndexOutOfBoundsException from the casts below, not as a
		// BatchException.
		Request rq = (Request) Utility.getObject(param);

		String interfaceName = rq.getInterfaceName();
		Object[] para = rq.getParams();

		String method = null, jobID, ruleID, queryParam = null, filename = null;

		int procSeq = -1, retry = -1, job = -1, currentIndex = -1, inputIndex = 0, routeIndex = 0;
		long total = -1;

		String targetFilename = null;
		String[] filenames = null;
		boolean isLast = false;
		boolean isDirect = false;
		TaskInfo taskInfo = null;
		Hashtable contextProperties = null;

		// The count layout is jobID, ruleID, filename, queryParam, procSeq, retry and an optional
		// properties table. A six-element array leaves the properties null.
		if (_COUNT.equals(interfaceName)) {
			method = _COUNT;

			jobID = (String) para[0];
			ruleID = (String) para[1];
			filename = (String) para[2];
			queryParam = (String) para[3];
			procSeq = ((Integer) para[4]).intValue();
			retry = ((Integer) para[5]).intValue();
			if (para.length > 6) {
				contextProperties = (Hashtable) para[6];
			}

		} else if (_COLLECT.equals(interfaceName)) {
			method = _COLLECT;
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
				DefaultLogger.logV("COLLECT params parse.");
			jobID = (String) para[0];
			ruleID = (String) para[1];
			filenames = (String[]) para[2];
			queryParam = (String) para[3];
			procSeq = ((Integer) para[4]).intValue();
			retry = ((Integer) para[5]).intValue();
			total = ((Long) para[6]).intValue();
			job = ((Integer) para[7]).intValue();
			contextProperties = (Hashtable) para[8];
			isDirect = ((Boolean) para[9]).booleanValue();
		} else if (_UPDATE.equals(interfaceName)) {
			method = _UPDATE;
			jobID = (String) para[0];
			ruleID = (String) para[1];
			filename = (String) para[2];
			routeIndex = ((Integer) para[3]).intValue();
			retry = ((Integer) para[4]).intValue();
			total = ((Long) para[5]).intValue();
			job = ((Integer) para[6]).intValue();
			targetFilename = (String) para[7];
			currentIndex = ((Integer) para[8]).intValue();
			contextProperties = (Hashtable) para[9];
			inputIndex = ((Integer) para[10]).intValue();
			procSeq = ((ServiceEntity) para[11]).getOrder();
			if (para.length > 12)
				isLast = ((Boolean) para[12]).booleanValue();
		} else if (_TASK.equals(interfaceName)) {
			method = _TASK;
			jobID = (String) para[0];
			ruleID = (String) para[1];
			taskInfo = (TaskInfo) para[2];
		} else {
			// Unknown interface names are rejected with BAT_UNKNOWN_PROC_TYPE. A null name is
			// rejected too, because each comparison calls equals on the constant.
			throw new BatchException(ErrorCode.BAT_UNKNOWN_PROC_TYPE, ErrorMessage.getMessage(ErrorCode.BAT_UNKNOWN_PROC_TYPE, interfaceName));
		}

		return new ActionContext(method, jobID, ruleID, filename, queryParam, procSeq, retry, total, job, isDirect, currentIndex, inputIndex, routeIndex, targetFilename,
				isLast, taskInfo, filenames, contextProperties);
	}
}
