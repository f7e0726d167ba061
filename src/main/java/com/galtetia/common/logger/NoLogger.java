/*
 * A Logger whose methods do nothing and whose level is 0; DefaultLogger's log methods return at
 * once when it is installed.
 */
package com.galtetia.common.logger;

import java.io.OutputStream;

public class NoLogger implements Logger {
	public void setTarget(OutputStream out) { }
	public void setTarget(String file, long size, int backup) { }
	public void setLevel(int nLevelNum) { }
	public void setLevel(String sType, int nLevelNum) { }
	public int getLevel() { return 0; }
	public void log(String sMessage) { }
	public void log(String sMessage, Throwable throwable) { }
}
