/*
 * Moves source files through a pooled FileHandler for the rule's first system, after init has
 * stored the rule and the file service. The one-argument execute moves all files into the
 * service's move path in a single handler call. The four-argument execute computes each target
 * path from an archive directory and an optional name pattern, runs it through a FilenameGenerator
 * and can create each missing directory level before moving file by file. Both tag the handler
 * with job id, rule id and binary mode, disconnect it on any failure and free it back to the
 * manager in a finally block.
 */
package com.galtetia.batch.action.file;

import com.galtetia.batch.exception.BatchException;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ISMException;
import com.galtetia.common.file.DefaultFileNameGenerator;
import com.galtetia.common.file.FTPException;
import com.galtetia.common.file.FileHandler;
import com.galtetia.common.file.FileHandlerManager;
import com.galtetia.common.file.FilenameGenerator;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.ISMClassLoader;
import com.galtetia.rule.entity.IntegrationService;
import com.galtetia.rule.entity.service.FileService;

import java.io.IOException;

/**
 * File Move Action implementation
 * 
 * 
 */
public class FileMoveAction extends FileAction {

    /**
     * Constructor of FileMoveAction
     */
    public FileMoveAction() {
        // Passes a null context to the base, which is why both execute methods check _ctx before
        // reading the job id.
        super(null);
    }

    /**
     * move files into the archive directory of the file service
     */
    public void execute(String[] filenames) throws BatchException {
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
            DefaultLogger.logT("> FileMoveAction.execute(String[])");

        FileHandler fileHandler = null;

        try {
            String archiveDir = null;
            // Only the first system id, and below the first system's timeout, are used.
            String systemId = this._intf.getSystemIds()[0];

            // The move path comes from the file service; when it is null no handler is borrowed
            // and nothing is moved.
            archiveDir = _service.getMovePath();

            if (archiveDir != null) {
                // The handler is borrowed with the first system's timeout and the batch service's
                // wait timeout.
                fileHandler = FileHandlerManager.getInstance().getFileHandler(systemId,
                                                                              1,
                                                                              _intf.getSystems()[0].getTimeout(),
                                                                              _intf.getBatchSvc().getWaitTimeout());

                if (_ctx != null && _ctx.getJobID() != null) {
                    // Properties are set before the move so the handler sees the job, the rule and
                    // the binary-mode flag.
                    fileHandler.setProperty("job.id", _ctx.getJobID());
                }

                if (_intf != null) {
                    fileHandler.setProperty("rule.id", _intf.getId());
                    fileHandler.setProperty("file.mode", new Boolean(_intf.getBatchSvc().isBinaryMode()));
                }

                if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
                    DefaultLogger.logN("archive source file..");

                // The whole array goes to the archive directory in one call, keeping the file
                // names.
                fileHandler.move(filenames, archiveDir);
            } else {
                if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
                    DefaultLogger.logN("archive directory not defined. no files will be moved");
            }
        } catch (FTPException e) {
            // An FTPException keeps its own error code; any other failure is reported as
            // BAT_COMMON. Both paths disconnect before the finally block frees the handler.
            if (fileHandler != null)
                fileHandler.disconnect();
            throw new BatchException(e.getErrorCode(), e.getMessage(), e);
        } catch (Exception e) {
            if (fileHandler != null)
                fileHandler.disconnect();
            throw new BatchException(ErrorCode.BAT_COMMON, "Error during archiving file", e);
        } finally {
            // Runs on success and failure alike, so the handler is always given back to the
            // manager.
            if (fileHandler != null) {
                /**
                 * release file handler to pool
                 */
                FileHandlerManager.getInstance().freeFileHandler(fileHandler);
            }
        }
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
            DefaultLogger.logT("< FileMoveAction.execute(String[])");

    }

