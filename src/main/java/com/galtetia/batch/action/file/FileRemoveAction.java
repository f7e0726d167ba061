/*
 * Deletes the given files through a pooled FileHandler for the rule's first system. init stores
 * the rule and file service and marks the action as a source action, and it must run before
 * execute, which reads _intf. execute borrows a handler, tags it with job id, rule id and binary
 * mode, and removes the whole array in one call. On failure it disconnects the handler and wraps
 * the error, and the finally block always frees the handler back to the manager.
 */
package com.galtetia.batch.action.file;

import com.galtetia.batch.exception.BatchException;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ErrorMessage;
import com.galtetia.common.exception.ISMException;
import com.galtetia.common.file.FileHandler;
import com.galtetia.common.file.FileHandlerManager;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.rule.entity.IntegrationService;
import com.galtetia.rule.entity.service.FileService;

/**
 * File Remove Action implementation
 * 
 * 
 */
public class FileRemoveAction extends FileAction {

    /**
     * Constructor of FileRemoveAction
     */
    public FileRemoveAction() {
        // Passes a null context to the base, which is why execute checks _ctx before reading the
        // job id.
        super(null);
    }

    /**
     * remove the given files from the source file system
     */
    public void execute(String[] filenames) throws BatchException {
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
            DefaultLogger.logT("> FileRemoveAction.execute(String[])");

        FileHandler fileHandler = null;

        try {
            // Only the first system id and the first system's timeout are used. If this lookup
            // fails, no handler exists yet and the error message below reports the host as null.
            String systemId = this._intf.getSystemIds()[0];

            /**
             * get file interface handler
             */
            fileHandler = FileHandlerManager.getInstance().getFileHandler(systemId,
                                                                          1,
                                                                          _intf.getSystems()[0].getTimeout(),
                                                                          _intf.getBatchSvc().getWaitTimeout());

            if (_ctx != null && _ctx.getJobID() != null) {
                fileHandler.setProperty("job.id", _ctx.getJobID());
            }

            if (_intf != null) {
                fileHandler.setProperty("rule.id", _intf.getId());
                fileHandler.setProperty("file.mode", new Boolean(_intf.getBatchSvc().isBinaryMode()));
            }

            if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
                DefaultLogger.logN("remove source file..");

            // All files are removed in a single handler call.
            fileHandler.remove(filenames);
        } catch (Exception e) {
            if (fileHandler != null)
                fileHandler.disconnect();
            BatchException be = null;
            if (e instanceof ISMException) {
                be = new BatchException(((ISMException) e).getErrorCode(), e.getMessage(), e);
            } else {
                // Non-ISM failures get FTP_REMOVE_ERROR with the handler's current host prefixed
                // to the message, for example "[host] reason".
                be = new BatchException(ErrorCode.FTP_REMOVE_ERROR, ErrorMessage.getMessage(ErrorCode.FTP_REMOVE_ERROR,
                                                                      "[" + (fileHandler != null ? fileHandler.getCurrentHost() : null) + "] " + e.getMessage()),
                                        e);
            }
            throw be;
        } finally {
            if (fileHandler != null) {
                /**
                 * release file handler to pool
                 */
                FileHandlerManager.getInstance().freeFileHandler(fileHandler);
            }
        }
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
            DefaultLogger.logT("< FileRemoveAction.execute(String[])");

    }

    /**
     * init(String, IntegrationService, String, FileService)
     */
    public void init(String projectName, IntegrationService intf, String systemId, FileService fileService)
            throws BatchException {
        // Passes a timeout of 0 and marks the action as working on source files.
        setFileActionInfo(projectName, intf, systemId, 0, fileService);
        this.isSource = true;
    }
}
