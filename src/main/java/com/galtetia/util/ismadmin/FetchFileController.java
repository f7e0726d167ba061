/*
 * Deletes batch or deferred fetch files whose last-modified time is older than a cutoff, as an
 * admin command. execute initializes Common, lets parseArguments set the type, unit and count
 * fields, turns them into an absolute cutoff in targetDay, reads the fetch directory from a
 * property, then hands each top-level entry to clear, which recurses depth first. targetDay is
 * state shared between execute and clear, so clear only works as intended after execute has set
 * it.
 */
package com.galtetia.util.ismadmin;

import com.galtetia.common.Common;
import com.galtetia.rule.entity.constant.Constants;

import java.io.File;

public class FetchFileController implements AdminExecuter {
    private static final int DEFAULT_TARGET_DAY = 1;

    /**
     * True when time counts hours, false when it counts days; parseArguments resets it on every
     * call.
     */
    private boolean isHour;
    /**
     * Absolute cutoff in epoch milliseconds; entries modified strictly before it are deleted. It
     * stays zero until execute computes it.
     */
    private long targetDay;
    /**
     * Number of hours or days to keep; it starts at DEFAULT_TARGET_DAY and only changes when three
     * arguments are parsed.
     */
    private int time;
    private int type;

    public FetchFileController() {
        isHour = false;
        targetDay = 0L;
        time = DEFAULT_TARGET_DAY;
        type = Constants.BATCH_INF;

    }

    public void execute(String args[]) {

        try {
            Common.init();
        } catch (Exception e) {
            ISMAdmin.error("failed ISM initialize.", e);
            return;
        }

        // On failure parseArguments may already have changed type or isHour, but nothing is
        // deleted because execute returns after printing help.
        if (!parseArguments(args)) {
            FetchFileController.help();
            return;
        }

        if (isHour) {
            // Example: time 6 in hours gives now minus 21,600,000 ms, so anything untouched for
            // more than six hours qualifies. The multiplication is done in long, so large counts
            // do not overflow int.
            targetDay = System.currentTimeMillis() - ((long) time * 3600000L);
        } else {
            // The day unit works the same way with the larger per-day multiplier.
            targetDay = System.currentTimeMillis() - ((long) time * 0x5265c00L);
        }
        String dir = "";
        StringBuilder builder = new StringBuilder();
        String pre = builder.append("clear ISM fetch files.[").append(type == Constants.BATCH_INF ? "batch" : "deferred").append("] ").append(time).append(" ").append(isHour ? "hours" : "days").append("[").append(targetDay).append("]").toString();
        ISMAdmin.info(pre);
        if (type == Constants.BATCH_INF) {
            dir = Common.getProperty("batch.fetch.path");
        } else {
            dir = Common.getProperty(Common._KEY_DFD_FETCH_PATH);
        }
        dir = Common.replaceEnv(dir);
        File fetchDir = new File(dir);
        File file[] = fetchDir.listFiles();
        // listFiles returns null when the fetch directory does not exist
        if (file == null) {
            return;
        }
        // Only the directory's contents are passed to clear; the fetch directory itself is never
        // deleted.
        for (int i = 0; i < file.length; i++) {
            clear(file[i]);
        }

    }

    public static void help() {
        ISMAdmin.printHelpHeader();
        StringBuilder builder = new StringBuilder();
        builder.append("delete batch / deferred fetch files.").append(ISMAdmin.LINE_SEPARATOR);
        builder.append("no option specified, files older than 1 day will be deleted").append(ISMAdmin.LINE_SEPARATOR);
        builder.append("  fetch batch [day <value>] or batch [hour <value>]").append(ISMAdmin.LINE_SEPARATOR);
        builder.append("      delete batch fetch files.").append(ISMAdmin.LINE_SEPARATOR);
        builder.append("  fetch deferred [day <value>] or deferred [hour <value>]").append(ISMAdmin.LINE_SEPARATOR);
        builder.append("      delete deferred fetch files.").append(ISMAdmin.LINE_SEPARATOR);
        String helpStr = builder.toString();

        System.err.println(helpStr);
    }

    public boolean parseArguments(String args[]) {

        // Accepts exactly one argument (type) or three (type, unit, count); any other count,
        // including zero, is rejected. Example: 'batch hour 6' gives batch type, isHour true and
        // time 6.
        if (args.length != 1 && args.length != 3) {
            return false;
        }
        // The type word is matched case-insensitively, while the unit word below must match
        // exactly.
        if (args[0].equalsIgnoreCase("batch")) {
            type = Constants.BATCH_INF;
            isHour = false;
        } else if (args[0].equalsIgnoreCase("deferred")) {
            type = Constants.DEFERRED_INF;
            // Resetting isHour here means a single-argument call always uses days with the current
            // time value.
            isHour = false;
        } else {
            StringBuilder builder = new StringBuilder();
            String msg = builder.append("input parameter error. [").append(args[0]).append("]").toString();
            ISMAdmin.error(msg);
            return false;
        }
        if (args.length >= 3) {
            if (args[1].equals("hour")) {
                isHour = true;
            } else if (args[1].equals("day")) {
                isHour = false;
            } else {
                StringBuilder builder = new StringBuilder();
                String msg = builder.append("input parameter error. [").append(args[1]).append("]").toString();
                ISMAdmin.error(msg);
                return false;
            }
            try {
                // A non-numeric count is logged and rejected; with one argument this step is
                // skipped and time keeps its prior value.
                time = Integer.parseInt(args[2]);
            } catch (NumberFormatException e) {
                StringBuilder builder = new StringBuilder();
                String msg = builder.append("input parameter error. [").append(args[2]).append("]").toString();
                ISMAdmin.error(msg, e);
                return false;
            }
        }
        return true;
    }

    /**
     * Children are cleared before the directory's own age is checked, so a directory emptied by
     * the recursion can then be removed, since File.delete fails on a non-empty directory.
     */
    private void clear(File file) {

        if (file.isDirectory()) {
            // listFiles returns null when the directory cannot be read, in which case no children
            // are visited.
            File subFile[] = file.listFiles();
            for (int i = 0; subFile != null && i < subFile.length; i++) {
                clear(subFile[i]);
            }
            long lastModified = file.lastModified();
            // A directory is only deleted when it is itself older than targetDay; a failed delete,
            // for example because newer children remain, is logged and not thrown.
            if (lastModified < targetDay) {
                boolean success = file.delete();
                if (success) {
                    StringBuilder builder = new StringBuilder();
                    builder.append("delete directory [").append(file.getAbsolutePath()).append("] [").append(success).append("][").append(lastModified).append("]");
                    String msg = builder.toString();
                    ISMAdmin.info(msg);
                } else {
                    StringBuilder builder = new StringBuilder();
                    String msg = builder.append("delete directory failed [").append(file.getAbsolutePath()).append("]").toString();
                    ISMAdmin.error(msg);
                }
            }
        } else {
            // File.lastModified returns 0 for an entry that no longer exists, which counts as
            // older than the cutoff; the delete then fails and is logged as an error.
            long lastModified = file.lastModified();
            if (lastModified < targetDay) {
                boolean success = file.delete();
                if (success) {
                    StringBuilder builder = new StringBuilder();
                    builder.append("delete directory [").append(file.getAbsolutePath()).append("] [").append(success).append("][").append(lastModified).append("]");
                    String msg = builder.toString();
                    ISMAdmin.info(msg);
                } else {
                    StringBuilder builder = new StringBuilder();
                    String msg = builder.append("delete directory failed [").append(file.getAbsolutePath()).append("]").toString();
                    ISMAdmin.error(msg);
                }
            }
        }
    }
}
