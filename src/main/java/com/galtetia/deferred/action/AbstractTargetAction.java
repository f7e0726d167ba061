/*
 * Base for actions that apply one staged input file to one target. The long init overload stores
 * the job settings, gets the project's RuleCacheManager and then calls the subclass init().
 * initRule() uses that manager to load the integration service and its template. execute(int)
 * reads the rows of the file at _inputIndex, either as CSV or through ObjectReadWriter when the
 * deferred.fetch.binary property is set. It opens a result CSV writer named by makeResultFile,
 * passes the rows to the subclass executeSection and adds the returned section counters to a
 * TargetResult. getRoutingRows filters rows by the template route for the current input and route
 * index.
 */
package com.galtetia.deferred.action;

import au.com.bytecode.opencsv.CSVReader;
import au.com.bytecode.opencsv.CSVWriter;

import com.galtetia.common.Common;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ErrorMessage;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.DAObject;
import com.galtetia.common.util.DSObject;
import com.galtetia.common.util.ISMClassLoader;
import com.galtetia.common.util.Utility;
import com.galtetia.deferred.exception.DeferredException;
import com.galtetia.rule.cache.RuleCacheManager;
import com.galtetia.rule.entity.AppSystem;
import com.galtetia.rule.entity.IntegrationService;
import com.galtetia.rule.entity.ServiceTemplete;
import com.galtetia.rule.entity.servicemap.RouteInput;
import com.galtetia.rule.entity.servicemap.ServiceEntity;
import com.galtetia.rule.entity.servicemap.ServiceRoute;
import com.galtetia.rule.exception.RuleInterfaceException;
import com.galtetia.rule.matcher.route.IRoutingMatcher;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public abstract class AbstractTargetAction {

	/**
	 * Same value as the initial fetchSize below; neither is read by the code in this class.
	 */
	public static final int DEFAULT_FETCH_SIZE = 10000;

	/**
	 * Codes for crudType, which starts at -1 so that it equals neither code until it is set.
	 */
	public static final int INSERT = 0;
	public static final int UPDATE = 1;

	protected String _bizDate;
	protected String _componentName;
	/**
	 * Selects the route within the selected template service that getRoutingRows tests rows
	 * against.
	 */
	protected int _currentRouteIndex;
	protected String _endSequence = null;
	/**
	 * Picks the only _serialFile entry execute(int) processes and the template service that
	 * getRoutingRows uses.
	 */
	protected int _inputIndex;

	protected String _interfaceId;
	protected IntegrationService _intf;
	protected RuleCacheManager _manager;
	protected Hashtable _params; // extra parameters.

	protected String _projectName;
	protected CSVWriter _resultcw;

	protected String[] _resultFiles;
	/**
	 * Marker placed between the input file name and the target index in result file names.
	 */
	protected String _resultFileSuffix = ".R.";

	/**
	 * If set before execute(int), it is reused; otherwise one is opened on the result file. It is
	 * closed and cleared after the file is processed.
	 */
	protected PrintWriter _resultWriter;
	protected boolean _sequenceInitConditionUsed = false;

	protected String[] _serialFile;
	protected String _splitedEnd = null;
	protected String _splitedStart = null;
	protected String _sql;
	protected String _startSequence = null;
	protected String _systemId;
	protected String _tableName;

	protected AppSystem _target;

	protected int _targetIndex;
	protected ServiceTemplete _template;
	protected int _transaction_timeout = 10 * 60;

	protected int crudType = -1;
	
	/**
	 * Attached to the TargetResult as its exceptions at the end of execute(int).
	 */
	protected List errList = new ArrayList();

	protected String fetchFileDir;
	protected int fetchSize = 10000;
	protected int retryCount = 5;
	protected int retryInterval = 10;

	protected String rollbackType = null;

	/**
	 * Processes only the file at _inputIndex and logs the other indexes as skipped. Any failure is
	 * logged and rethrown as DeferredException; other throwables are wrapped with
	 * DFD_TARGET_COMMON_PROCESS_ERROR.
	 */
	public TargetResult execute(int targetIndex) throws DeferredException {

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger.logT("> AbstractTargetAction.execute(int)");

		TargetResult tr = new TargetResult();
		tr.setExtraParams(_params);
		long startTime = System.currentTimeMillis();

		// Parallel to _serialFile; only the slot of the processed file gets a name, and the other
		// slots stay null.
		_resultFiles = new String[_serialFile.length];

		CSVReader cr = null;
		ObjectReadWriter ow = null;
		List list = null;
		FileReader fr = null;
		File working_file = null;

		int totalRow;


		for (int i = 0; i < _serialFile.length; i++) {
			if (_inputIndex != i) {
				if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
					DefaultLogger.logV("[" + _interfaceId + "]" + "read file. input index = " + _inputIndex + ", current file list index = " + i
							+ " doesn't match. skip processing");		
				
				continue;
			}

			try {
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
					DefaultLogger.logN("[" + _interfaceId + "]" + "read file " + _serialFile[i]);

				working_file = new File(_serialFile[i]);

				// A missing input file gets its own error code instead of the generic process
				// error.
				if (!working_file.exists())
					throw new DeferredException(ErrorCode.DFD_TARGET_FILE_NOT_FOUND, ErrorMessage.getMessage(ErrorCode.DFD_TARGET_FILE_NOT_FOUND, _serialFile[i]));

				// In binary mode each row is an object read through ObjectReadWriter; otherwise
				// each row is a String array parsed from CSV. executeSection and getRoutingRows
				// must expect the same row type.
				if (Common.getPropertyBoolean("deferred.fetch.binary")) {
					ow = new ObjectReadWriter(_interfaceId);
					// Same file as _serialFile[i], because every other index was skipped above.
					ow.setFileName(_serialFile[_inputIndex]);
					list = ow.readAll();
				} else {

					fr = new FileReader(working_file);

					cr = new CSVReader(fr);

					list = cr.readAll();
				}

				totalRow = list.size();

				_resultFiles[i] = makeResultFile(_serialFile[i]);

				// A writer preset by the caller is used instead of opening the result file.
				if (_resultWriter == null) {
					_resultWriter = new PrintWriter(new BufferedOutputStream(new FileOutputStream(_resultFiles[i])));

					if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
						DefaultLogger.logN("result file will be saved to " + _resultFiles[i]);
				}

				_resultcw = new CSVWriter(_resultWriter);

				// The subclass writes its output through _resultcw and returns per-section
				// counters, which are added to the totals.
				DBJobReturn dbjr = executeSection(list, totalRow);

				tr.increaseSuccess(dbjr.section.successCount);
				tr.increaseFail(dbjr.section.failCount);
				tr.increaseJobSuccessCount(dbjr.section.jobSuccessCount);
				tr.increaseJobFailCount(dbjr.section.jobFailCount);
				tr.increaseJobSkipCount(dbjr.section.jobSkipCount);

			} catch (Throwable t) {

				String errorMessage = t.getMessage();

				// Some throwables carry no message, so the text falls back to toString().
				if (errorMessage == null)
					errorMessage = t.toString();

				DefaultLogger.logE(t, "process failed");

				if (t instanceof DeferredException) {
					throw ((DeferredException) t);
				} else {
					throw new DeferredException(ErrorCode.DFD_TARGET_COMMON_PROCESS_ERROR, ErrorMessage.getMessage(ErrorCode.DFD_TARGET_COMMON_PROCESS_ERROR, errorMessage), t);
				}
			} finally {

				if (_resultcw != null) {
					try {
						_resultcw.close();
					} catch (IOException ioe) {
					}
				}

				// Clearing the field makes the next call open a fresh writer instead of reusing a
				// closed one.
				if (_resultWriter != null) {
					_resultWriter.close();
					_resultWriter = null;
				}

				if (cr != null)
					try {
						cr.close();
					} catch (IOException e) {
					}

				if (ow != null)
					try {
						ow.closeOut();
					} catch (IOException e) {
					}
			}

			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				long endTime = System.currentTimeMillis();

				DefaultLogger.logN("[" + _interfaceId + "]" + "Finished processing for " + "0" + " rows. elapsed [" + (endTime - startTime) + "]ms");
				DefaultLogger.logN("[" + _interfaceId + "]" + "Result file is saved to " + _resultFiles[i]);
			}
				
		}
		
		tr.setExceptions(errList);

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger.logT("< AbstractTargetAction.execute(int)");

		return tr;
	}
	

	public abstract TargetResult execute(int target_index, List d, AbstractTargetAction taa, String sequence, String bizDate) throws DeferredException;

	public abstract TargetResult executeFromFile(int targetIndex, String fileName, AbstractTargetAction taa, String sequence, String bizDate) throws DeferredException;

	public abstract TargetResult executeFromFile(int targetIndex, String fileName, AbstractTargetAction taa, String sequence, String bizDate, int fetchSize) throws DeferredException;

	public abstract DBJobReturn executeSection(List data, int totalRow) throws DeferredException;

	public String get_biz_date() {
		return _bizDate;
	}

	public String getEndDataSequence() {
		return _endSequence;
	}

	public Hashtable getParams() {
		return _params;
	}

	public String getProjectName() {
		return _projectName;
	}

	public String[] getResultFiles() {
		return _resultFiles;
	}

	public abstract int getResults(String sql, Object[] v) throws Exception;
	
	public String getSplitedEnd() {
		return _splitedEnd;
	}

	public String getSplitedStart() {
		return _splitedStart;
	}

	public String getStartDataSequence() {
		return _startSequence;
	}

	public String getSystemId() {
		return _systemId;
	}

	public String getTableName() {
		return _tableName;
	}

	public abstract void init() throws DeferredException;

	/**
	 * Stores every job setting first and calls the subclass init() last, so that it sees all
	 * fields already set.
	 */
	public void init(String interface_id, int target_index, String project_name, String[] serial_file, int input_index, int current_route_index,
			String start_sequence, String end_sequence, String starting_range, String ending_range, Hashtable extra_params, String table_name,
			String bizDate, boolean sequence_init_condition_used) throws DeferredException {

		this._interfaceId = interface_id;
		_targetIndex = target_index;
		_projectName = project_name;
		_serialFile = serial_file;
		_inputIndex = input_index;
		_currentRouteIndex = current_route_index;
		_startSequence = start_sequence;
		_endSequence = end_sequence;
		_splitedStart = starting_range;
		_splitedEnd = ending_range;
		_params = extra_params;

		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {

			DefaultLogger.logN("target table name from table name class is [" + table_name + "]");
		}

		_tableName = table_name;
		_bizDate = bizDate;
		_sequenceInitConditionUsed = sequence_init_condition_used;

		try {
			// A manager that is already set is kept. A lookup failure keeps its error code in the
			// DeferredException.
			if (_manager == null) {
				_manager = RuleCacheManager.getInstance(project_name);
			}
		} catch (RuleInterfaceException e) {
			throw new DeferredException(e.getErrorCode(), "failed to get target system information", e);
		}

		init();
	}

	/**
	 * Requires _manager, set by the init overload above. The service is loaded first because the
	 * template id comes from it.
	 */
	public void initRule() throws DeferredException {
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger.logT("> AbstractTargetAction.initRule()");

		try {

			_intf = _manager.getIntegrationService(_interfaceId);
			String service_templete_id = _intf.getServiceTempleteId();

			_template = _manager.getServiceTemplete(service_templete_id);
		} catch (RuleInterfaceException e) {
			DefaultLogger.logE(e, "failed to get rule cache manager instance");

			throw new DeferredException(e.getErrorCode(), "failed to get rule cache reference", e);
		}

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger.logT("< AbstractTargetAction.initRule()");
	}

	public boolean is_sequence_init_condition_used() {
		return _sequenceInitConditionUsed;
	}

	public void set_biz_date(String biz_date) {
		_bizDate = biz_date;
	}

	public void set_sequence_init_condition_used(boolean used) {
		_sequenceInitConditionUsed = used;
	}

	public void setComponentName(String componentName) {
		_componentName = componentName;
	}

	public void setCurrentRouteIndex(int i) {
		_currentRouteIndex = i;
	}

	public void setEndDataSequence(String s) {
		_endSequence = s;
	}

	public void setInputIndex(int index) {
		_inputIndex = index;
	}

	public void setInterfaceID(String interfaceID) {
		this._interfaceId = interfaceID;
	}

	public void setParams(Hashtable params) {
		_params = params;
	}

	public void setProjectName(String s) {
		_projectName = s;
	}

	public void setSerialFile(String[] s) {
		_serialFile = s;
	}

	public void setSplitedEnd(String s) {
		_splitedEnd = s;
	}

	public void setSplitedStart(String s) {
		_splitedStart = s;
	}

	public void setStartDataSequence(String s) {
		_startSequence = s;
	}

	public void setSystemId(String s) {
		_systemId = s;
	}

	public void setTableName(String s) {

		DefaultLogger.logN("[" + _interfaceId + "]" + " target table name from table name is [" + s + "]");

		_tableName = s;
	}

	public void setTargetIndex(int i) {
		_targetIndex = i;
	}

	public abstract HashMap transform(List data) throws DeferredException;

	
	/**
	 * Returns the rows routed to the current target. The full list comes back unchanged when the
	 * service or route cannot be looked up, when routeMethod is 0, or when no route inputs exist.
	 */
	protected List getRoutingRows(List list) throws RuleInterfaceException {

		long startTime = System.currentTimeMillis();
		Object rowValue = null;
		ServiceEntity service = null;
		ServiceRoute route = null;
		
		try {
			service = _template.getServices()[_inputIndex];
			route = service.getServiceRoutes()[_currentRouteIndex];

		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to get routing info");
			DefaultLogger.logE("process all rows.");

			return list;
		}

		int routeMethod = service.getRouteMethod();

		if ( routeMethod ==  0) // NO ROUTING 
			return list;

		RouteInput[] inputs = service.getRouteInputs();

		if (inputs == null || inputs.length == 0) {
			DefaultLogger.logN("routing input is empty. return all rows.");
			return list;
		}

		// Column position of each route input, kept in the same order as the route inputs.
		int[] route_index = new int[inputs.length];

		for (int i = 0; i < inputs.length; i++) {
			if (inputs[i] == null)
				throw new RuleInterfaceException(ErrorCode.DDR_ROUTING_INVALID_ROUTING_INPUT, "routing input[" + i + "] is null.");

			route_index[i] = inputs[i].getFieldIndex();
		}

		List result = new ArrayList();

		String[] input = null;
		String[] pattern = null;

		String val = null;

		IRoutingMatcher matcher = null;

		// Method 2 uses a matcher class named by the route's match pattern. An empty name and a
		// failed creation both end as ROUTING_TARGET_FAIL, because the inner throw is caught and
		// rewrapped.
		if (routeMethod == 2) {
			String className = route.getMatchPattern();
			// for CUSTOM routing

			try {
				if (className == null || className.length() <= 0)
					throw new RuleInterfaceException(ErrorCode.ROUTING_TARGET_FAIL, "routing class name is empty.");

				matcher = (IRoutingMatcher) ISMClassLoader.newInstance(className);

			} catch (Exception e) {
				throw new RuleInterfaceException(ErrorCode.ROUTING_TARGET_FAIL, "routing class create failed.[" + className + "]");
			}
		}

		

		for (int i = 0; i < list.size(); i++) {

			rowValue = list.get(i);
			input = new String[route_index.length];

			for (int j = 0; j < route_index.length; j++) {
				int index = (route_index[j]);

				// Binary rows take the field from the first DAObject of the DSObject; no default
				// value is substituted on this path.
				if (Common.getPropertyBoolean("deferred.fetch.binary")) {
					DSObject obj = (DSObject) rowValue;

					DAObject value = obj.getDataAt(0);
					Object target = value.getDataAt(index);

					input[j] = target.toString();

					DefaultLogger.logV("INPUT :[" + input[j] +"] "+ i + " : " + index);
				} else {

					pattern = (String[]) rowValue;

					// An index past the end of the row is an error and is not replaced by a
					// default.
					if (index >= pattern.length)
						throw new RuleInterfaceException(ErrorCode.DDR_INVALID_ROUTING_INPUT_DATA_INDEX, "routing input field index[" + index + "]");

					input[j] = pattern[index];
					if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
						DefaultLogger.logV("INPUT :[" + input[j] +"] "+ i + " : " + index);
					
					val = input[j];

					// Empty, null or literal <__NULL__> values take the route input's default
					// value, or an empty string if that is null.
					if (val == null || val.length() == 0 || val.equals("<__NULL__>")) {
						input[j] = inputs[j].getValue();
						if (input[j] == null)
							input[j] = "";
					}
				}
			}

			// Method 2 passes all inputs to the custom matcher as one array.
			if (routeMethod == 2) {
				if (matcher.matches(input))
					result.add(rowValue);
			} else {

				// Other methods join the inputs into one string without a separator. For example,
				// inputs on fields 2 and 0 with the row {A,B,C} give CA, which route.matches then
				// tests.
				val = "";

				for (int c = 0; c < input.length; c++) {
					val += input[c];
				}

				String[] checker = new String[1];
				checker[0] = val;

				if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
					DefaultLogger.logV("match type is value or pattern. check with " + route.getMatchPattern() + ":" + checker[0]);

				if (route.matches(checker)) {

					if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
						DefaultLogger.logV("match " + route.getMatchPattern() + ":" + checker[0]);

					result.add(rowValue);
				} else {
					if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
						DefaultLogger.logV("not match " + route.getMatchPattern() + ":" + checker[0]);
				}
			}
		}

		long endTime = System.currentTimeMillis();

		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
			DefaultLogger.logN("routing result count [" + result.size() + "] route process time[" + (endTime - startTime) + " ms ]");

		return result;
	}

	protected String[] getSerialFile() {
		return _serialFile;
	}

	/**
	 * Builds the name as the input name plus _resultFileSuffix plus ext, where Utility formats
	 * _targetIndex to length 3. Because replaceAll removes every earlier suffix, an input named
	 * in.R.002 first becomes in002 and then gets the new suffix and ext.
	 */
	protected String makeResultFile(String infile) {
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger.logT("> AbstractTargetAction.makeResultFile(String)");

		String ext = Utility.createLengthAsString(_targetIndex, 3);
		String output = infile;

		if (output.indexOf(_resultFileSuffix) != -1) {
			output = output.replaceAll(_resultFileSuffix, "");
		}

		output += _resultFileSuffix + ext;

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger.logT("< AbstractTargetAction.makeResultFile(String)");

		return output;
	}
}
