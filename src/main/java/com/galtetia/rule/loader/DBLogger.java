/*
 * Sends rule cache database messages to a rotating log file through java.util.logging. init must
 * run before either log method, because until then the static logger is null.
 */
package com.galtetia.rule.loader;

import com.galtetia.common.Common;
import com.galtetia.common.logger.DefaultLogger;

import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * file logger for the rule cache database
 *  
 */
public class DBLogger {
	   
	private static Logger logger;
	
	public static void init(String logFile) {
		try {
			logger = Logger.getLogger("ruledb");
			// The path comes from the rule.cache.log property, or $ISM_LOG/dbstart.log by default,
			// after environment substitution, and the logFile argument is not read.
			String file_name = Common.replaceEnv(Common.getProperty("rule.cache.log", "$ISM_LOG/dbstart.log"));
			if (file_name.endsWith("/")) {
				file_name = file_name.substring(0,file_name.length()-1).trim();
			}
			// Rotates across 5 files of 2,000,000 bytes each and appends to existing files rather
			// than truncating them.
			FileHandler handler = new FileHandler(file_name, 2000000, 5, true);
			handler.setFormatter(new PreparedQuery());
			logger.addHandler(handler); 
			logger.setLevel(Level.ALL);
         
		} catch (IOException e) {
			// If the handler cannot be opened, the logger is still assigned, so later log calls do
			// not fail; they just reach no file.
			DefaultLogger.logE(e, "Cannot initialize Log FileHandler");
		}
	}
	
	public static void log(String msg, Throwable e) {
		logger.log(Level.SEVERE, msg, e);
	}
	
	public static void log(String msg) {
		logger.info(msg);
	}
	
}
