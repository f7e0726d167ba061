/*
 * Takes a shared lock over the whole file through the channel given at construction.
 */
package com.galtetia.transformer.converter;

import com.galtetia.common.logger.DefaultLogger;

import java.io.IOException;
import java.nio.channels.FileChannel;

public class ConverterLocker extends AbstractConverterLocker {

    public ConverterLocker(FileChannel channel) {
        super(channel);
    }

    @Override
    public void lock() {
        try {
            // Blocks until the lock is granted; on failure it only logs, and locker stays as it
            // was, so isLocked reports false after a failed first call.
            locker = channel.lock(0, Long.MAX_VALUE, true);
        } catch (IOException ioe) {
            DefaultLogger.logE(ioe, "lock() - locker lock failed.");
        }
    }
}
