/*
 * Defines a group of fields that share a delimiter and a group name. The constructor rewrites
 * escape text in both strings, and the FieldGroupMap entries arrive later through setFields.
 * getLength looks up each mapped field through a RuleCacheManager and totals their lengths.
 */
package com.galtetia.rule.entity;

import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.ByteArray;
import com.galtetia.rule.cache.RuleCacheManager;
import com.galtetia.rule.entity.data.FieldGroupMap;
import com.galtetia.rule.exception.RuleInterfaceException;

/**
 * 필드 그룹 객체는 하나 이상의 필드로 이루어진 형태의 룰 객체임
 */
public class FieldGroup extends Rule
{
	private static final long serialVersionUID = 1L;
	private String id;
	private String fieldDelimeter;
	private String fieldGroupName;
	private FieldGroupMap fields[];
	
	public FieldGroup ( String id, String fieldDelimeter, String fieldGroupName )
	{
		if ( id != null )
			this.id = id.trim();
		this.fieldDelimeter = fieldDelimeter;
		if ( this.fieldDelimeter != null )
		{
			// The delimiter's replacement chain swaps the two-character texts backslash-n,
			// backslash-0 and backslash-t for newline, NUL and tab, then calls replaceOx. The
			// group name below also handles backslash-r but skips replaceOx.
			ByteArray array = new ByteArray(fieldDelimeter.getBytes());
			this.fieldDelimeter = new String( array.replaceAll("\\n","\n").replaceAll("\\0","\0").replaceAll("\\t","\t").replaceOx().getBytes());
		}
		this.fieldGroupName = fieldGroupName;
		if ( this.fieldGroupName != null )
		{
			ByteArray array = new ByteArray(fieldGroupName.getBytes());
			if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN("set field group name :[" + fieldGroupName + "]");
			
			this.fieldGroupName = new String( array.replaceAll("\\n","\n").replaceAll("\\0","\0").replaceAll("\\t","\t").replaceAll("\\r","\r").getBytes());
		}
	}

	public void setFields ( FieldGroupMap fields[])
	{
		this.fields = fields;
	}
	
	public FieldGroupMap[] getFields()
	{
		return fields;
	}
	public String getId()
	{
		return id;
	}

	public String getFieldDelimeter()
	{
		return fieldDelimeter;
	}
	
	public String getFieldGroupName()
	{
		return fieldGroupName;
	}

	/**
	 * Returns -2 when setFields was never called or was given null, and -1 as soon as any field
	 * has length 0. Otherwise it returns the sum, so two fields of lengths 4 and 6 give 10.
	 */
	public int getLength( RuleCacheManager cache ) throws RuleInterfaceException
	{
		if ( fields == null )
			return -2;
		
		int length = 0;
		for ( int i=0;i<fields.length;i++)
		{
			Field f = cache.getField(fields[i].getFieldId());
			if ( f.getLength() ==0 )
				return -1;
			length += f.getLength();
		}

		return length;
	}
}
