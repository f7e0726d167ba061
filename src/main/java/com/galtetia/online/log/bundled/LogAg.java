package com.galtetia.online.log.bundled;

import com.galtetia.online.log.LogAgent;
import com.galtetia.online.log.ONLINE_LOG;

/**
 * disabled feature - fake agent without any operation
 */
public class LogAg extends LogAgent {

	/**
	 * Both overrides are empty, so errors and logs passed to this agent are dropped without any
	 * output.
	 */
	@Override
	public void notifyError(ONLINE_LOG log) {
		
	}

	@Override
	public void sendLog(ONLINE_LOG log) {
		
	}

}
