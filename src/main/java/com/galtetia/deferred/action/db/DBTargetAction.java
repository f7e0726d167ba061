/*
 * Loads rows from a serialized input file (CSV lines or binary objects) or takes them as a list,
 * keeps the rows that route to this target, and turns them into prepared SQL statements through a
 * transformer. It then runs each statement through the subclass's getResults, counting successes,
 * failures and skips in a SectionInfo. execute leads to executeSection, which calls transform and
 * then putData, and putData calls insert1 for text rows or insert2 for binary rows. The rollback
 * type read in init decides whether one failing row fails the whole section (isAll) or is recorded
 * through processError and justLogError while processing goes on. In concurrent mode,
 * updateCommitTable waits until the previous split unit appears in the commit table and then
 * updates this unit's row. init must run first because it sets dbService, crudType, isAll,
 * fetchSize and the target system.
 */
package com.galtetia.deferred.action.db;

import au.com.bytecode.opencsv.CSVReader;
import au.com.bytecode.opencsv.CSVWriter;

import com.galtetia.common.Common;
import com.galtetia.common.context.RuntimeContext;
import com.galtetia.common.context.RuntimeContextFactory;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ErrorMessage;
import com.galtetia.common.exception.IExceptionHandler;
import com.galtetia.common.exception.ISMException;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.DSObject;
import com.galtetia.common.util.ISMClassLoader;
import com.galtetia.common.util.Utility;
import com.galtetia.deferred.DeferredConstants;
import com.galtetia.deferred.action.AbstractTargetAction;
import com.galtetia.deferred.action.DBJobReturn;
import com.galtetia.deferred.action.Encoder;
import com.galtetia.deferred.action.ObjectReadWriter;
import com.galtetia.deferred.action.SectionInfo;
import com.galtetia.deferred.action.TargetResult;
import com.galtetia.deferred.exception.DeferredException;
import com.galtetia.deferred.exception.TargetException;
import com.galtetia.deferred.process.DefaultSequenceHandler;
import com.galtetia.deferred.process.MultiSequenceHandler;
import com.galtetia.deferred.util.DeferredUtil;
import com.galtetia.log.commit.CommitTableDao;
import com.galtetia.log.commit.LogDeferredErrorController;
import com.galtetia.log.entity.deferred.COMMITTBL_H;
import com.galtetia.log.entity.deferred.LogDeferredError_H;
import com.galtetia.rule.cache.RuleCacheManager;
import com.galtetia.rule.entity.DataStructure;
import com.galtetia.rule.entity.Field;
import com.galtetia.rule.entity.Service;
import com.galtetia.rule.entity.ServiceMappingRule;
import com.galtetia.rule.entity.constant.Constants;
import com.galtetia.rule.entity.data.FieldGroupMap;
import com.galtetia.rule.entity.service.DBService;
import com.galtetia.rule.entity.servicemap.ServiceEntity;
import com.galtetia.rule.exception.RuleInterfaceException;
import com.galtetia.transformer.PreparedSQLTransformerWithFilter;
import com.galtetia.transformer.PreparedSQLTransformerWithFilter2;
import com.galtetia.transformer.common.SQLOutput2;
import com.galtetia.transformer.common.SQLOutput2.SQLParamData;
import com.galtetia.transformer.common.SQLOutput3;
import com.galtetia.util.HexUtil;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Subclasses supply the database work through getResults, putResult, commit, rollback and close.
 * Every row statement built here reaches the database through put, which calls getResults(String,
 * Object[]).
 */
public abstract class DBTargetAction extends AbstractTargetAction {
	
	/**
	 * Error log controller taken once when the object is built; processError adds a
	 * LogDeferredError_H record to it for each recorded failure.
	 */
	private LogDeferredErrorController elog_hc = LogDeferredErrorController.getInstance();
	
	/**
	 * Used by init when the deferred service's fetch count is 0.
	 */
	public static final int DEFAULT_FETCH_SIZE = 1000;
	
	/**
	 * Crud codes 0 and 1 also serve as indexes into the three-slot SQL arrays of the transformer
	 * outputs, and delete uses index 2 directly throughout the file.
	 */
	public static final int INSERT = 0;
	
	public static final int UPDATE = 1;
	
	/**
	 * Map keys under which transform stores SQL outputs. insert1 and insert2 read them back by the
	 * same keys, so both sides must use identical strings.
	 */
	private final String CRUD_DELETE ="D_SQL";
	
	private final String CRUD_DYNAMIC ="Y_SQL";
	
	private final String CRUD_INSERT = "C_SQL";
	
	private final String CRUD_UPDATE ="U_SQL";
	
	private final String CRUD_USER ="X_SQL";
	
	protected DBTargetAction commitAction; // concurrant 모드일 때 분할검색 정보를 갱신하기 위함.
	
	/**
	 * Upper bound of the split search range. Together with splited_start it is set only by the
	 * list-based execute and stays on the object after that call. insert1 and insert2 skip the
	 * commit table update when either bound is null.
	 */
	protected String splited_end = null;
	
	protected String splited_start = null;
	
	
	/**
	 * Field definitions looked up by transform for each entry of _mfgms, in the same order.
	 */
	protected Field[] _mfds;
	
	/**
	 * Master field group entries of the target's input data structure, filled by transform.
	 * justLogError reads their key types to decide which bound values go into an error record, so
	 * transform must have run before an error file line is written.
	 */
	protected FieldGroupMap[] _mfgms;

	/**
	 * Taken from the target service in init. When it is null, execute reports getTableName() as
	 * the table name and init leaves crudType unchanged.
	 */
	protected DBService dbService = null;
	
	/**
	 * True only when the deferred service's rollback type is 0. In that case one failing row
	 * (other than an ignored duplicate) resets the section counts to all-failed.
	 */
	protected boolean isAll = false;

	/**
	 * Compiled SQLState patterns, loaded by init only when isAll is false. When one matches,
	 * justLogError throws instead of writing the row to the error file, and the caller then treats
	 * the whole section as failed.
	 */
	private Vector ignoreHandleList = null;

	public abstract void commit();

	public abstract void close();

	@Override
	public TargetResult execute(int mode) throws DeferredException {

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> DBTargetAction.execute(int)");
		}
		
		// Init rule
		if (_manager == null) {
			initRule();
		}
		
		TargetResult tr = new TargetResult();
		tr.setExtraParams(_params);
		
		long start = System.currentTimeMillis();

		// Only one result file is made here. The summary log further down reads it from
		// _resultFiles[0].
		_resultFiles = new String[1];
		ObjectReadWriter feobj = null;
		CSVReader cr = null;
		
		List list = null;
		try {
		    if(DefaultLogger.getLevel()>=DefaultLogger.NORMAL) {
				DefaultLogger.logN("[" + _interfaceId + "] read file "
						+ _serialFile[_inputIndex]);
			}
			// A missing input file stops processing with the not-found error code before any
			// reader or result file is created.
			File file = new File(_serialFile[_inputIndex]);
			if (!file.exists()) {
				throw new DeferredException(ErrorCode.DFD_TARGET_FILE_NOT_FOUND,
						ErrorMessage.getMessage(ErrorCode.DFD_TARGET_FILE_NOT_FOUND, _serialFile[_inputIndex]));
			}
			FileReader fr = new FileReader(file);
			int size = 0;
			// In binary mode the list holds DSObject rows read by ObjectReadWriter; otherwise each
			// element is the String[] of one CSV line. The same property later picks the
			// transformer and the insert method, so its value must stay the same for the whole
			// run.
			if(Common.getPropertyBoolean("deferred.fetch.binary")){
				feobj = new ObjectReadWriter(_interfaceId);
				feobj.setFileName(_serialFile[_inputIndex]);
				list = feobj.readAll();
			}
			else{
				cr = new CSVReader(fr);
				list = cr.readAll();
			}
			size = list.size();
						
			if(DefaultLogger.getLevel()>=DefaultLogger.NORMAL) {
				DefaultLogger.logN("[" + _interfaceId + "]" +"input row size = " + size);
			}
			// The result file path is derived from the input file. A writer is opened only when
			// none is open yet, and the finally block closes it and resets it to null, so the next
			// call opens a new one.
			_resultFiles[0] = makeResultFile(_serialFile[_inputIndex]);

			if (_resultWriter == null) {
				_resultWriter = new PrintWriter(new BufferedOutputStream(
						new FileOutputStream(_resultFiles[0])));
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
					DefaultLogger.logN("[" + _interfaceId + "]"
							+ "result file will be saved to "
							+ _resultFiles[0]);
				}
			}
			
			// Wraps the result writer. The finally block closes it before the writer itself.
			_resultcw = new CSVWriter(_resultWriter);

