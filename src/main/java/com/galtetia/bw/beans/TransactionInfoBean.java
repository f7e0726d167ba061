/*
 * Tracks one transaction: name, Xid, state, elapsed time, start, end and last-update times, and an
 * over flag. Changes to Xid and State are sent to registered PropertyChangeListeners through a
 * PropertyChangeSupport built in the constructor. Listeners must be added before those setters run
 * to see the changes, and the other setters notify nobody. toString returns the Xid.
 */
package com.galtetia.bw.beans;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class TransactionInfoBean  extends BWEntityBean
{
	/**
	 * The state value that marks a finished transaction; this class never checks for it itself.
	 */
	public static final String FINISHED = "FINISHED";
	
	private static final String PROP_XID_PROPERTY = "Xid";
	private static final String PROP_STATE_PROPERTY = "State";
	
	private String _name;
	private String xid;
	private String state;
	private int elapsed;
	private long startTime;
	private long endTime;
	private long lastUpdateTime;
	
	private boolean _isOver;
	
	private PropertyChangeSupport propertySupport;
	
	public TransactionInfoBean() {
        super();
        propertySupport = new PropertyChangeSupport( this );
    }
	
	public void setIsOver(boolean bl)
	{
		_isOver = bl;
	}
	
	public boolean isOver()
	{
		return _isOver;
	}
	
	public void setName(String name)
	{
		_name = name;
	}

	public String getXid() { return xid; }
	/**
	 * PropertyChangeSupport skips the event when the old and new values are equal and non-null, so
	 * setting the same Xid twice notifies only once.
	 */
	public void setXid(String newVal)
	{
	    String oldVal = xid;
	    xid = newVal;
	    propertySupport.firePropertyChange( PROP_XID_PROPERTY, oldVal, xid );
	}

	public String getState() { return state; }
	
	public void setState(String newVal)
	{
	    String oldVal = state;
	    state = newVal;
	    propertySupport.firePropertyChange(PROP_STATE_PROPERTY, oldVal, state);
	}
	public void setElapsed(int e)
	{
		elapsed = e;
	}
	public int getElapsed()
	{
		return elapsed;
	}
	/**
	 * Adds to the running total, so 100 followed by increaseElapsed(50) gives 150; int overflow
	 * wraps around.
	 */
	public void increaseElapsed(int e)
	{
		elapsed+=e;
	}
	public void setStartTime(long start)
	{
		startTime = start;
	}
	public void setEndTime(long end)
	{
		endTime = end;
	}
	public void setLastUpdateTime(long lu)
	{
		lastUpdateTime = lu;
	}
	public long getStartTime()
	{
		return startTime;
	}
	public long getEndTime()
	{
		return endTime;
	}
	public long getLastUpdateTime()
	{
		return lastUpdateTime;
	}
	public String getName()
	{
		return _name;
	}

	public void addPropertyChangeListener( PropertyChangeListener listener )
	{
    	propertySupport.addPropertyChangeListener( listener );
	}

	public void removePropertyChangeListener( PropertyChangeListener listener )
	{
        	propertySupport.removePropertyChangeListener( listener );
	}
	
	@Override
	public String toString()
	{
		return getXid();
	}

}
