/*
 * Hands out one lazily created DBLogger shared by every caller; the boolean flag is ignored and
 * destroy does nothing.
 */
package com.galtetia.deferred.logger;

public class DBLogger{
	
	private static DBLogger logger = null;
	
	public static DBLogger getInstance(){
		return getInstance(false);
	}
	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized DBLogger getInstance(boolean isCloseHibernate){
		if (logger == null){
			logger = new DBLogger();
		}
		return logger;
	}
	
	public void destroy(){
	}

}
