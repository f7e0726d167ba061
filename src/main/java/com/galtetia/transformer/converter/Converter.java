/*
 * Gives subclasses no-op initialize and terminate methods.
 */
package com.galtetia.transformer.converter;

public abstract class Converter implements IConverter {

    public void initialize(final IConverterLocker locker,
                           final IConverterListener listener) {
    }

    public void terminate() { }
}
