/*
 * Singleton adapter that routes JSch log messages into DefaultLogger. isEnabled always returns
 * true, so filtering is left to DefaultLogger's own levels.
 */
package com.galtetia.common.file;

import com.galtetia.common.logger.DefaultLogger;
import com.jcraft.jsch.Logger;

public class JschLogger implements Logger {

	private static JschLogger instance = new JschLogger();
	
	private JschLogger() {		
	}
	
	public static JschLogger getInstance() {
		return instance;
	}
	
	public boolean isEnabled(int level) {		
		return true;
	}

	/**
	 * ERROR is logged as a warning and FATAL as an error; levels not listed are dropped.
	 */
	public void log(int level, String message) {

		switch (level) {
		
			case Logger.DEBUG :
				DefaultLogger.logT("SSH DEBUG[{}]", message);
			break;
			
			case Logger.INFO :
				DefaultLogger.logN("SSH INFO [{}]", message);
			break;
			
			case Logger.WARN :
				DefaultLogger.logW("SSH WARN [{}]", message);
			break;
			
			case Logger.ERROR :
				DefaultLogger.logW("SSH ERROR[{}]", message);
			break;
			
			case Logger.FATAL :
				DefaultLogger.logE("SSH FATAL[{}]", message);
			break;
			
		}
	}

}
