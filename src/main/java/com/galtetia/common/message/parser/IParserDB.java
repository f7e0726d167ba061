/*
 * Adds abstract builders for success and error payloads that pair an input with a result array.
 */
package com.galtetia.common.message.parser;

public abstract class IParserDB implements IParser{

	public abstract byte[] getSuccessMessage(byte[] message, byte[] result);

	public abstract byte[] getErrorMessage(Throwable e, byte[] result); 

}
