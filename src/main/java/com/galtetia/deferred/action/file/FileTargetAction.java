/*
 * Builds a result file from fetched rows and sends it to the target system through a pooled file
 * handler. init resolves the target's file service. execute hands the rows to executeSection,
 * which keeps only the routed rows, has transform write them to a local temp file and rename it,
 * then puts that file to the remote path and reports counts. executeFromFile skips transformation
 * and sends an already written local file, so it depends on init having set fileService. The
 * _params map collects sequence, count, date, size and target file name, and is returned to
 * callers as extra params.
 */
package com.galtetia.deferred.action.file;

import com.galtetia.common.Common;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ISMException;
import com.galtetia.common.file.DefaultFileNameGenerator;
import com.galtetia.common.file.FTPException;
import com.galtetia.common.file.FileHandler;
import com.galtetia.common.file.FileHandlerManager;
import com.galtetia.common.file.FileInfo;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.DAObject;
import com.galtetia.common.util.DSObject;
import com.galtetia.common.util.ISMClassLoader;
import com.galtetia.common.util.Utility;
import com.galtetia.deferred.action.AbstractTargetAction;
import com.galtetia.deferred.action.CustomStringArrayTransformer;
import com.galtetia.deferred.action.DBJobReturn;
import com.galtetia.deferred.action.SectionInfo;
import com.galtetia.deferred.action.TargetResult;
import com.galtetia.deferred.exception.DeferredException;
import com.galtetia.rule.entity.DataStructure;
import com.galtetia.rule.entity.Field;
import com.galtetia.rule.entity.Service;
import com.galtetia.rule.entity.ServiceMappingRule;
import com.galtetia.rule.entity.data.FieldGroupMap;
import com.galtetia.rule.entity.service.FileService;
import com.galtetia.rule.entity.servicemap.ServiceEntity;
import com.galtetia.rule.exception.RuleInterfaceException;
import com.galtetia.transformer.DBToByteTransformer;
import com.galtetia.transformer.exception.TransformerException;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.rmi.server.UID;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * 결과 파일을 만드는 타겟 액션
 *
 */
public class FileTargetAction extends AbstractTargetAction {

	/**
	 * Key under which transform returns the local file path in its map; executeSection reads the
	 * path back with the same key.
	 */
	public static String FILE_NAME_PROPERTY = "filename";

	/**
     * Returns a rolling index offset by a random starting point, used in temp file names.
     */
    private static synchronized int getFileIndex() {
    	// The counter resets once it passes 10000, so ++index yields 1 to 10001 on top of
    	// startingPoint. For example, index 10001 becomes 0 and the call returns startingPoint +
    	// 1. The method is synchronized on the class, so concurrent callers never read the same
    	// counter value within one cycle.
    	if(index > 10000){
    		index = 0;
    	}
    	return startingPoint + (++index);
    }

    private static int index = 0;
    /**
     * Random offset seeded from the current time and fixed for the life of the class, so temp
     * names differ from one run to the next.
     */
    private static int startingPoint = Math.abs(new Random(System.currentTimeMillis()).nextInt());

    /**
     * Set by the most recent successful put and read afterwards to build TGT_FILE_NAME; a failed
     * put leaves the previous value in place.
     */
    private FileInfo fileInfo = null;

    /**
     * Set by init and again by transform; supplies the file name, path, permission, overwrite and
     * temp-name settings used when sending.
     */
    private FileService fileService = null;

    /**
     * 생성자 재정의
     */
    public FileTargetAction() {

    }

