/*
 * Runs an external process to completion on the calling thread, using either a Process passed in
 * or one started from a command string. It records whether the process exited normally, its exit
 * code and how long run took. While run blocks in waitFor, two ProcessStreamReader threads drain
 * stdout and stderr. The getters only read fields that run sets, so their values mean something
 * once run has returned.
 */
package com.galtetia.util;

import com.galtetia.common.logger.DefaultLogger;

import java.io.IOException;
import java.io.InputStream;

public final class ProcessRunner implements Runnable {

    private Process process;

    private String  command;

    private boolean finished = false;

    private long    elapsed  = 0;

    private int     exitCode;

    public ProcessRunner(Process proc) {

        this.process = proc;
    }

    public ProcessRunner(String cmd) {

        this.command = cmd;

        if (process != null) {
            if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                DefaultLogger
                        .logN("old process is not null. make it null. "
                                + process.toString());
            }
            process = null;
        }
    }

    public final void run() {

        if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
            DefaultLogger.logN("external process start");
        }

        long before = System.currentTimeMillis();

        // A supplied Process is used as it is, and the command is executed only when none was
        // given; a null command or a failed exec returns early and leaves elapsed unchanged.
        if (process == null) {

            if (command == null) {
                if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                    DefaultLogger.logN("command is null. return ");
                }
                return;
            }

            try {
                if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                    DefaultLogger.logN("execute [" + command + "]");
                }
                process = Runtime.getRuntime().exec(command);
            } catch (IOException e) {
                DefaultLogger.logE(e, " [" + command + "]");
                return;
            }
        }

        if (process != null) {

            try {
                InputStream stdoutStream = process.getInputStream();
                InputStream stderrStream = process.getErrorStream();

                final ProcessStreamReader stdout = new ProcessStreamReader(stdoutStream, true);

                final ProcessStreamReader stderr = new ProcessStreamReader(stderrStream, true);

                // Both readers start before waitFor so the child does not stall on a full stdout
                // or stderr pipe while this thread waits.
                stdout.start();
                stderr.start();

                exitCode = process.waitFor();

                if (exitCode != 0) {
                    if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                        DefaultLogger.logN("exit code [" + exitCode + "]");
                    }
                }

                // finished becomes true only after waitFor returns; if it throws, finished stays
                // false and exitCode keeps its previous value, 0 for a new runner.
                finished = true;

            } catch (Exception e) {
                DefaultLogger.logE(e, "runtime error[" + process.toString()
                        + "]");
            }
        }

        elapsed = System.currentTimeMillis() - before;
    }

    public final boolean isFinished() {

        return finished;
    }

    public final int getExitCode() {

        return exitCode;
    }

    public final long getElapsedMillis() {

        return elapsed;
    }
}