    /**
     * move files into the given directory, renaming them by the pattern and
     * creating missing directories if requested
     * 
     */
    public void execute(String[] sourceFileNames, String archiveDir, String fileNamePattern, boolean createDir)
            throws BatchException {

        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
            DefaultLogger.logT("> FileMoveAction.execute(String[])");

        FileHandler fileHandler = null;

        try {
            String systemId = this._intf.getSystemIds()[0];

            /**
             * get file interface handler from file driver manager
             */
            if (archiveDir == null) {
                // A null directory only logs a warning and moves nothing, and no handler is
                // borrowed.
                if (DefaultLogger.getLevel() > 0) {
                    DefaultLogger.logW("move directory not defined. no files will be moved");
                }
            } else {
                if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                    DefaultLogger.logN("move source file..");
                }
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

                String nameGeneratorClass = null;

                // Each source file gets its own target path, generator and directory creation.
                for (String sourceFile : sourceFileNames) {

                    // make destination pattern
                    String ruleName = null;

                    int finalPath = -1;
                    int finalDot = -1;

                    // Without a pattern the file name is kept, and there are three cases. "a.txt"
                    // with "arch" gives "arch/a.txt". "/in/a.txt" with the absolute "/arch" gives
                    // "/arch/a.txt". "/in/a.txt" with the relative "arch" gives "/in/arch/a.txt",
                    // because a relative directory is resolved against the source file's own
                    // directory.
                    if (fileNamePattern == null) {
                        if ((finalPath = sourceFile.lastIndexOf("/")) < 0) {

                            if (archiveDir.endsWith("/")) {
                                ruleName = archiveDir + sourceFile;
                            } else {
                                ruleName = archiveDir + "/" + sourceFile;
                            }

                        } else {
                            if (archiveDir.startsWith("/")) {

                                if (archiveDir.endsWith("/")) {
                                    ruleName = archiveDir + sourceFile.substring(finalPath + 1);
                                } else {
                                    ruleName = archiveDir + "/" + sourceFile.substring(finalPath + 1);
                                }
                            } else {
                                String nRuleName = sourceFile.substring(0, finalPath);

                                if (archiveDir.endsWith("/")) {
                                    ruleName = nRuleName + "/" + archiveDir + sourceFile.substring(finalPath + 1);
                                } else {
                                    ruleName =
                                               nRuleName + "/" + archiveDir + "/" + sourceFile.substring(finalPath + 1);
                                }
                            }
                        }
                    } else {

                        // With a pattern, the placeholders are substituted the same way as in
                        // getTargetResultFileName and then the same three directory cases apply.
                        // For example, "${filenameonly}.bak" with "/in/a.txt" and "arch" gives
                        // "/in/arch/a.bak".
                        String fileName = null;
                        if ((finalPath = sourceFile.lastIndexOf("/")) < 0) {
                            fileName = sourceFile;
                        } else {
                            fileName = sourceFile.substring(finalPath + 1);
                        }

                        String fileNameOnly = null;
                        if ((finalDot = fileName.lastIndexOf(".")) < 0) {
                            fileNameOnly = fileName;
                        } else {
                            fileNameOnly = fileName.substring(0, finalDot);
                        }

                        String rResultFileName = fileNamePattern.replace("${filename}", fileName);

                        String result = rResultFileName.replace("${filenameonly}", fileNameOnly);

                        // finalPath still holds the last-slash position found above, so a source
                        // without a directory puts the result straight under archiveDir.
                        if (finalPath < 0) {

                            if (archiveDir.endsWith("/")) {
                                ruleName = archiveDir + result;
                            } else {
                                ruleName = archiveDir + "/" + result;
                            }

                        } else {
                            if (archiveDir.startsWith("/")) {

                                if (archiveDir.endsWith("/")) {
                                    ruleName = archiveDir + result;
                                } else {
                                    ruleName = archiveDir + "/" + result;
                                }
                            } else {
                                String nRuleName = sourceFile.substring(0, finalPath);

                                if (archiveDir.endsWith("/")) {
                                    ruleName = nRuleName + "/" + archiveDir + result;
                                } else {
                                    ruleName = nRuleName + "/" + archiveDir + "/" + result;
                                }
                            }
                        }
                    }

                    FilenameGenerator nameGenerator = null;
                    // The generator class is read from the service and instantiated anew for every
                    // file. A class that fails to load falls back to the default generator rather
                    // than stopping the move.
                    if ((nameGeneratorClass = _service.getFileNameManagerClass()) != null
                            && nameGeneratorClass.trim().length() > 0) {
                        try {
                            if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
                                DefaultLogger.logV("use file name generator class : {}", nameGeneratorClass);
                            nameGenerator = (FilenameGenerator) ISMClassLoader.newInstance(nameGeneratorClass);
                        } catch (Exception e) {
                            DefaultLogger.logE(e, e.getMessage());
                            DefaultLogger.logE("use file name generator class : {}", DefaultFileNameGenerator.class.getName());
                            nameGenerator = new DefaultFileNameGenerator();
                        }
                    } else {
                        if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
                            DefaultLogger.logV("use file name generator class : {}", DefaultFileNameGenerator.class.getName());
                        nameGenerator = new DefaultFileNameGenerator();
                    }

                    // The generated name is the real destination, and the directory creation below
                    // works from it.
                    String moveFileName = nameGenerator.generate(ruleName);

                    DefaultLogger.logN("source : {}, move rule : {}, target : {}", sourceFile, ruleName, moveFileName);

                    // if create directory attribute is true, create missing directories before moving
                    if (createDir) {
                        // create directory
                        if (moveFileName.lastIndexOf("/") > 0) {
                            // Walks every slash of the destination's directory part and creates
                            // each prefix in turn. For example, "/in/arch/a.bak" gives createDir2
                            // "/in/arch/" and the levels "/", "/in/" and "/in/arch/". A file
                            // directly under the root (last slash at index 0) or without a slash
                            // skips this step.
                            String createDir2 = moveFileName.substring(0, moveFileName.lastIndexOf("/") + 1);

                            int position = 0;
                            while (createDir2.indexOf("/", position) >= 0) {

                                position = createDir2.indexOf("/", position);
                                String nPath = createDir2.substring(0, position + 1);

                                ++position;

                                try {
                                    boolean result = false;
                                    // A false result throws FTP_CHANGE_DIRECTORY_FAIL naming the
                                    // whole directory. An IOException is logged and the same level
                                    // is tried once more; a second IOException goes to the outer
                                    // catch.
                                    if (!(result = fileHandler.createDirectoy(nPath))) {
                                        throw new FTPException(ErrorCode.FTP_CHANGE_DIRECTORY_FAIL,
                                                               "failed to create directory[" + createDir2 + "]");
                                    }
                                } catch (IOException e) {
                                    DefaultLogger.logE(e, "failed create directory. retry..");
                                    boolean result = false;
                                    if (!(result = fileHandler.createDirectoy(nPath))) {
                                        throw new FTPException(ErrorCode.FTP_CHANGE_DIRECTORY_FAIL,
                                                               "failed to create directory[" + createDir2 + "]");
                                    }
                                }

                            }
                        }
                    }

                    // Files are moved one at a time. A failure ends the loop, and files already
                    // moved stay at their destination.
                    fileHandler.move(sourceFile, moveFileName);
                }
            }
        } catch (Exception e) {
            // ISMException failures keep their error code; anything else is reported as
            // FTP_RENAME_ERROR.
            if (fileHandler != null)
                fileHandler.disconnect();
            BatchException be = null;
            if (e instanceof ISMException) {
                be = new BatchException(((ISMException) e).getErrorCode(), e.getMessage(), e);
            } else {
                be = new BatchException(ErrorCode.FTP_RENAME_ERROR,
                                        "Error during file remove",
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
            DefaultLogger.logT("< FileMoveAction.execute(String[])");
    }

    /**
     * init(String, IntegrationService, String, FileService)
     */
    public void init(String projectName, IntegrationService intf, String systemId, FileService fileService)
            throws BatchException {
        // Passes a timeout of 0 and marks the action as working on source files; it has to run
        // before either execute, which read _intf and _service.
        setFileActionInfo(projectName, intf, systemId, 0, fileService);
        this.isSource = true;
    }
}