    /**
     * Any exception from executeSection, including DeferredException, is caught and stored in the
     * result instead of being thrown, so callers must check the result's exceptions. The
     * transactionId is passed on as executeSection's index.
     */
    @Override
    public TargetResult execute(int transactionId, List dataList, AbstractTargetAction inputAction, String jobId, String ruleId) throws DeferredException {

    	if(DefaultLogger.getLevel() >= DefaultLogger.TRACE){
            DefaultLogger.logT("> FileTargetAction.execute(int, List, AbstractTargetAction, String, String)");
    	}

    	_params.put("START_SEQ", _startSequence);
        _params.put("END_SEQ", _endSequence);
        // DATA_COUNT here is the full input size, including rows that routing later skips.
        _params.put("DATA_COUNT", new Integer(dataList.size()));

    	TargetResult result = new TargetResult();

        try {
        	DBJobReturn dbJobReturn = executeSection(dataList, transactionId);
        	result.increaseSuccess(dbJobReturn.section.successCount);
        	result.increaseFail(dbJobReturn.section.failCount);
        	result.increaseJobSuccessCount(dbJobReturn.section.jobSuccessCount);
        	result.increaseJobFailCount(dbJobReturn.section.jobFailCount);
        	result.increaseJobSkipCount(dbJobReturn.section.jobSkipCount);
        } catch (Exception e) {
            DefaultLogger.logE(e, "failed to process file action");
            ArrayList arraylist = new ArrayList();
            arraylist.add(e);
            result.setExceptions(arraylist);
        }

    	if(DefaultLogger.getLevel() >= DefaultLogger.TRACE){
            DefaultLogger.logT("[" + _interfaceId + "] FileTargetAction execute");
    	}

        // Overwrites the TGT_FILE_NAME that executeSection set, joining path and name with a
        // slash.
        if(fileInfo != null){
        	_params.put("TGT_FILE_NAME", fileInfo._path + "/" + fileInfo._name);
        }

        result.setExtraParams(_params);

        if(DefaultLogger.getLevel() >= DefaultLogger.TRACE){
            DefaultLogger.logT("< FileTargetAction.execute(int, List, AbstractTargetAction, String, String)");
        }

        return result;
    }

    @Override
    public TargetResult executeFromFile(int transactionId, String inputFilename, AbstractTargetAction inputAction, String jobId, String ruleId) throws DeferredException {

    	return this.executeFromFile(transactionId, inputFilename, inputAction, jobId, ruleId, 0);
    }

