/*
 * Keeps one database wrapper together with its in-use flag, pending-reset flag and last-used time.
 * Each setter that changes the wrapper or a flag also stamps lastUsed with the current clock, so
 * the time marks the last state change rather than the last query.
 */
package com.galtetia.common.database;

import java.sql.Connection;

public final class ConnectionHolder implements ConnectionStatusListener
{
	private String name;

	/**
	 * flag to indicate that a reset/close is pending for this connection
	 */
	private boolean resetPending;

	/**
	 * flag to indicate that this connection is in use
	 */
	private boolean active;

	/**
	 * Last time this connection was used
	 */
	private long    lastUsed;

	/**
	 * The connection.
	 */
	private CommonDatabase database;

	protected ConnectionHolder(ConnectionManager cm)
	{
	}

	public final void reset()
	{
		// The pending flag is cleared even if closing failed, because closeDatabase swallows
		// exceptions; the database field is not cleared.
		closeDatabase();
		setResetPending(false);
	}

	public final void closeDatabase()
	{
		if (database != null)
		{
			try
			{
				database.close();
			}
			catch (Exception e)
			{
			}
		}
	}

	public final Connection getConnection()
	{
		if (database != null)
		{
			return database.getConnection();
		}
		// With no database set this returns null, so callers must check before use.
		return null;
	}

	public final boolean isActive()
	{
		return active;
	}

	public final void setActive(boolean active)
	{
		this.active = active;
		this.lastUsed = System.currentTimeMillis();
	}

	public final long getLastUsed()
	{
		return lastUsed;
	}

	public final String getName()
	{
		return name;
	}

	public final void setName(String name)
	{
		this.name = name;
	}

	public final boolean isResetPending()
	{
		return resetPending;
	}

	public final void setResetPending(boolean flag)
	{
		resetPending = flag;
		this.lastUsed = System.currentTimeMillis();
	}

	public final CommonDatabase getDatabase()
	{
		return database;
	}

	public final void setDatabase(CommonDatabase db)
	{
		this.database = db;
		this.lastUsed = System.currentTimeMillis();
	}

}
