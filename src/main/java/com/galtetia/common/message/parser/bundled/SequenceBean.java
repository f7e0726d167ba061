/*
 * Holds the string fields of one sequence record for a system, with plain getters and setters,
 * next to a separate counter that resets each day. getNextIndex returns 1, 2, 3 and so on, and
 * starts over at 1 once the calendar day differs from the day the counter last reset. toString
 * reports only the system ID and that counter.
 */
package com.galtetia.common.message.parser.bundled;

import com.galtetia.common.util.Utility;

import java.io.Serializable;
import java.util.Date;

public class SequenceBean implements Serializable {

	private static final long serialVersionUID = 1L;
	public SequenceBean(String sendDate,String systemId, String upmu, String index, String serial, String trxSeq){
		this.sendDate=sendDate;
		this.systemId=systemId;
		this.upmu=upmu;
		this.index=index;
		this.serial=serial;
		this.trxSeq=trxSeq;
		
	}
	
	public SequenceBean(String systemId){
		this.systemId=systemId;
	}
	
	public void setSendDate(String sendDate){
		this.sendDate=sendDate;
	}
	
	public void setSystemId(String systemId){
		this.systemId=systemId;	
	}
	
	public void setUpmu(String upmu){
		this.upmu=upmu;
	}

	public void setIndex(String index){
		this.index=index;
	}

	public void setSerial(String serial){
		this.serial=serial;
	}

	public void setTrxSeq(String trxSeq){
		this.trxSeq=trxSeq;
	}
	
	public String getSendDate(){
		return this.sendDate;
		
	}
	
	public String getSystemId(){
		return this.systemId;
	}
	
	public String getUpmu(){
		return this.upmu;
	}
	
	public String getIndex(){
		return this.index;
	}
	
	public String getSerial(){
		return this.serial;
	}

	public String getTrxSeq(){
		return this.trxSeq;
	}

	
	/**
	 * Compares today's yyyyMMdd string with that of startDate. On a new day it zeroes the counter
	 * and records the current time. The pre-increment makes the first call of a day return 1.
	 * Example: the counter stood at 57 yesterday; the first call today resets it to 0 and returns
	 * 1, and the next call returns 2.
	 */
	public long getNextIndex(){
		
		Date sdate = new Date();
		String td = Utility.getFormattedDate("yyyyMMdd", sdate);
		String sd = Utility.getFormattedDate("yyyyMMdd", this.startDate);
		
		if(!sd.equals(td)){
			currentIndex=0;
			startDate=sdate;
		}
		
		return ++currentIndex;
	}


	public String toString(){
		return systemId+"'s current Index is "+currentIndex;
	}

	private String sendDate;
	private String systemId;
	private String upmu;
	private String index;
	private String serial;
	private String trxSeq;

	private long currentIndex;

	private Date startDate;	


}
