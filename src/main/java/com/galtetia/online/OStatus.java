/*
 * Adds one public int field, elapsed_ms, to the state inherited from PStatus.
 */
package com.galtetia.online;

import com.galtetia.common.PStatus;

public class OStatus extends PStatus {
	private static final long serialVersionUID = 1L;
	public int				elapsed_ms;
}
