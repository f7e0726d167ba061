/*
 * Fetches source files for a batch job from a remote system through a pooled FileHandler and, when
 * the target needs rows, splits them into chunk files. count() resolves the file name and path,
 * lists matching files, falls back to getNoSourceFile when nothing is found, and checks the summed
 * size against the limit from getLimitCount. execute() downloads the context's file names into a
 * per-job local directory, can validate a single file, and then splits each file with a
 * FileSeparator chosen by seperateSourceFile when the target type is 1 or hasMapping finds a
 * mapping rule. Both public methods borrow a handler from FileHandlerManager and always hand it
 * back in their finally block; init sets the target service type that execute reads.
 */
package com.galtetia.batch.action.file;

import com.galtetia.batch.action.ActionContext;
import com.galtetia.batch.action.file.separator.FieldDelimeterFileSeparator;
import com.galtetia.batch.action.file.separator.FieldDelimeterRecordDelimeterFileSeparator;
import com.galtetia.batch.action.file.separator.FileSeparator;
import com.galtetia.batch.action.file.separator.FixedLengthFileSeparator;
import com.galtetia.batch.action.file.separator.FixedLengthRecordDelimeterFileSeparator;
import com.galtetia.batch.exception.BatchException;
import com.galtetia.batch.exception.BatchSourceException;
import com.galtetia.batch.job.JobResult;
import com.galtetia.batch.log.BatchLogger;
import com.galtetia.batch.util.PathUtil;
import com.galtetia.batch.util.RuleUtil;
import com.galtetia.common.Common;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ErrorMessage;
import com.galtetia.common.exception.ISMException;
import com.galtetia.common.file.FTPException;
import com.galtetia.common.file.FileHandler;
import com.galtetia.common.file.FileHandlerManager;
import com.galtetia.common.file.FileInfo;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.ISMClassLoader;
import com.galtetia.common.util.Utility;
import com.galtetia.rule.entity.DataStructure;
import com.galtetia.rule.entity.Field;
import com.galtetia.rule.entity.FieldGroup;
import com.galtetia.rule.entity.IntegrationService;
import com.galtetia.rule.entity.Service;
import com.galtetia.rule.entity.ServiceTemplete;
import com.galtetia.rule.entity.data.Data;
import com.galtetia.rule.entity.data.FieldGroupMap;
import com.galtetia.rule.entity.service.FileService;
import com.galtetia.rule.entity.servicemap.ServiceEntity;
import com.galtetia.rule.entity.servicemap.ServiceRoute;
import com.galtetia.rule.exception.RuleInterfaceException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileSourceAction extends FileAction{
	// 1 : target service type is database
	private int _targetServiceType = 1;
	
	/** 
	 * constructor.
	 * @param ctx ActionContext
	 */
	public FileSourceAction(ActionContext ctx)
	{
		super(ctx);
		// actionType 2 is copied into every JobResult that count and execute return, through
		// setType.
		actionType = 2;
	}


	/**
	 * for this system, initialize action. set service,related rule properties, etc
	 * @param systemId String
	 * @param intf IntegrationService
	 * @param projectName String
	 * @param service FileService
	 * @param targetServiceType int
	 * @throws BatchException
	 */
	public void init(String systemId, IntegrationService intf, String projectName,
			FileService service, int targetServiceType) 
				throws BatchException {
		// The target index comes from the action context, not from a parameter.
		setFileActionInfo(systemId, intf, projectName, _ctx.getTargetIndex(), service);
		// Replaces the default of 1; execute splits the downloaded files when this value is 1,
		// otherwise only when the service route has a mapping.
		_targetServiceType = targetServiceType;
		isSource = true;
	}

	/**
	 * 파일의 개수를 알아낸다.
	 * @return - 파일 정보를 담은 JobResult
	 * @throws BatchSourceException
	 */
	public JobResult count() throws BatchSourceException {
		if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) DefaultLogger.logT("> FileSourceAction.count(String)");
		// A file name already set on the context wins; the rule's configured name is used, and
		// registered with the job's BatchLogger, only when the context gives null.
		String filename = _ctx.getFilename();
		if(filename == null)
		{
			filename = _service.getFileName();
			BatchLogger eLogger = BatchLogger.getInstance();
			eLogger.registerFile(_ctx.getJobID(), filename);
			if(filename == null){
				throw new BatchSourceException(ErrorCode.BAT_SOURCE_NO_FILE, 
					ErrorMessage.getMessage(ErrorCode.BAT_SOURCE_NO_FILE, "no file defined in rule"));
			}
		}
		FileHandler fh = null;
		try
		{
			// A limit of zero or below, including the -1 returned when limits are off, disables
			// the size check further down.
			long limit = getLimitCount(_intf.getId());
			long t = System.currentTimeMillis();
			// Only the first system of the interface is used; its timeout and the batch wait
			// timeout are passed to the handler pool.
			String systemId = _intf.getSystemIds()[0];
			fh = FileHandlerManager.getInstance().getFileHandler(systemId, 1, 
					_intf.getSystems()[0].getTimeout(), _intf.getBatchSvc().getWaitTimeout());
			if (_ctx != null && _ctx.getJobID() != null) {
				fh.setProperty("job.id", _ctx.getJobID());
			}
			if(_intf != null){
				fh.setProperty("rule.id", _intf.getId());
				fh.setProperty("file.mode", new Boolean(_intf.getBatchSvc().isBinaryMode()));
			}
			
			// The file-name manager class from the service is loaded into the handler before any
			// listing, so count works with names the converter produces.
			fh.loadConverter(_service.getFileNameManagerClass());
			String path = _service.getFilePath();
			// A null or blank remote path falls back to "./", the handler's current directory.
			if (path != null && path.trim().length() != 0) {
				path = Utility.trimPath(path);
			} else {
				path = "./";
			}
			if (filename != null && filename.trim().length() != 0) {
				filename = Utility.trimPath(filename.trim());
			}
			FileInfo[] fi = fh.count(path, filename);
			if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN("[P] elapsed time [" + (System.currentTimeMillis() - t) + "ms]");
			// An empty listing either throws BAT_SOURCE_NO_FILE or is replaced by a one-element
			// array holding the handler's source file, as getNoSourceFile decides.
			if(fi == null || fi.length == 0)
			{
				fi = getNoSourceFile(fh);
			}
			JobResult jr = new JobResult();
			long tc = 0;
			// With one file the total count is its _originalSize; with several it is the number of
			// files, while tc always sums sizes. Example: sizes 100 and 250 give total count 2 and
			// tc 350, and a limit of 300 then throws BAT_GET_COUNT_LIMIT with "[300:350]".
			if(fi.length > 0){
				if(fi.length == 1){
					jr.setTotalCount(fi[0]._originalSize);
					tc = fi[0]._originalSize;
				}else{
					jr.setTotalCount(fi.length);
					for(int i=0;i<fi.length;i++){
						tc += fi[i]._originalSize;
					}
				}
				// 파일 사이즈 제한 설정이 되어있는 경우 체크한다.
				if(limit > 0 && limit < tc){
					throw new BatchSourceException(ErrorCode.BAT_GET_COUNT_LIMIT, 
							ErrorMessage.getMessage(
									ErrorCode.BAT_GET_COUNT_LIMIT, 
									"[" + limit + ":" + tc + "]"));
				}
			}
			jr.setSuccess(true);
			jr.setType(actionType);
			jr.setFiles(fi);
			if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) DefaultLogger.logT("< FileSourceAction.count(String)");
			return jr;
		} 
		catch(Exception e)
		{
			// The handler is disconnected before finally returns it to the pool. A
			// BatchSourceException is rethrown as is, an ISMException keeps its error code, and
			// anything else becomes FTP_FETCH_COUNT_FAIL.
			if(fh != null)
				fh.disconnect();
			BatchSourceException bse = null;
			if(e instanceof BatchSourceException){
				bse = (BatchSourceException)e;
			}
			else if(e instanceof ISMException){
				bse = new BatchSourceException(((ISMException)e).getErrorCode(), e.getMessage(), e);
			}
			else{
				bse = new BatchSourceException(ErrorCode.FTP_FETCH_COUNT_FAIL, 
						e.toString(), e);
			}
			throw bse;
		}
		finally
		{
			if(fh != null)
				FileHandlerManager.getInstance().freeFileHandler(fh);
		}
	}
	/**
	 * 파일 건수 제한을 걸었을 경우 설정된 제한 값을 읽어들임. 설정파일이 다르던지 property 가 다를 경우 <br>
	 * 잘못된 값이 들어가는 경우가 있음. 각별한 주의가 필요함.
	 * @param intfId String
	 * @return long
	 */
	private long getLimitCount(String intfId){
		// Lookup order: -1 at once when batch.file.limit.use is false; else the first line of the
		// config file beginning with the interface id plus "=" is parsed as a long. Example: the
		// line "IF001= 500" yields 500 for IF001, while "IF0011=9" does not match because the "="
		// is part of the prefix.
		long ret = -1;
		boolean useLimit = Common.getPropertyBoolean("batch.file.limit.use");
		if(!useLimit)
			return ret;
		String cfgFile = Common.getProperty("batch.file.limit.config");
		// The configured path has environment values replaced first; a null result skips the file
		// lookup.
		if((cfgFile = Common.replaceEnv(cfgFile)) != null){
			File f = new File(cfgFile);
			if(f.exists()){
				BufferedReader br = null;
				try
				{
					br = new BufferedReader(new FileReader(f));
					String s = null;
					while((s = br.readLine()) != null){
						if(s.startsWith(intfId + "=")){
							String c = s.substring(intfId.length()+1);
							c = c.trim();
							ret = Long.parseLong(c.trim());
							if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN("[" + intfId + "] file limit count : " + ret);
							break;
						}
					}
				}catch(Exception e){
					DefaultLogger.logE(e, "failed limit config file.");
					ret = -1;
				}
				finally
				{
					Utility.close(br);
				}
			}
		}
		// When the file gave no positive value (no file, no matching line, a parse error or zero),
		// the global batch.file.limit.count property is tried; an unparsable value leaves -1.
		if(ret <= 0){
			String property = Common.getProperty("batch.file.limit.count");
			if(property != null && property.trim().length() > 0){
				try
				{
					ret = Long.parseLong(property.trim());
					if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) DefaultLogger.logV("file limit count : " + ret);
				}catch(Exception e){
					ret = -1;
				}
			}
		}
		return ret;
	}
	/**
	 * 배치 수행 도중 수집 대상 파일이 없을 경우 강제로 파일을 설정하여 파일을 생성하도록 한다. <br>
	 * 수집 파일이 없는 경우를 무시하려면 배치 수행 패턴을 두어야 한다.
	 * @param handler FileHandler
	 * @return FileInfo[]
	 * @throws BatchSourceException
	 */
	private FileInfo[] getNoSourceFile(FileHandler handler)
	throws BatchSourceException
	{
		FileInfo[] fi = null;
		// An empty listing is tolerated in two ways: batch.file.count.ignoreerror true accepts the
		// handler's source file directly.
		boolean ignoreFlag = Common.getPropertyBoolean("batch.file.count.ignoreerror");
		if(ignoreFlag){
			DefaultLogger.logW("failed to get file info from ftp server, but count error ignore is true[batch.file.count.ignoreerror]");
			FileInfo f = handler.getSourceFile();
			fi = new FileInfo[1];
			fi[0] = f;
		}else{
			// Otherwise batch.file.nosourcefile.pattern must be non-empty and match the whole
			// interface id. Example: "IF0.*" accepts "IF001" but not "XIF001". Failing either
			// check throws BAT_SOURCE_NO_FILE naming the handler's source file.
			String pattern = Common.getProperty("batch.file.nosourcefile.pattern", "");
			if(pattern.length() == 0){
				String name = handler.getSourceFile().getFullname();
				throw new BatchSourceException(ErrorCode.BAT_SOURCE_NO_FILE, 
					ErrorMessage.getMessage(ErrorCode.BAT_SOURCE_NO_FILE, name));
			}
			Pattern p = Pattern.compile(pattern);
			Matcher m = p.matcher(_intf.getId());
			DefaultLogger.logW("nosourcefile pattern check [{}] [{}] [{}]", 
					pattern, _intf.getId(),
                    m.matches());
			if(!m.matches()){
				String name = handler.getSourceFile().getFullname();
				throw new BatchSourceException(ErrorCode.BAT_SOURCE_NO_FILE, 
					ErrorMessage.getMessage(ErrorCode.BAT_SOURCE_NO_FILE, name));
			}
			FileInfo f = handler.getSourceFile();
			fi = new FileInfo[1];
			fi[0] = f;
		}
		return fi;
	}
	/**
	 * 잡 수행시에 각 시스템에 접속하여 파일을 가져온다.
	 * @return JobResult { success: true }
	 * @throws BatchSourceException
	 */
	public JobResult execute() throws BatchSourceException {
		if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) DefaultLogger.logT("> FileSourceAction.execute()");
		FileHandler fh = null;
		try
		{
			long t = System.currentTimeMillis();

			String systemId = _intf.getSystemIds()[0];
			fh = FileHandlerManager.getInstance().getFileHandler(systemId, 1, 
					_intf.getSystems()[0].getTimeout(), _intf.getBatchSvc().getWaitTimeout());
			if (_ctx != null && _ctx.getJobID() != null) {
				fh.setProperty("job.id", _ctx.getJobID());
			}
			if(_intf != null){
				fh.setProperty("rule.id", _intf.getId());
				fh.setProperty("file.mode", new Boolean(_intf.getBatchSvc().isBinaryMode()));
			}
			fh.loadConverter(_service.getFileNameManagerClass());

			// The local directory is built from batch.fetch.path, after environment replacement,
			// plus the job and interface ids through PathUtil.
			String local = Common.replaceEnv(Common.getProperty("batch.fetch.path"));
			local = PathUtil.makeSaveDirectory(local, _ctx.getJobID(), _intf.getId());
			if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN("local retrieve directory :" + local);
			String remote = _service.getFilePath();
			if (remote != null && remote.trim().length() != 0) {
				remote = Utility.trimPath(remote);
			} else {
				remote = "./";
			}
			// ofi keeps the downloaded list before splitting, so the original file names and the
			// SOURCE_PATH and SOURCE_FILE properties describe downloaded files, not chunks.
			FileInfo[] fi = fh.get(local, remote, _ctx.getFilenames(), _ctx.getJobID());
			FileInfo[] ofi = fi;
			// Validation runs only when exactly one file was downloaded and the rule asks for
			// message validation; it reads the local copy.
			if(fi.length == 1)
			{
				if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) DefaultLogger.logV("validate input data");
				// validate 작업 수행
				if(_intf.isMessageValidate()){
					RuleUtil ru = RuleUtil.getInstance(_projectName);
					ru.validate(_intf.getId(), local+"/"+fi[0]._name, 0);
				}
			}
			// hasMapping is consulted only when the target type is not 1, because the || stops at
			// the first true operand.
			if(_targetServiceType == 1 || hasMapping()){
				List list = new ArrayList();
				int storeCount = 0;
				// Chunk size is the rule's fetch count; zero falls back to batch.fetch.count,
				// default 10000 records per piece.
				int cnt = _intf.getBatchSvc().getFetchCount();
				if(cnt == 0)
					cnt = Common.getPropertyInt("batch.fetch.count", 10000);
				// Each file's pieces are collected, then flattened in download order. Example:
				// files split into 3 and 2 pieces give a 5-element fi, with the second file's
				// pieces at offsets 3 and 4.
				for(int i=0;i<fi.length;i++){
					// 수집 대상 시스템의 서비스 type 이 DB 이면 행단위 insert 를 수행하여야 함..
					// 따라서 수집 파일을 분산해야 하므로 이 때 SeperatedFile 을 가져오게 함
					if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL){
						DefaultLogger.logN("target type is Database. separate source file...");
						DefaultLogger.logN("SEPERATE FILE[" + fi[i]._name + "] - divide by " + cnt);
					}
					FileInfo[] sf = seperateSourceFile(local, _intf, fi[i], cnt, _ctx.getJobID());
					storeCount += sf.length;
					list.add(sf);
				}
				fi = new FileInfo[storeCount];
				int offset = 0;
				for(int i=0;i<list.size();i++){
					FileInfo[] sf = (FileInfo[])list.get(i);
					System.arraycopy(sf, 0, fi, offset, sf.length);
					offset += sf.length;
				}
			}
			if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) DefaultLogger.logV("[P] elapsed time [" + (System.currentTimeMillis() - t) + "ms]");
			JobResult jr = new JobResult();
			jr.setType(actionType);
			jr.setSuccess(true);
			// Filenames hold the split pieces when splitting ran, otherwise the downloaded names;
			// OriginalFilenames always hold the downloaded names.
			jr.setFilenames(getFileNames(fi));
			jr.setOriginalFilenames(getFileNames(ofi));
			jr.setProperties(_ctx.getContextProperties());
			// SOURCE_PATH comes from the first file; with several files SOURCE_FILE joins names
			// with ";", e.g. "a.dat;b.dat". An empty download sets neither property.
			if(ofi.length == 1){
				jr.addProperty("JobContext.SOURCE_PATH", ofi[0]._path);
				jr.addProperty("JobContext.SOURCE_FILE", ofi[0]._name);
			}else if (ofi.length > 1){
				String name="";
		        for(int i=0;i<ofi.length;i++){
		        	if(i==0)
		        		name = ofi[i]._name;
		        	else
		        		name += ";" + ofi[i]._name;
		        }
		        jr.addProperty("JobContext.SOURCE_PATH", ofi[0]._path);
		        jr.addProperty("JobContext.SOURCE_FILE", name);
			}
			return jr;
		}
		catch(FTPException fe){
			if(fh != null)
				fh.disconnect();
			throw new BatchSourceException(
				fe.getErrorCode(), fe.toString(), fe);
		}
		catch(Exception e)
		{
			if(fh != null)
				fh.disconnect();
			throw new BatchSourceException(
				ErrorCode.FTP_GET_ERROR, ErrorMessage.getMessage(ErrorCode.FTP_GET_ERROR, e.toString()), e);
		}
		finally
		{
			if(fh != null)
				FileHandlerManager.getInstance().freeFileHandler(fh);
			if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) DefaultLogger.logT("< FileSourceAction.execute()");
		}				
	}
	/**
	 * service route 에 mapping 정보가 있는 지 조회한다.
	 * @return boolean
	 * @throws ISMException
	 */
	private boolean hasMapping() throws ISMException {
		if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) DefaultLogger.logT("> FileSourceAction.hasMapping()");
		if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN("check whether service has mapping");
        // Only the first service entity of the template is inspected; the result is true at the
        // first route whose mapping rule id is non-blank.
        String tmpId = _intf.getServiceTempleteId();
		ServiceTemplete serviceTm = _rMgr.getServiceTemplete(tmpId);
        ServiceEntity[] entities = serviceTm.getServices();
        ServiceRoute[] routes = entities[0].getServiceRoutes();
        boolean hasmapping = false;
        routeloop:
        for (int i = 0; i < routes.length; i++) {
            String mRid = routes[i].getServiceMappingRuleId();
            if (mRid != null && mRid.trim().length() > 0){
            	hasmapping = true;
    			if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN("service has mapping - " + mRid);

                break routeloop;
            }
        }
        if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) DefaultLogger.logT("< FileSourceAction.hasMapping():" + hasmapping);
        return hasmapping;
    }

	/**
	 * 파일 demarcator 기준으로 분리시킨다.
	 * @param dirPath String
	 * @param intf IntegrationService
	 * @param info FileInfo
	 * @param count int
	 * @return FileInfo[]
	 * @throws BatchSourceException
	 */
	private FileInfo[] seperateSourceFile(String dirPath, IntegrationService intf, FileInfo info, int count, String jobId)
            throws BatchSourceException {
		if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) 
			DefaultLogger.logT("> FileSourceAction.seperateSourceFile(String, IntegrationService, FileInfo, int, String)");
		FieldGroupMap[] f = null;
		String recordDelim = null;
		String fieldDelim = null;
		int type = -1;
		int recordLength = 0;
        // Reads the output data structure of the template's first service. Every data entry's
        // master fields are gathered and their lengths summed into recordLength, e.g. fields of
        // 10, 5 and 20 give 35. Delimiters are overwritten per entry, so the last entry's values
        // are used, and type becomes 1 once any entry lacks a field delimiter.
        try {
            Vector v = new Vector();
            String svId = intf.getServiceTempleteId();
			ServiceTemplete svc = _rMgr.getServiceTemplete(svId);
            Service osvc = _rMgr.getService(svc.getServices()[0].getServiceId());
			DataStructure dataStruct = _rMgr.getDataStructure(osvc.getOutputDataStructureID());
        	if(dataStruct == null){
        		if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN("data structure is not defined. use new line as a record delimeter.");
        	}else{
                Data[] data = dataStruct.getData();
                for(int i=0;i<data.length;i++)
                {
                	FieldGroup fg = data[i].getMaster();
	        		fieldDelim = fg.getFieldDelimeter();
	        		recordDelim = data[i].getRecordDelimeter();
        			FieldGroupMap[] fm = fg.getFields();
	        		if(fieldDelim == null || fieldDelim.length() == 0){
	        			type = 1;
	        		}
	        		for(int j=0;j<fm.length;j++){
	        			v.add(fm[j]);
	        			String id = fm[j].getFieldId();
	        			Field field = _rMgr.getField(id);
	        			recordLength += field.getLength();
	        		}
                }
        	}
        	// f is assigned only here, so a RuleInterfaceException before this line leaves f null
        	// and fieldCount -1, while a missing data structure gives an empty array and
        	// fieldCount 0.
        	f = (FieldGroupMap[])v.toArray(new FieldGroupMap[0]);
        } catch (RuleInterfaceException e) {
        	DefaultLogger.logE(e, e.getMessage());
        }
 		int fieldCount = -1;
		if(f != null){
			fieldCount = f.length;
		}
		if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN("separateSourceFile(). source file name : " + dirPath + "/" + info._name);
		String clsName = _intf.getBatchSvc().getFileSepClass();
		FileInfo[] mfi = null;
		// A custom separator class from the batch service overrides the built-in choice. It is
		// loaded by name, needs a no-argument constructor and must implement FileSeparator. It
		// receives the field count, the record length and the hex-decoded delimiters that are set.
		if(clsName != null && clsName.trim().length() > 0){
			if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN("custom file separator is defined for this system. use that separator class[" + clsName + "] field count[" + fieldCount + "]");
			try
			{
				FileSeparator fs = (FileSeparator)ISMClassLoader.loadClass(clsName).newInstance();
				fs.setFieldCount(fieldCount);
				fs.setRecordLength(recordLength);
				if(fieldDelim != null)
					fs.setFieldDelimeter(Utility.hexToBytes(fieldDelim));
				if(recordDelim != null)
					fs.setRecordDelimeter(Utility.hexToBytes(recordDelim));
				mfi = fs.separate(dirPath, info._name, count);
			}catch(Exception e){
            	// Failures keep an ISMException's code; anything else, including loading or cast
            	// errors, becomes BAT_SOURCE_COMMON.
            	if(e instanceof ISMException){
            		throw new BatchSourceException(
            				((ISMException)e).getErrorCode(), ((ISMException)e).getMessage(), e);
            	}else{
            		throw new BatchSourceException(
            				ErrorCode.BAT_SOURCE_COMMON, 
            				ErrorMessage.getMessage(ErrorCode.BAT_SOURCE_COMMON, e.toString()), e);
            	}
			}
		}else{
			if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN("file separator info. field delimeter [" + fieldDelim + "], record delimeter [" + recordDelim + "] field count[" + fieldCount + "]");
			FileSeparator fs = null;
			// The built-in choice works like a table: record delimiter plus type 1 splits
			// fixed-length records ended by the delimiter; record delimiter without type 1 splits
			// on both delimiters; no record delimiter with type 1 uses fixed length alone;
			// otherwise only the field delimiter is used.
			if(recordDelim != null && recordDelim.length() != 0){
				if(type == 1){
					fs = new FixedLengthRecordDelimeterFileSeparator();
					fs.setFieldCount(fieldCount);
					fs.setRecordLength(recordLength);
					// As in every other branch, the record delimiter is converted from hex.
					fs.setRecordDelimeter(Utility.hexToBytes(recordDelim));
				}else{
					fs = new FieldDelimeterRecordDelimeterFileSeparator();
					fs.setFieldCount(fieldCount);
					fs.setRecordDelimeter(Utility.hexToBytes(recordDelim));
					fs.setFieldDelimeter(Utility.hexToBytes(fieldDelim));
				}
			}else{ // recordDelimeter is null or empty
				if(type == 1){
					fs = new FixedLengthFileSeparator();
					fs.setFieldCount(fieldCount);
					fs.setRecordLength(recordLength);
				}else{
					fs = new FieldDelimeterFileSeparator();
					fs.setFieldCount(fieldCount);
					fs.setFieldDelimeter(Utility.hexToBytes(fieldDelim));
				}
			}
	        // Each separator writes its pieces under dirPath and returns them. An ISMException
	        // keeps its error code, and other errors become BAT_COMMON.
	        try {
	            mfi = fs.separate(dirPath, info._name, count);
	        } catch (Exception e) {
				DefaultLogger.logE("failed to separate file...");
				if(e instanceof ISMException){
					throw new BatchSourceException(
							((ISMException)e).getErrorCode(), e.getMessage(), e);
				}else{
					throw new BatchSourceException(
							ErrorCode.BAT_COMMON, 
							ErrorMessage.getMessage(ErrorCode.BAT_COMMON, e.toString()), e);
				}
	        }
		}
		if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) 
			DefaultLogger.logT("< FileSourceAction.seperateSourceFile(String, IntegrationService, FileInfo, int, String)");
        return mfi;
    }

	/**
	 * Returns bare names, without paths, in the same order as the input; an empty array gives an
	 * empty result.
	 */
	protected String[] getFileNames(FileInfo[] fi){
		String[] s = new String[fi.length];
		for(int i=0;i<fi.length;i++)
			s[i] = fi[i]._name;
		return s;
	}
}
