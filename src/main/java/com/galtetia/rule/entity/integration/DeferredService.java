/*
 * Holds the settings of a deferred service: fetch interval and count, sequence and date field
 * names, day-close value and field name, auto-generation with its interval, pre and post task ids,
 * rollback mode, an exclude value, a send-max flag and a close handler name. Most values are fixed
 * by the constructor. excludeValue, sendMax and closeHandler also have setters and can change
 * afterwards.
 */
package com.galtetia.rule.entity.integration;

import com.galtetia.common.util.Utility;
import com.galtetia.rule.entity.Rule;

public class DeferredService extends Rule {
	private static final long serialVersionUID = 1L;
	private int fetchInterval;
	private String dataMaxSeq;
	private String seqInitCondition;
	private int fetchCount;
	private String dayCloseValue;
	private String dayCloseFldName;
	private int rollbackType;	
	private String excludeValue;
	/**
	 * The false initializer is always replaced in the constructor by the decoded sendMaxFlag.
	 */
	private boolean sendMax = false;	
	
	private String sequenceField;
	private String dateField;
	private boolean autoGenerate;
	private int genInterval;

	private String preTaskId;
	private String postTaskId;
	private String closeHandler;

	public int getRollbackType() {
		return this.rollbackType;
	}

	public String getCloseHandler() {
		return closeHandler;
	}

	public void setCloseHandler(String closeHandler) {
		this.closeHandler = closeHandler;
	}

	/**
	 * Sixteen positional parameters, many of them adjacent Strings, so a swapped argument still
	 * compiles. Note that rollbackFlag comes after postTaskId, not next to fetchCount.
	 */
	public DeferredService(int fetchInterval, String dataMaxSeq,
			String seqInitCondition, int fetchCount, String dayCloseValue,
			String dayCloseFldName,
			String sequenceField, String dateField, String autoGenerateFlag,
			int genInterval,String preTaskId,
			String postTaskId,String rollbackFlag,String excludeValue,
			String sendMaxFlag,String closeHandler) {
		// These values are stored as given, with no trimming or null checks.
		this.fetchInterval = fetchInterval;		
		this.dataMaxSeq = dataMaxSeq;
		this.seqInitCondition = seqInitCondition;
		this.fetchCount = fetchCount;
		this.dayCloseValue = dayCloseValue;
		this.dayCloseFldName = dayCloseFldName;
		
		this.sequenceField = sequenceField;
		this.dateField = dateField;
		this.genInterval = genInterval;
		// The flag strings for autoGenerate and sendMax are both decoded by
		// Utility.getBooleanValue, so they follow the same rule as each other.
		this.autoGenerate = Utility.getBooleanValue(autoGenerateFlag);
		
		this.preTaskId = preTaskId;
		this.postTaskId = postTaskId;
		
		// Rollback decoding uses the same mapping as BatchService: "P" in any case gives 1, and
		// "A", null or anything else gives 0.
		this.rollbackType = 0;
		if (rollbackFlag != null) {
			if (rollbackFlag.equalsIgnoreCase("A")) {
				this.rollbackType = 0;
			} else if (rollbackFlag.equalsIgnoreCase("P")) {
				this.rollbackType = 1;
			}
		}
		
		this.excludeValue = excludeValue;
		this.sendMax = Utility.getBooleanValue(sendMaxFlag);
		this.closeHandler = closeHandler;
	}

	public int getFetchInterval() {
		return this.fetchInterval;
	}
	
	public String getDataMaxSeq() {
		return this.dataMaxSeq;
	}	

	public String getSeqInitCondition() {
		return this.seqInitCondition;
	}

	public int getFetchCount() {
		return this.fetchCount;
	}

	public String getDayCloseValue() {
		return this.dayCloseValue;
	}

	public String getDayCloseFldName() {
		return this.dayCloseFldName;
	}

	public String getSequenceField() {
		return this.sequenceField;
	}

	public String getDateField() {
		return this.dateField;
	}
	
	public boolean isAutoGenerate() {
		return this.autoGenerate;
	}
	
	public int getGenInterval() {
		return this.genInterval;
	}

	public String getPreTaskId() {
		return this.preTaskId;
	}

	public String getPostTaskId() {
		return this.postTaskId;
	}

	public String getExcludeValue() {
		return this.excludeValue;
	}

	public void setExcludeValue(String excludeValue) {
		this.excludeValue = excludeValue;
	}

	public boolean isSendMax() {
		return this.sendMax;
	}

	public void setSendMax(boolean sendMax) {
		this.sendMax = sendMax;
	}
}