    /**
     * Sends fileName as it is, with no transformation. The first parameter is not read. The
     * five-argument overload passes totalRows as 0, so rows are counted as zero on that path. A
     * put failure is returned in the result rather than thrown.
     */
    @Override
    public TargetResult executeFromFile(int dataLength, String fileName, AbstractTargetAction inputAction, String jobId, String ruleId, int totalRows) throws DeferredException {

    	if(DefaultLogger.getLevel() >= DefaultLogger.TRACE){
            DefaultLogger.logT("> FileTargetAction.executeFromFile(int, String, AbstractTargetAction, String, String, int)");
    	}

        TargetResult result = new TargetResult();

        _params.put("START_SEQ", _startSequence);
        _params.put("END_SEQ", _endSequence);
        _params.put("DATA_COUNT", new Integer(totalRows));
        _params.put("PROC_DT", _bizDate);

        // The system id at _targetIndex selects which configured file system the handler connects
        // to.
        String fileServId = _intf.getSystemIds()[_targetIndex];

        FileHandler fileHandler = null;
        try {

		      DefaultLogger.logN("[" + _interfaceId + "] initialize file handler");
		      // The handler comes from the shared manager and is handed back in the finally block
		      // whether or not the put succeeds.
		      fileHandler = FileHandlerManager
		                .getInstance().getFileHandler(
		                		fileServId,
		                        2,
		                                _intf.getSystems()[_targetIndex].getTimeout(),
		                                0);
		      if(_intf != null){
		            fileHandler.setProperty("rule.id", _intf.getId());
		            fileHandler.setProperty("file.mode", new Boolean(false));
		      }

		      //if use the default file name generator
		      fileHandler.setProperty("file.namehandler", DefaultFileNameGenerator.class.getName());

		      //set parameters
		      Enumeration paramNames = _params.keys();
		      // Copies every _params entry into the handler's properties, replacing null values
		      // with an empty string, so the file name generator can read sequence, count, date
		      // and any earlier keys.
		      while(paramNames.hasMoreElements()){
		    	    String name = (String)paramNames.nextElement();
		    	    Object value = _params.get(name);
			        fileHandler.setProperty(name, value == null ? "" : value);
    	      }

		      // Loads the service's file name manager class before the remote name is built on the
		      // next call.
		      fileHandler.loadConverter(fileService.getFileNameManagerClass());

		      DefaultLogger.logN("[" + _interfaceId + "] local file name " + " [" + fileName + "]");

		      // Uploads the local file under a remote name built from the service's send-file-name
		      // flag, the local name, the configured path and the configured name. The permission,
		      // overwrite and temp-name settings are passed through.
		      fileInfo = fileHandler.put(fileName, fileHandler.createRemoteFilename(
		    			fileService.isUseSendFileName(),
		                fileName,
		                fileService.getFilePath(),
		                fileService.getFileName()
		                ),
	            fileService.getFilePermission(),
	            fileService.isOverwrite(),
	            fileService.isUseTempFileName());

		      DefaultLogger.logN("[" + _interfaceId + "] sent file size " + fileInfo._originalSize);

		      // FILE_SIZE is recorded only when the put succeeded.
		      _params.put("FILE_SIZE", new Long(fileInfo._originalSize));

      } catch (FTPException e) {
          // Drops the connection before the finally block frees the handler.
          if (fileHandler != null) {
              fileHandler.disconnect();
          }
          DefaultLogger.logE(e, "failed to put file");
          ArrayList arraylist = new ArrayList();
          arraylist.add(e);
          result.setExceptions(arraylist);
          return result;
      } finally {
          FileHandlerManager.getInstance().freeFileHandler(fileHandler);
      }


      if(fileInfo != null){
    	   _params.put("TGT_FILE_NAME", fileInfo._path + "/" + fileInfo._name);
      }

      // Reports totalRows as both row success and job success, with no failure count.
      result.increaseSuccess( totalRows );
      result.increaseJobSuccessCount( totalRows );
      result.setSucceeded( true );

      result.setExtraParams(_params);

      if(DefaultLogger.getLevel() >= DefaultLogger.TRACE){
          DefaultLogger.logT("< FileTargetAction.executeFromFile(int, String, AbstractTargetAction, String, String, int)");
      }

      return result;
    }

