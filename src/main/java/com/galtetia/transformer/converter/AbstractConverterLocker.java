/*
 * Base for lockers over a FileChannel: subclasses take the FileLock in lock(), and this class
 * releases it and reports whether it is still held.
 */
package com.galtetia.transformer.converter;

import com.galtetia.common.logger.DefaultLogger;

import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

public abstract class AbstractConverterLocker implements IConverterLocker {
    protected FileLock locker = null;

    protected FileChannel channel = null;

    public AbstractConverterLocker(FileChannel channel) {
        this.channel = channel;
    }

    abstract public void lock();

    public void release() {
        // Returns quietly when no lock was taken or it is already released, so release may be
        // called more than once.
        if (locker == null || !locker.isValid())
            return;

        try {
            locker.release();
        } catch (IOException ioe) {
            DefaultLogger.logE(ioe, "ConverterAbstractLocker.release() - locker release failed.");
        }
    }

    public boolean isLocked() {
        if (locker != null)
            return locker.isValid();
        else
            return false;
    }
}
