/*
 * A snapshot of one queue's state: name, event counts, oldest and latest times, first-arrived time
 * and event id, capacity, limit, QoS and an over flag. getFirstArrivedTime formats the
 * first-arrived time for display. compareTo orders beans by name so that a list of them can be
 * sorted.
 */
package com.galtetia.bw.beans;

import com.galtetia.common.util.Utility;

import java.util.Date;

public class QueueBean  extends BWEntityBean implements Comparable
{
	private String _name;
	private long _numEvents;
	private long _unavailableEvents;
	private long _oldest;
	private long _latest;
	private int _capacity;
	private int _qos;
	private int _limit;
	private long _firstEventId;
	private boolean _isOver;
	private long _firstArrived;
	
	public void setName(String name)
	{
		_name = name;
	}
	
	public void setNumEvents(long num)
	{
		_numEvents = num;
	}
	
	public void setUnavailableEvents(long num)
	{
		_unavailableEvents = num;
	}
	
	public void setOldest(long time)
	{
		_oldest = time;
	}
	
	public void setLatest(long time)
	{
		_latest = time;
	}
	
	public void setFirstArrived(long time)
	{
		_firstArrived = time;
	}
	
	public void setFirstEventId(long id)
	{
		_firstEventId = id;
	}
	
	public void setIsOver(boolean bl)
	{
		_isOver = bl;
	}
	
	public void setCapacity(int cap)
	{
		_capacity = cap;
	}
	
	public void setLimit(int limit)
	{
		_limit = limit;
	}
	
	public void setQos(int qos)
	{
		_qos = qos;
	}
	
	public String getName()
	{
		return _name;
	}
	
	public long getNumEvents()
	{
		return _numEvents;
	}
	
	public long getUnavailableEvents()
	{
		return _unavailableEvents;
	}
	
	public long getOldest()
	{
		return _oldest;
	}
	
	public long getLatest()
	{
		return _latest;
	}
	
	public long getFirstArrived()
	{
		return _firstArrived;
	}
	
	public long getFirstEventId()
	{
		return _firstEventId;
	}
	
	public boolean isOver()
	{
		return _isOver;
	}
	
	public int getCapacity()
	{
		return _capacity;
	}
	
	public int getLimit()
	{
		return _limit;
	}
	
	public int getQos()
	{
		return _qos;
	}
	
	/**
	 * Treats _firstArrived as milliseconds since the epoch, as java.util.Date does, and formats it
	 * as an eight-digit date, a space and then 24-hour time. An unset value of 0 gives the epoch
	 * instant.
	 */
	public String getFirstArrivedTime()
	{
		final String pattern = "yyyyMMdd HH:mm:ss";
		Date date = new Date(_firstArrived);
		return Utility.getFormattedDate(pattern, date);
	}
	
	/**
	 * Compares names lexically, so "A" sorts before "B", and it returns 1 for any other type,
	 * which ranks this bean after it. Both names must be non-null.
	 */
	public int compareTo(Object o) 
	{
		if (o instanceof QueueBean)
			return this._name.compareTo(((QueueBean)o).getName());
		else
			return 1;
	}
	
	@Override
	public String toString()
	{
		return getName();
	}
}