    /**
     * Works in a fixed order: keep routed rows, transform them into a local file, send it, then
     * fill the counts. The index argument is not used. Rule and FTP failures are thrown as
     * DeferredException.
     */
    @Override
    public DBJobReturn executeSection(List dataList, int index) throws DeferredException {

        if(DefaultLogger.getLevel() >= DefaultLogger.TRACE){
            DefaultLogger.logT("> FileTargetAction.executeSection(List, int)");
    	}

        DBJobReturn dbJobReturn = new DBJobReturn();

    	//skip operation
        List routingList;
        try {
        	routingList = this.getRoutingRows(dataList);
        } catch (RuleInterfaceException e) {
        	throw new DeferredException(e.getErrorCode(), "failed to get routing rule information", e);
        }

        // When no rows route to this target, nothing is written or sent. Every input row counts as
        // a success and as a job skip; for example, 50 rows with none routed give successCount 50,
        // jobSkipCount 50 and jobSuccessCount 0.
        if(routingList == null || routingList.size() == 0){
        	DefaultLogger.logN("routing row count is 0. total rows[" + dataList.size() +"]. skip operation.");
        	DBJobReturn successResult = new DBJobReturn();
        	successResult.section = new SectionInfo();
        	successResult.section.successCount = dataList.size();
        	successResult.section.failCount = 0;
        	successResult.section.jobSuccessCount = 0;
        	successResult.section.jobFailCount = 0;
        	successResult.section.jobSkipCount = dataList.size();

        	return successResult;
        }

        // Writes the routed rows to a local file and returns its path under FILE_NAME_PROPERTY.
        HashMap messageMap = transform(routingList);

        _params.put("START_SEQ", _startSequence);
        _params.put("END_SEQ", _endSequence);
        _params.put("DATA_COUNT", new Integer(dataList.size()));
	    _params.put("PROC_DT", _bizDate);

	    String fileServId = _intf.getSystemIds()[_targetIndex];

        FileHandler fileHandler = null;
        try {

		      DefaultLogger.logN("[" + _interfaceId + "] initialize file handler");
		      fileHandler = FileHandlerManager
		                .getInstance().getFileHandler(
		                		fileServId,
		                        2,
		                                _intf.getSystems()[_targetIndex].getTimeout(),
		                                0);
		      if(_intf != null){
		            fileHandler.setProperty("rule.id", _intf.getId());
		            fileHandler.setProperty("file.mode", new Boolean(false));
		      }

		      //if use the default file name generator
		      fileHandler.setProperty("file.namehandler", DefaultFileNameGenerator.class.getName());
		      // Only these four keys are passed to the handler here, not the whole _params map as
		      // in executeFromFile.
		      fileHandler.setProperty("START_SEQ", _startSequence);
		      fileHandler.setProperty("END_SEQ", _endSequence);
		      fileHandler.setProperty("DATA_COUNT", new Integer(dataList.size()));
			  fileHandler.setProperty("PROC_DT", _bizDate);

		      fileHandler.loadConverter(fileService.getFileNameManagerClass());

		      // The renamed .trans file produced by transform, or the configured target path when
		      // no mapping rule exists.
		      String tempFileName = (String)messageMap.get(FILE_NAME_PROPERTY);

		      DefaultLogger.logN("[" + _interfaceId + "] local file name " + " [" + tempFileName + "]");

		      fileInfo = fileHandler.put(tempFileName,
			    		fileHandler.createRemoteFilename(fileService.isUseSendFileName(), tempFileName, fileService.getFilePath(), fileService.getFileName()),
			            fileService.getFilePermission(), fileService.isOverwrite(), fileService.isUseTempFileName());

		      DefaultLogger.logN("[" + _interfaceId + "] sent file size " + fileInfo._originalSize);

		      _params.put("FILE_SIZE", new Long(fileInfo._originalSize));
      } catch (FTPException e) {
          if (fileHandler != null) {
              fileHandler.disconnect();
          }
          DefaultLogger.logE(e, "failed to put file");
          // Unlike executeFromFile, the failure is rethrown; execute then turns it into a result
          // exception.
          throw new DeferredException(e.getErrorCode(), e.getMessage(), e);
      } finally {
          FileHandlerManager.getInstance().freeFileHandler(fileHandler);
      }

      dbJobReturn.section = new SectionInfo();
      // successCount covers every input row, while the job counts split them into routed and
      // skipped. For example, 100 rows with 80 routed give jobSuccessCount 80 and jobSkipCount 20.
      dbJobReturn.section.successCount = dataList.size();

    	//skip operation
    	dbJobReturn.section.jobSkipCount = dataList.size() - routingList.size();
    	dbJobReturn.section.jobSuccessCount = routingList.size();

	      if(fileInfo != null){
				// Avoids a double slash when the returned path already ends with one.
				if(fileInfo._path.endsWith("/")){
				    _params.put("TGT_FILE_NAME", fileInfo._path + fileInfo._name);
				}else{
				    _params.put("TGT_FILE_NAME", fileInfo._path + "/" + fileInfo._name);
				}
	      }

	      // Hands back the _params map itself, not a copy.
	      dbJobReturn.extraparams = _params;

          if(DefaultLogger.getLevel() >= DefaultLogger.TRACE){
              DefaultLogger.logT("< FileTargetAction.executeSection(List, int)");
          }

	      return dbJobReturn;
    }


    /**
     * Logs a notice and returns a constant 1; no results are read.
     */
    @Override
    public int getResults(String path, Object[] returnValue) throws Exception {

        DefaultLogger.logN("[" + _interfaceId + "] not used for FTP interface");

    	return 1;
    }


