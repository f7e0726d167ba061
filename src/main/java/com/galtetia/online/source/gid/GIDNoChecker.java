package com.galtetia.online.source.gid;

import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.online.source.gid.exception.GIDCheckException;

/**
 * No check
 *
 */
public class GIDNoChecker implements GIDChecker
{
	/**
	 * set GID check target however it is not used
	 * @param resourceId resource ID
	 */	
	public void setGIDCheckTarget(String resourceId)
	{}
	
	
	/**
	 * do nothing
	 * @param guid only logged
	 */
	public void checkGID(String guid)
		throws GIDCheckException
		{
		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
			DefaultLogger.logV("global id check skip.. [" + guid + "]");
	}
}
