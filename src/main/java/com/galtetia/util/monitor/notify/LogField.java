/*
 * Carries one column of a FileNotifier log line: its text and padded width.
 */
package com.galtetia.util.monitor.notify;

import java.io.Serializable;

public class LogField implements Serializable {

	private static final long serialVersionUID = 1L;

	public int length;

	public String name;
	public String value;

	public String getValue() {
		return value;
	}
}