    /**
     * Loads the rule if it is not yet set, then fetches the FileService for the service at
     * _targetIndex. Must run before executeFromFile, which reads fileService without calling
     * transform.
     */
    @Override
    public void init() throws DeferredException {

        if (_intf == null){
        	this.initRule();
        }

        ServiceEntity[] serviceEntity = _template.getServices();
        String serviceId = serviceEntity[_targetIndex].getServiceId();

        try {
	        fileService = _manager.getService(serviceId).getFileService();
        } catch (RuleInterfaceException e) {
            DefaultLogger.logE(e, "failed to get service[" + serviceId + "]");
        	throw new DeferredException(e.getErrorCode(), "failed to get file service : " + serviceId, e);
        }
    }

    /**
     * Resolves the target path, the two data structures and the mapping rule, then writes the rows
     * to a .temp file and renames it to a .trans file. With no mapping rule it writes nothing and
     * returns the configured target path.
     */
    @Override
    public HashMap transform(List dataList) throws DeferredException {

    	if(DefaultLogger.getLevel() >= DefaultLogger.TRACE){
    	    DefaultLogger.logT("[" + _interfaceId + "] [s] FileTargetAction transform");
    	}

    	HashMap messageMap = new HashMap();

    	DataStructure inputDS = null;
    	DataStructure outputDS = null;
    	ServiceMappingRule ruleMap = null;

        if (_intf == null){
        	this.initRule();
        }

        ServiceEntity outputService = null;

        String fileName = null;

        try {
	        ServiceEntity[] serviceEntity = _template.getServices();
	        String serviceId = serviceEntity[_targetIndex].getServiceId();

	        Service service = _manager.getService(serviceId);
	        fileService = service.getFileService();

            //add path
            String path = Common.getProperty(Common._KEY_DFD_FETCH_PATH, System.getProperty("user.home"));
            path = Common.replaceEnv(path);

            // This DeferredException is not caught by the RuleInterfaceException handler below, so
            // it reaches the caller unchanged.
            if((fileName = fileService.getFileName()) == null) {

                throw new DeferredException(ErrorCode.FTP_FILE_NOT_FOUND_ERROR, "null file name is not allowed");
            }

		   	if(path == null){
	            DefaultLogger.logN("[" + _interfaceId + "]" + " path is null. set path as current directory");
	            path = ".";
	        }

		   	// Avoids a double slash when the fetch path ends with one.
		   	if(path.endsWith("/")){
	           fileName = path + fileService.getFileName();
	        }else{
	           fileName = path + "/" + fileService.getFileName();
	        }

	        //input
	        String toServiceId = serviceEntity[_inputIndex].getServiceId();
	        Service toService = _manager.getService(toServiceId);
			String toOutputDSId = toService.getOutputDataStructureID();
	        //the system output data structure of fetch system
	        outputDS = _manager.getDataStructure(toOutputDSId);

            //output
            String outputDSId = service.getInputDataStructureID();
            inputDS = _manager.getDataStructure(outputDSId);

            outputService = serviceEntity[_inputIndex];

            // Only the first route's mapping rule is used.
            String routeMapId = outputService.getServiceRoutes()[0].getServiceMappingRuleId();
            ruleMap = _manager.getServiceMappingRule(routeMapId);

        }catch (RuleInterfaceException e) {
        	throw new DeferredException(e.getErrorCode(), "failed to get mapping information", e);
        }

        messageMap.put(FILE_NAME_PROPERTY, fileName);

        // Without a rule, the map holds only the configured target path, and executeSection sends
        // that path directly.
        if(ruleMap == null){
        	DefaultLogger.logN("[" + _interfaceId + "] FileTargetAction.convert : messageMap is null");
        	return messageMap;
        }

        // Only one of the two arrays is filled, chosen by deferred.fetch.binary. Rows must be
        // DSObject in binary mode and String[] otherwise, or the cast fails.
        String[][] orignalString = new String[dataList.size()][];
        DSObject[] orignalBinary = new DSObject[dataList.size()];
        for ( int i = 0; i < dataList.size(); i++ ) {

        	if(Common.getPropertyBoolean("deferred.fetch.binary")){
        		orignalBinary[i] = (DSObject) dataList.get(i);
        	}else{
        		orignalString[i] = (String[]) dataList.get(i);
        	}
        }

        long uniqueIndex = getUniqueIndex();
        // The name has the form base.targetIndex.temp.uidHash.counter, where the counter is
        // getFileIndex formatted to length 5, which keeps concurrent writers apart.
        String tempFileName = fileName + "." + _targetIndex + ".temp." + uniqueIndex + "." + Utility.createLengthAsString(getFileIndex(), 5);
        File tempFile = createFile(tempFileName);

        BufferedOutputStream bos = null;

    	try{
    		bos = new BufferedOutputStream(new FileOutputStream(tempFile));

            byte[] fileWriteData = null;

    		// A custom transformer streams string rows straight into bos. Otherwise
    		// DBToByteTransformer returns the whole file as one byte array, which is written in
    		// one call.
    		if(this.useCustomTransformer()){
    			String customTransformer = getCustomTransformer();
    			// The configured class name is instantiated by ISMClassLoader and must implement
    			// CustomStringArrayTransformer.
    			CustomStringArrayTransformer CSATransformer = (CustomStringArrayTransformer)ISMClassLoader.newInstance(customTransformer);

    			String[][] dateInFormat = null;

    			if(Common.getPropertyBoolean("deferred.fetch.binary")){

    		    	dateInFormat = new String[orignalBinary.length][];
    		    	for(int index = 0; index < orignalBinary.length; index++){

    		    		// Only the first DAObject of each DSObject is read, giving one output row
    		    		// per input row.
    		    		DAObject dao = orignalBinary[index].getDataAt(0);

    		                int size = dao.getDataSize();

    		                dateInFormat[index] = new String[size];

    		                for ( int j = 0; j < size; j++ ) {
    		                    if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE){
    		                    	DefaultLogger.logV("_D_ DSObject["+ j +"] " + dao.toString() + " : " + dao.getClass().getName());
    		                    }

    		                    // Column j is assumed to line up with the j-th master field of the
    		                    // output structure.
    		                    FieldGroupMap[] fieldMap = outputDS.getData()[0].getMaster().getFields();

                            //re-format here for each row and column
                            Object object = dao.getDataAt(j);

                            //check date
                            if(object != null && object instanceof Date){

                            	String fieldFormat = null;

                            	Field field = null;
								try {
									field = _manager.getField(fieldMap[j].getFieldId());
								} catch (Exception e) {
									DefaultLogger.logE(e, e.getMessage());
								}

								if(field != null){
									fieldFormat = field.getFormat();
								}

                                if(fieldFormat != null && fieldFormat.length() > 0){
                                	dateInFormat[index][j] = Utility.getFormattedDate(fieldFormat, (Date)object);
                                }else{
                                	dateInFormat[index][j] = object == null ? null : object.toString();
                                }
                            }else{
                            	dateInFormat[index][j] = object == null ? null : object.toString();
                            }
    		                }
    		    	}

    			}else{
    				// In string mode the rows are passed on unchanged.
    				dateInFormat = orignalString;
    		    }

    			CSATransformer.transform(outputDS, ruleMap, inputDS, _interfaceId, dateInFormat, bos);

    		}else{

    			DBToByteTransformer transformer = new DBToByteTransformer();

    			if(Common.getPropertyBoolean("deferred.fetch.binary")){
    					fileWriteData = transformer.transform(outputDS, ruleMap, inputDS, _interfaceId, orignalBinary);
    			}else{
    					fileWriteData = transformer.transform(outputDS, ruleMap, inputDS, _interfaceId, orignalString);
    			}

    			bos.write(fileWriteData);
    		}

    		// Flushes before the finally block closes the stream; errors on close are ignored.
    		bos.flush();
    	} catch (FileNotFoundException e) {
    		throw new DeferredException(ErrorCode.TRNS_COMMON, e.toString(), e);
        } catch (IOException e) {
            throw new DeferredException(ErrorCode.TRNS_COMMON, e.toString(), e);
		} catch (TransformerException e) {
    		throw new DeferredException(e.getErrorCode(), e.toString(), e);
		} catch (RuleInterfaceException e) {
    		throw new DeferredException(e.getErrorCode(), e.toString(), e);
		} catch (ISMException e) {
    		throw new DeferredException(e.getErrorCode(), e.toString(), e);
		}finally{
    		if(bos != null){
    			try{bos.close();}catch(IOException ioe){}
    		}
    	}

