/*
 * Serializable record of a received event: its name, a numeric id, the raw payload bytes and the
 * arrival time in epoch milliseconds. It also gives text views of the payload and of the arrival
 * time, and toString returns the name.
 */
package com.galtetia.bw.beans;

import com.galtetia.common.util.Utility;

import java.io.Serializable;
import java.util.Date;

public class BWEvent implements Serializable {
	static final long serialVersionUID = 1L;
	private String _eventName;
	private long _eventId;
	private byte[] _data;
	private long _arrived;
	
	public void setName (String eventName) {
		_eventName = eventName;
	}
	
	public void setId (long eventId) {
		_eventId = eventId;
	}

	public void setData (byte[] data) {
		_data = data;
	}
	
	public void setArrived (long arrived) {
		_arrived = arrived;
	}
	
	public String getName () {
		return _eventName;
	}
	
	public long getId () {
		return _eventId;
	}
	
	public byte[] getData () {
		return _data;
	}
	
	/**
	 * Decodes with the platform default charset; a null payload throws NullPointerException.
	 */
	public String getStringData () {
		return new String (_data);
	}
	
	public long getArrived () {
		return _arrived;
	}
	
	/**
	 * Formats the millisecond timestamp with the "yyyyMMdd HH:mm:ss" pattern through Utility.
	 */
	public String getArrivedAt () {
		return Utility.getFormattedDate ("yyyyMMdd HH:mm:ss", new Date (_arrived));
	}
	
	@Override
	public String toString () {
		return _eventName;
	}
}
