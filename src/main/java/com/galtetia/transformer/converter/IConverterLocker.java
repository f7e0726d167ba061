/*
 * Lock handed to a converter at initialization, with acquire, release and a held check.
 */
package com.galtetia.transformer.converter;

public interface IConverterLocker {
    public void lock();
    public void release();
    public boolean isLocked();
}
