/*
 * Holds one id's counters, processing times and last-call snapshot; it is Serializable and its
 * fields are public, so ISMMBean updates them directly. toString prints a type letter only for
 * types 0, 1 and 2 (O, B and D). It appends the snapshot through that snapshot's own toString, or
 * null when none exists.
 */
package com.galtetia.common.mbean;

import java.io.Serializable;

final class TransactionStat implements Serializable {
	public int type;
	public String id;
	public long calledCount;
	public long failedCount;
	public long succeededCount;
	public long average;
	public long max;
	public long min;
	public long recordCount;
	public TransactionStat lastStat;
	public long lastUpdated;
	@Override
	public final String toString(){
		StringBuffer buff = new StringBuffer();
		if(type == 1) {
			buff.append("type=").append("B").append(",\n");
		}else if(type == 2) {
			buff.append("type=").append("D").append(",\n");
		}else if(type == 0) {
			buff.append("type=").append("O").append(",\n");
		}
		buff.append("id=").append(id).append(",\n");
		buff.append("called count=").append(calledCount).append(",\n");
		buff.append("succeeded count=").append(succeededCount).append(",\n");
		buff.append("failed count=").append(failedCount).append(",\n");
		buff.append("record count=").append(recordCount).append(",\n");
		buff.append("average=").append(average).append(",\n");
		buff.append("max=").append(max).append(",\n");
		buff.append("min=").append(min).append(",\n");
		buff.append("last stat=").append(lastStat).append(",\n");
		buff.append("last updated=").append(lastUpdated).append(",\n");
		return buff.toString();
	}
	
}
