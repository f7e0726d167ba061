/*
 * Sends a file that has already been saved locally to a target system through a pooled file
 * handler. init loads the target system from the rule cache and requires it to have application
 * infos. The four-argument execute builds the local save directory from the fetch path, job id and
 * rule id, then uploads the file and returns its FileInfo. The remaining AbstractTargetAction
 * overrides do no work and return null or 0.
 */
package com.galtetia.deferred.action.file;

import com.galtetia.common.Common;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ErrorMessage;
import com.galtetia.common.file.FTPException;
import com.galtetia.common.file.FileHandler;
import com.galtetia.common.file.FileHandlerManager;
import com.galtetia.common.file.FileInfo;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.deferred.action.AbstractTargetAction;
import com.galtetia.deferred.action.DBJobReturn;
import com.galtetia.deferred.action.TargetResult;
import com.galtetia.deferred.exception.DeferredException;
import com.galtetia.deferred.exception.TargetException;
import com.galtetia.deferred.util.DeferredUtil;
import com.galtetia.rule.cache.RuleCacheManager;
import com.galtetia.rule.entity.system.ApplicationInfo;
import com.galtetia.rule.exception.RuleInterfaceException;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * <b>파일을 처리하는 Target Action 클래스</b>
 * 
 */
public class FileTaskAction extends AbstractTargetAction {
    
    protected Hashtable _props;

    public FileTaskAction() {
        super();
    }

    /**
     * Returns null; the upload is done by the four-argument execute instead.
     */
    @Override
    public TargetResult execute(
        int transactionId,
        List data,
        AbstractTargetAction inputAction,
        String jobId,
        String ruleId) throws TargetException {
        
            //empty return
            return null;
    }
    
    /**
     * Sends the locally saved file to the target system.
     */
    public FileInfo execute(String outputFileName, String inputFileName, String jobId, String ruleId) throws DeferredException {
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
            DefaultLogger.logT("> FileTaskAction.execute(String, String, String, String)");

        FileHandler ftpHandler = null;
        FileInfo ftpreturn = null;

        //outputFileName : file name
        //inputFileName : remote file name

        try {
            long startTime = System.currentTimeMillis();

            // Takes a handler from the shared manager for _systemId; the finally block returns it
            // only when one was obtained.
            ftpHandler =
                FileHandlerManager.getInstance().getFileHandler(
                    _systemId,
                    2,
                    10,
                    0);
            // Job id, rule id and a false file mode are set on the handler before the upload.
            ftpHandler.setProperty("job.id", jobId);
            ftpHandler.setProperty("rule.id", ruleId);
            ftpHandler.setProperty("file.mode", new Boolean(false));

            // The local directory is the fetch path with environment placeholders expanded, then
            // resolved by DeferredUtil.makeSaveDirectory with the job and rule ids.
            String path = Common.getProperty(Common._KEY_DFD_FETCH_PATH);
            path = Common.replaceEnv(path);
            path = DeferredUtil.makeSaveDirectory(path, jobId, ruleId);
            
            // Uploads the local file at path/outputFileName under the remote name inputFileName.
            ftpreturn = ftpHandler.directPut(path + "/" + outputFileName, inputFileName, 666);

            long endTime = System.currentTimeMillis();

            if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
                DefaultLogger.logV("[" + _interfaceId + "] elapsed time [" + (endTime - startTime) + "ms]");
        } catch (FTPException ftpe) {
            throw new DeferredException(ftpe.getErrorCode(), ftpe.toString(), ftpe);
        } catch (Exception e) {
            throw new DeferredException(ErrorCode.JOB_PROC_TASK_FAIL, e.toString(), e);
        } finally {
            if (ftpHandler != null){
                FileHandlerManager.getInstance().freeFileHandler(ftpHandler);
            }
        }
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
            DefaultLogger.logT("< FileTaskAction.execute(String, String, String, String)");

        return ftpreturn;
        
    }

    /** It is not used for file task action. */
    @Override
    public TargetResult executeFromFile(
        int transactionId,
        String filename,
        AbstractTargetAction inputAction,
        String jobId,
        String ruleId) throws TargetException {
            
            // Delegates with totalRows 0 to the overload below, so it also returns null.
            return this.executeFromFile(transactionId, filename, inputAction, jobId, ruleId, 0);
        }

    /** It is not used for file task action. */
    @Override
    public TargetResult executeFromFile(
        int transactionId,
        String filename,
        AbstractTargetAction inputAction,
        String jobId,
        String ruleId,
        int totalRows) throws TargetException {
        
        return null;
    }

    /** It is not used for file task action. */
    @Override
    public DBJobReturn executeSection(List data, int index) throws TargetException {
        
        return null;
    }

    @Override
    public int getResults(String statementId, Object[] results) throws Exception {
        
        return 0;
    }

    /**
     * Loads the target system information and checks that it has application infos.
     */
    @Override
    public void init() throws TargetException {
        
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
            DefaultLogger.logT("> FileTaskAction.init()");

        try {
            // Creates the rule cache manager for the project only when none has been set.
            if (_manager == null)
                _manager = RuleCacheManager.getInstance(_projectName);

            _target = _manager.getAppSystem(_systemId);
        } catch (RuleInterfaceException dbe) {
            throw new TargetException(dbe.getErrorCode(), "failed to get target system information", dbe);
        }

        ApplicationInfo[] infos = _target.getAppInfos();
        // A target system with no application infos is rejected with FTP_NO_SERVER_INFO.
        if (infos == null || infos.length == 0){
            throw new TargetException(ErrorCode.FTP_NO_SERVER_INFO, ErrorMessage.getMessage(ErrorCode.FTP_NO_SERVER_INFO));
        }

        if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
            DefaultLogger.logV("[" + _interfaceId + "] target system length = " + infos.length);
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
            DefaultLogger.logT("< FileTaskAction.init()");
        
    }

    /** It is not used for file task action. */
    @Override
    public HashMap transform(List data) throws TargetException {
        
        return null;
    }

}
