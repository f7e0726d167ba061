/*
 * Provides two static methods that take a string and do nothing with it.
 */
package com.galtetia.common.logger;

public class Log4Jennifer {
	
	public static void INFID(String msg){
			
	}
	
	public static void GID(String gid) {
			
	}

}
