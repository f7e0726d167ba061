/*
 * Describes one fixed-format data field. The constructor turns one-letter type and align codes
 * into ints and picks a padding byte, and getTypeString maps the type back to its letter.
 */
package com.galtetia.rule.entity;

/**
 * 필드 객체는 어플리케이션 데이터의 내용을 포함하는 개별적인 데이터 단위이다.
 */
public class Field extends Rule
{
	private static final long serialVersionUID = 1L;
	private int type;
	private int length;
	private String format;
	private int alignType;
	private String id;
	private byte fillChar;
	private String name;

	public Field ( String id, String name, String type, int length, String format, String fillChar, String align )
	{
		if ( id != null )
			this.id = id.trim();
		this.name = name;
		this.type = 0;
		if ( type != null )
		{
			if ( type.equals("C") )
				this.type = 0;
			else if ( type.equals("N") )
				this.type = 1;
			else if ( type.equals("D") )
				this.type = 2;
			else if ( type.equals("B") )
				this.type = 3;
			else if ( type.equals("I") )
				this.type = 4;
		}
		this.length = length;
		this.format = format;
		
		if ( fillChar != null && fillChar.length()>0 )
		{
			byte fcs[] = fillChar.getBytes();
			this.fillChar = fcs[0];
		}
		else
		{
			if ( this.type == 0 ||
					 this.type == 4 ||
					 this.type == 2 )
				this.fillChar = (byte)' ';
			else if ( this.type == 1 )
				this.fillChar = (byte)'0';
			else
				this.fillChar = (byte)0x00;
		}
		
		// 0 : 왼쪽 정렬, 1 : 오른쪽 정렬
		this.alignType = 0;
		if ( align != null && align.equals("R"))
			alignType = 1;
	}
	
	public int getType()
	{
		return type;
	}

	public String getTypeString ( )
	{
		String s = "C";
		switch ( type)
		{
			case 0 : s= "C"; break;
			case 1 : s= "N"; break;
			case 2 : s= "D"; break;
			case 3 : s= "B"; break;
			case 4 : s= "I"; break;
		}
		return s;
	}
	public int getLength()
	{
		return length;
	}
	
	public String getFormat()
	{
		return format;
	}
	public String getId()
	{
		return id;
	}
	
	public byte getFillChar()
	{
		return fillChar;
	}
	
	public int getAlignType()
	{
		return alignType;
	}
	
	public String getName()
	{
		return name;
	}

}
