/*
 * Loads one target's fetched batch data file, parses it into string rows, keeps the rows that
 * match the current service route, turns them into prepared SQL and runs each statement through
 * the subclass's getResults. execute drives the chain: build the file path, read and parse the
 * bytes, filter with getRoutingRows, then process, putData and insert. insert counts each row's
 * outcome in a SectionInfo. A failed row is either written to an error file through justLogError
 * or raised as an exception, as the rollback type decides. init has to run before execute, because
 * it fills the target method, the source and target structures and the field-group maps that
 * transform and justLogError read. Subclasses supply commit, rollback, close and the
 * statement-level getResults.
 */
package com.galtetia.batch.action.db;

import com.galtetia.batch.action.ActionContext;
import com.galtetia.batch.exception.BatchException;
import com.galtetia.batch.exception.BatchTargetException;
import com.galtetia.batch.handler.db.DBHandler2;
import com.galtetia.batch.handler.db.DbTaskUtil;
import com.galtetia.batch.handler.db.SectionInfo;
import com.galtetia.batch.job.JobResult;
import com.galtetia.batch.log.LogAction;
import com.galtetia.batch.progress.BStatus;
import com.galtetia.batch.progress.ProgressTable;
import com.galtetia.batch.util.JobUtil;
import com.galtetia.batch.util.PathUtil;
import com.galtetia.batch.util.RuleUtil;
import com.galtetia.batch.util.TempFileParser;
import com.galtetia.common.Common;
import com.galtetia.common.ProgressReporter;
import com.galtetia.common.context.RuntimeContext;
import com.galtetia.common.context.RuntimeContextFactory;
import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.database.ConnectionManager;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ErrorMessage;
import com.galtetia.common.exception.HandleException;
import com.galtetia.common.exception.IExceptionHandler;
import com.galtetia.common.exception.ISMException;
import com.galtetia.common.handler.QueryHandler;
import com.galtetia.common.inft.TableNameManager;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.ISMClassLoader;
import com.galtetia.common.util.Utility;
import com.galtetia.rule.entity.DataStructure;
import com.galtetia.rule.entity.Field;
import com.galtetia.rule.entity.IntegrationService;
import com.galtetia.rule.entity.ServiceMappingRule;
import com.galtetia.rule.entity.ServiceTemplete;
import com.galtetia.rule.entity.constant.Constants;
import com.galtetia.rule.entity.data.Data;
import com.galtetia.rule.entity.data.FieldGroupMap;
import com.galtetia.rule.entity.service.DBService;
import com.galtetia.rule.entity.servicemap.RouteInput;
import com.galtetia.rule.entity.servicemap.ServiceEntity;
import com.galtetia.rule.entity.servicemap.ServiceRoute;
import com.galtetia.rule.exception.RuleInterfaceException;
import com.galtetia.rule.matcher.route.IRoutingMatcher;
import com.galtetia.transformer.PreparedSQLTransformerWithFilter;
import com.galtetia.transformer.common.SQLOutput2;
import com.galtetia.transformer.exception.TransformerException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Target database action class<br>
 * extends DBAction<br>
 * handle database(target) channel<br>
 */
public abstract class DBTargetAction extends DBAction
{
	/** file suffix */
	private static final String _FILE_SUFFIX = ".R.";
	
	/** agent */
	private static ProgressReporter agent = ProgressReporter.getInstance();
	
	 /** Insert SQL Mark..with C_SQL string */
    private static final String CRUD_INSERT = "C_SQL";
    
    /** Update SQL Mark..with U_SQL string */
    private static final String CRUD_UPDATE = "U_SQL";
    
    /** Delete SQL Mark..with D_SQL string */
    private static final String CRUD_DELETE = "D_SQL";
    
    /** User defined SQL Mark..with X_SQL string */
    private static final String CRUD_USER   = "X_SQL";
    
    /** SMART MAPPING..with Y_SQL string */
    private static final String CRUD_DYNAMIC = "Y_SQL";
    
	/** database connection */
	private CommonDatabase _db;
	
	
	/**
	 * Target Method 
	 */
    protected Method _method;

    /**
     * Source Data Structure
     */
	private DataStructure _source;
	
	/**
	 * Target Data Structure
	 */
	private DataStructure _target;
	
	/**
	 * Service Mapping Rule
	 */
	private ServiceMappingRule _mapping;
	
	/**
	 * Target Method parent
	 */
	protected Object _parent;
	
	/**
	 * Target Field Definition
	 */
	protected Field[] _mfds;

	/**
	 * Target Field Group Map info..
	 */
    protected FieldGroupMap[] _mfgms;
    
    /**
     * progress status
     */
    private BStatus status = new BStatus();
	
    /** used in error handling */
    private Vector ignoreHandleList = null;
    
	/**
	 * default constructor<br>
	 * @param ctx current action context info
	 */
	public DBTargetAction(ActionContext ctx)
	{
		super(ctx);
		// execute copies this value into the JobResult through setType, so every result this
		// action produces carries type 1.
		actionType = 1;
	}

	/**
	 * abstract method which commit transaction<br>
	 */
	public abstract void commit();

	/**
	 * abstract method which close channel<br>
	 */
	public abstract void close();

	/**
	 * execute processing.<br>
	 */
	public JobResult execute()
		throws BatchTargetException
	{
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) DefaultLogger.logT("> DBTargetAction.execute()");

		if ( DefaultLogger.getLevel() >= DefaultLogger.NORMAL ) printMemory("execute", false);

