/*
 * Contract for log back ends: a level, overall or per type; an output target, either a stream or a
 * rolling file; and plain or throwable messages.
 */
package com.galtetia.common.logger;

import java.io.OutputStream;

public interface Logger {
	
	public abstract void setLevel(int nLevelNum);

	public abstract void setLevel(String sType, int nLevelNum);

	public abstract int getLevel();

	public abstract void setTarget(OutputStream out);

	public abstract void setTarget(String filename, long size, int count);

	public abstract void log(String sMessage);

	public abstract void log(String sMessage, Throwable throwable);
}
