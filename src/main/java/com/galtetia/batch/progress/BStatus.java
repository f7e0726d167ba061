package com.galtetia.batch.progress;

import com.galtetia.common.PStatus;

/**
 * Batch Progress Status Information
 */
public class BStatus extends PStatus
{
	/**
	 * Adds nothing to PStatus; the fixed serial version keeps serialized instances compatible.
	 */
	private static final long serialVersionUID = 1L;
}
