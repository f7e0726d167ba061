package com.galtetia.batch.util;

import com.galtetia.batch.exception.BatchException;
import com.galtetia.batch.exception.ValidationException;
import com.galtetia.common.Common;
import com.galtetia.common.database.DBCommon;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ErrorMessage;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.SeedManager;
import com.galtetia.common.util.Utility;
import com.galtetia.common.validate.IValidator;
import com.galtetia.rule.cache.RuleCacheManager;
import com.galtetia.rule.entity.Application;
import com.galtetia.rule.entity.DataStructure;
import com.galtetia.rule.entity.Field;
import com.galtetia.rule.entity.FieldGroup;
import com.galtetia.rule.entity.IntegrationService;
import com.galtetia.rule.entity.Server;
import com.galtetia.rule.entity.Service;
import com.galtetia.rule.entity.ServiceTemplete;
import com.galtetia.rule.entity.data.Data;
import com.galtetia.rule.entity.data.FieldGroupMap;
import com.galtetia.rule.entity.data.FieldValidate;
import com.galtetia.rule.entity.integration.BatchService;
import com.galtetia.rule.entity.integration.SystemEntity;
import com.galtetia.rule.entity.servicemap.ServiceEntity;
import com.galtetia.rule.entity.system.ApplicationInfo;
import com.galtetia.rule.exception.RuleInterfaceException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.util.Date;

/**
 * class for utility methods handling rule-informations.
 * 
 * it uses RuleCacheManager class of rule manager.
 * 
 * <pre>
 * &lt;error codes of getDBCommon>
 * | 4201 | no application information is given |
 * | 4202 | database name is not registered in the rule |
 * | 4203 | database user ID is not registered in the rule |
 * | 4204 | database password is not registered in the rule |
 * | 4205 | database password decryption failed |
 * | 4206 | decrypted database password is null |
 * | 4207 | primary database IP has not been registered in the rule |
 * | 4208 | primary database port has not been registered in the rule |
 * </pre>
 */
public class RuleUtil
{
	/**
	 * Lazily created shared instance. The check in getInstance is not synchronized, and the
	 * serviceId of the first call decides which cache manager is used.
	 */
	private static RuleUtil manager = null;
	
	private RuleCacheManager		_mgr;
	
	/**
	 * getter method for singleton RuleUtil instance.
	 * 
	 * @param serviceId	service id of process uses rule.
	 * @return			singleton RuleUtil instance
	 * @throws RuleInterfaceException	unable to get local RuleInterface instance.
	 */
	public static RuleUtil getInstance(String serviceId)
		throws RuleInterfaceException
	{
		if( DefaultLogger.getLevel() >= DefaultLogger.TRACE ) {
			DefaultLogger.logT("> RuleUtil.getInstance(String)");
		}
		
		// Later calls return the existing instance and ignore their serviceId.
		if( manager == null ) manager = new RuleUtil(serviceId);
		if( DefaultLogger.getLevel() >= DefaultLogger.TRACE )  {
			DefaultLogger.logT("< RuleUtil.getInstance(String)");
		}

		return manager;
	}
	
	private RuleUtil(String serviceId)
		throws RuleInterfaceException
	{
		_mgr = RuleCacheManager.getInstance(serviceId);
	}


