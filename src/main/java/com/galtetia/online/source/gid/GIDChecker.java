package com.galtetia.online.source.gid;

import com.galtetia.online.source.gid.exception.GIDCheckException;

/**
 * GID check Interface
 *
 */
public interface GIDChecker
{
	/**
	 * set GID check target (C3P0 check interface uses default hibernate c3p0 database
	 * @param resourceId resource ID
	 */
	public void setGIDCheckTarget(String resourceId);
	
	
	
	/**
	 * check GID
	 * @param guid
	 */
	public void checkGID(String guid) throws GIDCheckException;
}
