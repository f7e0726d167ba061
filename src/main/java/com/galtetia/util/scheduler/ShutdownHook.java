/*
 * When run, sets the shared BatchScheduler.shutdownRequested flag to true and logs a shutdown
 * warning.
 */
package com.galtetia.util.scheduler;

import com.galtetia.common.logger.DefaultLogger;

final class ShutdownHook implements Runnable {
    /**
     * 종료처리한다.
     */
    public final void run() {
        BatchScheduler.shutdownRequested = true;

        DefaultLogger.logW("BatchScheduler shutdown...");
    }
}
