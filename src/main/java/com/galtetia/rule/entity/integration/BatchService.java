/*
 * Holds the settings of a batch service and decodes its letter flags in the constructor. It covers
 * fetch count, rollback mode, wait timeout, a file separator class name, a size check, pre and
 * post task ids, a direct mode and a binary mode. After construction the object is read-only.
 */
package com.galtetia.rule.entity.integration;

import com.galtetia.common.util.Utility;
import com.galtetia.rule.entity.Rule;

public class BatchService extends Rule {
	private static final long serialVersionUID = 1L;
	private int fetchCount;
	private int rollbackType;
	private int waitTimeout;
	private String fileSepClass;
	private boolean checkSize;
	private String preTaskId;
	private String postTaskId;
	private int isDirect;
	private boolean isBinaryMode;

	public BatchService(int fetchCount,
 String rollbackFlag, int waitTimeout, String fileSepClass, 
  String checkSizeFlag,
                    String preTaskId,
                    String postTaskId,
                    String directFlag,
                    String binaryFlag) {
		this.fetchCount = fetchCount;

		// Rollback letters match case-insensitively: "P" gives 1, while "A", null or any other
		// value gives 0.
		this.rollbackType = 0;
		if (rollbackFlag != null) {
			if (rollbackFlag.equalsIgnoreCase("A")) {
				this.rollbackType = 0;
			} else if (rollbackFlag.equalsIgnoreCase("P")) {
				this.rollbackType = 1;
			}
		}

		this.waitTimeout = waitTimeout;
		this.fileSepClass = fileSepClass;
		this.checkSize = Utility.getBooleanValue(checkSizeFlag);

		this.preTaskId = preTaskId;
		this.postTaskId = postTaskId;

		// Direct letters match case-sensitively: A=2, D=1, E=0. Null or an unknown letter skips
		// every branch and leaves the int default 0, so it behaves like "E".
		if ("A".equals(directFlag)) {
			this.isDirect = 2;
		}
		else {
			if ("D".equals(directFlag)) {
				this.isDirect = 1;
			}
			else {
				if ("E".equals(directFlag)) {
					this.isDirect = 0;
				}
			}
		}

		// Only an exact "B" turns on binary mode. Null and "b" leave it false.
		this.isBinaryMode = false;
		if (binaryFlag != null) {
			this.isBinaryMode = binaryFlag.equals("B");
		}		
	}

	public int getFetchCount() {
		return this.fetchCount;
	}

	public int getRollbackType() {
		return this.rollbackType;
	}

	public int getWaitTimeout() {
		return this.waitTimeout;
	}

	public String getFileSepClass() {
		return this.fileSepClass;
	}

	public boolean checkSize() {
		return checkSize;
	}

	public String getPreTaskId() {
		return this.preTaskId;
	}

	public String getPostTaskId() {
		return this.postTaskId;
	}

	public int isDirect() {
		return this.isDirect;
	}

	public boolean isBinaryMode() {
		return this.isBinaryMode;
	}
}
