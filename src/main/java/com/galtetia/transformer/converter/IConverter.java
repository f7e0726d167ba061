/*
 * Lifecycle of a pluggable converter: initialize it with a locker and a result listener, execute
 * it on parameter arrays, then terminate it.
 */
package com.galtetia.transformer.converter;

import com.galtetia.transformer.exception.ConvertException;

/**
 * interface for converter class(type of processor)
 *
 */
public interface IConverter {
    public void initialize(IConverterLocker locker, IConverterListener callback);
    
    public Object execute(Object[] parameters) 
        throws ConvertException;
    
    public void terminate();
}
