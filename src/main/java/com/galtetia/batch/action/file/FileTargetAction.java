/*
 * Sends one fetched local file to a remote target system through a pooled file handler, optionally
 * turning it into the target format first. When a mapping rule is set, execute reads the local
 * file, parses it into rows, keeps only the rows selected by getRoutingRows, transforms them, and
 * sends the result; otherwise it sends the local file unchanged. init must run before execute,
 * because it supplies the source and target structures and the mapping that execute reads. The
 * remote write mode is overwrite, append, or overwrite-then-append, and the last resolves per file
 * from the context's current file index.
 */
package com.galtetia.batch.action.file;

import com.galtetia.batch.action.ActionContext;
import com.galtetia.batch.exception.BatchException;
import com.galtetia.batch.exception.BatchTargetException;
import com.galtetia.batch.job.JobResult;
import com.galtetia.batch.util.PathUtil;
import com.galtetia.batch.util.RuleUtil;
import com.galtetia.batch.util.TempFileParser;
import com.galtetia.common.Common;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ErrorMessage;
import com.galtetia.common.file.FTPException;
import com.galtetia.common.file.FileHandler;
import com.galtetia.common.file.FileHandlerManager;
import com.galtetia.common.file.FileInfo;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.ISMClassLoader;
import com.galtetia.common.util.Utility;
import com.galtetia.rule.entity.DataStructure;
import com.galtetia.rule.entity.IntegrationService;
import com.galtetia.rule.entity.ServiceMappingRule;
import com.galtetia.rule.entity.ServiceTemplete;
import com.galtetia.rule.entity.service.FileService;
import com.galtetia.rule.entity.servicemap.RouteInput;
import com.galtetia.rule.entity.servicemap.ServiceEntity;
import com.galtetia.rule.entity.servicemap.ServiceRoute;
import com.galtetia.rule.exception.RuleInterfaceException;
import com.galtetia.rule.matcher.route.IRoutingMatcher;
import com.galtetia.transformer.DBToByteTransformer;
import com.galtetia.transformer.exception.TransformerException;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FileTargetAction extends FileAction{

	/**
	 * Null means no transformation: execute then sends the fetched file as-is and takes its counts
	 * from the transfer result.
	 */
	private ServiceMappingRule _mapping = null;
	private DataStructure _source = null;
	private DataStructure _target = null;

	public FileTargetAction(ActionContext ctx) {
		super(ctx);
		this.actionType = 2;
	}

	/**
	 * read source file from fetch path. 
	 * if mapping information exist, transform (byte to byte) source file by mapping rule and target structure.
	 * put or append data to target file.
	 */
	public JobResult execute() throws BatchTargetException  {

		// The target filename from the context wins; the service's configured file name is only a
		// fallback when it is null or empty.
		if(DefaultLogger.getLevel() >= DefaultLogger.TRACE ) {
			DefaultLogger.logT("> FileTargetAction.execute()");
		}

		JobResult result = null;
		FileHandler targetConnection = null;
		String targetFilename = _ctx.getTargetFilename();
		if(targetFilename == null || targetFilename.length() == 0) {
			targetFilename = _service.getFileName();
		}
		String filename = _ctx.getFilename();

		int currentFileIndex = _ctx.getCurrentFileIndex();
		if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN("current file index = "+currentFileIndex);
		}

		try {
			long startTime = System.currentTimeMillis();	
			String id = _intf.getSystemIds()[_index];
		
			FileHandlerManager fsm = FileHandlerManager.getInstance();
			// The handler comes from the shared manager and must go back to it, which the finally
			// block at the end of execute does on every path, including the early return for zero
			// routed rows.
			targetConnection = fsm.getFileHandler(
					id, 
					1, 
					_intf.getSystems()[_index].getTimeout(),
					_intf.getBatchSvc().getWaitTimeout());
			
			if(_ctx.getJobID() != null) {
				targetConnection.setProperty("job.id", _ctx.getJobID());
			}
			if(_intf != null) {
				targetConnection.setProperty("rule.id", _intf.getId());
				targetConnection.setProperty("file.mode", new Boolean(_intf.getBatchSvc().isBinaryMode()));
			}
			targetConnection.loadConverter(_service.getFileNameManagerClass());

			String directory = Common.getProperty("batch.fetch.path");
			directory = Common.replaceEnv(directory);
			// The local file sits under the configured fetch path, in a subdirectory built from
			// the job id and rule id, so it matches where the fetch step saved it.
			directory = PathUtil.makeSaveDirectory(directory, _ctx.getJobID(), _intf.getId());
			String localPath = directory + "/" + filename;
			if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN("local file [{}] target file [{}]", localPath, targetFilename);
			}

			RuleUtil util = RuleUtil.getInstance(_projectName);
			boolean isFromFile = util.isFromFile(_intf, _index);
			
			// 1: overwrite, 2: append, 3: overwrite and append
			int options = _service.isOverwrite();
			
			if(isFromFile) {
				if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL ) {
					DefaultLogger.logN("file from file. File -> File transformer will be used.");
				}
			}
			else {
				if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL ) {
					DefaultLogger.logN("file from database. DB -> File transformer will be used.");
				}
				// A table source that asks for plain overwrite is switched to
				// overwrite-then-append, so that later files of the same job add to the target
				// instead of each one replacing the last.
				if(options == 1 ) {
					if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL ) {
						DefaultLogger.logN("source service type is table and target file operation is overwrite. change overwrite and append mode.");
					}
					options = 3;
				}
			}
			
			int totalTransCount = 0;
			int skipTransCount = 0;
			
			String realTransferFile = null;
			if(_mapping != null) {
				// The transformed bytes go to a ".temp" file that is renamed to ".trans" only
				// after a complete write, so a half-written file is never the one sent.
				File temp = createFile(localPath + "." + _index + ".temp");
				BufferedOutputStream ostream = null;
				
				try {
					byte[] bytes = readFile(localPath);
					
					TempFileParser parser = new TempFileParser(_projectName);
					String[][] rows = null;
					if(isFromFile) {
						rows = parser.parseFromFile(_source, bytes);
					}
					else {
						// Only DB-sourced data goes through revertCRLF before parsing;
						// file-sourced bytes are parsed as read.
						bytes = Utility.revertCRLF(bytes);
						rows = parser.parseFromDB(_source, bytes);
					}
					
					String[][] routingRows = getRoutingRows(rows);
					
					totalTransCount = rows.length;
					skipTransCount = rows.length - routingRows.length;
					// When routing selects no rows, nothing is sent and the job still succeeds.
					// For example, 10 parsed rows with 0 routed give a total and success count of
					// 10 and an update skip count of 10.
					if(routingRows == null || routingRows.length == 0) {
						DefaultLogger.logN(
								"routing row count is 0. total rows["
								+ rows.length +"]. skip operation.");
						result = new JobResult();
						result.setType(this.actionType);
						result.setSuccess(true);
						result.setTotalCount(totalTransCount);
						result.setSuccessCount(totalTransCount);
						result.setFailCount(0);
						result.setUpdateSuccessCount(0);
						result.setUpdateFailCount(0);
						result.setUpdateSkipCount(skipTransCount);
						return result;
					}
					
					DBToByteTransformer _transformer = new DBToByteTransformer();
					bytes = _transformer.transform(
							_source, 
							_mapping, 
							_target,
							_intf.getId(),
							routingRows);
					
					// The inner I/O failures are rewrapped as TransformerException, and the outer
					// catch then keeps their error code when it converts them to
					// BatchTargetException.
					ostream = new BufferedOutputStream(new FileOutputStream(temp));
					ostream.write(bytes);
					ostream.flush();
				}
				catch(FileNotFoundException e) {
					throw new TransformerException(ErrorCode.TRNS_COMMON, 
							ErrorMessage.getMessage(ErrorCode.TRNS_COMMON, e.toString()), e);
				}
				catch(IOException e) {
					throw new TransformerException(ErrorCode.TRNS_COMMON, 
							ErrorMessage.getMessage(ErrorCode.TRNS_COMMON, e.toString()), e);
				}
				finally {
					if(ostream != null) {
						try {ostream.close();}catch(IOException ignored){}
					}
				}
				File trans = createFile(localPath + "." + _index + ".trans");
				boolean ok = temp.renameTo(trans);
				if(!ok) {
					if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL ) {
						DefaultLogger.logN("fail to rename " + trans + " >> " + temp);
					}
					throw new TransformerException(ErrorCode.TRNS_COMMON, 
							ErrorMessage.getMessage(ErrorCode.TRNS_COMMON,
									"fail to rename " + trans + " >> " + temp));
				}
				realTransferFile = Utility.trimPath(trans.getAbsolutePath());
			}
			else {
				realTransferFile = localPath;
			}

			if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN("transformed :"+realTransferFile);
			}
			
			// Overwrite-then-append resolves per file: for example, the file at index 0 is sent
			// with option 1 (overwrite), and the file at index 2 with option 2 (append).
			if(options == 3) {
				if(currentFileIndex == 0) {
					if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
						DefaultLogger.logN("file operation is overwrite and append and first file. " +
								"set operation type to overwrite");
					}
					options = 1;
				}
				else {
					if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
						DefaultLogger.logN("file operation is overwrite and append and is not first file. " +
								"set operation type to append");
					}
					options = 2;
				}
			}
			
			// The remote name comes from the handler, using the service's path, the target
			// filename, and the local filename when the service says to use the sent name.
			FileInfo info = targetConnection.put(
					realTransferFile, 
					targetConnection.createRemoteFilename(
							_service.isUseSendFileName(),
							filename, _service.getFilePath(), targetFilename),
					_service.getFilePermission(),
					options,
					_service.isUseTempFileName());

			
			result = new JobResult();
			result.setType(this.actionType);
			result.setSuccess(true);
			result.setFile(info);

			// Without a mapping, the counts are the handler's sizes: updated equals transferred
			// minus skipped. With a mapping they are row counts, so 10 rows with 7 routed give
			// total 10, update success 7, and skip 3.
			if(_mapping == null) {
				result.setTotalCount(info._originalSize);
				result.setSuccessCount(info._originalSize);
				result.setFailCount(0);
				result.setUpdateSuccessCount(info._transferredSize - info._skipSize);
				result.setUpdateFailCount(0);
				result.setUpdateSkipCount(info._skipSize);
			}
			else {
				result.setTotalCount(totalTransCount);
				result.setSuccessCount(totalTransCount);
				result.setFailCount(0);
				result.setUpdateSuccessCount(totalTransCount - skipTransCount);
				result.setUpdateFailCount(0);
				result.setUpdateSkipCount(skipTransCount);
			}
			
			if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN("success : "+info._name
						+"["+info._originalSize+" > "+info._transferredSize+"]");
			}

			result.setProperties(_ctx.getContextProperties());
			
			int index = _ctx.getTargetIndex();
			// The keys carry the context's target index, so when several targets run in one job,
			// each records its own remote name and path.
			result.addProperty("JobContext.TARGET_FILE." + index, info._name);
			result.addProperty("JobContext.TARGET_PATH." + index, info._path);
				
			if(DefaultLogger.getLevel() >= DefaultLogger.TRACE ) {
				DefaultLogger.logT("[P] elapsed time ["+(System.currentTimeMillis() - startTime)+"ms]");
				DefaultLogger.logT("< FileTargetAction.execute()");
			}
			
		}
		catch(FTPException e) {
			throw new BatchTargetException(e.getErrorCode(), e.getMessage(), e);
		}
		catch(TransformerException e) {
			throw new BatchTargetException(e.getErrorCode(), e.getMessage(), e);
		}
		catch(Exception e) {
			// Any other failure, including rename or routing errors, is reported under the FTP put
			// error code.
			throw new BatchTargetException(ErrorCode.FTP_PUT_ERROR, 
					ErrorMessage.getMessage(ErrorCode.FTP_PUT_ERROR, e.toString()), e);
		}
		finally {
			if(targetConnection != null) {
				FileHandlerManager.getInstance().freeFileHandler(targetConnection);
			}

		}
		return result;
	}

	public void init(String systemName, IntegrationService svc,String projectName,
			FileService service, DataStructure src, 
			ServiceMappingRule rule, DataStructure target) throws BatchException {

		// The target index from the context becomes the index used to pick this target's system id
		// and system entry in execute.
		super.setFileActionInfo(systemName, svc, projectName, _ctx.getTargetIndex(), service);
		this._source = src;
		this._target = target;
		this._mapping = rule;
	}

	/**
	 * This returns a File handle without creating the file on disk; an existing file at that path
	 * is deleted first so that stale output cannot be reused.
	 */
	private File createFile(String path) {
		File file = new File(path);
		if(file.exists()) {
			file.delete();
		}
		return file;
	}
	
	/**
	 * Selects the rows for this target's route. Any of these cases returns all rows unfiltered: a
	 * failed lookup of the service or route, route method 0, or no route inputs. Method 2 asks a
	 * matcher class, named by the route's match pattern, about each row; any other method joins
	 * the input fields and tests the result against the route. For example, inputs on fields [2,
	 * 0] and the row ["A","B","C"] give "CA".
	 */
	private String[][] getRoutingRows(String[][] rows) throws RuleInterfaceException {
		ServiceRoute route = null;
		ServiceEntity entity = null;
		try {
			int svcIndex = _ctx.getInputIndex();
			int index = _ctx.getRouteIndex();
			ServiceTemplete templete = _rMgr.getServiceTemplete(_intf.getServiceTempleteId());
			entity = templete.getServices()[svcIndex];
			route = entity.getServiceRoutes()[index];
		}
		catch(Exception e) {
			DefaultLogger.logE(e, "failed to get routing info");
			DefaultLogger.logE("process all rows.");
			return rows;
		}
		
		// route method 0: no routing
		if(entity.getRouteMethod() == 0) {
			return rows;
		}
		
		RouteInput[] inputs = entity.getRouteInputs();
		if(inputs == null || inputs.length == 0) {
			DefaultLogger.logN("routing input is empty. return all rows.");
			return rows;
		}
		else {
			int[] dataIndex = new int[inputs.length];
			for(int i = 0 ; i < inputs.length ; i++) {
				if(inputs[i] == null) {
					// A null input entry aborts routing for the whole file rather than being
					// skipped.
					throw new RuleInterfaceException(ErrorCode.DDR_ROUTING_INVALID_ROUTING_INPUT, 
							"routing input["+i+"] is null.");
				}
				dataIndex[i] = inputs[i].getFieldIndex();
				DefaultLogger.logN("ROUTING DATA INDEX["+i+"] : " + dataIndex[i]);
			}
			
			List matchList = new ArrayList();
			IRoutingMatcher matcher = null;
			// route method 2: routing by matcher class
			if(entity.getRouteMethod() == 2) {
				String className = route.getMatchPattern();
				try {
					// Any failure to build the matcher surfaces as ROUTING_TARGET_FAIL with the
					// create-failed message, including the case of an empty class name.
					if(className == null || className.length() <= 0) {
						throw new RuleInterfaceException(ErrorCode.ROUTING_TARGET_FAIL,
								"routing class name is empty.");
					}
					else {
						matcher = (IRoutingMatcher)ISMClassLoader.newInstance(className);
					}
				}
				catch(Exception e) {
					throw new RuleInterfaceException(ErrorCode.ROUTING_TARGET_FAIL,
							"routing class create failed.["+className+"]");
				}
			}
			
			for(int i = 0 ; i < rows.length ; i++) {
				String[] input = new String[dataIndex.length];
				for(int j = 0 ; j < dataIndex.length ; j++) {
					int index2 = dataIndex[j];
					// A field index past the end of a row aborts routing for the whole file.
					if(index2 >= rows[i].length) {
						throw new RuleInterfaceException(ErrorCode.DDR_INVALID_ROUTING_INPUT_DATA_INDEX, 
								"routing input input field index["+index2+"]");
					}
					else {
						input[j] = rows[i][index2];
					}
					if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
						DefaultLogger.logV("INPUT :["+input[j]+"] "+i+" : "+index2);
					}
					// An empty field, a null field, or the "<__NULL__>" marker takes the route
					// input's default value, or "" when that default is null, before matching.
					if(input[j] == null || input[j].length() == 0 || input[j].equals("<__NULL__>")) {
						String defaultValue = inputs[j].getValue();
						if(defaultValue == null) {
							defaultValue = "";
						}
						input[j] = defaultValue;
					}
				}
				if(entity.getRouteMethod() == 2) {
					if(matcher.matches(input)) {
						matchList.add(rows[i]);
					}
				}
				else {
					String[] rMatchString = new String[1];
					rMatchString[0] = "";
					for(int k = 0 ; k < input.length ; k++) {
						rMatchString[0] += input[k];
					}
					
					if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
						DefaultLogger.logV("match type is value or pattern. check with "
								+route.getMatchPattern() + ":" + rMatchString[0]);
					}
					if(route.matches(rMatchString)) {
						if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
							DefaultLogger.logV("match "
									+route.getMatchPattern() + ":" + rMatchString[0]);
						}
						matchList.add(rows[i]);
					}
					else {
						if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
							DefaultLogger.logV("not match "
									+route.getMatchPattern() + ":" + rMatchString[0]);
						}
					}
				}
			}
			DefaultLogger.logN("routing result count ["+matchList.size()+"]");
			// Matched rows keep their original order and are the same row arrays as the input, not
			// copies.
			return (String[][])matchList.toArray(new String[0][]);
		}
	}
}
