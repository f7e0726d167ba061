/*
 * Adapts the common Logger interface to the container's trace facility: messages go to
 * CommonMessages.logGenericTrace and throwables to DiagError.logException. The level is only
 * stored for callers to read, and both output targets are ignored.
 */
package com.galtetia.bw.logger;

import com.galtetia.common.logger.Logger;
import com.vitria.fc.diag.DefaultLogger;
import com.vitria.fc.diag.DiagError;
import com.vitria.msg.CommonMessages;

import java.io.OutputStream;

public class BWLogger implements Logger
{
	/**
	 * No log method checks this value; it is only returned by getLevel.
	 */
	private int level = 2;

	public BWLogger()
	{
		CommonMessages.logGenericTrace( "Process model trace level : " + DefaultLogger.traceLevelProcessModel_ );
	}

	/**
	 * @return the level
	 */
	public int getLevel()
	{
		return level;
	}

	/**
	 * @param level the level to set
	 */
	public void setLevel( int level )
	{
		this.level = level;
	}

	/**
	 * @param level the level to set
	 */
	public void setLevel( String domain, int level )
	{
		this.level = level;
	}

	public void log( String msg )
	{
		CommonMessages.logGenericTrace(msg);
	}

	public void log( String msg, Throwable t )
	{
		CommonMessages.logGenericTrace(msg);
		if ( t != null )
		{
			DiagError.logException(t);
		}
	}

	public void setTarget( OutputStream stream )
	{
		// do nothing

	}

	public void setTarget( String path, long size, int count )
	{
		// do nothing
	}

}