		// result is assigned only at the end of the try block; every catch rethrows, so the return
		// after finally only ever sees an assigned value.
		JobResult result;
		FileInputStream fis = null;
		try {
			long start = System.currentTimeMillis();
			
			String filename = null;
			// The working directory comes from the batch.fetch.path property after environment
			// substitution, plus the job and rule IDs.
			String baseDir = PathUtil.makeSaveDirectory(Common.replaceEnv(Common.getProperty("batch.fetch.path")), _ctx.getJobID(), _ctx.getRuleID());
			// The context file name is appended with exactly one slash: "/data/J1/R1/" with
			// "f.dat" gives "/data/J1/R1/f.dat", and "/data/J1/R1" gets the slash inserted to give
			// the same path.
			if ( baseDir != null && baseDir.endsWith("/") )
				filename = baseDir + _ctx.getFilename();
			else
				filename = baseDir + "/" + _ctx.getFilename();
			
			// The result file name is derived from the input path before the input is read; its
			// directory prefix is cut off later, after processing.
			String resultFiles = makeResultFile(filename);

			// read file
			if ( DefaultLogger.getLevel() >= DefaultLogger.NORMAL ) DefaultLogger.logN("read file " + filename);
			File f = new File(filename);
			// A missing file is an error. An existing zero-length file is not an error and takes
			// the len > 0 else branch instead.
			if ( ! f.exists() )
				throw new BatchTargetException(
					ErrorCode.BAT_TARGET_NO_DATA_FILE, 
					ErrorMessage.getMessage(ErrorCode.BAT_TARGET_NO_DATA_FILE, filename));

			fis = new FileInputStream(f);
			// The whole file is held in one byte array sized from File.length, so the cast to int
			// bounds the size a single file may have.
			byte[] data = new byte[(int)f.length()];
			// One read call is expected to fill the buffer, and any other count is reported as
			// BAT_SOURCE_FILE_CORRUPTED with both lengths. For an empty file, reading into a
			// zero-length array returns 0, which matches.
			int len = fis.read(data);
			if ( len != (int)f.length() )
				throw new BatchTargetException( 
					ErrorCode.BAT_SOURCE_FILE_CORRUPTED, 
					ErrorMessage.getMessage(ErrorCode.BAT_SOURCE_FILE_CORRUPTED, "file length = " + f.length() + ", read length = " + len));

			
			JobResult rst = new JobResult();
			// Context properties are attached here and again near the end, after the counts are
			// set.
			rst.setProperties(_ctx.getContextProperties());
			if( len > 0 ) {
				// parse the fetched data
				TempFileParser parser = new TempFileParser(_projectName);

				// revert crlf
				String[][] rows;
				RuleUtil rUtil = RuleUtil.getInstance(_projectName);
				// The rule says whether the temp file came from a file source or a database
				// source. Database-sourced bytes get their line breaks restored with revertCRLF
				// before parsing; file-sourced bytes are parsed as they are.
				boolean byFile = rUtil.isFromFile(this._intf, this._index);
				if ( byFile ) {
					rows = parser.parseFromFile(this._source, data);
				} else {
					byte[] p_data = Utility.revertCRLF(data);
					rows = parser.parseFromDB(this._source, p_data);
				}
		
				// Routing may drop rows. The counts below compare the full parsed row count with
				// the routed count.
				String[][] workRows = getRoutingRows(rows);
				// When no row matches the route the database is never touched and every row counts
				// as success and as update-skip: 50 parsed rows give total 50, success 50, fail 0,
				// skip 50.
				if ( workRows.length == 0 ) {
					DefaultLogger.logN("routing row count is 0. total rows[" + rows.length + "]. skip db operation.");
					rst.setTotalCount(rows.length);
					rst.setSuccessCount(rows.length);
					rst.setFailCount(0);
					rst.setUpdateSuccessCount(0);
					rst.setUpdateFailCount(0);
					rst.setUpdateSkipCount(rows.length);
				} else {
					// All routed rows go to process as a single section numbered 1, with the
					// routed count passed as the total.
					DbTaskUtil dbResult = process(workRows, 1, workRows.length, this._ctx.getJobID(), _ctx.getCurrentFileIndex() );
					if ( DefaultLogger.getLevel() >= DefaultLogger.NORMAL ) DefaultLogger.logN("section success count : " + dbResult.sectionInfo._successCount + ", total count : " + rows.length + ", routing count : " + workRows.length);
					rst.setTotalCount(rows.length);
					// Rows filtered out by routing are counted as successes. With 100 parsed rows,
					// 80 routed and 75 succeeding, skip is 20, success is 95 and fail is whatever
					// the section reports.
					int skipCount = rows.length - workRows.length;
					rst.setSuccessCount(skipCount + dbResult.sectionInfo._successCount);
					rst.setFailCount(dbResult.sectionInfo._failCount);
					rst.setUpdateSuccessCount(dbResult.sectionInfo._jobSuccessCount);
					rst.setUpdateFailCount(dbResult.sectionInfo._jobFailCount);
					rst.setUpdateSkipCount(skipCount);
	
					if ( DefaultLogger.getLevel() >= DefaultLogger.NORMAL ) {
						DefaultLogger.logN("Finished processing for routing rows : " + workRows.length + " total rows : " + rows.length + ". elapsed [" + (System.currentTimeMillis() - start) + "]ms");
						DefaultLogger.logN("success count " + dbResult.sectionInfo._successCount + " , fail count " + dbResult.sectionInfo._failCount);
						DefaultLogger.logN("Result file is saved to " + resultFiles);
					}
				}
			} else {
				// With empty input only the success and fail counts are set, both to zero; total
				// and the update counts are left as JobResult's defaults.
				if ( DefaultLogger.getLevel() > 0 ) {
					DefaultLogger.logW("input file size is " + len + ". skip db operation");
				}
				rst.setSuccessCount(0);			// skip update
				rst.setFailCount(0);
			}
			rst.setType(actionType);
			rst.setSuccess(true);
			// The stored result file name is relative to baseDir: "/data/J1/R1/f.dat.R.002" with
			// baseDir "/data/J1/R1" leaves "/f.dat.R.002".
			if ( baseDir != null )
				resultFiles = resultFiles.substring(baseDir.length());
				
			rst.setFilenames(new String[]{resultFiles});
			if ( DefaultLogger.getLevel() >= DefaultLogger.NORMAL ) DefaultLogger.logN("success : " + rst.getSuccessCount());

			rst.setProperties(_ctx.getContextProperties());
			// Per-target counts are published as properties keyed by target index, so target 0
			// gets JobContext.TARGET_SUCCESS_COUNT.0 and JobContext.TARGET_FAIL_COUNT.0.
			rst.addProperty("JobContext.TARGET_SUCCESS_COUNT." + _ctx.getTargetIndex(), Long.toString(rst.getSuccessCount()));
			rst.addProperty("JobContext.TARGET_FAIL_COUNT." + _ctx.getTargetIndex(), Long.toString(rst.getFailCount()));

			result = rst;
			
		} catch (RuleInterfaceException e) {
			// Rule lookups such as routing report RuleInterfaceException, which is wrapped here
			// with its own error code kept.
			throw new BatchTargetException(e.getErrorCode(), "failed to get rule from repository", e);
			
		} catch (FileNotFoundException e) {
			// FileNotFoundException is a subclass of IOException, so it must be caught first. Both
			// map to JOB_PROC_UPDATE_FAIL with the job ID and keep the cause.
			throw new BatchTargetException( 
				ErrorCode.JOB_PROC_UPDATE_FAIL, 
				ErrorMessage.getMessage(ErrorCode.JOB_PROC_UPDATE_FAIL, _ctx.getJobID()), e);
		} catch (IOException e) {
			throw new BatchTargetException( 
					ErrorCode.JOB_PROC_UPDATE_FAIL, 
					ErrorMessage.getMessage(ErrorCode.JOB_PROC_UPDATE_FAIL, _ctx.getJobID()), e);

		} catch (TransformerException e) {
			// TransformerException from the transform step keeps its error code and uses its
			// toString as the message.
			throw new BatchTargetException(e.getErrorCode(), e.toString(), e);
		} finally {
			if ( fis != null ) {
				// Close errors are swallowed so they cannot replace an exception already leaving
				// the try block.
				try { fis.close(); } catch ( IOException e ) { }
			}
			if ( DefaultLogger.getLevel() >= DefaultLogger.NORMAL ) printMemory("execute", true);
			if ( DefaultLogger.getLevel() >= DefaultLogger.TRACE ) DefaultLogger.logT("< DBTargetAction.execute()");
		}
		