	/**
	 * function returns DBCommon instance information configured in the integration service
	 * 
	 * @param appInfos - application informations; the first one is the primary DB
	 * @param extServiceId - handler class name
	 * @param task - batch service
	 * @param retry_count - retry count
	 * @param retry_interval - retry interval
	 * @return DBCommon
	 * @throws BatchException - method throws BatchException for any cases
	 */
	public DBCommon getDBCommon(ApplicationInfo[] appInfos, String extServiceId, BatchService task, int retry_count, int retry_interval) throws BatchException 
	{
    	DBCommon 	props = new DBCommon();
		if( DefaultLogger.getLevel() >= DefaultLogger.TRACE ) {
			DefaultLogger.logT("> DBAction.init()");
		}
		
		// The first application info is the primary database; the others are only used for the
		// backup and extras.
		if(appInfos == null || appInfos.length == 0) { 
			throw new BatchException(ErrorCode.DB_NO_SERVER_INFO, ErrorMessage.getMessage(ErrorCode.DB_NO_SERVER_INFO));
		}

		ApplicationInfo appInfo = null;
		
		appInfo = appInfos[0];

		Server 			server 		= null;
		Application 	applicatgion 		= null;
		// ret_value holds the id being looked up, so error 107 names the server or application id
		// that failed.
		String		 	ret_value 	= "";
		
		try {
			ret_value = appInfo.getSvrId();
			server = _mgr.getServer(ret_value);
			ret_value = appInfo.getAppId();
			applicatgion = _mgr.getApplicatgion(ret_value);
		} catch(RuleInterfaceException e) {
			throw new BatchException(ErrorCode.RULE_FIND_FAIL_IN_REPOSITORY, ErrorMessage.getMessage(ErrorCode.RULE_FIND_FAIL_IN_REPOSITORY, ret_value, e.getMessage()));
		}
		
		/*
		 * check DB Name
		 */
		if( DefaultLogger.getLevel() >= DefaultLogger.VERBOSE ) {
			DefaultLogger.logV(appInfo.toString());
			DefaultLogger.logV(applicatgion.toString());
		}
		if( (ret_value=applicatgion.getDBApplication().getDbName() ) == null) {
    		throw new BatchException(ErrorCode.DB_NO_DBNAME, ErrorMessage.getMessage(ErrorCode.DB_NO_DBNAME));
		}
		if( DefaultLogger.getLevel() >= DefaultLogger.VERBOSE ) {
			DefaultLogger.logV("DB Name : "+ret_value);
		}
		props._SID = ret_value;
		props._DBNAME = ret_value;
		
		/*
		 * DB server
		 */
		if( (ret_value=applicatgion.getDBApplication().getAppSystemName() ) != null) {
			props._SERVER = ret_value;
		} else {
			if( DefaultLogger.getLevel() >= DefaultLogger.NORMAL ) {
				DefaultLogger.logN("No DB Server Name is registered.");
			}
		}

		
		/*
		 * check UserID
		 */
		if( (ret_value=applicatgion.getAppUserID() ) == null) {
    		throw new BatchException(ErrorCode.DB_NO_USERID, ErrorMessage.getMessage(ErrorCode.DB_NO_USERID));
		}
		if( DefaultLogger.getLevel() >= DefaultLogger.VERBOSE ) {
			DefaultLogger.logV("DB UserID:"+ret_value);
		}
		props._USER = ret_value;
		
		
		/*
		 * check Password
		 */
		if( (ret_value=applicatgion.getAppUserPwd() ) == null) {
    		throw new BatchException(ErrorCode.DB_NO_USERPASSWORD, ErrorMessage.getMessage(ErrorCode.DB_NO_USERPASSWORD));
		}
		if( DefaultLogger.getLevel() >= DefaultLogger.VERBOSE ) {
			DefaultLogger.logV("DB Password:****");
		}
		
		// The stored password is decrypted with mode "d"; failure gives 4205 and a null result
		// gives 4206.
		try { ret_value = SeedManager.applPassword("d", ret_value); }
		catch(Exception e) {
			DefaultLogger.logE(e, "failed to decrypt DB Password:"+e.getMessage());
			throw new BatchException(ErrorCode.DB_PASSWORD_DECRYPT_FAIL, ErrorMessage.getMessage(ErrorCode.DB_PASSWORD_DECRYPT_FAIL, ret_value));
		}

		if(ret_value != null) {
			props._PASSWORD = ret_value;
		} else {
			throw new BatchException(ErrorCode.DB_PASSWORD_DECRYPT_ERROR, ErrorMessage.getMessage(ErrorCode.DB_PASSWORD_DECRYPT_ERROR));
		}
		
		/*
		 * check DB host(IP)
		 */
		if( (ret_value=server.getIpAddress() ) == null || ret_value.trim().length() == 0) {
			throw new BatchException(ErrorCode.DB_NO_HOST, ErrorMessage.getMessage(ErrorCode.DB_NO_HOST));
		}
		if( DefaultLogger.getLevel() >= DefaultLogger.VERBOSE ) {
			DefaultLogger.logV("Master DB Host:"+ret_value);
		}
		props._MASTER_HOST = ret_value.trim();
		

		/*
		 * check DB port
		 */
		int port = applicatgion.getPort();
		if( port > 0 ) {
			if( DefaultLogger.getLevel() >= DefaultLogger.VERBOSE ) {
				DefaultLogger.logV("Master DB Port:"+port);
			}
			props._MASTER_PORT = port;
		} else {
			throw new BatchException(ErrorCode.DB_NO_PORT, ErrorMessage.getMessage(ErrorCode.DB_NO_PORT));
		}

		/*
		 * check contingency DB
		 */
		if( appInfos.length > 1 ) {
			Server backupServer = null;
			Application backupApp = null;
			ApplicationInfo aInfo = null;
			
			// port is reused here for the backup index. With -1 the first later entry whose health
			// status is 1 or 4 is taken; any other index is used directly and must lie within
			// appInfos.
			if( (port = appInfo.getBackupAppIndex()) == -1 ) {
				for(int i = 1; i < appInfos.length; i++) {
					if(appInfos[i].getHealthStatus() == 1 
						|| appInfos[i].getHealthStatus() == 4
					) {
						aInfo = appInfos[i];
						break;
					}
				}
			} else {
				aInfo = appInfos[port];
			}
			
			if( aInfo != null ) {
				try {
					ret_value = aInfo.getSvrId();
					backupServer = _mgr.getServer(ret_value);
					ret_value = aInfo.getAppId();
					backupApp = _mgr.getApplicatgion(ret_value);
				} catch(RuleInterfaceException e) {
					throw new BatchException(ErrorCode.RULE_FIND_FAIL_IN_REPOSITORY, ErrorMessage.getMessage(ErrorCode.RULE_FIND_FAIL_IN_REPOSITORY, ret_value, e.getMessage()));
				}
			}
			
			// True when either lookup above found its row; each is read only when it was found.
			if( backupServer != null || backupApp != null ) {
				/*
				 * check DB host(IP)
				 */
				if( backupServer != null && (ret_value=backupServer.getIpAddress() ) != null && ret_value.trim().length() != 0 ) {
					if( DefaultLogger.getLevel() >= DefaultLogger.VERBOSE ) {
						DefaultLogger.logV("Backup DB Host:"+ret_value);
					}
					props._BACKUP_HOST = ret_value.trim();
				}
		
				/*
				 * check DB port
				 */
				port = backupApp != null ? backupApp.getPort() : -1;
				if( port > 0 ) {
					if( DefaultLogger.getLevel() >= DefaultLogger.VERBOSE ) {
						DefaultLogger.logV("Backup DB Port:"+port);
					}
					props._BACKUP_PORT = port;
				}
			}
		}

		if(props._BACKUP_HOST == null) {
			if( DefaultLogger.getLevel() >= DefaultLogger.VERBOSE ) {
				DefaultLogger.logV("Secondary DB host(IP) is not registered. use primary ip.");
			}
			props._BACKUP_HOST = props._MASTER_HOST;
		}
		// The primary values are used only when the backup port is still negative after the steps
		// above.
		if(props._BACKUP_PORT < 0) {
			if( DefaultLogger.getLevel() >= DefaultLogger.VERBOSE ) {
				DefaultLogger.logV("Secondary DB port is not registered. use primary port.");
			}
			props._BACKUP_PORT = props._MASTER_PORT;
		}
		
		/*
		 * check DB type
		 */
		int dbType = applicatgion.getDBApplication().getDbType();
		props._DB_TYPE 		= dbType;
		if( DefaultLogger.getLevel() >= DefaultLogger.VERBOSE ) {
			DefaultLogger.logV("db type : "+dbType);
		}
		props._JDBC_TYPE 	= applicatgion.getDBApplication().getJdbcType();
		
		/*
		 * get default values
		 */
		int fetchCount = task.getFetchCount();
		// A fetch count of 0 in the task means the property "batch.fetch.count" is used,
		// defaulting to 10000.
		if( fetchCount == 0 ) fetchCount = Common.getPropertyInt("batch.fetch.count", 10000);
		props._FETCH_SIZE = fetchCount;

		String fetchPath = Common.replaceEnv(Common.getProperty("batch.fetch.path"));
		if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
			DefaultLogger.logV("Fetch Directory:"+fetchPath);
		}
		try { props._FETCH_PATH = fetchPath; }
		catch( Exception e ) {
			if(DefaultLogger.getLevel() > 0) {
				DefaultLogger.logW("fail to set fetch directory:"+e.toString());
			}
		}
		props._RETRY_COUNT 			= retry_count;
		if( DefaultLogger.getLevel() >= DefaultLogger.VERBOSE ) {
			DefaultLogger.logV("_props._RETRY_COUNT - "+props._RETRY_COUNT);
		}
		props._RETRY_INTERVAL = retry_interval;
		
