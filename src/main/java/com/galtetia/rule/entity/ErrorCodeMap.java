/*
 * Maps numeric error codes to message strings for one id. They are stored in an append-only list
 * that lookups and print walk in insertion order, logging at NORMAL level or above.
 */
package com.galtetia.rule.entity;

import com.galtetia.common.logger.DefaultLogger;

import java.util.ArrayList;

public class ErrorCodeMap extends Rule{
	private static final long serialVersionUID = 1L;
	private String id;
	private ArrayList list;
	
	public ErrorCodeMap(String id){
		this.id = id;
		list = new ArrayList();
	}

	public String getId() {
		return id;
	}
	
	/**
	 * Appends without checking for an existing code, so duplicates are kept and getErrorCode
	 * returns the earliest.
	 */
	public void setErrorCode(int code,String message){
		list.add(new ErrorCodeEntry(this,code,message));
	}

	public  String getErrorCode(int code){
	     for(int i=0;i<list.size();i++){
	         ErrorCodeEntry eData = (ErrorCodeEntry)list.get(i);
	         if(eData!=null){
	             if(eData.getCode()==code)
	                 return eData.getMessage();
	         }
	         else
	  	         if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN(code+": eData is null ");
	     }
	     // An unknown code yields an empty string, not null.
	     return "";
	}
	
	public int getSize(){
	    return list.size();
	}
	public void print(){
	    // Logs the count, then each entry as message:code.
	    if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN(" list.size() ["+list.size()+"]");
	    for(int i=0;i<list.size();i++){
	        ErrorCodeEntry entry = (ErrorCodeEntry)list.get(i);
	        if(entry!=null){
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN(entry.getMessage()+":"+entry.getCode());
	        }    
	    }
	}
}
