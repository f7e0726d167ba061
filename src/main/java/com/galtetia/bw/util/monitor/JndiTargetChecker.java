/*
 * Runs one JNDI lookup of a name at a provider URL on its own thread, using the given initial
 * context factory, and keeps whether the lookup succeeded. The caller starts the thread and reads
 * getCheckPassed only after run has finished (for example after join), since the flag stays false
 * until then.
 */
package com.galtetia.bw.util.monitor;

import com.galtetia.common.logger.DefaultLogger;

import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;

final class JndiTargetChecker extends Thread {
	private String url;
	private String jndiName;
	private String factoryClassName;
	private boolean checkPassed = false;
	
	public JndiTargetChecker(WPSHealthMonitor manager, String url, String jndiName, String factoryClassName){
		this.url = url;
		this.jndiName = jndiName;
		this.factoryClassName = factoryClassName;
	}

	public final void run(){
		// The outcome is stored in a field because run cannot return a value to the thread that
		// started this checker.
		checkPassed = performCheck();
	}
	
	public final boolean getCheckPassed(){
		return checkPassed;	
	}

	/**
	 * Looks up the JNDI name at the target server; returns true if the lookup succeeds.
	 */
	private boolean performCheck(){
		if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
			DefaultLogger.logN("check target was with " + url + " " + jndiName + " " + factoryClassName);
		try {
			Properties p = new Properties();
			p.put(Context.INITIAL_CONTEXT_FACTORY, factoryClassName);
			p.put(Context.PROVIDER_URL, url);
			
			// An exception from either creating the context or the lookup is logged and gives
			// false. The looked-up object is dropped, since only reachability is being tested.
			InitialContext ctx = new InitialContext(p);
			ctx.lookup(jndiName);
			return true;
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to check target was with jndi name[" + jndiName + "]");
		}
		return false;
	}
}