        //rename
        File localTempFile = createFile(fileName + "." + _targetIndex + ".trans." + Utility.createLengthAsString(getFileIndex(), 5) + "." + uniqueIndex);
        // The .trans name puts the counter before the uid hash, the reverse of the .temp name. A
        // failed rename throws, so the caller never receives a path to an incomplete file.
        boolean result = tempFile.renameTo(localTempFile);

        //rename check
        if(!result){
            DefaultLogger.logN("[" + _interfaceId + "] fail to rename " + localTempFile + " >> " + tempFile);
            throw new DeferredException(ErrorCode.TRNS_COMMON, "fail to rename " + localTempFile + " >> " + tempFile);
        }

        // Replaces the earlier configured path with the trimmed absolute path of the renamed file.
        messageMap.put(FILE_NAME_PROPERTY, Utility.trimPath(localTempFile.getAbsolutePath()));

    	if(DefaultLogger.getLevel() >= DefaultLogger.TRACE){
    	    DefaultLogger.logT("[" + _interfaceId + "] [e] FileTargetAction transform");
    	}

        return messageMap;
    }


    /**
     * Returns a file for the given name, deleting any existing file first.
     */
    private File createFile(String fileName){

    	if(DefaultLogger.getLevel() >= DefaultLogger.TRACE){
            DefaultLogger.logT("> FileTargetAction.createFile(String)");
    	}

    	DefaultLogger.logN("[" + _interfaceId + "] temp file name for transformation : " + fileName);

        // Only builds a File object; the file on disk is created later by FileOutputStream or
        // renameTo.
        File file = new File(fileName);
        // Removes a leftover file first, since File.renameTo can fail when the destination exists.
        // The result of delete is not checked.
        if (file.exists()){
            file.delete();
        }

        if(DefaultLogger.getLevel() >= DefaultLogger.TRACE){
            DefaultLogger.logT("< FileTargetAction.createFile(String)");
        }

        return file;
    }

    /*
     * Custom transformer class name configured for this interface
     */
    private String getCustomTransformer(){
    	// Property key is deferred.custom. followed by the interface id and .transformer.
    	return Common.getProperty("deferred.custom." + _interfaceId + ".transformer");
    }

    /*
     * 파일명 중복을 막기 위해 만들어 놓음
     */
    private long getUniqueIndex(){
    	// The int hash of a new java.rmi.server.UID, widened to long; it can be negative, and it
    	// is combined with getFileIndex in file names.
    	UID uid = new UID();
    	return uid.hashCode();
    }


    /*
     * True if a custom transformer is configured for this interface
     */
    private boolean useCustomTransformer(){

    	if(DefaultLogger.getLevel() >= DefaultLogger.TRACE){
            DefaultLogger.logT("> FileTargetAction.useCustomTransformer()");
    	}

    	String customTransformer = this.getCustomTransformer();

    	// A blank or whitespace-only value counts as not configured.
    	if(customTransformer != null && customTransformer.trim().length() > 0){
            DefaultLogger.logN("[" + _interfaceId + "] Custom transformer is defined for this interface " + customTransformer);
            return true;
    	}

    	return false;
    }
}
