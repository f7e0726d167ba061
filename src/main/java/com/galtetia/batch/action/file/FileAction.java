/*
 * Base for the file actions: it holds the file service and a source flag that subclasses fill in
 * through setFileActionInfo from their init methods. getTargetResultFileName turns a source file
 * name, a target directory and a name pattern into a full path and passes it through a pluggable
 * FilenameGenerator. makeResultFile writes a fetched-record count into a new temporary file under
 * the batch fetch directory for the current job and rule and returns its absolute path.
 */
package com.galtetia.batch.action.file;

import com.galtetia.batch.action.AbstractAction;
import com.galtetia.batch.action.ActionContext;
import com.galtetia.batch.exception.BatchException;
import com.galtetia.batch.exception.BatchSourceException;
import com.galtetia.batch.util.PathUtil;
import com.galtetia.common.Common;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.file.DefaultFileNameGenerator;
import com.galtetia.common.file.FilenameGenerator;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.ISMClassLoader;
import com.galtetia.common.util.Utility;
import com.galtetia.rule.entity.IntegrationService;
import com.galtetia.rule.entity.service.FileService;

import java.io.File;
import java.io.FileWriter;

/**
 * File Action implementation
 * 
 * 
 */
public class FileAction extends AbstractAction {
    // FileService //
    protected FileService _service = null;
    /**
     * Set to true by the init methods of FileMoveAction and FileRemoveAction.
     */
    protected boolean     isSource = false;

    /**
     * Constructor of FileAction
     * 
     * @param ctx
     */
    public FileAction(ActionContext ctx) {
        super(ctx);
    }

    /**
     * set action information about file action
     * 
     * @param projectName
     * @param intf
     * @param systemId
     * @param timeout
     * @param service
     */
    protected void setFileActionInfo(String projectName, IntegrationService intf, String systemId, int timeout,
            FileService service) throws BatchException {
        // Records the common action settings first, then keeps the service that subclasses read in
        // their execute methods.
        setActionInfo(projectName, intf, systemId, timeout);
        _service = service;
    }

    /**
     * get result file
     * 
     * @param sourceFileName
     * @param targetDir
     * @param namePattern
     * @param nameGeneratorClass
     * @return
     */
    protected String getTargetResultFileName(String sourceFileName, String targetDir, String namePattern,
            String nameGeneratorClass) {

        // Returns null when either the directory or the pattern is missing. Past this check,
        // sourceFileName has to be non-null.
        if (targetDir == null || namePattern == null)
            return null;

        DefaultLogger.logN("result target file name {} {} {}", sourceFileName, targetDir, namePattern);

        int finalPath = -1;
        int finalDot = -1;

        String fileName = null;
        // Only the part after the last slash is used. For example, "/in/data.csv" with pattern
        // "${filename}.done" and target "/out" gives "/out/data.csv.done" before the generator
        // runs.
        if ((finalPath = sourceFileName.lastIndexOf("/")) < 0) {
            fileName = sourceFileName;
        } else {
            fileName = sourceFileName.substring(finalPath + 1);
        }

        String fileNameOnly = null;
        // Only the last extension is removed, so "a.tar.gz" gives "a.tar" for ${filenameonly}.
        if ((finalDot = fileName.lastIndexOf(".")) < 0) {
            fileNameOnly = fileName;
        } else {
            fileNameOnly = fileName.substring(0, finalDot);
        }

        String ruleName = null;

        String rResultFileName = namePattern.replace("${filename}", fileName);
        String result = rResultFileName.replace("${filenameonly}", fileNameOnly);

        // A separator is added only when targetDir lacks a trailing slash, so "/out/" and "/out"
        // give the same path.
        if (targetDir.endsWith("/")) {
            ruleName = targetDir + result;
        } else {
            ruleName = targetDir + "/" + result;
        }

        FilenameGenerator gen = null;
        // A blank or whitespace-only class name uses the default generator. A class that cannot be
        // loaded or cast is logged and also falls back to the default instead of failing the
        // action.
        if (nameGeneratorClass != null && nameGeneratorClass.trim().length() > 0) {
            try {
                if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
                    DefaultLogger.logV("use file name generator class : {}", nameGeneratorClass);
                gen = (FilenameGenerator) ISMClassLoader.newInstance(nameGeneratorClass);
            } catch (Exception e) {
                DefaultLogger.logE(e, e.getMessage());
                DefaultLogger.logE("use file name generator class : {}", DefaultFileNameGenerator.class.getName());
                gen = new DefaultFileNameGenerator();
            }
        } else {
            if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
                DefaultLogger.logV("use file name generator class : {}", DefaultFileNameGenerator.class.getName());
            gen = new DefaultFileNameGenerator();
        }

        // The generator receives the full path and its output is returned unchanged.
        String resultFile = gen.generate(ruleName);
        DefaultLogger.logN("data : {}, rule : {}, result file : {}", sourceFileName, ruleName, resultFile);

        return resultFile;

    }

    /**
     * make result fetch file
     * 
     * @param fetchedCount retrieved record count
     * @return
     */
    protected String makeResultFile(String fetchedCount) throws Exception {
        // The fetch path property is expanded for environment variables, and PathUtil then derives
        // a directory from it, the job id and the rule id.
        String fetchedDir = Common.getProperty("batch.fetch.path");
        fetchedDir = Common.replaceEnv(fetchedDir);
        fetchedDir = PathUtil.makeSaveDirectory(fetchedDir, _ctx.getJobID(), _intf.getId());
        // createTempFile adds a unique part between the job id and the ".filesize" suffix, so each
        // call writes a new file. It throws IllegalArgumentException when the job id is shorter
        // than three characters.
        File resultFile = File.createTempFile(_ctx.getJobID(), ".filesize", new File(fetchedDir));
        FileWriter writer = null;
        try {
            writer = new FileWriter(resultFile);

            writer.write(fetchedCount);
            // A trailing line separator is written only when common.file.resultfile.newline is
            // true.
            if (Common.getPropertyBoolean("common.file.resultfile.newline"))
                writer.write(Utility.getLineSeparator()); // line separator

        } catch (Exception e) {
            DefaultLogger.logE(e, e.getMessage());
            // Only write failures become BatchSourceException; errors from creating the directory
            // or temp file propagate unchanged.
            throw new BatchSourceException(ErrorCode.BAT_COMMON, e.getMessage(), e);
        } finally {
            if (writer != null)
                writer.close();
        }
        return resultFile.getAbsolutePath();
    }
}
