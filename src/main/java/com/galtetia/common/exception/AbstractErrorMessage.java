package com.galtetia.common.exception;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;

/**
 * Serves error messages as a ResourceBundle from the static default_messages table, whose rows
 * pair an Integer code with its text.
 */
public abstract class AbstractErrorMessage extends java.util.ResourceBundle
{
	protected static Object[][] default_messages;
	public AbstractErrorMessage()
	{
	}

	public Enumeration getKeys()
	{
		Hashtable r = new Hashtable();
		for (int i = 0; i < default_messages.length; i++)
		{
			r.put(default_messages[i][0].toString(), default_messages[i][1]);
		}
		return r.keys();
	}

	public Object handleGetObject(String k)
	{
		// A key that is not a number becomes -1, and an unmatched code yields fallback text rather
		// than null, so lookups never report a missing resource.
		int id = -1;
		try
		{
			id = Integer.parseInt(k);
		}
		catch (Exception e)
		{
		}
		for (int i = 0; i < default_messages.length; i++)
		{
			int key = ((Integer) default_messages[i][0]).intValue();
			if (key == id)
			{
				return (String) default_messages[i][1];
			}
		}
		return "No error message";
	}
}
