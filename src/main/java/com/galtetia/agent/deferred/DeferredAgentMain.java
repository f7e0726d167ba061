/*
 * Starts the deferred agent from the command line. It initializes common settings, exiting with
 * status 1 on failure, then repeatedly asks an AgentProcessor built on ConsoleParameter to execute
 * one command and prints the result until the result's text is exit. A command's exception is
 * printed and logged, and the loop goes on.
 */
package com.galtetia.agent.deferred;

import com.galtetia.agent.processor.AgentProcessor;
import com.galtetia.agent.util.AgentLog;
import com.galtetia.common.Common;
import com.galtetia.common.logger.DefaultLogger;

public class DeferredAgentMain {

	public static void main(String[] args) {
		try {
			Common.init();
		} catch (Exception err) {
			DefaultLogger.logE(err, "failed to initialize");
			System.exit(1);
		}
		
		AgentLog.setDaemon(true);
		
		AgentProcessor processor = new AgentProcessor(new ConsoleParameter(args));
		
		Object ret = null;
		
		while(true) {
			try {
				if((ret = processor.execute()) != null) {
					if(!ret.toString().equals("exit")) {
						System.out.println("[ Command Result ]");
						// A String array is printed one element per line; any other result is
						// printed through toString.
						if(ret instanceof String[]) {
							String[] rets = (String[])ret;
							for(int i=0;i<rets.length;i++) {System.out.println(rets[i]);}
						} else {
							System.out.println(ret.toString());
						}
					} else {
						break;
					}
				}
			}catch(Exception ex) {
				System.out.println(ex.getMessage());
				DefaultLogger.logE(ex, ex.getMessage());
			}
		}
		
		// Reached only after an exit result ends the loop.
		processor.release();
	}

}