		// A blank handler name leaves the handler class at its DBCommon default.
		if(extServiceId!=null && extServiceId.trim().length() > 0) {
			props._HANDLER_CLASS = extServiceId;
		}
		
		try {
			props.extras 				= getExtras(appInfos);
		} catch(RuleInterfaceException e) {
    		DefaultLogger.logE(e, "failed to get rule cache manager instance");
    		throw new BatchException(e.getErrorCode(), "failed to get rule cache reference", e);
		}
		props._PARAMETER = applicatgion.getDBApplication().getDbParameter();
		
		if( DefaultLogger.getLevel() >= DefaultLogger.TRACE ) {
			String info = "DB_TYPE="+props._DB_TYPE+", JDBC_TYPE="+props._JDBC_TYPE
					+ ", JDBC_M_HOST="+props._MASTER_HOST+", JDBC_M_PORT="+props._MASTER_PORT
					+ ", JDBC_B_HOST="+props._BACKUP_HOST+", JDBC_B_PORT="+props._BACKUP_PORT
					+ ", JDBC_SID="+props._SID+", JDBC_DBNAME="+props._DBNAME+", JDBC_SERVER="+props._SERVER
					+ ", DB_USER="+props._USER+", DB_PWD=****"
					+ ", DB_PATH="+props._FETCH_PATH
					+ ", DB_SND_RETRY="+props._RETRY_COUNT
					+ ", DB_SND_RETRY_INTERVAL="+props._RETRY_INTERVAL;
			DefaultLogger.logT("db connection info ["+info+"]");
		}
		