			// The second argument of executeSection is the section number. Here the input row
			// count is passed, so logs and error messages show that count as the section.
			DBJobReturn jr = executeSection(list, size);
			// Rows filtered out by routing are counted as successes here. The list-based execute
			// does not count them that way. When routing filters out every row, executeSection
			// already counts them as successes.
			tr.increaseSuccess(jr.section.successCount + (jr.section.jobSkipCount == size ? 0 : jr.section.jobSkipCount));
			tr.increaseFail(jr.section.failCount);
			tr.increaseJobSuccessCount(jr.section.jobSuccessCount);
			tr.increaseJobFailCount(jr.section.jobFailCount);
			tr.increaseJobSkipCount(jr.section.jobSkipCount);

		} catch (Throwable t) {
			// Some throwables have no message; toString keeps at least the class name for the
			// wrapped error.
			String msg = t.getMessage();
			if(msg==null){
				msg = t.toString();
			}
			DefaultLogger.logE(t,"failed to process update section");
			// A TargetException is rethrown unchanged. Anything else is wrapped with the common
			// process error code and keeps the original as its cause.
			if (t instanceof TargetException) {
				throw (DeferredException) t;
			} else {
				throw new DeferredException(ErrorCode.DFD_TARGET_COMMON_PROCESS_ERROR,
						ErrorMessage.getMessage(ErrorCode.DFD_TARGET_COMMON_PROCESS_ERROR, msg), t);
			}
		} finally {
			// Each close runs on its own, so a failure closing one reader does not prevent the
			// others from being closed; close errors are ignored.
			if (_resultcw != null) {
				try {
					_resultcw.close();
				} catch (IOException ioe) {
				}
			}
			if (_resultWriter != null) {
				_resultWriter.close();
				_resultWriter = null;
			}
			if(feobj!=null){
				try {
					feobj.closeOut();
				} catch (IOException ioe) {
				}
			}
			if(cr!=null){
				try {
					cr.close();
				} catch (IOException ioe) {
				}
			}
		}
        
		if(DefaultLogger.getLevel()>=DefaultLogger.NORMAL) {
			long end = System.currentTimeMillis();
		    DefaultLogger.logN("[" + _interfaceId + "]"
		            +"Finished processing for 0 rows. elapsed [" + (end - start) + "]ms");
		    DefaultLogger.logN("[" + _interfaceId + "]"
					+"Result file is saved to " + _resultFiles[0]);
		}
		
		// _params is created here only if it is still null, so the "tablename" entry always has a
		// map to go into.
		if (_params == null) {
			_params = new Hashtable();
		}
		// Any #TABLE_NAME# placeholder in the configured table name is replaced before the name is
		// handed back as the "tablename" extra parameter. A biz service target has no DB service:
		// its own table name (the MongoDB collection) is handed back.
		String tableName = dbService == null ? getTableName() : dbService.getTableName().replaceAll("#TABLE_NAME#", getTableName());
		_params.put("tablename",tableName);
		tr.setExtraParams(_params);
		// In this path errList is attached even when it is empty; the list-based execute attaches
		// it only when it has entries.
		tr.setExceptions(errList);
		
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("< DBTargetAction.execute(int)");
		}
		
		return tr;
	}
	
	@Override
	public TargetResult execute(int mode, List list,
			AbstractTargetAction commitAction, String splited_start,
			String splited_end) throws DeferredException {
		// Narrows the commit action to DBTargetAction. A null commit action passes through
		// unchanged; any other type fails the cast.
		return execute(mode, list, (DBTargetAction)commitAction, splited_start, splited_end);
	}
	
	public TargetResult execute(int mode, List list, DBTargetAction commitAction,
			String splited_start, String splited_end) throws DeferredException {

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> DBTargetAction.execute(int, List, DBTargetAction, String, String)");
		}
		
		TargetResult tr = new TargetResult();
		
		long start = System.currentTimeMillis();

		// Sized to the serial files, but this path fills no entry and opens no result writer. Its
		// finally block only closes a writer already set on the fields.
		_resultFiles = new String[_serialFile.length];
		
		try {
			// Stored on fields so that insert1, insert2 and executeSection can pass them to
			// updateCommitTable without extra parameters. They stay set after this call returns.
			this.commitAction = commitAction;
			this.splited_start = splited_start;
			this.splited_end = splited_end;
			DBJobReturn jr = executeSection(list, list.size());
			// Unlike the file-based execute, rows dropped by routing are not added to the
			// successes here, except when routing drops every row, in which case executeSection
			// has already counted them as successes.
			tr.increaseSuccess(jr.section.successCount);
			tr.increaseFail(jr.section.failCount);
			tr.increaseJobSuccessCount(jr.section.jobSuccessCount);
			tr.increaseJobFailCount(jr.section.jobFailCount);
			tr.increaseJobSkipCount(jr.section.jobSkipCount);

		} catch (Throwable t) {
			String msg = t.getMessage();
			if(msg==null){
				msg = t.toString();
			}
			DefaultLogger.logE(t,"update process failed");
			if (t instanceof TargetException) {
				throw (DeferredException) t;
			} else {
				throw new DeferredException(ErrorCode.DFD_TARGET_COMMON_PROCESS_ERROR,
						ErrorMessage.getMessage(ErrorCode.DFD_TARGET_COMMON_PROCESS_ERROR, msg), t);
			}
		} finally {
			if (_resultcw != null) {
				try {
					_resultcw.close();
				} catch (IOException ioe) {
				}
			}
			if (_resultWriter != null) {
				_resultWriter.close();
				_resultWriter = null;
			}
		}
        
		if(DefaultLogger.getLevel()>=DefaultLogger.NORMAL) {
			long end = System.currentTimeMillis();
		    DefaultLogger.logN("[" + _interfaceId + "]"
		            +" Finished processing for 0 rows. elapsed [" + (end - start) + "]ms");
		}
		// Logs each collected error on its own and attaches the list to the result only when it is
		// not empty.
		if (errList != null && errList.size() > 0) {
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN("[" + _interfaceId + "]" 
						+ " error list count is " + errList.size()
						+ " ");
			}
			for(int ii=0;ii<errList.size();ii++){
				Exception ex = (Exception) errList.get(ii);
				DefaultLogger.logE(ex,"["+ _interfaceId + "] error list - ");
			}
			tr.setExceptions(errList);
		}
		
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("< DBTargetAction.execute(int, List, DBTargetAction, String, String)");
		}
		
		return tr;
	}
	
	@Override
	public TargetResult executeFromFile(int mode,
			String targetSerialFile, AbstractTargetAction commitAction,
			String splited_start, String splited_end) throws DeferredException {
		// Always returns null without reading targetSerialFile.
		return null;

	}
	
	@Override
	public TargetResult executeFromFile(int mode,
			String targetSerialFile, AbstractTargetAction commitAction,
			String splited_start, String splited_end,int para2) throws DeferredException {
		// Always returns null without reading targetSerialFile; para2 is not used.
		return null;

	}
	
	@Override
	public DBJobReturn executeSection(List kList, int sectionNo) throws DeferredException {

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> DBTargetAction.executeSection(List, int)");
		}
		
		if(DefaultLogger.getLevel()>=DefaultLogger.NORMAL) {
			DefaultLogger.logN("[" + _interfaceId + "]"
					+ "start processing for section " + sectionNo);
		}
		
		// An empty section returns zero counts without touching the rule cache or the commit
		// table.
		if (kList.size() <= 0) {
			DBJobReturn jr = new DBJobReturn();
			jr.section = new SectionInfo();
			jr.section.successCount = 0;
			jr.section.failCount = 0;
			jr.section.jobSuccessCount = 0;
			jr.section.jobFailCount = 0;
			jr.section.jobSkipCount = 0;
			return jr;
		}

		
		DataStructure inStru = null;
		ServiceEntity[] services = _template.getServices();
		try {
			if(DefaultLogger.getLevel()>=DefaultLogger.VERBOSE) {
	    		DefaultLogger.logV("[" + _interfaceId + "]"
						+ "input index is "
						+ _inputIndex);
	    	}
			// The input data structure is the output structure of the input service at
			// _inputIndex. It is handed on to putData.
			String serviceId = services[_inputIndex].getServiceId();
			Service service = _manager.getService(serviceId);
			String dataStru = service.getOutputDataStructureID();
			if(DefaultLogger.getLevel()>=DefaultLogger.VERBOSE) {
	    		DefaultLogger.logV("[" + _interfaceId + "]"
						+ "source service output data strucuture id is "
						+ dataStru);
	    	}
			inStru = _manager.getDataStructure(dataStru);
			
			// Keeps only the rows that route to this target; the rest are counted as skips below.
			List ok = getRoutingRows(kList);
			if (ok == null || ok.size() == 0) {
				DefaultLogger.logN("routing row count is 0. total rows[" + kList.size() + "]. skip operation.");
				//Multi Processing이고 데이타가 0건 일때 commit처리를 해줘야 함.
				try {
					// Even with no routed rows, a concurrent run still writes this unit's commit
					// row with count 0, so that a later unit waiting for it in updateCommitTable
					// can proceed. A failure here is recorded through processError with row index
					// -1 and does not change the skip result.
					if (_template.isConcurrent()) {
						updateCommitTable(commitAction, _interfaceId, splited_start, splited_end, 0);
					}
				} catch (Exception e) {
					 String prefix = "[update(" + rollbackType +":"+crudType+")]";
					DefaultLogger.logE(e,"failed to check commit table");
					processError(sectionNo,prefix, "", -1, e, new String[] {splited_start, splited_end});
				}
				DBJobReturn jr = new DBJobReturn();
				jr.section = new SectionInfo();
				// Every row counts both as a success and as a skip, which is what the file-based
				// execute relies on when it avoids adding skips twice.
				jr.section.successCount = kList.size();
				jr.section.failCount = 0;
				jr.section.jobSuccessCount = 0;
				jr.section.jobFailCount = 0;
				jr.section.jobSkipCount = kList.size();
								
				return jr;
			}
			
			HashMap map = transform(ok);
			DBJobReturn jr = putData(map, ok, inStru, ok.size(), sectionNo);
			// Example: 10 rows in and 7 routed gives jobSkipCount 3.
			jr.section.jobSkipCount = kList.size() - ok.size();
			
			if(DefaultLogger.getLevel()>=DefaultLogger.NORMAL){
				DefaultLogger.logN("[" + _interfaceId + "]"
						+"section " + jr.sectionNo
						+". success:" + jr.section.successCount
						+", fail:" + jr.section.failCount
						+", skip:" + jr.section.jobSkipCount
						);
			}
			
			
			// Passes when rows were not all rolled back together, or when every row either
			// succeeded or was skipped. Example under isAll: 10 rows, 3 skipped and 6 successes
			// give 9, which is not 10, so an exception is thrown. It carries the code of the first
			// recorded error if that error is a DeferredException, code 2022 otherwise, or the
			// rollback-all code when errList is empty.
			if (kList.size() == jr.section.successCount + jr.section.jobSkipCount || !isAll) {	
			} else {
				if(errList.size()>0){
					Exception ex = (Exception) errList.get(0);
					int code = 2022;
					if (ex instanceof DeferredException) {
						DeferredException ede = (DeferredException) ex;
						code = ede.getErrorCode();
					}
					throw new DeferredException(code, ErrorMessage.getMessage(code,ex.getMessage()),ex);
				}else{
					String msg = "routing input data count[" + ok.size() + "] is different from the success count["+ jr.section.successCount + "]";
					throw new DeferredException(ErrorCode.DFD_TARGET_ROLLBACK_ALL_ERROR, msg);
				}
			}
			
			if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
				DefaultLogger.logT("< DBTargetAction.executeSection(List, int)");
			}
			
			return jr;
			
		} catch (RuleInterfaceException re) {
			// Rule lookup failures keep the rule error code and get a fixed message.
			throw new DeferredException(re.getErrorCode(),
					"failed to get data structure information", re);
		}
		
		
	}

	@Override
	public String get_biz_date() {
		return _bizDate;
	}

	@Override
	public String getProjectName() {
		return _projectName;
	}

	public abstract int getResults(String query) throws Exception;
	
	public int getResults(String query, HashMap conditions,
			HashMap originalConditions) throws Exception {
		throw new ISMException(ErrorCode.NOT_IMPLEMENTED,
				"you have to implement this method in the inherited class");
	}

	@Override
	public abstract int getResults(String query, Object objs[]) throws Exception;



	/**
	 * Builds a readable statement by splicing values after each text piece between '?' marks.
	 * Example: "a=? and b=?" with {"x", 5} gives "a='x' and b=5". A null value becomes '', strings
	 * are quoted, other objects use toString, and values beyond the number of pieces are dropped.
	 */
	public String getSqlStmt(String sql, Object[] values) {
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> DBTargetAction.getSqlStmt(String, Object[])");
		}
		
		// StringTokenizer drops empty pieces, so two adjacent '?' marks produce a single piece.
		StringTokenizer st = new StringTokenizer(sql, "?");
		StringBuffer stmt = new StringBuffer();
		int index = 0;
		while (st.hasMoreTokens()) {
			stmt.append(st.nextToken());
			if (index < values.length) {
				Object obj = values[index++];
				if (obj == null) {
					stmt.append("''");
				} else {
					if (obj instanceof String) {
						stmt.append("'");
						stmt.append(obj.toString());
						stmt.append("'");
					} else {
						stmt.append(obj.toString());
					}
				}
			}
		}
		
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("< DBTargetAction.getSqlStmt(String, Object[])");
		}
		
		return stmt.toString();
	}

	@Override
	public void init() throws DeferredException {
		
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("[" + _interfaceId + "]" + " DBTargetAction init start.");
		}
		
		if (_manager == null) {
			try {
				_manager = RuleCacheManager.getInstance(_projectName);
			} catch (RuleInterfaceException re) {
				DefaultLogger.logE(re, "failed to get rule cache manager instance");
				throw new DeferredException(re.getErrorCode(), "failed to get rule cache reference", re);
			}
		}

		initRule();
		
		ServiceEntity[] services = null;
		try {
			services = _template.getServices();
			String serviceId = services[_targetIndex].getServiceId();
			dbService = _manager.getService(serviceId).getDbService();
		} catch (RuleInterfaceException re) {
			DefaultLogger.logE(re, "failed to get rule cache manager instance");
			throw new DeferredException(re.getErrorCode(),
					"failed to get rule cache reference", re);
		}

		// A fetch count of 0 falls back to 1000.
		fetchSize = _intf.getDeferredSvc().getFetchCount();
		if (fetchSize == 0) {
			fetchSize = DEFAULT_FETCH_SIZE;
		}
		
		// rollbackType is the value translated by DeferredUtil and is used in log prefixes; isAll
		// is decided below from the raw value.
		rollbackType = DeferredUtil.getRollBackType(_intf.getDeferredSvc().getRollbackType());

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("rollback type " + rollbackType);
		}

		if (_intf.getDeferredSvc().getRollbackType() == 0) { // 전체rollback
			isAll = true;
		} else {
			// Any rollback type other than 0 processes rows one by one and loads the SQLState
			// ignore patterns.
			isAll = false;
			BufferedReader br = null;
			
			ignoreHandleList = new Vector();
			
			try {
				// The file path comes from a property after environment substitution. Each
				// non-blank line that does not start with # is compiled as a regex. A missing file
				// leaves the list empty, and any failure while reading, such as a bad pattern, is
				// logged while the patterns read so far are kept.
				String pattern = Common.getProperty("common.db.rollback.ignorehandle");
				pattern = Common.replaceEnv(pattern);
				File ihFile = new File(pattern);
				if (ihFile.exists()) {
					br = new BufferedReader(new FileReader(ihFile));
					String line = null;
					while((line = br.readLine()) != null){
						String tLine = line.trim();
						if(tLine.length() == 0) continue;
						if(tLine.startsWith("#")) continue;
						Pattern p = Pattern.compile(tLine);
						ignoreHandleList.add(p);
					}
				}
			} catch (Exception e) {
				DefaultLogger.logE(e, e.getMessage());
			} finally {
				if (br != null) {
					try {
						br.close();
					} catch (Exception ignore) {
						
					}
				}
			}
			
			
		}

		// crudType is set from the rule only when a DB service exists; transform can still
		// override it from the CRUD parameter.
		if (dbService != null) {
			crudType = dbService.getCrudType();
		}

		try {
			// The target system is the interface's system id at _targetIndex; its id is later
			// stamped on error records by createErrorRecord.
			_target = _manager.getAppSystem(_intf.getSystemIds()[_targetIndex]);
			_systemId = _target.getSystemID();
		} catch (RuleInterfaceException re) {
			throw new DeferredException(re.getErrorCode(),
					"failed to get system information", re);
		}
		
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("[" + _interfaceId + "]" + " DBTargetAction init end.");
		}
	}

	@Override
	public boolean is_sequence_init_condition_used() {
		return _sequenceInitConditionUsed;
	}

	/**
	 * Logs the failure, writes a deferred error record (failures while writing it are only
	 * logged), adds a DeferredException to errList and returns it. The message shows a 1-based
	 * record index, so row index -1, used for commit table failures, prints "record index = 0".
	 */
	protected Exception processError(int sectionNo,String prefix, String sql, int rowIndex,
			Exception ex, Object[] values) {

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> DBTargetAction.processError(int, String, String, int, Exception, Object[])");
		}
		
		DefaultLogger.logE(ex,"[{}] failed to process deferred job. {}", _interfaceId, ex.getMessage());
		try{
			
			StringBuffer keySb = new StringBuffer();
			
			// Example: values {"A", null} give "0=A,1=null,". With no values, the exception
			// message is used instead. The text is cut to 2000 characters.
			for (int ii = 0; values != null && ii < values.length; ii++) {	
				keySb.append(ii).append("=").append(values[ii]).append(",");			   
			}  
			
			LogDeferredError_H defError = createErrorRecord();
			defError.setErrorCode("2021");
			defError.setErrorContents(ex.getClass().getName() + "[" + ex.getMessage() + "]");
			String str = (keySb.toString().length() > 0) ? keySb.toString() : ex.getMessage();
			if (str.length() > 2000) str = str.substring(0, 2000);
			defError.setErrorDataContent(str);
			elog_hc.add(defError, ex);
		}catch(Exception ee){
			DefaultLogger.logE(ee, "failed to record error log.");
		}
		String errMsg = ErrorMessage.getMessage(ErrorCode.DFD_TARGET_COMMON_PROCESS_ERROR, 
				"section = " + String.valueOf(sectionNo) +" record index = " + String.valueOf(rowIndex+1) + "[" + (ex.getMessage() == null ? ex.toString() : ex.getMessage()) + "]");
		
		DefaultLogger.logE(ex, prefix+errMsg + ", error sql :" + sql);
		
		Exception err = null;
		
		// A DeferredException is kept as it is; other exceptions are wrapped with the common
		// process error code, so errList holds only DeferredException objects.
		if(ex instanceof DeferredException){
			err = ex;
			errList.add(ex);
		}else{
			err = new DeferredException(ErrorCode.DFD_TARGET_COMMON_PROCESS_ERROR, errMsg, ex);
			errList.add(err);
		}
		return err;
	}

	public abstract void putResult(String query) throws Exception;
	
	public abstract void putResult(String query, Object[] data) throws Exception;

	/**
	 * Checks each non-null statement with DeferredUtil.isValidQuery against the current table name
	 * and throws a parse error when it fails. It then replaces every #TABLE_NAME# in place, so the
	 * returned array is the same array that was passed in.
	 */
	public String[] replaceTableName(String[] sql) throws DeferredException {

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> DBTargetAction.replaceTableName(String[])");
		}
		
		// Table name 을 치환할 수 있도록 한다.
		for (int ii = 0; sql != null && ii < sql.length; ii++) {
			if (sql[ii] == null) continue;
			if (!DeferredUtil.isValidQuery(sql[ii], getTableName())) {
				String msg = ErrorMessage.getMessage(ErrorCode.DFD_TABLENAME_PARSE_ERROR,
						"#TABLE_NAME#");
				throw new DeferredException(ErrorCode.DFD_TABLENAME_PARSE_ERROR, msg);
			}
			// A null table name becomes "" so that the replacement does not fail; the placeholder
			// then simply disappears.
			if (getTableName() == null) {
				setTableName("");
			}
			sql[ii] = sql[ii].replaceAll("#TABLE_NAME#",
					getTableName());
		}
		
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("< DBTargetAction.replaceTableName(String[])");
		}
		
		return sql;
	}
	
	public abstract void rollback();

	@Override
	public void set_biz_date(String _date) {
		this._bizDate = _date;
	}

	@Override
	public void set_sequence_init_condition_used(boolean b) {
		this._sequenceInitConditionUsed = b;
	}

	@Override
	public void setProjectName(String prjName) {
		this._projectName = prjName;
	}

	@Override
	public HashMap transform(List input) throws DeferredException {
		
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> DBTargetAction.transform(List)");
		}
		
		// 7 is the crud value handed to the transformer when the parameters carry no CRUD entry;
		// in that case the crudType field from init still drives the mapping switches below.
		int crud = 7;
		try {
			if (_params.containsKey("CRUD")) {
				crud = (Integer) _params.get("CRUD");

				// This log shows the crudType value from before it is overwritten by the
				// parameter.
				DefaultLogger.logN("[" + _interfaceId + "]"
						+ "parameter contains crud type["
						+ crudType
						+ "]. use parameter value as target crud type");

				crudType = crud;
			}
		} catch (Exception e) {
			// A CRUD parameter that is not an Integer ends here; crud stays 7 and crudType keeps
			// its earlier value.
			DefaultLogger
					.logE("failed to get crud type from parameter. use rule defined crud type["
							+ e.toString() + "]");
		}

		String sql = (String) _params.get("SQL");
		if (sql != null) {

			DefaultLogger.logN("[" + _interfaceId + "]"
					+ "predefined query[" + sql + "]");

			HashMap result = new HashMap();

			// The predefined statement goes into slot crudType of a three-slot array, and the
			// input rows are bound without field mapping. Only crud types 0, 1 and 2 get a map
			// entry.
			if (!sql.trim().toLowerCase().startsWith("select")) {
				if(Common.getPropertyBoolean("deferred.fetch.binary")){
					SQLOutput3 sql2 = new SQLOutput3();
					String[] cmd = new String[3];
					cmd[crudType] = sql;
					sql2.setSqls(cmd);
					DSObject[] values = (DSObject[]) input.toArray(new DSObject[0]);
					sql2.setValues(values, crudType);
					switch (crudType) {
					case INSERT:
						result.put(CRUD_INSERT, sql2);
						break;
					case UPDATE:
						result.put(CRUD_UPDATE, sql2);
						break;

					case 2:
						result.put(CRUD_DELETE, sql2);
						break;					
					}
				}
				else{
					SQLOutput2 sql2 = new SQLOutput2();
					String[] cmd = new String[3];
					cmd[crudType] = sql;
					sql2.setSqls(cmd);
					String[][] values = (String[][]) input
							.toArray(new String[0][]);
					sql2.setValues(values, crudType);
					switch (crudType) {
					case INSERT:
						result.put(CRUD_INSERT, sql2);
						break;
					case UPDATE:
						result.put(CRUD_UPDATE, sql2);
						break;

					case 2:
						result.put(CRUD_DELETE, sql2);
						break;					
					}
				}
				return result;

			} else {
				// A select statement in the SQL parameter is ignored and normal transformation
				// continues.
				DefaultLogger.logN("[" + _interfaceId + "]"
						+ "parameter contains select query. ignore predefined query");
			}
		}

		
		
		try {
			
			HashMap map = new HashMap();
			
			DataStructure inStru = null;
			DataStructure outStru = null;
			ServiceMappingRule rule = null;
			ServiceEntity[] services = null;
			
			if (_manager == null) {
				initRule();
			}
			
			services = _template.getServices();
			
			try {
				// The source structure is the output of the input service, the target structure is
				// the input of the service at _targetIndex, and the mapping rule comes from the
				// input service's current route.
				String serviceId = services[_inputIndex].getServiceId();
				Service service = _manager.getService(serviceId);
				String dataStru = service.getOutputDataStructureID();
				if(DefaultLogger.getLevel()>=DefaultLogger.VERBOSE) {
		    		DefaultLogger.logV("[" + _interfaceId + "]"
							+ "source service output data strucuture id is "
							+ dataStru);
		    	}
				inStru = _manager.getDataStructure(dataStru);

				serviceId = services[_targetIndex].getServiceId();
				service = _manager.getService(serviceId);
				String dataStru2 = service.getInputDataStructureID();
				if(DefaultLogger.getLevel()>=DefaultLogger.VERBOSE) {
		    		DefaultLogger.logV("[" + _interfaceId + "]"
							+ "target service input data strucuture id is "
							+ dataStru2);
		    	}
				outStru = _manager.getDataStructure(dataStru2);
				String id = services[_inputIndex].getServiceRoutes()[_currentRouteIndex].getServiceMappingRuleId();
				rule = _manager.getServiceMappingRule(id);
			} catch (RuleInterfaceException re) {
				throw new DeferredException(re.getErrorCode(),
						"failed to get data structure information", re);
			}

			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN("[" + _interfaceId + "]"
						+ "Transform data size [" + input.size() + "]"
						+ "crud type [" + crudType + "]"
						+ "rollback type [" + rollbackType + "]"
								);
			}
			
			if (inStru == null) {
				DefaultLogger.logN("[" + _interfaceId + "]" + "Input message doesn't exist");
			} else {
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
					DefaultLogger.logN("[" + _interfaceId + "]"
							+ "Transform data Input [" + inStru.getId() + "]");
				}
			}
			
			if (outStru == null) {
				DefaultLogger.logW("[" + _interfaceId + "]"
						+ "Send message doesn't exist");
			} else {
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
					DefaultLogger.logN("[" + _interfaceId + "]"
							+ "Transform data Output ["
							+ outStru.getId() + "]");
				}
				
				// Only the first data entry's master field group is used; _mfds is filled in the
				// same order as _mfgms so that indexes line up.
				String id = outStru.getData()[0].getMasterFieldGroupId();
				_mfgms = _manager.getFieldGroup(id).getFields();
				_mfds = new Field[_mfgms.length];
				for(int ii=0;ii<_mfgms.length;ii++){
					_mfds[ii] = _manager.getField(_mfgms[ii].getFieldId());
				}
			}

			if (rule == null) {
				DefaultLogger.logW("[" + _interfaceId + "]"
						+ "Mapping message doesn't exist");
			} else {
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
					DefaultLogger.logN("[" + _interfaceId + "]"
							+ "Transform data Mapping ["
							+ rule.getId() + "]");
				}
			}
			

			long start = System.currentTimeMillis();
			
			// Binary rows go to the second transformer as DSObject[] together with the interface
			// id. Text rows go to the first one as String[][] together with the project name.
			// Their outputs (SQLOutput3 or SQLOutput2) must match the cast used later in insert2
			// or insert1.
			if(Common.getPropertyBoolean("deferred.fetch.binary")){
				
				DSObject[] dsObj = new DSObject[input.size()];
				for(int i = 0; i < input.size(); i++){
					dsObj[i] = (DSObject) input.get(i);
				}				
				PreparedSQLTransformerWithFilter2 transformer = new PreparedSQLTransformerWithFilter2();
				SQLOutput3[] ret = transformer.transform(dsObj, inStru, rule,
						outStru, dbService, crud, _interfaceId, "0");
				long end = System.currentTimeMillis();			
				if(DefaultLogger.getLevel()>=DefaultLogger.NORMAL) {
					DefaultLogger.logN("[" + _interfaceId + "]"
							 +"transform time["
							 + (end-start) +"]");
				}
				
				// Upsert types 4 and 5 return a second SQL output that needs its table name
				// replaced as well.
				if (crudType == 4 || crudType == 5) {
					String[] orgsql = ret[0].getSqls();
					String[] newsql = replaceTableName(orgsql);
					ret[0].setSqls(newsql);
					orgsql = ret[1].getSqls();
					newsql = replaceTableName(orgsql);
	 				ret[1].setSqls(newsql);
				}
				else {
					String[] orgsql = ret[0].getSqls();
					String[] newsql = replaceTableName(orgsql);
	 				ret[0].setSqls(newsql);
				}
				
				// Mapping of crud codes: 0/8 insert, 1/10 update, 2/9 delete, 4 and 5 insert plus
				// update, 13/14 dynamic, 11/12 user SQL. Any other code stores nothing.
				switch (crudType) {
				case INSERT:
				case 8:			
					map.put(CRUD_INSERT, ret[0]);
					break;
				case UPDATE:
				case 10:
					map.put(CRUD_UPDATE, ret[0]);
					break;

				case 2:
				case 9:
					map.put(CRUD_DELETE, ret[0]);
					break;
				case 4:
					map.put(CRUD_INSERT, ret[0]);
					map.put(CRUD_UPDATE, ret[1]);
					break;
				case 5:
					map.put(CRUD_INSERT, ret[0]);
					map.put(CRUD_UPDATE, ret[1]);
					break;
				case 13:			
				case 14:			
					map.put(CRUD_DYNAMIC, ret[0]);
					break;
				case 11:			
				case 12:			
					map.put(CRUD_USER, ret[0]);
					break;
				}
			}
			else{
				
				String[][] array = new String[input.size()][];			
				for(int i=0; i < input.size(); i++) {
					array[i] = (String[]) input.get(i);
					// With varchar encoding on, a value that starts with "<!ENCODED!>" has its
					// remaining text (from index 11, the prefix length) decoded by Encoder and
					// deserialized back into a String. Example: "<!ENCODED!>abc" passes "abc" to
					// Encoder.decode. Rows are changed in place.
					if (Common.getPropertyBoolean("deferred.varchar.encode")) {
						for (int ii = 0; ii < array[i].length; ii++) {
							String val = array[i][ii];
							if(array[i][ii] != null && val.startsWith("<!ENCODED!>")){
								String codes = val.substring(11);
								if(DefaultLogger.getLevel()>=DefaultLogger.VERBOSE) {
						    		DefaultLogger.logV("[" + _interfaceId + "]"
											+ "found encoded string [" + codes + "]");
						    	}
								byte[] bc = Encoder.decode(codes);
								if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
									DefaultLogger.logT("[" + _interfaceId + "] decoded bytes");
									DefaultLogger.logT("["
											+ _interfaceId + "]"
											+ HexUtil.dump(bc));
								}
								array[i][ii] = (String) Utility.getObject(bc);
								if(DefaultLogger.getLevel()>=DefaultLogger.VERBOSE) {
						    		DefaultLogger.logV("[" + _interfaceId + "]"
											+ "decoded string [" + array[i][ii] + "]");
						    	}
							}						
						}
					}
				}
				
					
				PreparedSQLTransformerWithFilter transformer = new PreparedSQLTransformerWithFilter();
				SQLOutput2[] ret = transformer.transform(array, inStru, rule,
						outStru, dbService, crud, _projectName, "0");
				long end = System.currentTimeMillis();
				if(DefaultLogger.getLevel()>=DefaultLogger.NORMAL) {
		    		DefaultLogger.logN("[" + _interfaceId + "]"
					 + "transform time[" + (end - start) + "]");
		    	}
				// Same table name replacement as in the binary branch: upsert types 4 and 5 return
				// two outputs, every other type returns one.
				if (crudType == 4 || crudType == 5) {
					String[] orgsql = ret[0].getSqls();
					String[] newsql = replaceTableName(orgsql);
					ret[0].setSqls(newsql);
					orgsql = ret[1].getSqls();
					newsql = replaceTableName(orgsql);
	 				ret[1].setSqls(newsql);
				}
				else {
					String[] orgsql = ret[0].getSqls();
					String[] newsql = replaceTableName(orgsql);
	 				ret[0].setSqls(newsql);
				}
				
				switch (crudType) {
				case INSERT:
				case 8:			
					map.put(CRUD_INSERT, ret[0]);
					break;
				case UPDATE:
				case 10:
					map.put(CRUD_UPDATE, ret[0]);
					break;

				case 2:
				case 9:
					map.put(CRUD_DELETE, ret[0]);
					break;
				case 4:
					map.put(CRUD_INSERT, ret[0]);
					map.put(CRUD_UPDATE, ret[1]);
					break;
				case 5:
					map.put(CRUD_INSERT, ret[0]);
					map.put(CRUD_UPDATE, ret[1]);
					break;
				
				case 13:			
				case 14:			
					map.put(CRUD_DYNAMIC, ret[0]);
					break;
				case 11:			
				case 12:			
					map.put(CRUD_USER, ret[0]);
					break;
				}
			}

			if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
				DefaultLogger.logT("< DBTargetAction.transform(List)");
			}
			
			return map;
		} catch (Exception e) {
			DefaultLogger.logE(e, "transform failed");
			throw new DeferredException(ErrorCode.DFD_TARGET_SQL_TRANSFORMER_ERROR,
					e.getMessage(), e);
		}
	}

	/**
	 * Does nothing unless the template is concurrent. It needs a numeric startID, polls shouldGo
	 * every 50 ms until the previous unit is committed or WAIT_TIMEOUT is reached, and then
	 * updates this unit's commit_tbl row through commitAction.getResults.
	 */
	public void updateCommitTable(DBTargetAction commitAction,
			String integrationServiceId, String startID, String endID, int count) throws Exception{

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> DBTargetAction.updateCommitTable(DBTargetAction, String, String, String, int)");
		}
		
		if (_manager == null) {
			initRule();
		}
		
		if (!_template.isConcurrent()) {
			return;
		}
				
		int waitcount = 0;
		
		Date current = new Date();
		
		// The parameter order follows the placeholders below: realcount, rstartsequence,
		// rendsequence, iscompleted "T", lastupdated timestamp, then the where clause: serviceId,
		// procdate (bizDate, or today as yyyyMMdd), startsequence and endsequence.
		Object param[] = new Object[9];
		param[0] = new Integer(count);
		param[1] = _startSequence;
		param[2] = _endSequence;
		param[3] = "T";
		param[4] = Utility.getFormattedDate("yyyyMMddHHmmssSSS", new Date());
		param[5] = integrationServiceId;
		if (_bizDate == null) {
			param[6] = Utility.getFormattedDate("yyyyMMdd", current);
		} else {
			param[6] = _bizDate;
		}
		param[7] = startID;
		param[8] = endID;
		
		// A non-numeric or null startID makes Long.parseLong throw NumberFormatException; the
		// method then returns without waiting and without updating the commit table.
		try {
			Long.parseLong(startID);
		} catch (Exception nfe) {
			if (nfe instanceof NumberFormatException) {
				DefaultLogger.logE(nfe, "key field is not multi sequential async type." + "[" + startID+ "]");
				return;
			}
		}
		
		if(DefaultLogger.getLevel()>=DefaultLogger.NORMAL) {
			DefaultLogger.logN("[" + _interfaceId + "]"
					+ " service["+integrationServiceId+"] is multi sequential async type. check previous data committed" 
					+ " [" + startID + "]");
		}

		// wait in 50ms steps until the previous unit is committed
		while (true) {
			
			// waitcount counts milliseconds in steps of 50, so with a WAIT_TIMEOUT of 1000 the
			// loop polls 20 times before throwing the timeout error.
			if (waitcount >= DeferredConstants.WAIT_TIMEOUT) {
				throw new DeferredException(ErrorCode.DFD_TGT_TIMEOUT_ERROR,
						"previous data[" + startID
								+ "] is not committed until wait timeout.");

			}
			
			// The process date takes part in the commit lookup only when the sequence init
			// condition is in use.
			boolean needCheckProcDate = _sequenceInitConditionUsed;
			
			// shouldGo receives startID as its end-sequence argument, so it looks for a committed
			// unit whose end sequence equals this unit's start.
			if (shouldGo(integrationServiceId, _bizDate, startID, needCheckProcDate)) {
				break;
			}

			Thread.sleep(50L);
			waitcount += 50;

		}
		
		// 분할검색정보를 갱신해 준다.
		String query = "update commit_tbl"
				+ " set realcount = ?, rstartsequence = ?, rendsequence = ?, iscompleted = ?, lastupdated = ? "
				+ " where serviceId = ? and procdate = ? and startsequence = ? and endsequence = ?";
		
		commitAction.getResults(query, param);
		
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("< DBTargetAction.updateCommitTable(DBTargetAction, String, String, String, int)");
		}
	}

	/**
	 * Crud types 8, 12 and 14 treat a duplicate-key error as not failing the row; every other type
	 * returns false.
	 */
	private boolean ignoreDup(){
		boolean ignoreDup = false;
		if (crudType == 8 || crudType == 12
				|| crudType == 14) {
			ignoreDup = true;
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN("ignore duplication error in deferred db service is defined. ignore duplication");
			}
		}
		return ignoreDup;
	}
	
	// processes text (String[]) rows
	private boolean insert1(HashMap map, List input, DataStructure inStru, int sectionNo,
			SectionInfo section,String prefix) {
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> DBTargetAction.insert1(HashMap, List, DataStructure, int, SectionInfo, String)");
		}
		
		SQLOutput2 sql = null;
		SQLOutput2 sql2 = null;

		String query = "INSERT";
		
		if (crudType == INSERT || crudType == 8) {
			sql = (SQLOutput2) map.get(CRUD_INSERT);
		} else if (crudType == UPDATE || crudType == 10) {
			sql = (SQLOutput2) map.get(CRUD_UPDATE);
			query = "UPDATE";
		} else if (crudType == 4) {
			sql = (SQLOutput2) map.get(CRUD_UPDATE);
			sql2 = (SQLOutput2) map.get(CRUD_INSERT);
			query = "UPSERT";
		} else if (crudType == 5) {
			sql2 = (SQLOutput2) map.get(CRUD_UPDATE);
			sql = (SQLOutput2) map.get(CRUD_INSERT);
			query = "UPSERT";
		} else if (crudType == 2 || crudType == 9) {
			sql = (SQLOutput2) map.get(CRUD_DELETE);
			query = "DELETE";
		} else if (crudType == 13 || crudType == 14) {
			sql = (SQLOutput2) map.get(CRUD_DYNAMIC);
			query = "DYNAMIC";
		} else if (crudType == 11 || crudType == 12) {
			sql = (SQLOutput2) map.get(CRUD_USER);
			query = "USERSQL";
		}
		
		if(DefaultLogger.getLevel()>=DefaultLogger.NORMAL) {
			DefaultLogger.logN("[" + _interfaceId + "]"+"[" + query + "]" + prefix 
					+"record count to be processed ["+sql.getCount()+"]");
		
			// Dynamic types can pick a different statement for each row, so all three slots are
			// logged.
			if ((crudType == 13 || crudType == 14)) {
				DefaultLogger.logN("[" + _interfaceId + "]" + prefix
						+ "insert query : " + sql.getSql(INSERT));
				DefaultLogger.logN("[" + _interfaceId + "]" + prefix
						+ "update query : " + sql.getSql(UPDATE));
				DefaultLogger.logN("[" + _interfaceId + "]" + prefix
						+ "delete query : " + sql.getSql(2));
			}
			else {
				if (sql != null) {
				    String[] sqls = sql.getSqls();
				    for(int ii=0; ii<sqls.length; ii++) {
				    	if (sqls[ii] == null) continue;
				    	DefaultLogger.logN("[" + _interfaceId + "]" + prefix
								+ " query {} : {}", ii, sqls[ii]);
				    }
				}
				if (sql2 != null) {
					String[] sqls = sql2.getSqls();
				    for(int ii=0; ii<sqls.length; ii++) {
				    	if (sqls[ii] == null) continue;
				    	DefaultLogger.logN("[" + _interfaceId + "]" + prefix
								+ " query {} : {}", ii, sqls[ii]);
				    }
				}
			}
		}
				
		int size = sql.getCount();
		
		if(DefaultLogger.getLevel()>=DefaultLogger.NORMAL) {
			DefaultLogger.logN("[" + _interfaceId + "]" +"[" + query + "]" + prefix 
					+ "target record count ["+size+"]");
		}

		// The checkpoint property defaults to 3. Only with value 2 is the commit table updated
		// here, before any row runs, using the transformed row count. A failure records the error
		// and returns false without running rows.
		if (_template.isConcurrent()) {
			int checkpoint = Common.getPropertyInt("deferred.multisequence.checkpoint",3);
			if (checkpoint == 2) {
				// 분할검색정보를 갱신해 준다.
				if (splited_start != null && splited_end != null) {
					try {
						updateCommitTable(commitAction, _interfaceId, splited_start,splited_end, size);
					} catch (Exception e) {
						DefaultLogger.logE(e,"failed to check commit table");
						Exception ex = processError(sectionNo,prefix, "", -1, e, new String[]{ splited_start, splited_end });
						return false;
					}
				}
			} // end if - for checkpoint
		} // end if - for algorithm

		long start = System.currentTimeMillis();

		RuntimeContext context = RuntimeContextFactory.getRuntimeContext();

		for (int ii = 0; ii < size; ii++) {

			// The current row index is published to the runtime context so that code running
			// during the statement can see which row is being processed.
			context.set(RuntimeContext.RECORDINDEX, ii + "");
			SQLParamData pd = sql.getParams(ii);
		
			// The row's query type selects its statement slot. User SQL types 11 and 12 always use
			// slot 0.
			int para = pd.getQueryType();
			Object[] value = pd.getValues();

			String pssql = null;						
			if(para == 11 || para == 12){	
				pssql = sql.getSql(0);
			}
			else{	
				pssql = sql.getSql(para);
			}			
			
			if(DefaultLogger.getLevel()>=DefaultLogger.VERBOSE) {
	    		DefaultLogger.logV("[" + _interfaceId + "]"
						+ " query type [" + para + "]" 
						+ "current query : " + pssql);
	    	}
			
			if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
				StringBuffer sb = new StringBuffer();
				for (int jj = 0; value != null && jj < value.length; jj++) {
					sb.append(jj).append("=").append(value[jj]);
					if (jj != value.length - 1) {
						sb.append(",");
					}
				}
				if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
					DefaultLogger.logT(sb.toString());
				}
			}

			try {

				// A result of 0 or less is tolerated for crud types 9, 10 and 14. Example: an
				// update that matches no row under type 10 adds 1 to successCount (below) and 1 to
				// jobFailCount.
				int results = put(pssql, value);
				if (results <= 0) {
					if (crudType == 9 || crudType == 10 || crudType == 14) {
						DefaultLogger.logN("[" + _interfaceId + "]" +"update count is less than 1, but crud type is delete and ignore. just skip");
						section.jobFailCount++;
					} else {

						// Every type other than 4 treats a row count of 0 as a failure and goes to
						// the catch block. Type 4 runs the insert from sql2 for the same row
						// index, and that insert's own count is not checked.
						if (crudType != 4) {
							throw new SQLException("CRUD TYPE ["+ crudType +"][" + query +"] " + results + " rows are executed..");
						}

						// Merge 처리일때 update 결과가 없으면 insert 처리
						pd = sql2.getParams(ii);
						value = pd.getValues();
						para = pd.getQueryType();
						pssql = sql2.getSql(para);
						
						if(DefaultLogger.getLevel()>=DefaultLogger.VERBOSE) {
			    		DefaultLogger.logV("[" + _interfaceId + "]" 
		    				+ "[P] try insert after update failed for upsert operation : {}",pssql);
			    		}
						
						put(pssql,  value);
						section.jobSuccessCount++;

					}
				} else {
					section.jobSuccessCount++;
				}

				// successCount counts rows that did not fail; jobSuccessCount counts only rows
				// that changed data.
				section.successCount++;
			} catch (Exception e) {
				DefaultLogger.logW("[" + _interfaceId + "] "+ prefix + " error sql[{}] : {}", ii, pssql);
				DefaultLogger.logW("[" + _interfaceId + "] "+ prefix + " {}", e.getMessage());
				// The root cause is what the duplicate-key check and the error file see.
				Throwable t = Utility.findCause(e);

				String contextId = (String) context.get(RuntimeContext.CONTEXTID);
				// For type 5, any failure of the insert, not only a duplicate key, leads to an
				// update attempt for the same row with sql2's values.
				if (crudType == 5) {
					if(DefaultLogger.getLevel()>=DefaultLogger.VERBOSE) {
			    		DefaultLogger.logV("[" + _interfaceId + "]"+"[P] try update :"
			    				 + sql2.getSql(UPDATE));
			    	}
					pd = sql2.getParams(ii);
					Object[] value2 = pd.getValues();
					int para2 = pd.getQueryType();
					String pssql2 = sql2.getSql(para2);

					try {
						int rets =put(pssql2, value2);
						if (rets > 0) {
							section.successCount++;
							section.jobSuccessCount++;
						} else {
							processError(sectionNo,prefix, pssql2, ii, e, value2);
							if (isAll) {
								DefaultLogger.logE("[" + _interfaceId + "]"+"failed to update after integrity violation for "
										+ _interfaceId + " execute result is 0");
								// Under isAll, a section of 50 rows ends as success 0, fail 50,
								// jobSuccess 0, jobFail 50, and false stops the loop.
								section.successCount = 0;
								section.failCount = size;
								section.jobSuccessCount = 0;
								section.jobFailCount = size;
								return false;
							}
							section.failCount++;
							section.jobFailCount++;
							
							
							Exception ex2 =new SQLException("CUD["+para2+"] "
									+ rets + " rows are executed..");
							
							// If the error row cannot be handed off or written (for example an
							// ignore pattern matches or there are no key columns), the section is
							// marked all-failed even when isAll is false.
							try {
								justLogError(contextId, para2, ex2, pssql2, value2, "0." + ii);
							} catch (DeferredException ede) {
								DefaultLogger.logE(ede, "failed to record error. all data rollback.");
								section.successCount = 0;
								section.failCount = size;
								section.jobSuccessCount = 0;
								section.jobFailCount = size;
								return false;
							}
							
							
						}
					} catch (Exception e1) {
						// When the fallback update throws, both the insert failure and the update
						// failure go into errList.
						Exception ex2 = e1;
						Exception ex = processError(sectionNo,prefix, pssql, ii, e, value);
						Exception ex3 = processError(sectionNo,prefix, pssql2, ii, ex2, value2);
						if (isAll) {
							section.successCount = 0;
							section.failCount = size;
							section.jobSuccessCount = 0;
							section.jobFailCount = size;
							return false;
						} else {
							t = Utility.findCause(ex2);
							
							section.failCount++;
							section.jobFailCount++;
							
							try {
								justLogError(contextId, para2, t, pssql2, value2, "0." + ii);
							} catch (DeferredException ede) {
								DefaultLogger.logE(ede, "failed to record error. all data rollback.");
								section.successCount = 0;
								section.failCount = size;
								section.jobSuccessCount = 0;
								section.jobFailCount = size;
								return false;
							}
						}
					}
				} else {
					// Under isAll, a duplicate key tolerated by ignoreDup still counts as a
					// success and processing continues; any other failure ends the section as
					// all-failed.
					if (isAll) {
						processError(sectionNo,prefix, pssql, ii, e, value);
						
						boolean ignoreDup = false; 
						if( t instanceof SQLException && Utility.isSQLDuplicated((SQLException) t) ) {
							ignoreDup = ignoreDup();
						}
						if (!ignoreDup) {
							section.successCount = 0;
							section.failCount = size;
							section.jobSuccessCount = 0;
							section.jobFailCount = size;
							return false;
						} else {
							section.successCount++;
							section.jobFailCount++;
						}
					} else {
						// 1. record에러 정보 저장
						// 2. 에러건수 증가
						// 3. 다음건 처리로 이동...

						processError(sectionNo,prefix, pssql, ii, e, value);
						
					    boolean ignoreDup = false; 
						if( t instanceof SQLException && Utility.isSQLDuplicated((SQLException) t) ) {
							ignoreDup = ignoreDup();
						}
						// A tolerated duplicate is neither written to the error file nor counted
						// as a failure.
						if (ignoreDup) {
							section.successCount++;
							section.jobFailCount++;
						} else {
							section.failCount++;
							section.jobFailCount++;
							
							try {
								justLogError(contextId, para, t, pssql, value, "0." + ii);
							} catch (DeferredException ede) {
								DefaultLogger.logE(ede, "failed to record error. all data rollback.");
								section.successCount = 0;
								section.failCount = size;
								section.jobSuccessCount = 0;
								section.jobFailCount = size;
								return false;
							}
						}
					}
				}
			}
			
			// Measured from before the loop, so each log line shows the total time so far, not the
			// time for one row.
			if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
				long end = System.currentTimeMillis();
				DefaultLogger.logT("db update time [" + (end - start) + "]");
			}
		}

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("< DBTargetAction.insert1(HashMap, List, DataStructure, int, SectionInfo, String)");
		}
		
		return true;
		
	}

	// processes binary (DSObject) rows
	protected boolean insert2(HashMap map, List input, DataStructure inStru, int sectionNo,
			SectionInfo section,String prefix) {
		
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> DBTargetAction.insert2(HashMap, List, DataStructure, int, SectionInfo, String)");
		}
		
		SQLOutput3 sql = null;
		SQLOutput3 sql2 = null;

		String query = "INSERT";
		
		if (crudType == INSERT || crudType == 8) {
			sql = (SQLOutput3) map.get(CRUD_INSERT);
		} else if (crudType == UPDATE || crudType == 10) {
			sql = (SQLOutput3) map.get(CRUD_UPDATE);
			query = "UPDATE";
		} else if (crudType == 4) {
			sql = (SQLOutput3) map.get(CRUD_UPDATE);
			sql2 = (SQLOutput3) map.get(CRUD_INSERT);
			query = "UPSERT";
		} else if (crudType == 5) {
			sql2 = (SQLOutput3) map.get(CRUD_UPDATE);
			sql = (SQLOutput3) map.get(CRUD_INSERT);
			query = "UPSERT";
		} else if (crudType == 2 || crudType == 9) {
			sql = (SQLOutput3) map.get(CRUD_DELETE);
			query = "DELETE";
		} else if (crudType == 13 || crudType == 14) {
			sql = (SQLOutput3) map.get(CRUD_DYNAMIC);
			query = "DYNAMIC";
		} else if (crudType == 11 || crudType == 12) {
			sql = (SQLOutput3) map.get(CRUD_USER);
			query = "USERSQL";
		} else {
			DefaultLogger.logE("[" + _interfaceId + "]" + " Unknown crud {}",crudType);
			return false;
		}
		
		if(DefaultLogger.getLevel()>=DefaultLogger.NORMAL) {
			DefaultLogger.logN("[" + _interfaceId + "]" +"[" + query + "]" + prefix 
					+" record count to be processed ["+sql.getCount()+"]");
		
			if ((crudType == 13 || crudType == 14)) {
				DefaultLogger.logN("[" + _interfaceId + "]" + prefix
						+ " insert query : " + sql.getSql(INSERT));
				DefaultLogger.logN("[" + _interfaceId + "]" + prefix
						+ " update query : " + sql.getSql(UPDATE));
				DefaultLogger.logN("[" + _interfaceId + "]" + prefix
						+ " delete query : " + sql.getSql(2));
			}
			else {
				if (sql != null) {
				    String[] sqls = sql.getSqls();
				    for(int ii=0; ii<sqls.length; ii++) {
				    	if (sqls[ii] == null) continue;
				    	DefaultLogger.logN("[" + _interfaceId + "]" + prefix
								+ " query {} : {}", ii, sqls[ii]);
				    }
				}
				if (sql2 != null) {
					String[] sqls = sql2.getSqls();
				    for(int ii=0; ii<sqls.length; ii++) {
				    	if (sqls[ii] == null) continue;
				    	DefaultLogger.logN("[" + _interfaceId + "]" + prefix
								+ " query {} : {}", ii, sqls[ii]);
				    }
				}
			}
		}
				
		int size = sql.getCount();
		
		if(DefaultLogger.getLevel()>=DefaultLogger.NORMAL) {
			DefaultLogger.logN("[" + _interfaceId + "]" +"[" + query + "]" + prefix 
					+"target record count ["+size+"]");
		}

		if (_template.isConcurrent()) {
			int checkpoint = Common.getPropertyInt("deferred.multisequence.checkpoint",3);
			if (checkpoint == 2) {
				// 분할검색정보를 갱신해 준다.
				if (splited_start != null && splited_end != null) {
					try {
						updateCommitTable(commitAction, _interfaceId, splited_start,splited_end, size);
					} catch (Exception e) {
						DefaultLogger.logE(e,"failed to check commit table");
						Exception ex = processError(sectionNo,prefix, "", -1, e, new String[]{ splited_start, splited_end });
						return false;
					}
				}
			} // end if - for checkpoint
		} // end if - for algorithm

		long start = System.currentTimeMillis();

		RuntimeContext context = RuntimeContextFactory.getRuntimeContext();

		// Holds the DSObject of the last row processed; after the loop only its size is used, for
		// the summary log.
		DSObject vals = null;
		
		for (int ii = 0; ii < size; ii++) {

			context.set(RuntimeContext.RECORDINDEX, ii + "");
			vals = sql.getParams(ii);
			int para = sql.getCrudType(ii);
			Object[] value = sql.getValues(ii);
								
			String pssql = null;
		    if(para == 11 || para == 12){		    	
		    	pssql = sql.getSql(0);
		    }
			else{	
				pssql = sql.getSql(para);
			}				

			if(DefaultLogger.getLevel()>=DefaultLogger.VERBOSE) {
	    		DefaultLogger.logV("[" + _interfaceId + "]"
						+ "query type [" + para + "]" 
						+ " current query : " + pssql);
	    	}
			
			if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
				StringBuffer sb = new StringBuffer();
				for (int jj = 0; value != null && jj < value.length; jj++) {
					sb.append(jj).append("=").append(value[jj]);
					if (jj != value.length - 1) {
						sb.append(",");
					}
				}
				if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
					DefaultLogger.logT(sb.toString());
				}
			}

			try {

				int results = put(pssql, value);
				
				if (results <= 0) {
					// Crud types 9, 10 and 14 accept a row count of 0 as in insert1: success but
					// not a job success.
					if (crudType == 9 || crudType == 10 || crudType == 14) {
						DefaultLogger.logN("[" + _interfaceId + "]" +"update count is less than 1, but crud type is delete and ignore. just skip");
						section.jobFailCount++;
					} else {

						if (crudType != 4) {
							throw new SQLException("CUD["+ crudType +"][" + query +"] " + results + " rows are executed..");
						}
						// Merge 처리일때 update 결과가 없으면 insert 처리
						vals = sql2.getParams(ii);
						para = sql2.getCrudType(ii);
						pssql = sql2.getSql(para);
						value = sql2.getValues(ii);
												
						if(DefaultLogger.getLevel()>=DefaultLogger.VERBOSE) {
			    		DefaultLogger.logV("[" + _interfaceId + "]" 
		    				+"[P] try insert after update failed for upsert operation : {}",pssql);
			    		}
												
						put(pssql,  value);
						section.jobSuccessCount++;

					}
				} else {
					section.jobSuccessCount++;
				}

				section.successCount++;
			} catch (Exception e) {
				DefaultLogger.logW("[" + _interfaceId + "] "+ prefix + " error sql[{}] : {}", ii, pssql);
				DefaultLogger.logW("[" + _interfaceId + "] "+ prefix + " {}", e.getMessage());
				Throwable t = Utility.findCause(e);

				String contextId = (String) context.get(RuntimeContext.CONTEXTID);
				// As in insert1, any insert failure under type 5 leads to an update attempt with
				// sql2's values for the same row.
				if (crudType == 5) {
					if(DefaultLogger.getLevel()>=DefaultLogger.VERBOSE) {
			    		DefaultLogger.logV("[" + _interfaceId + "]"+"[P] try update :"
			    				 + sql2.getSql(UPDATE));
			    	}					
					vals = sql2.getParams(ii);
					Object[] value2 = sql2.getValues(ii);
					int para2 = sql2.getCrudType(ii);
					String pssql2 = sql2.getSql(para2);

					try {
						int rets =put(pssql2, value2);
						if (rets > 0) {
							section.successCount++;
							section.jobSuccessCount++;
						} else {
							processError(sectionNo,prefix, pssql2, ii, e, value2);
							
							if (isAll) {
								DefaultLogger.logE("[" + _interfaceId + "]" +" failed to update after integrity violation for "
										+ _interfaceId + " execute result is 0");
								section.successCount = 0;
								section.failCount = size;
								section.jobSuccessCount = 0;
								section.jobFailCount = size;
								return false;
							}
							section.failCount++;
							section.jobFailCount++;
							
							Exception ex2 =new SQLException("CUD["+para2+"] "
									+ rets + " rows are executed..");
							
							try {
								justLogError(contextId, para2, ex2, pssql2, value2, "0." + ii);
							} catch (DeferredException ede) {
								DefaultLogger.logE(ede, "failed to record error. all data rollback.");
								section.successCount = 0;
								section.failCount = size;
								section.jobSuccessCount = 0;
								section.jobFailCount = size;
								return false;
							}
							
							
						}
					} catch (Exception e1) {
						Exception ex2 = e1;
						Exception ex = processError(sectionNo,prefix, pssql, ii, e, value);
						Exception ex3 = processError(sectionNo,prefix, pssql2, ii, ex2, value2);
						if (isAll) {
							section.successCount = 0;
							section.failCount = size;
							section.jobSuccessCount = 0;
							section.jobFailCount = size;
							return false;
						} else {
							t = Utility.findCause(ex2);
							
							section.failCount++;
							section.jobFailCount++;
							
							try {
								justLogError(contextId, para2, t, pssql2, value2, "0." + ii);
							} catch (DeferredException ede) {
								DefaultLogger.logE(ede, "failed to record error. all data rollback.");
								section.successCount = 0;
								section.failCount = size;
								section.jobSuccessCount = 0;
								section.jobFailCount = size;
								return false;
							}
							
						}
					}
				} else {
					// Same rule as insert1: under isAll, only a duplicate key tolerated by
					// ignoreDup keeps the section going.
					if (isAll) {
						processError(sectionNo,prefix, pssql, ii, e, value);
						
						boolean ignoreDup = false; 
						if( t instanceof SQLException && Utility.isSQLDuplicated((SQLException) t) ) {
							ignoreDup = ignoreDup();
						}
						if (!ignoreDup) {
							section.successCount = 0;
							section.failCount = size;
							section.jobSuccessCount = 0;
							section.jobFailCount = size;
							return false;
						} else {
							section.successCount++;
							section.jobFailCount++;
						}
					} else {
						// 1. record에러 정보 저장
						// 2. 에러건수 증가
						// 3. 다음건 처리로 이동...

						processError(sectionNo,prefix, pssql, ii, e, value);
						
					    boolean ignoreDup = false; 
						if( t instanceof SQLException && Utility.isSQLDuplicated((SQLException) t) ) {
							ignoreDup = ignoreDup();
						}
						if (ignoreDup) {
							section.successCount++;
							section.jobFailCount++;
						} else {
							section.failCount++;
							section.jobFailCount++;
							
							try {
								justLogError(contextId, para, t, pssql, value, "0." + ii);
							} catch (DeferredException ede) {
								DefaultLogger.logE(ede, "failed to record error. all data rollback.");
								section.successCount = 0;
								section.failCount = size;
								section.jobSuccessCount = 0;
								section.jobFailCount = size;
								return false;
							}
						}
					}
				}
			}
			
			if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
				long end = System.currentTimeMillis();
				DefaultLogger.logT("db update time [" + (end - start) + "]");
			}
		}

		// If the last row fell back to sql2, vals holds sql2's DSObject, so the reported
		// transformed count comes from that object.
		int vSize = 0;
		if(vals!=null){
			vSize = vals.getSize();
		}
		if(DefaultLogger.getLevel()>=DefaultLogger.NORMAL){	
			DefaultLogger.logN("[" + _interfaceId + "]"+"original input record count is " + input.size()
							+ ", transformed record count is " + vSize
							+ ", query execution count is " + section.successCount);
		}
		
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("< DBTargetAction.insert2(HashMap, List, DataStructure, int, SectionInfo, String)");
		}
		
		return true;
	}

    // hands a failed record to the configured exception handler, or appends it to the error file
    private void justLogError(String contextId, int para, Throwable t, String pssql, Object[] value, String index) throws DeferredException {
        String classname = Common.getProperty("common.exceptionhandler.db." + _intf.getId());
        
        boolean handled = false;

        if (Common.getPropertyBoolean("common.exceptionhandler.used") && classname != null && classname.trim().length() > 0) {
            if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                DefaultLogger.logN("deferred db exception handler is defined[" +classname+ "]");
            }
            try {
                IExceptionHandler handler = (IExceptionHandler)ISMClassLoader.newInstance(classname);
                
                handler.handleTargetException(Constants.DEFERRED_INF, _intf, dbService, index, pssql, value, t);
                handled = true;
            } catch(Exception e) {
                DefaultLogger.logE(e, "failed to load exception handler");
            }
        }
        
        if (!handled) {
            // A non-SQL error is recorded with state "NOTSQLSTATE" and a SQLException without a
            // state with "UNKNOWN". The state is then checked against the ignore patterns with
            // find, so a pattern such as "^23" matches any state beginning with 23.
            String sqlState = "NOTSQLSTATE";
            
            if (t instanceof SQLException) {
                sqlState = ((SQLException)t).getSQLState();
                if (sqlState == null) sqlState = "UNKNOWN";
            }
            
            DefaultLogger.logE("SQLState : {}", sqlState);

            if (ignoreHandleList != null) {
                for (Iterator iter = ignoreHandleList.iterator(); iter
                        .hasNext();) {
                    Pattern pattern = (Pattern) iter.next();
                    Matcher matcher = pattern.matcher(sqlState);
                    if (matcher.find()) {
                        throw new DeferredException(
                                ErrorCode.DB_FETCH_DATA_ERROR, "ignore handle SQLState : " + sqlState + " - " + pattern.pattern(), t);
                    }

                }
            }

            // Record layout by query type. Insert keeps only the values whose field in _mfgms has
            // a normal key type, matched by position. Update skips the first pkcnt values, where
            // pkcnt counts fields whose key type is not normal. Delete keeps every value. Example:
            // 5 fields with 2 of another key type means an update record starts at value index 2.
            int column = 0;
            StringBuffer sb = new StringBuffer(); 
            if (para == INSERT) {
                for (int jj = 0; value != null && jj < value.length; jj++) {
                    if (_mfgms[jj].getKeyType() == Constants.KEY_NORMALKEY) {

                        if (value[jj] == null) {
                            sb.append("<__NULL__>\u0014");
                        } else {
                            sb.append(Utility.convertCRLF(value[jj].toString())).append("\u0014");
                        }
                        column++;
                    }
                }
            } else if (para == UPDATE) {
                int pkcnt = 0;
                for (int jj = 0; _mfgms != null && jj < _mfgms.length; jj++) {
                    if (_mfgms[jj].getKeyType() != Constants.KEY_NORMALKEY) {
                        pkcnt++;
                    }
                }
                for (int jj = pkcnt; value != null && jj < value.length; jj++) {
                    if (value[jj] == null) {
                        sb.append("<__NULL__>\u0014");
                    } else {
                        sb.append(Utility.convertCRLF(value[jj].toString())).append("\u0014");
                    }
                    column++;
                }
            } else if (para == 2) {
                for (int jj = 0; value != null && jj < value.length; jj++) {
                    if (value[jj] == null) {
                        sb.append("<__NULL__>\u0014");
                    } else {
                        sb.append(Utility.convertCRLF(value[jj].toString())).append("\u0014");
                    }
                    column++;
                }
            } else if (para == 11 || para == 12) {                    
                // User SQL types cannot be mapped back to field values, so no record is written
                // and the caller treats this as a failure to log the row.
                throw new DeferredException(ErrorCode.DB_FETCH_DATA_ERROR, 
                        "failed to log error record. USER SQL Type", t);
            } else {
                throw new DeferredException(ErrorCode.DB_FETCH_DATA_ERROR, 
                        "failed to log error record. unknown sql crud type : " + para, t);
            }
                        
            // A record without a single data column is refused, which also makes the caller fail
            // the section.
            if (column == 0) {
                throw new DeferredException(ErrorCode.DB_FETCH_DATA_ERROR, 
                        "key data does not exist.", t);
            }
            
            String msg = t.getMessage();
            
            if (msg != null) {
                msg = Utility.convertCRLF(msg.trim());
            } else {
                msg = "error message is null.";
            }
            
            sb.append(sqlState).append("\u0014")
            .append(Utility.getFormattedDate("yyyyMMddHHmmssSSS", new Date())).append("\u0014")
            .append(msg).append("\u0014");
                        
            // Error files go to an error folder under the fetch path, one per interface, context,
            // target index and file index. The file is opened in append mode so that rows from the
            // same run collect in the same file.
            String path = Common.replaceEnv(Common.getProperty(Common._KEY_DFD_FETCH_PATH));
            path += "/error/";
            File dir = new File(path);
            dir.mkdirs();
            
            String fileIdx = (String)RuntimeContextFactory.getRuntimeContext().get(RuntimeContext.FILEINDEX);
            if(fileIdx == null) fileIdx = "0"; //default
            File errorFile = new File(path + _interfaceId + "." + contextId + "." + _targetIndex + "." + fileIdx);
            FileOutputStream fout = null;
            try {
                fout = new FileOutputStream(errorFile, true);
                fout.write(sb.toString().getBytes());
                fout.write("\n".getBytes());
            } catch (IOException ie) {
                DefaultLogger.logE(ie, "failed to log error record to error file[" + errorFile.getAbsolutePath() + "]");

                throw new DeferredException(
                        ErrorCode.DB_FETCH_DATA_ERROR,
                        "failed to log error record to error file[" + errorFile.getAbsolutePath() + "]",
                        ie);
            } finally {
                if (fout != null) {
                    try {
                        fout.close();
                    } catch (Exception e) {
                    }
                }
            }
        }		
    }

	/**
	 * Runs one statement through getResults and returns its affected-row count. With the debug
	 * timeout property on, it then sleeps for a time picked by the current milliseconds mod 8: a
	 * time ending in 3 gives index 3 and 70 s. Interruptions during that sleep are ignored.
	 */
	private int put(String pssql, Object[] value) throws Exception  {

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> DBTargetAction.put(String, Object[], int)");
		}
		
		int result = getResults(pssql, value);	
		
		if(Common.getPropertyBoolean("deferred.debug.timeout")){
			try {
				 int[] tmout = new int[] {10,30,50,70,90,110,130,150};
				 int idx = (int)(System.currentTimeMillis()%8);
				 DefaultLogger.logN("[" + _interfaceId + "]"
						+"debug mode and timeout mode is on. just sleep after db operation per row for "+tmout[idx]);
			     Thread.sleep(tmout[idx]*1000);
			 }
			 catch (Exception e) {
			 }
		}
		
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("< DBTargetAction.put(String, Object[], int) : " + result);
		}
		
		return result;
	}

	/**
	 * Decides whether this unit may write its commit row. A new handler is created on each poll,
	 * and the default handler is used when the configured class cannot be loaded. A first unit
	 * always proceeds; otherwise it proceeds only once at least one commit row matches the service
	 * and end sequence, plus the process date when required.
	 */
	private boolean shouldGo(String integrationServiceId, String procDate, String endID, boolean needCheckProcDate) {
		
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> DBTargetAction.shouldGo(String, String, String, boolean)");
		}
		
		String classname = Common.getProperty("deferred.multisequence.handler",
													"com.galtetia.deferred.process.DefaultSequenceHandler");
		MultiSequenceHandler handler = null;
		
		try {
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN("__DD load multi sequence handler class " + classname);
			}
			handler = (MultiSequenceHandler) Class.forName(classname).newInstance();
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to load MultiSequenceHandler");
			DefaultLogger.logE("use default handler");
			handler = new DefaultSequenceHandler();			
		}
		
		boolean result = false;
		
		if(handler.isFirst(String.valueOf(endID))){
			
			DefaultLogger.logN("[" + _interfaceId + "]"+" first unit. go on");
			
			result = true;
	
		}else{
		
			// The process date is set on the lookup object only when it is part of the match, so
			// countByCommit filters by service, end sequence and, optionally, date.
			COMMITTBL_H commit = new COMMITTBL_H();
			
			if (needCheckProcDate) {
				commit.setProcDate(procDate);
			}
			
			commit.setServiceId(integrationServiceId);
			commit.setEndSequence(endID);
			
			CommitTableDao commitDao = new CommitTableDao();
			
			if (needCheckProcDate) {
				int count = commitDao.countByCommit(commit);
				if (count > 0) {
					result = true;
				}
			} else {
				int count = commitDao.countByEndSequence(integrationServiceId, endID);
				if (count > 0) {
					result = true;
				}
			}
		
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
				DefaultLogger
					.logV("[" + _interfaceId + "]"+"previous unit was not processed until now.[" + endID + "]");
			}
		}
		
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("< DBTargetAction.shouldGo(String, String, String, boolean)");
		}
		
		return result;
	}
	
	/**
	 * Fills the fields shared by every deferred error record: today's process date, the target
	 * system id, the current timestamp, the interface id and version 1.
	 */
	protected LogDeferredError_H createErrorRecord() {
		LogDeferredError_H status = new LogDeferredError_H();
		status.setProcessDate(Utility.getFormattedDate("yyyyMMdd", new Date()));
		status.setAppId(_systemId);
		status.setStartMessageTime(Utility.getFormattedDate("yyyyMMddHHmmssSSS", new Date()));
		status.setIntegrationServiceId(_intf.getId());
		status.setVersion(1);
		return status;
	}

	
	/**
	 * Runs the rows with the insert method that matches the row format, using the same property as
	 * transform, because insert1 and insert2 cast the map values to SQLOutput2 and SQLOutput3. A
	 * false result under isAll resets the counts to all-failed, for example success 0 and fail 7
	 * for 7 rows. A false result without isAll keeps whatever counts the insert method left.
	 */
	protected DBJobReturn putData(HashMap map, List input, DataStructure inStru, int size, int sectionNo) {
		
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> DBTargetAction.putData(HashMap, List, DataStructure, int, int)");
		}
				
		boolean go = true;
		DBJobReturn output = new DBJobReturn();
		SectionInfo section = new SectionInfo();
		// Shared log prefix carrying rollback type and crud type, e.g. "[update(X:4)]" when
		// crudType is 4.
		String prefix = "[update(" + rollbackType +":"+crudType+")]";		
		if (Common.getPropertyBoolean("deferred.fetch.binary")) {
			go = insert2(map, input, inStru, sectionNo, section, prefix);
		}
		else {
			go = insert1(map, input, inStru, sectionNo, section, prefix);
		}		
		
		if(isAll && !go){
			DefaultLogger.logN("[" + _interfaceId + "]"
					+ prefix
					+"failed to update. rollback current transaction.");
			
			section.successCount = 0;
			section.failCount = size;
			section.jobSuccessCount = 0;
			section.jobFailCount = size;
		}else{
			
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN("[" + _interfaceId + "]"
						+ prefix
						+"[ignore error] success ["+section.successCount
						+"] failed ["+section.failCount+"]" );
				DefaultLogger.logN("[" + _interfaceId + "]"
						+ prefix
						+"[real] success ["+section.jobSuccessCount
						+"] failed ["+section.jobFailCount+"]" );
			}
		}
		
		output.sectionNo = sectionNo;
		output.section = section;
		
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("< DBTargetAction.putData(HashMap, List, DataStructure, int, int)");
		}
		
		return output;
	}
}
