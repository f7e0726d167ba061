package com.galtetia.transformer.converter;

/**
 * callback interface notified with the results of
 * initialization, execution and termination of a converter.
 *
 */
public interface IConverterListener {
    /**
     * Results are passed as Object, so a listener must know the concrete type to expect.
     */
    public void initialized(Object result);
    public void executed(Object result);
    public void terminated(Object result);
}