		return result;
	}



	/**
	 * execute Pre SQL
	 * @param dbSvc db service
	 * @param logAction log action
	 * @throws BatchTargetException
	 */
	public void executePreSql(DBService dbSvc, LogAction logAction)
		throws BatchTargetException
	{
		// The service query may embed a pre-statement between the markers "@PRESQL[" and
		// "]PRESQL@". Only the first occurrence of each marker is looked for, and the rest of the
		// query is not run here.
		String originalQuery = dbSvc.getQuery();
		int errorCode;
		String info_msg;
		
		// PRESQL execution.
		if ( originalQuery.indexOf("@PRESQL[") >= 0 && originalQuery.indexOf("]PRESQL@") > 0 ) {

			// The 8 added to index1 skips the 8-character opening marker. For "@PRESQL[DELETE
			// X]PRESQL@SELECT 1", index1 is 0 and index2 is 16, so preSql is characters 8 to 15,
			// "DELETE X".
			int index1 = originalQuery.indexOf("@PRESQL[");
			int index2 = originalQuery.indexOf("]PRESQL@");
			
			String preSql = null;
			// preSql stays null, and nothing runs, when the markers are adjacent (index1 + 8 ==
			// index2) or the closing marker comes first.
			if ( index1 + 8 < index2 )
				preSql = originalQuery.substring(index1 + 8, index2);
			
			if ( preSql != null && preSql.trim().length() > 0 ) {
				// The system ID of this target index is used only for the detail log record
				// written in finally.
				String systemId = _intf.getSystemIds()[_index];
	
				// errorCode and info_msg are reset before each attempt and read by finally on both
				// paths; -1 marks a successful run.
				errorCode = -1;
				info_msg = null;
				try {
					if ( DefaultLogger.getLevel() >= DefaultLogger.NORMAL ) DefaultLogger.logN("execute pre sql : {} ", preSql);
		
					// pre sql 실행전에 table name을 대치할 것.
					String initClass = dbSvc.getTableNameInitClass();
					// The table name defaults to the service's configured name. If an init class
					// is set, it is instantiated and the value of getTableName(null, null, false)
					// replaces the default.
					String tableName = dbSvc.getTableName();
					TableNameManager tableNameMgr = null;
					try {
						if ( initClass != null && initClass.trim().length() > 0 ) {
							tableNameMgr = (TableNameManager)ISMClassLoader.newInstance(initClass);
							tableName = tableNameMgr.getTableName(null, null, false);
							if ( DefaultLogger.getLevel() >= DefaultLogger.NORMAL )
								DefaultLogger.logN("table name got from " + initClass + ". changed name [" + tableName + "]");
						}
					} catch ( Exception e ) {
						// Any failure loading or calling the init class becomes
						// DFD_TABLENAME_PARSE_ERROR. The outer catch receives it as a
						// BatchTargetException and keeps its code.
						throw new BatchTargetException( ErrorCode.DFD_TABLENAME_PARSE_ERROR,
							ErrorMessage.getMessage(ErrorCode.DFD_TABLENAME_PARSE_ERROR, e.toString()));
					}
					// "#key#" placeholders are filled from the context properties first, and
					// #TABLE_NAME# is replaced after that.
					preSql = replaceQueryParams( preSql, _ctx.getContextProperties() );
					
					preSql = replaceTableName(preSql, tableName);
					// The pre-statement runs with no parameters. Its affected-row count is only
					// logged, so zero rows is not treated as an error.
					int success = put(preSql, new Object[0]);
					if ( DefaultLogger.getLevel() >= DefaultLogger.NORMAL ) DefaultLogger.logN("pre sql result count [{}]", success);
					info_msg = "PRESQL result[" + success + "][" + preSql + "]";
				
				} catch ( Exception e ) {
					DefaultLogger.logE( e, "failed execute pre sql[{}]", preSql); 
					
					info_msg = "failed execute pre sql : " + e.getMessage();
					
					// The generic code 3000 is logged unless the exception is a
					// BatchTargetException, whose own code is used and which is rethrown
					// unchanged.
					errorCode = 3000;
					BatchTargetException batchEx;
					if ( e instanceof BatchTargetException ) {
						batchEx = (BatchTargetException) e;
						errorCode = ((BatchTargetException) e).getErrorCode();
					} else {
						// Any other exception is replaced by a BAT_COMMON exception whose message
						// holds the SQL text; the original is recorded through
						// logAction.printStackTrace.
						info_msg = "failed execute pre sql : " + e.getMessage();

						batchEx = new BatchTargetException( ErrorCode.BAT_COMMON, "failed execute pre sql[" + preSql + "]");
					}
					
					logAction.printStackTrace( "failed execute pre sql[" + preSql + "]", e);
					
					throw batchEx;
					
				} finally {
					// finally writes exactly one detail record per attempt, on success or failure,
					// before the exception (if any) propagates.
					logAction.logDetail( _projectName, LogAction.DATA_UPDATE_STRING, systemId, _index, _ctx.getRetryCount(), errorCode, info_msg, false);
				}
			}
		}
	}

	/**
	 * initialization processing<br>
	 * @param projectName project name
	 * @param intf rule
	 * @param systemId source system id
	 * @param service service
	 * @param p_targetObject target object
	 * @param p_targetMethod target method
	 * @param source source structure
	 * @param mapping mapping rule
	 * @param targets target structure
	 */
	public void init(String projectName, IntegrationService intf, String systemId, 
		DBService service, Object p_targetObject, String p_targetMethod,
		DataStructure source, ServiceMappingRule mapping, DataStructure targets)
		throws BatchException
	{
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) DefaultLogger.logT("> DBTargetAction.init(String projectName, IntegrationService intf, String systemId, DBService service, Object parent, String methodName, DataStructure source, ServiceMappingRule mapping, DataStructure target)");
		// The base init runs first with the target index from the context. setTargetMethod and
		// setTransformInfo then fill the fields that transform and justLogError depend on.
		init(projectName, intf, systemId, _ctx.getTargetIndex(), service);
		setTargetMethod(p_targetObject, p_targetMethod);
		setTransformInfo(source, mapping, targets);
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) DefaultLogger.logT("< DBTargetActioninit(String projectName, IntegrationService intf, String systemId, DBService service, Object parent, String methodName, DataStructure source, ServiceMappingRule mapping, DataStructure target)");
	}

	/**
	 * abstract method which rollback transaction<br>
	 */
	public abstract void rollback();

	/**
	 * check crud type<br>
	 * @param crudType crud type
	 * @return crud type
	 * @throws BatchTargetException occurs if crud type is invalid
	 */
	private int checkCrudType(int crudType)
		throws BatchTargetException
	{
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) DefaultLogger.logT("> DBTargetAction.checkCrudType(int)");
		// The accepted codes are 0, 1, 2, 4, 5 and 8 through 14. Code 3 is rejected as not
		// supported, and every other value, such as 6, 7, a negative number or 15, is rejected as
		// unknown. Only the standard transformer path in transform calls this check.
		switch(crudType) {
			case 0:
			case 1:
			case 2:
			case 4:
			case 5:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
				if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) DefaultLogger.logT("< DBTargetAction.checkCrudType(int)");
				return crudType;

			case 3:
				throw new BatchTargetException(ErrorCode.BAT_NOT_SUPPORTED_CRUD, ErrorMessage.getMessage(ErrorCode.BAT_NOT_SUPPORTED_CRUD, crudType + ""));
				
			default:
				throw new BatchTargetException(ErrorCode.BAT_UNKNOWN_CRUD, ErrorMessage.getMessage(ErrorCode.BAT_UNKNOWN_CRUD, crudType + ""));
		}
	}
	
	/**
	 * get crud type string<br>
	 * @param crudType crud type
	 * @return crud type string
	 */
	private String getCRUDType(int crudType)
	{
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) DefaultLogger.logT("> DBTargetAction.getCRUDType(int)");
		String ct = null;
		// Maps crud codes to one-letter labels used only in log text and in the op prefix: 0/8 C,
		// 1/10 U, 2/9 D, 3 R, 4 P, 5 N, 11/12 Q, 13/14 X.
		switch (crudType){
	        case 0:
	        case 8:
		        ct = "C";
	            break;
	
	        case 1:
	        case 10:
	        	ct = "U";
	            break;
	
	        case 2:
	        case 9:
	        	ct = "D";
	        	break;
	
	        case 3:
	        	ct = "R";
	        	break;
	
	        case 4:
	        	ct = "P";
	        	break;
	
	        case 5:
	        	ct = "N";
	        	break;
	        case 11:
	        case 12:
	        	ct = "Q";
	        	break;
	        case 13:
	        case 14:
	        	ct = "X";
	        	break;
			default:
				ct = "unknown";

		}
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) DefaultLogger.logT("< DBTargetAction.getCRUDType(int)");
		return ct;
	}

	/**
	 * get rollback type string<br>
	 * @param rollBackType rollback type
	 * @return rollback type string
	 */
	private String getRollBackType(int rollBackType)
	{
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) DefaultLogger.logT("> DBTargetAction.getRollBackType(int)");
		String ct = null;
		// Rollback type 0, labelled A, is the one process treats as rollbackAll; 1 is labelled P
		// and every other value "unknown".
		switch (rollBackType){
	        case 0:
	        	ct = "A";
	            break;

	        case 1:
	        	ct = "P";
	            break;

			default:
				ct = "unknown";
		}
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) DefaultLogger.logT("< DBTargetAction.getRollBackType(int)");
		return ct;
	}

	/**
	 * select the rows matching the routing rule of the current route<br>
	 * @param rows data
	 * @return matching rows
	 * @throws RuleInterfaceException
	 */
	private String[][] getRoutingRows(String[][] rows)
		throws RuleInterfaceException
	{
        // The route is found by walking the service template: the context's input index selects
        // the service entity, and its route index selects the route.
        ServiceTemplete st = null;
        ServiceEntity se = null;
        ServiceRoute sr = null;

		try {
			int serviceIndex = _ctx.getInputIndex();
			int routeIndex = _ctx.getRouteIndex();
			
	        st = _rMgr.getServiceTemplete(_intf.getServiceTempleteId());
	        ServiceEntity[] s_entities = st.getServices();
	        se = s_entities[serviceIndex];
	        ServiceRoute[] r_routes = se.getServiceRoutes();
	        sr = r_routes[routeIndex];
		} catch ( Exception e ) {
			DefaultLogger.logE(e, "failed to get routing info");
			DefaultLogger.logE("process all rows.");
			return rows;
		}
        
		// Route method 0 means no filtering. An entity without route inputs is also passed through
		// whole.
		if ( se.getRouteMethod() == 0 )
			return rows;
			
		RouteInput[] inputs = se.getRouteInputs();
		if ( inputs == null || inputs.length == 0 ) {
			DefaultLogger.logN("routing input is empty. return all rows.");
			return rows;
		}
		// fieldIndex holds the column each route input reads. A null input aborts routing with
		// DDR_ROUTING_INVALID_ROUTING_INPUT.
		int[] fieldIndex = new int[inputs.length];
		for ( int i = 0  ; i < inputs.length ; i++ ) {
			if ( inputs[i] == null ) {
				throw new RuleInterfaceException(ErrorCode.DDR_ROUTING_INVALID_ROUTING_INPUT, "routing input[" + i + "] is null.");
			}
			fieldIndex[i] = inputs[i].getFieldIndex();	//use fieldIndex as runtime value
			DefaultLogger.logN("ROUTING DATA INDEX[" + i + "] : " + fieldIndex[i]);
		}
		
		List ret = new ArrayList();
		String[] values;
		IRoutingMatcher customMatcher = null;
		// Route method 2 loads a custom IRoutingMatcher whose class name is stored as the route's
		// match pattern. An empty name or a failed load both surface as ROUTING_TARGET_FAIL,
		// because the inner throw is caught and rewrapped too.
		if ( se.getRouteMethod() == 2 ) {
			String className = sr.getMatchPattern();
			try {
				if ( className == null || className.length() <= 0 )
					throw new RuleInterfaceException(ErrorCode.ROUTING_TARGET_FAIL, "routing class name is empty.");
				customMatcher = (IRoutingMatcher) ISMClassLoader.newInstance(className);
			} catch ( Exception e ) {
				throw new RuleInterfaceException(ErrorCode.ROUTING_TARGET_FAIL, "routing class create failed.[" + className + "]");
			}
		}
		// For each row, the values of the route input columns are gathered in input order.
		for ( int idx = 0 ; idx < rows.length ; idx++ ) {

			values = new String[fieldIndex.length];
			for ( int i = 0 ; i < fieldIndex.length ; i++ ) {
				int index = fieldIndex[i];

				// A route column beyond the row's width aborts the whole routing step with
				// DDR_INVALID_ROUTING_INPUT_DATA_INDEX.
				if ( index >= rows[idx].length )
					throw new RuleInterfaceException(ErrorCode.DDR_INVALID_ROUTING_INPUT_DATA_INDEX, "routing input input field index[" + index + "]");
				
				values[i] = rows[idx][index];
				
				if ( DefaultLogger.getLevel() >= DefaultLogger.VERBOSE )
					DefaultLogger.logV("INPUT :[" + values[i] + "] " + idx + " : " + index);
				// A null, empty or "<__NULL__>" cell takes the route input's default value, or ""
				// when none is set. With default "KR", an empty cell becomes "KR".
				if ( values[i] == null || values[i].length() == 0 || values[i].equals("<__NULL__>") ) {
					String def = inputs[i].getValue();
					if ( def == null )
						def = "";
					values[i] = def;
				}
			}
			if ( se.getRouteMethod() == 2 ) {
				if ( customMatcher.matches(values) ) {
					ret.add(rows[idx]);
				}
			} else {
				// For route methods other than 2, the values are joined with no separator and
				// matched as one string: "A" and "01" give "A01", checked with sr.matches.
				String[] value = new String[]{""};
				for ( int i = 0 ; i < values.length ; i++ ) {
					value[0] += values[i];
				}
				if ( DefaultLogger.getLevel() >= DefaultLogger.VERBOSE )
					DefaultLogger.logV("match type is value or pattern. check with " + sr.getMatchPattern() + ":" + value[0]);
				if ( sr.matches(value) ) {
					if ( DefaultLogger.getLevel() >= DefaultLogger.VERBOSE )
						DefaultLogger.logV("match " + sr.getMatchPattern() + ":" + value[0]);
					ret.add(rows[idx]);
				} else {
					if ( DefaultLogger.getLevel() >= DefaultLogger.VERBOSE )
						DefaultLogger.logV("not match " + sr.getMatchPattern() + ":" + value[0]);
				}
			}
		}
		DefaultLogger.logN("routing result count [" + ret.size() + "]");
		// The returned array holds the same row arrays as the input, in their original order. The
		// in-place null conversion in process therefore also changes the parsed rows.
		return (String[][]) ret.toArray(new String[0][]);
	}

	/**
	 * send data<br>
	 * exception occured when one or more record crud failed and rollback all service<br>
	 * @param msg queries by crud mark
	 * @param ii_msg log message
	 * @param sectionCount section number
	 * @param rollbackAll whether all data is rolled back on failure
	 * @param info section result
	 * @param op log prefix
	 * @param perform_crud_type crud type
	 * @param total total record count
	 * @param jobID id of job
	 * @param filenumber file index
	 * @param rows raw data
	 * @return boolean whether all data was crud or not
	 * @throws BatchTargetException
	 */
	private boolean insert(HashMap msg, String ii_msg, int sectionCount, boolean rollbackAll, SectionInfo info, String op, int perform_crud_type, long total, String jobID, int filenumber, String[][] rows)
		throws BatchTargetException
	{
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) DefaultLogger.logT("> DBTargetAction.insert(HashMap, String, int, boolean, SectionInfo, String, int, long, String, int, String[][])");
		if ( DefaultLogger.getLevel() >= DefaultLogger.NORMAL ) printMemory("insert", false);

		boolean result = true;

		// dbo is the statement set run first for each row; second is used only by the two upsert
		// types. The insert set is the default for types 0 and 8.
		SQLOutput2 dbo = (SQLOutput2) msg.get(CRUD_INSERT);		//primary
		SQLOutput2 second = null;
		String type = "INSERT";

		// Selection by type: 1/10 update only, 4 update then insert, 5 insert then update, 2/9
		// delete, 11/12 user SQL, 13/14 dynamic SQL.
		if ( perform_crud_type == 1 || perform_crud_type == 10 ) {	//u-ignore
			dbo = (SQLOutput2) msg.get(CRUD_UPDATE);
			type = "UPDATE";
		}else if ( perform_crud_type == 4 ) {
			dbo = (SQLOutput2) msg.get(CRUD_UPDATE);
			second = (SQLOutput2) msg.get(CRUD_INSERT);
			type = "UPSERT";
		} else if ( perform_crud_type == 5 ) {
			second = (SQLOutput2) msg.get(CRUD_UPDATE);
			dbo = (SQLOutput2) msg.get(CRUD_INSERT);
			type = "UPSERT";
		} else if ( perform_crud_type == 2 || perform_crud_type == 9 ) {
			dbo = (SQLOutput2) msg.get(CRUD_DELETE);
			type = "DELETE";
		} else if ( perform_crud_type == 11 ||
				perform_crud_type == 12 ) {
			dbo = (SQLOutput2) msg.get(CRUD_USER);
			type = "USERSQL";
		} else if ( perform_crud_type == 13 ||
				perform_crud_type == 14 ) {
			dbo = (SQLOutput2) msg.get(CRUD_DYNAMIC);
			type = "DYNAMIC";
		}
		
		// replace table name
		String initClass = this._service.getTableNameInitClass();
		// The table name is resolved the same way as in executePreSql, each time this method runs.
		String tableName = this._service.getTableName();
		TableNameManager tableNameMgr = null;
		
		try {
			if ( initClass != null && initClass.trim().length() > 0 ) {
				tableNameMgr = (TableNameManager)ISMClassLoader.newInstance(initClass);
				tableName = tableNameMgr.getTableName(null, null, false);
				if ( DefaultLogger.getLevel() >= DefaultLogger.NORMAL )
					DefaultLogger.logN("table name got from " + initClass + ". changed name [" + tableName + "]");
			}
		} catch ( Exception e ) {
			throw new BatchTargetException( ErrorCode.DFD_TABLENAME_PARSE_ERROR,
				ErrorMessage.getMessage(ErrorCode.DFD_TABLENAME_PARSE_ERROR, e.toString()));
		}
		// store the target table name in the context
		this._ctx.addContextProperty("JobContext.TARGET_TABLE." + _ctx.getTargetIndex(), tableName);
		// 이 시점에서 replace한다..
		if ( dbo != null ) dbo.setSqls(replaceTableName(dbo, tableName));
		if ( second != null ) second.setSqls(replaceTableName(second, tableName));

		if ( DefaultLogger.getLevel() >= DefaultLogger.NORMAL ) {
			DefaultLogger.logN("[" + type + "]" + op + " target record count [" + dbo.getCount() + "]");
			// Dynamic types carry three statements, in slots 0, 1 and 2, which are logged as
			// insert, update and delete.
			if ( perform_crud_type == 13 ||
					perform_crud_type == 14 ) {

				DefaultLogger.logN("[" + jobID + "]" + op + " insert query : " + dbo.getSql(0));
				DefaultLogger.logN("[" + jobID + "]" + op + " update query : " + dbo.getSql(1));
				DefaultLogger.logN("[" + jobID + "]" + op + " delete query : " + dbo.getSql(2));

			} else {
				if ( dbo != null ) {
					String[] s = dbo.getSqls();
					// Errors while logging each non-empty SQL slot are ignored, so logging cannot
					// stop the update.
					for( int i = 0 ; i < s.length ; i++ ) {
						try {
							if ( s[i] != null && s[i].length() > 0 )
								DefaultLogger.logN("[" + jobID + "]" + op + " query[{}] : {}", i, dbo.getSql(i));
						} catch ( Exception e ) { /* do nothing */ }
					}
				}

				if ( second != null ) {
					String[] s = second.getSqls();
					for( int i = 0 ; i < s.length ; i++ ) {
						try {
							if ( s[i] != null && s[i].length() > 0 )
								DefaultLogger.logN("[" + jobID + "]" + op + " query[{}] : {}", i, second.getSql(i));
						} catch ( Exception e ) { /* do nothing */ }
					}
				}
			}
		}

		SQLOutput2.SQLParamData sd;

		ProgressTable ptbl = ProgressTable.getInstance();
		// status is the shared field under a local name. currentCount starts from the
		// ProgressTable value for this job, step 2 and this index, so progress keeps counting from
		// what the table already holds.
		BStatus status = this.status;
		status.currentCount = ptbl.get(jobID, 2, _index);
		
		Object[] pData = null;

		int max = dbo.getCount();
		int queryID;
		String query = null;
		long currentTime = System.currentTimeMillis();
		status.jobID = jobID;
		status.step = 2;
		status.startTime = currentTime;
		status.currentTime = currentTime;
		status.totalCount = total;
		status.step_index = this._index;
		// One status report is sent before the loop; the loop only updates fields of the same
		// object afterwards.
		agent.sendStatus(status);
		
		// prepare recordIndex
		RuntimeContext rt = RuntimeContextFactory.getRuntimeContext();
		for ( int i = 0 ; i < max ; i++ ) {
			rt.set(RuntimeContext.RECORDINDEX, "" + i);
			// Once the next row starts, the previous row's values are removed from dbo, and any
			// failure to remove them is ignored.
			if ( i > 0 ) {
				try {
					dbo.removeValue(i-1);
				} catch ( Exception e ) {
					// just ignore
				}
			}
			sd = dbo.getParams(i);
			// The query type picks the SQL slot: 11 maps to slot 0 and any other type to the slot
			// of the same number. Type -1 runs nothing, but the row still counts as a success.
			queryID = sd.getQueryType();
			pData = sd.getValues();
			
			if ( queryID == 11 ) {
				query = dbo.getSql(0);
			} else {
				query = dbo.getSql(queryID);
			}
						
			if ( DefaultLogger.getLevel() >= DefaultLogger.TRACE ) {
				StringBuffer sb = new StringBuffer();
				for ( int k = 0 ; pData != null && k < pData.length ; k++ ) {
					sb.append(k + "=" + pData[k] + ",");
				}
				DefaultLogger.logT(sb.toString());
			}
			
			try {
				if ( queryID != -1 ) {
					int cnt = put(query, pData);
					// Zero affected rows is handled by type. For 9, 10 and 14 it counts as a job
					// failure while the row succeeds. For 4 the insert from second's slot 0 runs
					// and counts as a job success. Any other type throws an SQLException, which
					// the catch below handles.
					if ( cnt <= 0 ) {
						if ( perform_crud_type == 9 || perform_crud_type == 10 || perform_crud_type == 14 ) {
							DefaultLogger.logN("execute query count is less than 1, but crud type is ignore. just skip" );
							info._jobFailCount++;
						} else if ( perform_crud_type == 4 ) {
							//try again with insert query
                            sd = second.getParams(i);
                            pData = sd.getValues();
                            queryID = 0;
                            query = second.getSql(0);
                            if ( DefaultLogger.getLevel() >= DefaultLogger.VERBOSE )
                            	DefaultLogger.logV("try insert after update failed for upsert operation :" + second.getSql(0));
                            put(query, pData);        //insert
							info._jobSuccessCount++;
    
						} else {
							throw new SQLException("CUD[" + perform_crud_type + "] " + cnt + " rows are executed..");
						}                       
					} else {
						info._jobSuccessCount++;
					}
				}

				// _successCount counts rows that finished without an exception, and
				// _jobSuccessCount and _jobFailCount count statement outcomes. A type-9 delete
				// hitting 0 rows adds one to both _successCount and _jobFailCount.
				info._successCount++;
				currentTime = System.currentTimeMillis();
				status.currentTime = currentTime;
				status.currentCount++;

			} catch ( Exception e ) {
				DefaultLogger.logW(op + " error sql[{}] : {}", i, query);
				DefaultLogger.logW(op + " {}", e.getMessage());
				
				result = false;
				
				// The root cause is used for duplicate-key detection and for the SQLState in the
				// error file.
				Throwable cause = Utility.findCause(e);
				if ( perform_crud_type == 5 ) {
					// With the default retry type "dup", only a duplicate-key SQLException leads
					// to the update retry. Any other failure is counted and logged for that row, or
					// throws when rollbackAll is set. With any other property value, every insert failure is
					// retried as an update.
					String integrityError = Common.getProperty("batch.db.retrytype", "dup");
					// check integrity error
					boolean tryUpdateAfter = false;
					// tryUpdateAfter stays false for any cause that is not an SQLException, so
					// only duplicate-key SQL errors reach the update retry in this mode.
					if ( integrityError.equals("dup") ) {
						//integrity violation. try update after..
						DefaultLogger.logE(op + " cause [{}] {} ", cause.getClass().getName(), cause.getMessage());
						
						if ( cause instanceof SQLException ) {
							SQLException xx = (SQLException) cause;
							tryUpdateAfter = Utility.isSQLDuplicated(xx);
						}
						DefaultLogger.logE(op + " isSQLDuplicated ? " + tryUpdateAfter);
						
						if ( ! tryUpdateAfter ) {
							if ( rollbackAll ) {
								if ( e instanceof BatchTargetException )
									throw (BatchTargetException)e;
								throw new BatchTargetException(ErrorCode.JOB_PROC_UPDATE_FAIL, ErrorMessage.getMessage(ErrorCode.JOB_PROC_UPDATE_FAIL, jobID), e);
							 } else {
								info._failCount++;
								info._jobFailCount++;
		
								justLogError(jobID, queryID, cause, query, pData, filenumber + "." + i);  //all error log
								
								printMemory("insert", true);
								// The failed row is logged and counted, and processing goes on
								// with the next row of this section.
								continue;
							 }
						}
					}
					// The update retry uses second's slot 1 with second's parameters for the same
					// row i.
					if ( DefaultLogger.getLevel() >= DefaultLogger.VERBOSE ) DefaultLogger.logV("[P] try update after integrity error for upsert operation :" + second.getSql(1));
					
					sd = second.getParams(i);
					pData = sd.getValues();
					queryID = 1;
					String updateQuery = second.getSql(1);

					try {
						int cnt = put(updateQuery, pData);	//try update
						// An update that affects no rows is a failure. With rollbackAll it throws
						// JOB_PROC_UPDATE_FAIL; otherwise it is counted, and the row is written to
						// the error file as crud type 1.
						if ( cnt <= 0 ) {
							processError(ii_msg, sectionCount, op, updateQuery, i, e);
				
							if ( rollbackAll ) {
								SQLException noRowEx = new SQLException("CUD[" + queryID + "] " + cnt + " rows are executed..");
								throw new BatchTargetException(ErrorCode.JOB_PROC_UPDATE_FAIL, "failed to update after integrity violation for " + jobID, noRowEx);
								
							 } else {
								info._failCount++;
								info._jobFailCount++;

								String seq = filenumber + "." + i;
								SQLException noRowEx = new SQLException("CUD[" + queryID + "] " + cnt + " rows are executed..");
								justLogError(jobID, 1, noRowEx, updateQuery, pData, seq);  //all error log
							 }
						} else {
							// A successful retry counts the row as a success and a job success.
							// The failed insert is not counted separately.
							info._successCount++;
							info._jobSuccessCount++;
							result = true;
						}
					} catch ( Exception e1 ) {
						// Both the original insert error and the update error are logged with the
						// row position.
						processError(ii_msg, sectionCount, op, query, i, e);
						processError(ii_msg, sectionCount, op, updateQuery, i, e1);
	
						if ( rollbackAll ) {
							if ( e1 instanceof BatchTargetException )
								throw (BatchTargetException)e1;
							throw new BatchTargetException(ErrorCode.JOB_PROC_UPDATE_FAIL, ErrorMessage.getMessage(ErrorCode.JOB_PROC_UPDATE_FAIL, jobID), e1);
						 } else {
							String seq = filenumber + "." + i;
							Throwable cause1 = Utility.findCause(e1);
							info._failCount++;
							info._jobFailCount++;
		
							justLogError(jobID, 1, cause1, updateQuery, pData, seq);  //all error log
						 }
					}

				} else if ( rollbackAll ) {
					// With rollbackAll, a duplicate-key error under an ignore type (8, 12 or 14)
					// counts as success plus job failure. Every other error throws, which ends the
					// section.
					processError(ii_msg, sectionCount, op, query, i, e);

					boolean ignoreDup = false;
					if ( ! (cause instanceof SQLException) || ! Utility.isSQLDuplicated( (SQLException) cause) ) {
						// 업무에러.
					} else {
						ignoreDup = ignoreDup(perform_crud_type);
					}
					 
					if ( ignoreDup ) {
						info._successCount++;
						info._jobFailCount++;

					} else {
						throw new BatchTargetException(ErrorCode.JOB_PROC_UPDATE_FAIL, ErrorMessage.getMessage(ErrorCode.JOB_PROC_UPDATE_FAIL, jobID), e);
					}
					
				} else {
					// Without rollbackAll the same duplicate rule applies. Other errors are
					// counted as failures and written to the error file, and the loop goes on with
					// the next row.
					processError(ii_msg, sectionCount, op, query, i, e);

					boolean ignoreDup = false;
					if ( cause instanceof SQLException && Utility.isSQLDuplicated( (SQLException) cause) ) {
						ignoreDup = ignoreDup(perform_crud_type);
					} else {
						// 업무에러.
					}

					if ( ignoreDup ) {
						info._successCount++;
						info._jobFailCount++;
					} else {
						String seq = filenumber + "." + i;
						info._failCount++;
						info._jobFailCount++;
	
						justLogError(jobID, queryID, cause, query, pData, seq);  //all error log
					}
				}
					
			}
		}
		printMemory("insert", true);
		if ( DefaultLogger.getLevel() >= DefaultLogger.TRACE ) DefaultLogger.logT("< DBTargetAction.insert(HashMap, String, int, boolean, SectionInfo, String, int, long, String, int, String[][])");
		return result;
	}

	/**
	 * check if ignore duplication error
	 * @param perform_crud_type crud type
	 * @return whether duplication error is ignored
	 */
	private boolean ignoreDup(int perform_crud_type) {
		boolean ignoreDup = false;
		
		// Only types 8, 12 and 14 ignore duplicate-key errors; the callers ask only after the
		// cause is a duplicate-key SQLException.
		if ( perform_crud_type == 8 || 
				perform_crud_type == 12 ||
				perform_crud_type == 14 ) {
			ignoreDup = true;
			if ( DefaultLogger.getLevel() >= DefaultLogger.NORMAL )
				DefaultLogger.logN("ignore duplication error in deferred db service is defined. ignore duplication");
		}
		return ignoreDup;
	}
	
	
	/**
	 * log failure data<br>
	 * @param jobID id of job
	 * @param crudType crud type
	 * @param cause cause of failure
	 * @param query query
	 * @param data target fields
	 * @param seq sequence name
	 * @throws BatchTargetException
	 */
	private void justLogError( String jobID, int crudType, Throwable cause, String query, Object[] data, String seq )
		throws BatchTargetException
	{
		// The handler class is looked up per interface ID and used only when
		// common.exceptionhandler.used is true. A handler call that returns normally means no
		// error-file line is written; a load or handler failure falls back to the file.
		String exceptionHandlerClz = Common.getProperty("common.exceptionhandler.db." + this._intf.getId());
		boolean used = Common.getPropertyBoolean("common.exceptionhandler.used");
		boolean alreadyHandled = false;
		if ( used && exceptionHandlerClz != null && exceptionHandlerClz.trim().length() > 0 ) {
			if ( DefaultLogger.getLevel() >= DefaultLogger.NORMAL ) 
				DefaultLogger.logN("batch db exception handler is defined[" + exceptionHandlerClz + "]");
			
			try {
				IExceptionHandler handler = (IExceptionHandler) ISMClassLoader.newInstance(exceptionHandlerClz);
				handler.handleTargetException(Constants.BATCH_INF, this._intf, this._service, seq, query, data, cause);
				alreadyHandled = true;
			} catch ( Exception e ) {
				DefaultLogger.logE(e, "failed to load exception handler");
				alreadyHandled = false;
			}
		}

		if ( ! alreadyHandled ) {
	        SQLException sqlException = null;
	        // A cause that is not an SQLException is logged as "NOTSQLSTATE", and an SQLException
	        // with no state as "UNKNOWN".
	        String sqlState = "NOTSQLSTATE";
	        if ( cause instanceof SQLException ) {
		        sqlException = (SQLException)cause;
		        sqlState = sqlException.getSQLState();
		        if ( sqlState == null )
		        	sqlState = "UNKNOWN";
	        }
	        DefaultLogger.logE("SQLState : {}", sqlState);

	        // The ignore list is filled by process when rollback type is not 0. A pattern found
	        // anywhere in the state, since find matches partly, throws instead of writing: pattern
	        // "^23" matches "23505".
	        if ( this.ignoreHandleList != null ) {
	        	Pattern p;
	        	Matcher m;
	        	Iterator iter = this.ignoreHandleList.iterator();
	        	while( iter.hasNext() ) {
	        		p = (Pattern)iter.next();
	        		m = p.matcher(sqlState);
	        		if ( m.find() )
	        			throw new BatchTargetException(ErrorCode.DB_FETCH_DATA_ERROR, new StringBuilder("ignore handle SQLState : ").append(sqlState).append(" - ").append(p.pattern()).toString(), cause);
	        	}
	        }
	        
			int count = 0;
			StringBuffer result = new StringBuffer();
	        // For crud type 0, only values at positions whose field-group map entry has key type
	        // KEY_NORMALKEY are written, so position i of data has to line up with _mfgms[i].
	        if ( crudType == 0 ) {
				for ( int i = 0 ; data != null && i < data.length ; i++ ) {
					if ( this._mfgms[i].getKeyType() == Constants.KEY_NORMALKEY ) {
						if ( data[i] == null )
							result.append("<__NULL__>" + "\u0014");
						else
							result.append(Utility.convertCRLF(data[i].toString()) + "\u0014");
						
						count++;
					}
				}
			} else if ( crudType == 1 ) {
				//Key는 Update Table Column 순서상 맨 뒤로 온다..
				int skip = 0;
				// skip counts the field-group entries whose key type is not KEY_NORMALKEY. With 5
				// entries, 2 of them not normal, values from data[2] onward are written.
				for ( int i = 0 ; this._mfgms != null && i < this._mfgms.length ; i++ ) {
					if ( this._mfgms[i].getKeyType() != Constants.KEY_NORMALKEY )
						skip++;
				}
				for ( int i = skip ; data != null && i < data.length ; i++ ) {
					if ( data[i] == null )
						result.append("<__NULL__>" + "\u0014");
					else
						result.append(Utility.convertCRLF(data[i].toString()) + "\u0014");

					count++;
				}
			} else if ( crudType == 2 ) {
				// For crud type 2 every bound value is written, each followed by the separator.
				for ( int i = 0 ; data != null && i < data.length ; i++ ) {
					if ( data[i] == null )
						result.append("<__NULL__>" + "\u0014");
					else
						result.append(Utility.convertCRLF(data[i].toString()) + "\u0014");

					count++;
				}
			} else if ( crudType == 11 || crudType == 12 ) {
				// User SQL types, and any type other than 0, 1 or 2, cannot be laid out as a
				// record, so they throw instead of writing.
				String sql = "USER SQL Type";
				throw new BatchTargetException(ErrorCode.DB_FETCH_DATA_ERROR, "failed to log error record. " + sql, cause);
			} else {
				throw new BatchTargetException(ErrorCode.DB_FETCH_DATA_ERROR, "failed to log error record. unknown sql crud type : " + crudType, cause);
			}
			
			// When no value was appended, the record holds no key data, and DB_FETCH_DATA_ERROR is
			// thrown.
			if ( count == 0 )
				throw new BatchTargetException(ErrorCode.DB_FETCH_DATA_ERROR, "key data does not exist.", cause);
	
			// SQLState, Date, Message, Separator
	        String value = cause.getMessage();
	        if ( value != null )
				value = Utility.convertCRLF(value.trim());
	        else
	        	value = "error message is null.";
	        
	        String date = Utility.getFormattedDate("yyyyMMddHHmmssSSS", new Date());
	        result.append(sqlState + "\u0014" + date + "\u0014" + value + "\u0014");
			
			// Error files live under batch.fetch.path/error/ and are named
			// jobID.targetIndex.fileindex, with the file index taken from the runtime context.
			String uploadBase = Common.replaceEnv(Common.getProperty("batch.fetch.path"));
			String uploadPath = uploadBase + "/error/";
			File upload = new File(uploadPath);
			upload.mkdirs();
			
			RuntimeContext rContext = RuntimeContextFactory.getRuntimeContext();
			String fileseq = (String)rContext.get(RuntimeContext.FILEINDEX);
			File errFile = new File(uploadPath + jobID + "." + _ctx.getTargetIndex() + "." + fileseq);
			
			FileOutputStream out = null;
			try {
				// Append mode collects every failed row of one job, target and file index in one
				// file, one line per row; getBytes uses the platform default charset.
				out = new FileOutputStream(errFile, true);
				out.write(result.toString().getBytes());
				out.write("\n".getBytes());
			} catch ( IOException e ) {
				DefaultLogger.logE( e, "failed to log error record to error file[" + errFile.getAbsolutePath() + "]");
				throw new BatchTargetException(ErrorCode.DB_FETCH_DATA_ERROR, "failed to log error record to error file[" + errFile.getAbsolutePath() + "]", e);
			} finally {
				if ( out != null ) {
					try { out.close(); } catch ( Exception e ) {}
				}
			}
		}
	}
		
	/**
	 * make result file name<br>
	 * @param filepath output file name
	 * @return file name
	 */
	private String makeResultFile( String filepath )
	{
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) DefaultLogger.logT("> DBTargetAction.makeResultFile(String)");
		// sst is _index formatted by createLengthAsString to length 3, so each target index gets
		// its own result name.
		String sst = Utility.createLengthAsString(_index, 3);

		// Every ".R." already in the path is removed through Utility.replaceAll before the suffix
		// is added, so suffixes do not stack up over reruns.
		if ( filepath.indexOf(_FILE_SUFFIX) != -1 )
			filepath = Utility.replaceAll(filepath, _FILE_SUFFIX, "");

		String result = filepath + _FILE_SUFFIX + sst;
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) DefaultLogger.logT("< DBTargetAction.makeResultFile(String)");
		return result;
	}

	/**
	 * process the rows of a section<br>
	 * @param rows integration data
	 * @param index sequence number
	 * @param total total record count
	 * @param jobID id of job
	 * @param fileseq file index
	 * @return section result
	 * @throws BatchTargetException
	 * @throws TransformerException
	 */
	private DbTaskUtil process(String[][] rows, int index, long total, String jobID, int fileseq)
		throws BatchTargetException, TransformerException
	{
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) DefaultLogger.logT("> DBTargetAction.process(String[][], int, long, String, int)");
		if ( DefaultLogger.getLevel() >= DefaultLogger.NORMAL ) DefaultLogger.logN("start processing for section " + index);
		
		DbTaskUtil result = null;
		// Empty input returns null; execute calls this only when routing left at least one row.
		if ( rows.length > 0 ) {
			// change NULL
			for ( int i = 0 ; i < rows.length ; i++ ) {
				for ( int j = 0 ; j < rows[i].length ; j++ ) {
					if ( rows[i][j] != null && rows[i][j].equals("<__NULL__>") ) {
						rows[i][j] = null;
					}
				}
			}
			
			int rollbackType = _intf.getBatchSvc().getRollbackType();
			// Rollback type 0 means one failed row ends the section with an exception. Any other
			// type records failures row by row and loads the ignore list that justLogError checks.
			boolean rollbackAll = ( rollbackType == 0 );
			if ( ! rollbackAll ) {
				//file open
				ignoreHandleList = new Vector();
				BufferedReader br = null;
				try {
					String fileName = Common.replaceEnv(Common.getProperty("common.db.rollback.ignorehandle"));
					DefaultLogger.logN("ignore handle file {}", fileName);
					File f = new File(fileName);
					if ( f.exists() ) {
						br = new BufferedReader(new FileReader(f));
						String s;
						String str;
						Pattern p;
						while ( ( s = br.readLine() ) != null ) {
							str = s.trim();
							if ( str.length() == 0 || str.startsWith("#") ) //comment
								continue;
							p = Pattern.compile(str);
							ignoreHandleList.add(p);
						}
					}
				} catch ( Exception e ) {
					// A read error or a bad pattern is only logged, so the patterns compiled
					// before it stay in use. A missing file leaves the list empty.
					DefaultLogger.logE(e, e.getMessage());
				} finally {
					if ( br != null ) {
						try { br.close(); } catch ( Exception e1 ) {}
					}
				}
			}
			if ( DefaultLogger.getLevel() >= DefaultLogger.NORMAL ) 
				DefaultLogger.logN("rollback type " + getRollBackType(rollbackType));
			int perform_crud_type = _service.getCrudType();
			// make query
			HashMap msg = transform(rows, jobID, index);
			
			// The section's row count and the literal "info_msg" are passed down; info_msg only
			// ends up in processError log text.
			result = putData(msg, rows.length, rows, rollbackType, perform_crud_type, 
					"info_msg", index, rollbackAll, total, jobID, fileseq);
			if ( DefaultLogger.getLevel() >= DefaultLogger.NORMAL )
				DefaultLogger.logN("section " + result.sectionCount + ". success:" + result.sectionInfo._successCount + ",fail:" + result.sectionInfo._failCount);
		}
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) DefaultLogger.logT("< DBTargetAction.process(String[][], int, long, String, int)");
		return result;
	}

	/**
	 * log error data<br>
	 * @param info_msg log message
	 * @param sectionCount sequence number
	 * @param op crud type
	 * @param query error query
	 * @param pos error record position
	 * @param e exception
	 */
	private void processError( String info_msg, int sectionCount, String op, String query, int pos, Exception e )
	{
		//처리시 에러 발생
		String info_prefix = sectionCount + "th section, " + (pos + 1) + "th row query fail. " + info_msg;
		// Logging only. pos is zero-based, so pos 0 is reported as "1th row".
		DefaultLogger.logE(op + " error sql : " + query);
		DefaultLogger.logE(e, op + info_prefix);
	}
			
	/**
	 * put data<br>
	 * @param query query
	 * @param params parameters
	 * @return affected record count
	 */
	private int put( String query, Object[] params )
	    throws BatchTargetException
	{
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) DefaultLogger.logT("> DBTargetAction.put(String, Object[])");
		if( DefaultLogger.getLevel() >= DefaultLogger.VERBOSE ) {
			printMemory("put", false);

			DefaultLogger.logV("PUT SQLS :" + query);
			if ( params != null && params.length > 0 ) {
				StringBuffer msg = new StringBuffer();
				for ( int i = 0 ; i < params.length ; i++ ) 
					msg.append("[" + i + ":" + params[i] + "(" + (params[i] != null ? params[i].getClass().getName(): "") + ")]");
				DefaultLogger.logV("Params :" + msg.toString());
			} 
		}
		
		int result = 0;
		try {
			// The subclass's getResults runs the statement. A BatchTargetException passes through
			// unchanged; any other exception is wrapped as BAT_TARGET_COMMON.
			result = getResults(query, params);
			
		} catch( Exception e ) {
			DefaultLogger.logE(e, e.getMessage());
			if ( e instanceof BatchTargetException )
				throw (BatchTargetException)e;
			throw new BatchTargetException(ErrorCode.BAT_TARGET_COMMON, e);
		}

		if( DefaultLogger.getLevel() >= DefaultLogger.VERBOSE )
			printMemory("put", true);
		
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) DefaultLogger.logT("< DBTargetAction.put(String, Object[])");
		return result;
	}
	
	/**
	 * database type with putdata<br>
	 * @param msgHm queries by crud mark
	 * @param processed_count row count
	 * @param rows raw data
	 * @param rollbackType rollback type
	 * @param perform_crud_type crud type
	 * @param info_msg log message
	 * @param sectionCount sequence number
	 * @param rollbackAll whether all data is rolled back on failure
	 * @param total total record count
	 * @param jobID id of job
	 * @param fileseq file index
	 * @return database task
	 * @throws BatchTargetException
	 */
	private DbTaskUtil putData(HashMap msgHm, int processed_count, String[][] rows, int rollbackType, int perform_crud_type, String info_msg, int sectionCount, boolean rollbackAll, long total, String jobID, int fileseq)
		throws BatchTargetException
	{
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) DefaultLogger.logT("> DBTargetAction.putData(HashMap, int, String[][], int, int, String, int, boolean, long, String, int)");
		if ( DefaultLogger.getLevel() >= DefaultLogger.NORMAL ) printMemory("putData", false);

		DbTaskUtil result = new DbTaskUtil();

		SectionInfo si = new SectionInfo();
		
		// The op prefix names rollback and crud labels: rollback type 0 with crud type 4 gives
		// "[target update2(A:P)]".
		String op = "[target update2(" + getRollBackType( rollbackType ) + ":" + getCRUDType( perform_crud_type ) + ")]";
		boolean data_is_ok;
		try {
			// Every exception from insert, including a BatchTargetException, is rewrapped as
			// JOB_PROC_UPDATE_FAIL with the original message and cause.
			data_is_ok = insert(msgHm, info_msg, sectionCount, rollbackAll, si, op, perform_crud_type, total, jobID, fileseq, rows );
		} catch ( Exception e ) {
			throw new BatchTargetException(ErrorCode.JOB_PROC_UPDATE_FAIL, ErrorMessage.getMessage(ErrorCode.JOB_PROC_UPDATE_FAIL, e.getMessage()), e);
		}
		
		// This branch only chooses the log line; the section result is built and returned the same
		// way in both cases.
		if ( rollbackAll && ! data_is_ok ) {
			if ( DefaultLogger.getLevel() >= DefaultLogger.NORMAL ) DefaultLogger.logW(op + "more than one records failed. rollback all data. ");
		} else {
			if ( DefaultLogger.getLevel() >= DefaultLogger.NORMAL ) DefaultLogger.logN( op + "processing result. success [" + si._successCount + "]failure["+ si._failCount + "].");
		}

		result.sectionCount = sectionCount;
		result.sectionInfo = si;

		if( DefaultLogger.getLevel() >= DefaultLogger.NORMAL )
			printMemory("putData", true);
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) DefaultLogger.logT("< DBTargetAction.putData(HashMap, int, String[][], int, int, String, int, boolean, long, String, int)");
		return result;
	}

	/**
	 * replace table name<br>
	 * @param dbo database output
	 * @param tableName table name
	 * @return overwrite previous value
	 */
	private String[] replaceTableName(SQLOutput2 dbo, String tableName)
	{
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) DefaultLogger.logT("> DBTargetAction.replaceTableName(SQLOutput2, String)");
		
		// The array from getSqls is changed in place and the same array is returned; null entries
		// stay null.
		String[] sqls = dbo.getSqls();
		for ( int i = 0 ; sqls != null && i < sqls.length ; i++ ) {
			sqls[i] = replaceTableName(sqls[i], tableName);
		}
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) DefaultLogger.logT("< DBTargetAction.replaceTableName(SQLOutput2, String)");
		return sqls;
	}

	/**
	 * replace table name<br>
	 * @param query input query
	 * @param tableName table name
	 * @return query name replace with table name
	 */
	private String replaceTableName(String query, String tableName)
	{
		String org = null;
		if ( query != null ) {
			if ( DefaultLogger.getLevel() >= DefaultLogger.VERBOSE ) DefaultLogger.logV("Query original:[" + query + "]");
			// String.replaceAll treats the table name as a replacement string, so a "$" or "\" in
			// it is read as a group reference or an escape. A null query returns null.
			org = query.replaceAll("#TABLE_NAME#", tableName);
			if ( DefaultLogger.getLevel() >= DefaultLogger.NORMAL )
				DefaultLogger.logN("update table name changed. changed name [" + tableName + "]");
			if ( DefaultLogger.getLevel() >= DefaultLogger.VERBOSE ) DefaultLogger.logV("Query changed:[" + org + "]");
		}
			
		return org;
	}

	/**
	 * replace query with parameters<br>
	 * @param presql query
	 * @param params parameters
	 * @return query
	 */
	private String replaceQueryParams( String presql, Hashtable params)
	{
		// For "DELETE FROM T WHERE D='#BASE_DT#'", splitting on # gives "DELETE FROM T WHERE D='",
		// "BASE_DT" and "'". Each piece after the first is looked up as a key, and "#BASE_DT#" is
		// replaced by its value.
		if ( presql != null && presql.indexOf("#") > 0 && 
				params != null && params.size() > 0 ) {
			String[] keys = presql.split("#");
			String _v;
			for ( int i = 1 ; i < keys.length ; i++ ) {
				if ( keys[i] == null || keys[i].length() <= 0 )
					continue;
				
				if ( params.containsKey(keys[i]) ) {
					// Property values are cast to String. A missing, null or empty value leaves
					// the placeholder in the query.
					_v = (String)params.get(keys[i]);
					if ( _v != null && _v.length() > 0 )
						presql = presql.replace("#" + keys[i] + "#", _v);
				}
			}
			//replace destination
			presql = presql.trim();
			DefaultLogger.logN("replace PRESQL PARAM : {} " + presql);
		}
		return presql;
	}
	
	/**
	 * set target method info<br>
	 * @param object target object
	 * @param methodName target method name
	 */
	private void setTargetMethod(Object object, String methodName)
	{
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) DefaultLogger.logT("> DBTargetAction.setTargetMethod(Object, String)");
		this._parent = object;
		// getMethods lists public methods, inherited ones included. When several share the name,
		// the last one listed wins; when none match, _method keeps its previous value.
		Method[] methods = object.getClass().getMethods();
		for ( int i = 0 ; i < methods.length ; i++ ) {
			if ( methods[i].getName().equals(methodName) ) {
				_method = methods[i];
			}
		}
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) DefaultLogger.logT("< DBTargetAction.setTargetMethod(Object, String)");
	}
	
	/**
	 * set target info<br>
	 * @param source source structure
	 * @param mapping mapping rule
	 * @param target target structure
	 */
	private void setTransformInfo(DataStructure source, ServiceMappingRule mapping, DataStructure target)
	{
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) DefaultLogger.logT("> DBTargetAction.setTransformInfo(DataStructure, ServiceMappingRule, DataStructure, String[])");

		this._source = source;
		this._target = target;

		this._mapping = mapping;
		
		try {
			// Only the first data entry's master field group is read. _mfgms and _mfds are
			// parallel arrays of the same length, used later for key layout in error records.
			Data td = target.getData()[0];
			String fgId = td.getMasterFieldGroupId();
			if ( DefaultLogger.getLevel() >= DefaultLogger.NORMAL ) DefaultLogger.logN("Field group id " + fgId);
			this._mfgms = this._rMgr.getFieldGroup(fgId).getFields();
			this._mfds = new Field[_mfgms.length];
			for ( int i = 0 ; i < _mfgms.length ; i++ ) {
				this._mfds[i] = this._rMgr.getField(_mfgms[i].getFieldId());
			}
		} catch ( Exception e ) {
			// A lookup failure is only logged, so the field arrays may stay unset or half filled
			// for the later steps.
			DefaultLogger.logE(e, "failed to get field info");
		}
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) DefaultLogger.logT("< DBTargetAction.setTransformInfo(DataStructure, ServiceMappingRule, DataStructure, String[])");
	}

	/**
	 * transform raw data to query<br>
	 * @param data raw data
	 * @param jobId id of job
	 * @param sectionCount section number
	 * @return query
	 * @throws TransformerException occurs if transformer exception occurred
	 * @throws BatchTargetException 
	 */
	private HashMap transform(String[][] data, String jobId, int sectionCount)
		throws TransformerException, BatchTargetException
	{
		// transform type에 따라 달라진다..
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) DefaultLogger.logT("> DBTargetAction.transform(String[][], String, int)");
		if ( DefaultLogger.getLevel() >= DefaultLogger.NORMAL ) printMemory("transform", false);

		HashMap result = null;
		QueryHandler qhandler = null;
		
		SQLOutput2[] dbo;
		// When a query handler class is configured, the handler builds the whole crud-mark map
		// itself, and the crud-type check and the standard transformer are bypassed.
		if ( this.queryHandlerClass != null && this.queryHandlerClass.trim().length() > 0 ) {
			try {
				qhandler = DBHandler2.createQueryHandler(this.queryHandlerClass);
			} catch ( HandleException e ) { 
				throw new BatchTargetException(e.getErrorCode(), e.getCause());
			}
		}

		if ( qhandler != null ) {
			ConnectionManager man;

			Hashtable params = null;
			try {
				params = JobUtil.getParameters(jobId);
				// The job's parameters are passed to the handler with JOBID added under that key,
				// overwriting any existing value.
				params.put("JOBID", jobId);
				man = ConnectionManager.getInstance();
				// The connection for this system is kept in _db and handed to the handler's
				// makeQuery.
				_db = man.getConnection(this.systemId);
				
			} catch ( ISMException e ) {
				DefaultLogger.logE(e, "failed to get db connection - " + this.systemId);
				throw new BatchTargetException(e.getErrorCode(), e.getMessage(), e);
			} catch ( Exception e ) {
				DefaultLogger.logE(e, "failed to get parameter");
				throw new BatchTargetException(ErrorCode.JOB_PROC_UPDATE_FAIL,
								ErrorMessage.getMessage(ErrorCode.JOB_PROC_UPDATE_FAIL, e.getMessage()));
			}

			result = qhandler.makeQuery(data, _service, 
					_source, _target, _mapping, 
					params, _projectName, _db);
			
		} else {
			
			// 'C_SQL', 'U_SQL', 'D_SQL'
			int perform_crud_type = checkCrudType(_service.getCrudType());
			if ( DefaultLogger.getLevel() >= DefaultLogger.NORMAL ) DefaultLogger.logN("Transform data rows [" + data.length + "] CRUD(" + getCRUDType(perform_crud_type) + ")" );
			
			PreparedSQLTransformerWithFilter t = new PreparedSQLTransformerWithFilter();
			dbo = t.transform(data, _source, _mapping, _target, _service, _intf.getId(), sectionCount + "");

			result = new HashMap();
			
			// The upsert types 4 and 5 need two outputs, insert from dbo[0] and update from
			// dbo[1]; insert reads the type to decide which runs first. All other types use only
			// dbo[0].
			switch ( perform_crud_type ) {
			case 0:
			case 8: 
				result.put(CRUD_INSERT, dbo[0]);
				break;
		
			case 1:
			case 10:
				result.put(CRUD_UPDATE, dbo[0]);
				break;
		
			case 2:
			case 9:
				result.put(CRUD_DELETE, dbo[0]);
				break;

			case 4:
			case 5:
				result.put(CRUD_INSERT, dbo[0]);
				result.put(CRUD_UPDATE, dbo[1]);
				break;
			case 11:
			case 12:
				result.put(CRUD_USER, dbo[0]);
				break;
			case 13:
			case 14:
				result.put(CRUD_DYNAMIC, dbo[0]);
				break;
			}
		}

		if ( DefaultLogger.getLevel() >= DefaultLogger.NORMAL ) printMemory("transform", true);
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) DefaultLogger.logT("< DBTargetAction.transform(String[][], String, int)");
		return result;
	}
	
	/**
	 * abstract method which result db query<br>
	 * @param query query
	 * @param smd parameters
	 * @return result
	 */
	public abstract int getResults(String query, Object[] smd)
		throws BatchTargetException;
}