		if( DefaultLogger.getLevel() >= DefaultLogger.TRACE ) {
			DefaultLogger.logT("< DBAction.init(String)");
		}
		
		return props;
	}
	
	/**
	 * method gets timeout value from rule.
	 * 
	 * @param taskId	service id of process.
	 * @return			timeout value of the service.
	 * @throws RuleInterfaceException	unable to get rule informations.
	 */
	public int getTimeout(String taskId) throws RuleInterfaceException
	{
		if( DefaultLogger.getLevel() >= DefaultLogger.TRACE ) {
			DefaultLogger.logT("> RuleUtil.getTimeout(String)"); 
		}
		
		IntegrationService task = _mgr.getIntegrationService(taskId);

		SystemEntity[] sources = task.getSystems();
		int timeoutSum = 0;
		// Starts at index 1, so the first system's timeout is never added. A task with timeouts
		// 30, 10 and 20 gives 30.
		for(int i=1; i<sources.length; i++) {
			timeoutSum += sources[i].getTimeout();
		}

		if( DefaultLogger.getLevel() >= DefaultLogger.TRACE ) {
			DefaultLogger.logT("< RuleUtil.getTimeout(String)"); 
		}

		return timeoutSum;
	}

	/**
	 * method check whether the input data is stored in file or not.
	 * 
	 * @param task			integration service of process.
	 * @param inputType		input type of process.
	 * @return				<code>true</code> if the first service of the template is a file service.<br>
	 * 						<code>false</code> otherwise.
	 * @throws RuleInterfaceException	unable to get rule informations.
	 */
	public boolean isFromFile(IntegrationService task, int inputType)
		throws RuleInterfaceException
	{
		if( DefaultLogger.getLevel() >= DefaultLogger.TRACE ) {
			DefaultLogger.logT("> RuleUtil.isFromFile(IntegrationService, int)");
		}
		
		boolean isFile = false;
		ServiceTemplete tmpl = _mgr.getServiceTemplete(task.getServiceTempleteId());
		ServiceEntity[] entities = tmpl.getServices();
		// Only the first service of the template decides; a template with no services throws
		// ArrayIndexOutOfBoundsException.
		String serviceId = entities[0].getServiceId();
		Service service = _mgr.getService(serviceId);
		// service type 2 is a file service
		if(service.getServiceType() == 2) {
			if( DefaultLogger.getLevel() >= DefaultLogger.NORMAL ) {
				DefaultLogger.logN("source service type is file and input is from source");
			}
			isFile = true;
		} else {
			isFile = false;
		}

		if( DefaultLogger.getLevel() >= DefaultLogger.TRACE ) {
			DefaultLogger.logT("< RuleUtil.isFromFile(IntegrationService, int):"+isFile);
		}
		return isFile;
	}

	/**
	 * method check operation configured to validate input message.
	 * 
	 * @param serviceid	service id of process.
	 * @return				<code>true</code> if input data is to be validated.
	 * 						<code>false</code> otherwise.
	 * @throws ValidationException	unable to get rule informations.
	 */
	public boolean isMessageValidate(String serviceid)
		throws ValidationException
	{
		IntegrationService task;
		try {
			task = _mgr.getIntegrationService(serviceid);
		} catch(RuleInterfaceException e) {
			throw new ValidationException(ErrorCode.DDR_INPUT_PARSE_FAIL, ErrorMessage.getMessage(ErrorCode.DDR_INPUT_PARSE_FAIL), e);
		}

		return task.isMessageValidate();
	}

	/**
	 * method validates input data by comparing it with rule informations.
	 * 
	 * data length, type, validation type and value are checked.
	 * 
	 * @param taskId	service id of process.
	 * @param input			input data.
	 * @param inputIndex	index of service source.
	 * @throws ValidationException	input data is not valid.<br>
	 * 								unable to get rule informations.<br>
	 * 								unable to validate input data.
	 */
	public void validate(String taskId, byte[] input, int inputIndex)
		throws ValidationException 
	{
		if( DefaultLogger.getLevel() >= DefaultLogger.TRACE ) {
			// Decodes the whole input with the platform charset only for trace logging.
			String in = new String(input);
			DefaultLogger.logT("> RuleUtil.validate(String, byte[], int):["+in+"]");
		}
		
		DataStructure struc = null;
		ServiceEntity entity = null;
		Service service = null;
		IntegrationService task = null;
		ServiceTemplete tmpl = null;
		
		try {
			task = _mgr.getIntegrationService(taskId);
			tmpl = _mgr.getServiceTemplete(task.getServiceTempleteId());
			// inputIndex selects which service of the template supplies the data structure; an
			// index outside the template surfaces as an ArrayIndexOutOfBoundsException that is not
			// a RuleInterfaceException.
			entity = tmpl.getServices()[inputIndex];
			service = _mgr.getService(entity.getServiceId());
			struc = _mgr.getDataStructure(service.getOutputDataStructureID());
	
		} catch(RuleInterfaceException e) {
			throw new ValidationException(ErrorCode.DDR_INPUT_PARSE_FAIL, ErrorMessage.getMessage(ErrorCode.DDR_INPUT_PARSE_FAIL), e);
		}
	
		if(task.isMessageValidate()) {
			try {
				Data[] datas = struc.getData();
				for(int d=0; d<datas.length; d++ ) {
		
					String fdelim = null;
					FieldGroup data = datas[d].getMaster();
					FieldGroupMap[] fieldmaps = data.getFields();
					
					fdelim = data.getFieldDelimeter();
					boolean isFixedLength = false;
					if( fdelim == null || fdelim.length() == 0 ) {
						// service type 1 is a database service
						if(service.getServiceType() == 1) {
							fdelim = "\u0014";
							if( DefaultLogger.getLevel() >= DefaultLogger.TRACE ) {
								DefaultLogger.logT("input service type is database, assume field delimeter as [ \u0014");
							}
						} else {
							isFixedLength = true;
						}
					}
					byte[][] values = new byte[fieldmaps.length][];

					// Fixed-length records are split purely by the rule lengths. Bytes left over
					// after the last field are ignored, while a short input fails with 503.
					if(isFixedLength) {
						int offset = 0;
						for(int f=0; f<fieldmaps.length; f++) {
							String fid = fieldmaps[f].getFieldId();
							Field field = _mgr.getField(fid);
							int flen = field.getLength();
	
							values[f] = new byte[flen];
							try {
								System.arraycopy(input, offset, values[f], 0, flen);
							} catch(ArrayIndexOutOfBoundsException e) {
								DefaultLogger.logE(e, "input data is shorter than the rule length");
								throw new ValidationException(ErrorCode.VALIDATE_INPUT_FORMAT_FAIL, ErrorMessage.getMessage(ErrorCode.VALIDATE_INPUT_FORMAT_FAIL), e);
							}
							offset += flen;
						}
					} else {
						byte[] fda = fdelim.getBytes();
						int offset = 0;
						int valcount = 0;
						for(int i=0; i<=input.length-fda.length; i++) {
							byte[] temp = new byte[fda.length];
							System.arraycopy(input, i, temp, 0, fda.length);

							boolean is = true;
							for(int d2=0; d2<fda.length; d2++) {
								if(fda[d2] != temp[d2]) {
									is = false;
									break;
								}
							}
							if(is) {
								// Stores the bytes between the end of the previous delimiter and
								// this match as the next field. Two delimiters in a row give an
								// empty field of length 0, not null.
								getValue(input, values, i, valcount++, offset);
								// Skips past the delimiter so the next field starts right after
								// it. For a delimiter of length 1 found at index 4, the next field
								// starts at 5.
								i += fda.length;
								offset = i;
								i--;	// loop increment resumes scanning at the start of the next field
							}
						}
						
						// The last field has no trailing delimiter, so it is taken here. If the
						// input ends with a delimiter, no value is added for that empty last
						// field, so the count check below fails for it.
						if(offset < input.length) {
							getValue(input, values, input.length, valcount++, offset);
						}
	
						// More delimiters than fields would overrun the values array inside
						// getValue first; that ArrayIndexOutOfBoundsException surfaces as error
						// 501 through the outer catch, not 503.
						if( valcount != fieldmaps.length ) {
							DefaultLogger.logE("rule field count : "+fieldmaps.length+", real count :"+valcount);
							throw new ValidationException(ErrorCode.VALIDATE_INPUT_FORMAT_FAIL, ErrorMessage.getMessage(ErrorCode.VALIDATE_INPUT_FORMAT_FAIL));
						}
					}

					
					for(int f=0; f<fieldmaps.length; f++) {
						String fid = fieldmaps[f].getFieldId();
						Field field = _mgr.getField(fid);
						int flen = field.getLength();
	
						if(fieldmaps[f].isNull()) {
							// Both a missing value and the literal text "<__NULL__>" count as
							// null; a nullable field that is null skips all further checks.
							if( (values[f] == null) || (new String(values[f]).equals("<__NULL__>") ) ) {
								if( DefaultLogger.getLevel() >= DefaultLogger.NORMAL ) {
									DefaultLogger.logN("input data is nullable and input data is null. skip checking. field id ="
									+ fid + "["+values[f]+"]");
								}
								continue;
							}
						}
						else {
							if( (values[f] == null) || (new String(values[f]).equals("<__NULL__>") ) ) {
								String err = "input data cannot be null. field id = " + fid 
										+ "[" + values[f] + "]";
								DefaultLogger.logE(err);
								throw new ValidationException(ErrorCode.VALIDATE_INPUT_FORMAT_FAIL, err);
							}
						}
						
						// The length check applies only to delimited input, since fixed-length
						// values always have exactly the rule length.
						if(!isFixedLength && (values[f].length > flen)) {
							DefaultLogger.logE("input data is longer than the rule length. field id =" + fid 
									+ ",real=" + values[f].length + ", rule=" + flen + "["+values[f]+"]");
							throw new ValidationException(ErrorCode.VALIDATE_INPUT_FORMAT_FAIL, ErrorMessage.getMessage(ErrorCode.VALIDATE_INPUT_FORMAT_FAIL));
						}
	
						/*
						 * check date type
						 * date는 해당 포멧에 맞는 데이타 형식만 확인하면 됨.<br>
						 */
						if(	field.getType() == 2 ) {
							String format = field.getFormat();
							if( format==null ) {
								DefaultLogger.logE(
									"date type requires format string. field id =" + fid);
								throw new ValidationException(ErrorCode.VALIDATE_INPUT_FORMAT_FAIL, ErrorMessage.getMessage(ErrorCode.VALIDATE_INPUT_FORMAT_FAIL));
							}

							try {
								Date date = Utility.getDate(format, new String(values[f]));
								if(date == null) {
									DefaultLogger.logE(
											"failed to change date. field id =" + fid
											 + ", real=" + new String(values[f]) + ",format=" + format);
									throw new ValidationException(ErrorCode.VALIDATE_INPUT_FORMAT_FAIL, ErrorMessage.getMessage(ErrorCode.VALIDATE_INPUT_FORMAT_FAIL));
								}
							} catch(Exception e) {
								throw new ValidationException(ErrorCode.VALIDATE_INPUT_FORMAT_FAIL, ErrorMessage.getMessage(ErrorCode.VALIDATE_INPUT_FORMAT_FAIL));
							}
							
						}
	
						/*
						 * validate data
						 */
						FieldValidate[] vals = fieldmaps[f].getValidates();
						if( vals!=null && vals.length > 0) {
							// Only the first configured validator of a field is applied.
							IValidator validate = vals[0].getValidator();
							if( !validate.isCorrect( new String(values[f])) ) {
								throw new ValidationException(ErrorCode.VALIDATE_INPUT_FORMAT_FAIL, ErrorMessage.getMessage(ErrorCode.VALIDATE_INPUT_FORMAT_FAIL));
							}
						}
					}
				}
	
			} catch(Throwable e) {
				if(e instanceof ValidationException) throw (ValidationException)e;
				throw new ValidationException(ErrorCode.VALIDATE_FAIL, e.toString(), e);
			}
		}
		
		if( DefaultLogger.getLevel() >= DefaultLogger.TRACE ) {
			DefaultLogger.logT("< RuleUtil.validate(String, byte[], int)") ;
		}
	}

	/**
	 * method validates input data by comparing it with rule informations.
	 * 
	 * data length, type, validation type and value are checked.
	 * 
	 * @param taskId	service id of process.
	 * @param path			input file.
	 * @param inputIndex	index of service source.
	 * @throws ValidationException	input data is not valid.<br>
	 * 								unable to get rule informations.<br>
	 * 								unable to validate input data.
	 */
	public void validate(String taskId, String path, int inputIndex)
		throws ValidationException
	{
		if( DefaultLogger.getLevel() >= DefaultLogger.TRACE ) {
			DefaultLogger.logT("> RuleUtil.validate(String, String, boolean, int)") ;
		}
		
		DataStructure struc = null;
		ServiceEntity entity = null;
		
		IntegrationService task = null;
		ServiceTemplete tmpl = null;
		try {
			task = _mgr.getIntegrationService(taskId);
			tmpl = _mgr.getServiceTemplete(task.getServiceTempleteId());
			entity = tmpl.getServices()[inputIndex];
			Service service = _mgr.getService(entity.getServiceId());
			struc = _mgr.getDataStructure(service.getOutputDataStructureID());
	
	
		} catch(RuleInterfaceException e) {
			throw new ValidationException(ErrorCode.DDR_INPUT_PARSE_FAIL, ErrorMessage.getMessage(ErrorCode.DDR_INPUT_PARSE_FAIL), e);
		}
		
		if(!task.isMessageValidate()) return;
	
		try {
			Data[] datas = struc.getData();
			// Only "\n" and "\r\n" record delimiters are accepted; any other value fails with 501
			// before the file is opened.
			String rdelim = null;	// supports only LF(\n) or CRLF(\r\n)..
			int fieldlen = 0;			//total length of all fields..
			int rdelim_len = 0;
			boolean isVariable = false;
			byte[] line = null;
			for(int d=0; d<datas.length; d++ ) {
	
				FieldGroup data = datas[d].getMaster();
	
				String fdelim = data.getFieldDelimeter();
				if( (rdelim=datas[d].getRecordDelimeter()) != null
					&& !rdelim.equals("\n")
					&& !rdelim.equals("\r\n") ) {
					throw new ValidationException(ErrorCode.VALIDATE_FAIL, "record delimeter not supported");
				}
				if( rdelim != null ) {
					rdelim_len = rdelim.getBytes().length;
					if( DefaultLogger.getLevel() >= DefaultLogger.TRACE ) {
						DefaultLogger.logT("record delimeter ["+rdelim+"] delimeter length "+rdelim_len);
					}
				}

				FieldGroupMap[] fieldmaps = data.getFields();
				// Field lengths are summed over every data group without a field delimiter, so
				// fieldlen is the total fixed record length. For lengths 4, 8 and 2 each record is
				// 14 bytes.
				if( fdelim == null || fdelim.length() == 0 ) {
					isVariable = true;

					for(int f=0; f<fieldmaps.length; f++) {
						String fid = fieldmaps[f].getFieldId();
						Field field = _mgr.getField(fid);
						fieldlen += field.getLength();
					}
				}
			}

			// When no fixed field length is defined, a fixed-layout file is not validated at all.
			if( isVariable && fieldlen <= 0 ) {
				if( DefaultLogger.getLevel() >= DefaultLogger.NORMAL ) {
					DefaultLogger.logN("record length defined in rule is less than 1. skip validation ");
				}
				return;
			}
	
	// if isVariable and record-length is not 0
			if( isVariable ) {

				FileInputStream fis = new FileInputStream(path);
				int reclen = 0;
				try {
				while(true) {
					// A fresh buffer per record keeps one record's bytes from leaking into the
					// next, because read may fill it only partly.
					line = new byte[fieldlen];
					if( (reclen=fis.read(line)) < 0 ) break;
					if( DefaultLogger.getLevel() >= DefaultLogger.TRACE ) {
						String in = new String(line);
						DefaultLogger.logT("read line ["+reclen+"]["+in+"]");
					}
					// A partial last record is rejected with 507 rather than validated.
					if(reclen < fieldlen) {
						throw new ValidationException(ErrorCode.VALIDATE_LENGTH_FAIL,
							"length too short["+fieldlen+"]["+reclen+"]");
					}

					byte[] input = line;
					validate(taskId, input, inputIndex);
					// Skips the record delimiter after each fixed-length record; its length is
					// that of the last delimiter read from the rule and stays 0 when none is set.
					fis.read(new byte[rdelim_len]);

					if(reclen == -1) break;
				}
				} finally { fis.close(); }
			}
			else {
				FileReader fr = null;
				BufferedReader br = null;
				File file = new File(path);
				fr = new FileReader(file);
				br = new BufferedReader(fr);
				String str = null;
				try {
				while(true) {
					if( (str=br.readLine()) != null ) {
						// Blank lines are skipped; each other line is validated as one delimited
						// record, with the line terminator already removed by readLine.
						if(str.trim().length()>0) {
							byte[] input = str.getBytes();
							validate(taskId, input, inputIndex);
						}
					}
					if(str == null) break;
				}
				} finally { br.close(); }
			}
	
		} catch(Throwable e) {
			if(e instanceof ValidationException) throw (ValidationException)e;
			throw new ValidationException(ErrorCode.VALIDATE_FAIL, e.toString());
		}
		if( DefaultLogger.getLevel() >= DefaultLogger.TRACE ) {
			DefaultLogger.logT("< RuleUtil.validate(String, String, boolean, int)") ;
		}
	}

	/*
	 * builds DBCommon entries holding host and port of the extra applications (index 2 and later).
	 * returns null if there are no extra applications.
	 */
	private DBCommon[] getExtras(ApplicationInfo[] appInfos) 
		throws RuleInterfaceException
	{
		if( DefaultLogger.getLevel() >= DefaultLogger.TRACE ) {
			DefaultLogger.logT("> DBAction.getExtras(ApplicationInfo)");
		}
		
		try {
			// Entries 0 and 1 are the primary and backup; with 4 entries two extras are built,
			// from indexes 2 and 3.
			if(appInfos.length <= 2) {
				return null;
			}
		
			DBCommon[] retVal = new DBCommon[appInfos.length - 2];
			for(int i = 2; i < appInfos.length; i++) {		
				Application	applicatgion 	= _mgr.getApplicatgion(appInfos[i].getAppId());
				Server				server 			= _mgr.getServer(appInfos[i].getSvrId());
				
				String host = null;
				int port = 0;
				// A failed host or port lookup is logged and leaves host null or port 0 in that
				// extra.
				try {
					host = server.getIpAddress();
				} catch(Throwable e) {
					if( DefaultLogger.getLevel() > 0 ) {
						DefaultLogger.logW("Extra DB host is not registered. use primary info.");
					}
				}
				try {
					port = applicatgion.getPort();
				} catch(Throwable e) {
					if( DefaultLogger.getLevel() > 0 ) {
						DefaultLogger.logW("Extra DB port is not registered. use primary info.");
					}
				}
					
				retVal[i - 2] = new DBCommon();
				retVal[i - 2]._BACKUP_HOST = host;
				retVal[i - 2]._BACKUP_PORT = port;
			}

			return retVal;
		} finally {
			if( DefaultLogger.getLevel() >= DefaultLogger.TRACE ) {
				DefaultLogger.logT("< DBAction.init(ApplicationInfo)");
			}
		}
	}

	/**
	 * copies the current field value out of the source data.
	 * 
	 * @param src			original data.
	 * @param valList		array to store the values.
	 * @param pos			position of the end of current field.
	 * @param i_value		index to store the value for current data. 
	 * 						also it is the index of the field under comparison.
	 * @param p_next_field	start position of current field.
	 * 
	 */
	private void getValue(byte[]src, byte[][]valList, int pos, int i_value, int p_next_field) {
		// Copies the bytes from p_next_field up to pos (exclusive). With p_next_field 5 and pos 9
		// the value is 4 bytes long.
		valList[i_value] = new byte[pos-p_next_field];
		System.arraycopy(src, p_next_field, valList[i_value], 0, pos-p_next_field);
	}
}
