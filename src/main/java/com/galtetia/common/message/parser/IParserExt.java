/*
 * Gives key/value access to a Message, with string constants for the target system, IP, port,
 * service and map data as ready keys, and a hook to skip an asynchronous return message.
 */
package com.galtetia.common.message.parser;

import com.galtetia.common.exception.ISMException;
import com.galtetia.common.message.Message;

public interface IParserExt {
//	TARGET_SYSTEM
	public static final String TARGET_SYSTEM = "TARGET_SYSTEM";
	public static final String TARGET_IP = "TARGET_IP";
	public static final String TARGET_PORT = "TARGET_PORT";
	public static final String TARGET_SERVICE = "TARGET_SERVICE";
	public static final String MAP_DATA	= "MAP_DATA";

	public Object get(Message msg,String key) throws ISMException;
	public void set(Message msg,String key, Object value)throws ISMException;
	
	public void skipAsyncReturnMessage(Message msg);
	
}
