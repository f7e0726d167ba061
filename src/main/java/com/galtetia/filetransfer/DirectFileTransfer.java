package com.galtetia.filetransfer;

import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ISMException;
import com.galtetia.common.file.FTPException;
import com.galtetia.common.file.FileHandler;
import com.galtetia.common.file.FileHandlerManager;
import com.galtetia.common.file.FileInfo;
import com.galtetia.common.logger.DefaultLogger;

import java.util.Hashtable;

/**
 * Holds a single static helper for a direct put to a target system.
 */
public final class DirectFileTransfer {

	/**
	 * Puts a file directly to the target system through a file handler.
	 * @param props handler properties
	 * @param className file handler class to instantiate, or null to use the managed handler
	 * @param source source file name
	 * @param target target file name
	 * @param jobID job id, may be null
	 * @return information of the transferred file
	 * @throws ISMException
	 */
	public static FileInfo transferFile(Hashtable props,
			String className, 
			String source,
			String target,
			String jobID) throws ISMException {

		FileInfo finfo = null;
		FileHandler handler = null;
		
        StringBuilder resultString = null;
		
		long tstart, tend;

		try {
			tstart = System.currentTimeMillis();
			
			String systemID = (String)props.get("system.id");
			
			// When className is given, a new handler is created by reflection, initialised from
			// props and connected. Otherwise one is borrowed from the manager by "system.id".
			// Either way it is handed back in finally.
			if( className != null ) {
				handler = (FileHandler)Class.forName(className).newInstance();
				handler.init(props);
				handler.connect();
			} else {
				handler = FileHandlerManager.getInstance().getFileHandler(
						systemID,
						1, 
						0, 
						0);
			}
			
			if( jobID != null ) {
				handler.setProperty("job.id", jobID);
			}
			// The value is taken from props as is and may be null if "rule.id" is absent.
			handler.setProperty("rule.id", props.get("rule.id"));
			handler.setProperty("file.mode", new Boolean(false));
				
			// Arguments go in target, source order.
			finfo = handler.directPut(target, source, 666);

			tend = System.currentTimeMillis();

			// print elapsed time of the direct file transfer
			if( DefaultLogger.getLevel() >= DefaultLogger.VERBOSE ) {
				resultString = new StringBuilder();
				resultString.append("[P]");
				resultString.append(" elapsed time [").append(tend-tstart).append("ms]");
				
				DefaultLogger.logN(resultString.toString());
			}
			
		} catch( FTPException e ) {
			// FTP failures keep their own error code; every other failure, including class loading
			// or instantiation, becomes JOB_PROC_TASK_FAIL.
			throw new ISMException(e.getErrorCode(), e.toString(), e);
		} catch( Exception e ) {
			throw new ISMException(ErrorCode.JOB_PROC_TASK_FAIL, e.toString(), e);
		} finally {
			// The handler is returned even after a failure, so the manager can reuse or release
			// it.
			if( handler != null ) {
				FileHandlerManager.getInstance().freeFileHandler(handler);
			}
		}
		
		return finfo;
	}
	
}
