/*
 * Records one result log entry: an interface id, a system id, key fields, an order number, a
 * processing time and a result string, with getters and setters only.
 */
package com.galtetia.log.entity.deferred;

import java.io.Serializable;
import java.util.Date;

public class ResultDataLog_H implements Serializable {

	private static final long serialVersionUID = 1L;

	private String interfaceId;
	private String keyFields;
	private long orderNo;		
	/**
	 * A mutable java.util.Date stored and returned by reference, so changing the object a caller
	 * passed in or got back also changes this entity.
	 */
	private Date processTime;	
	private String result;
	private String systemId;
	
	public String getInterfaceId() {
		return interfaceId;
	}
	public String getKeyFields() {
		return keyFields;
	}
	public long getOrderNo() {
		return orderNo;
	}
	public Date getProcessTime() {
		return processTime;
	}
	public String getResult() {
		return result;
	}
	public String getSystemId() {
		return systemId;
	}
	public void setInterfaceId(String interfaceId) {
		this.interfaceId = interfaceId;
	}
	public void setKeyFields(String keyFields) {
		this.keyFields = keyFields;
	}
	public void setOrderNo(long orderNo) {
		this.orderNo = orderNo;
	}
	public void setProcessTime(Date processTime) {
		this.processTime = processTime;
	}
	public void setResult(String result) {
		this.result = result;
	}
	public void setSystemId(String systemId) {
		this.systemId = systemId;
	}
	
	
	
	
}
