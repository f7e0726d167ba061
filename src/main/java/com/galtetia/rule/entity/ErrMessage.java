/*
 * Keeps error messages as a list of code and text entries in insertion order and looks one up by
 * code.
 */
package com.galtetia.rule.entity;

import java.util.ArrayList;

/**
 * Error Message 관리를 위한 객체
 */
public class ErrMessage extends Rule
{
	private static final long serialVersionUID = 1L;
	private ArrayList msgs = new ArrayList();
	
	public void addMessage ( int code, String str )
	{
		msgs.add ( new ErrMessageEntry(this,code,str));
	}

	/**
	 * Scans linearly and returns the first entry added for that code; when no entry matches it
	 * returns null.
	 */
	public String getMessage ( int code )
	{
		String message = "Message Not Defined for code ["+code+"]";
		int i=0;
		boolean isFound = false;
		for ( i=0;i<msgs.size();i++)
		{
			ErrMessageEntry entry = (ErrMessageEntry)msgs.get(i);
			if ( entry.getCode() == code )
			{
				message = entry.getMessage();
				isFound = true;
				break;
			}
		}
		return isFound?message:null;
	}
	
	public int getSize()
	{
		if ( msgs == null )
			return 0;
		return msgs.size();
	}

}
