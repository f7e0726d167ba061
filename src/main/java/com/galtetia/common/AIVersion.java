/*
 * Base for version reporters that read the module title and version from the package manifest and
 * cache them in static fields shared by every subclass. print logs the line at most once, because
 * version_printed is set under the lock on obj, while printConsole prints on every call without
 * locking; info dumps the history list.
 */
package com.galtetia.common;

import com.galtetia.common.logger.DefaultLogger;

public abstract class AIVersion implements IVersion {
	
	protected static String version = null;
	protected static String module = null;
	protected static boolean version_printed = false;
	protected static Object obj = new Object();
	
	protected String[] history = { 
			"(2009-03-13) first packaging",
	};
	
	public void print() {
		synchronized(obj) {
			if(version_printed) return;
			if(module == null) module = getModule();
			if(version == null) version = getVersion();
			DefaultLogger.logN(module + " library version [" + version +"]");
			version_printed = true;
		}
	}
	
	public void printConsole() {
		if(module == null) module = getModule();
		if(version == null) version = getVersion();
		System.out.println(module + " library version [" + version +"]");
	}
	
	public void info() {
		System.out.println("*-----------------------------------------*");
		System.out.println("version history\n");
		for(int i=0; i<history.length; i++) {
			System.out.println(history[i]);
		}
		System.out.println("*-----------------------------------------*");
	}
	
	public String getLastHistory() {
		// history must hold at least one entry, or index -1 throws ArrayIndexOutOfBoundsException.
		return history[history.length-1];
	}
	
	public static String getModule() {
		// A manifest without this attribute yields null, so the lookup repeats on later calls.
		if(module == null) module = AIVersion.class.getPackage().getImplementationTitle();
		return module;
	}
	
	public static String getVersion() {
		if(version == null) version = AIVersion.class.getPackage().getImplementationVersion();
		return version;
	}
}
