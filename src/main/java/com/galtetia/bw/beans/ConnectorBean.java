/*
 * Describes a connector: a name, a class name, a link, a status flag, a type code from the TYPE_
 * constants and two Properties sets, ordinary and expert. Each set can be read as it is, as an
 * array of "key=value" strings, or as NameValue2 pairs. All four conversions walk the keys of the
 * Properties and return an empty array when the set is null. Entry order follows the key
 * enumeration of the Properties and is not sorted.
 */
package com.galtetia.bw.beans;

import com.galtetia.bw.util.NameValue2;

import java.util.Enumeration;
import java.util.Properties;

public class ConnectorBean  extends BWEntityBean
{
	/**
	 * Type codes for setType. TYPE_SOURCE_TARGET is 3, which equals TYPE_SOURCE | TYPE_TARGET (1 |
	 * 2).
	 */
	public static final transient int TYPE_SOURCE = 1;
	public static final transient int TYPE_TARGET = 2;
	public static final transient int TYPE_SOURCE_TARGET = 3;
	
	private String _name;
	private String _className;
	private int _type;
	private String _link;
	private boolean _status;
	private Properties _props;
	private Properties _expertProps;
	
	public String getName()
	{
		return _name;
	}
	
	public int getType()
	{
		return _type;
	}
	
	public String getClassName()
	{
		return _className;
	}
	
	public String getLink()
	{
		return _link;
	}
	
	public Properties getProps()
	{
		return _props;
	}
	
	/**
	 * The array is sized from size() and filled from keys(), so props {url=x} yield ["url=x"]. The
	 * Properties must not change during the walk, or the two counts can disagree.
	 */
	public String[] getPropsArray()
	{
		if(_props==null) return new String[0];
		String[] val = new String[_props.size()];
		Enumeration<Object> en = _props.keys();
		String key;
		String value;
		for(int i=0; i<val.length; i++){
			key = (String)en.nextElement();
			// getProperty returns null for a value that is not a String, which gives "key=null".
			value = _props.getProperty(key);
			val[i] = key+"="+value;
		}
		return val;
	}
	
	/**
	 * The same walk as getPropsArray, but it builds NameValue2 objects and sets their name and
	 * value fields directly.
	 */
	public NameValue2[] getProperties()
	{
		if(_props==null) return new NameValue2[0];
		NameValue2[] val = new NameValue2[_props.size()];
		Enumeration<Object> en = _props.keys();
		String key;
		String value;
		for(int i=0; i<val.length; i++){
			key = (String)en.nextElement();
			value = _props.getProperty(key);
			val[i] = new NameValue2();
			val[i].name = key;
			val[i].value = value;
		}
		return val;
	}
	
	public boolean getStatus()
	{
		return _status;
	}
	
	public Properties getExpertProps()
	{
		return _expertProps;
	}
	
	/**
	 * The same conversion as getPropsArray, applied to the expert set.
	 */
	public String[] getExpertPropsArray()
	{
		if(_expertProps==null) return new String[0];
		String[] val = new String[_expertProps.size()];
		Enumeration<Object> en = _expertProps.keys();
		String key;
		String value;
		for(int i=0; i<val.length; i++){
			key = (String)en.nextElement();
			value = _expertProps.getProperty(key);
			val[i] = key+"="+value;
		}
		return val;
	}
	
	/**
	 * The same conversion as getProperties, applied to the expert set.
	 */
	public NameValue2[] getExpertProperties()
	{
		if(_expertProps==null) return new NameValue2[0];
		NameValue2[] val = new NameValue2[_expertProps.size()];
		Enumeration<Object> en = _expertProps.keys();
		String key;
		String value;
		for(int i=0; i<val.length; i++){
			key = (String)en.nextElement();
			value = _expertProps.getProperty(key);
			val[i] = new NameValue2();
			val[i].name = key;
			val[i].value = value;
		}
		return val;
	}
	
	public void setName(String name)
	{
		_name = name;
	}
	
	public void setType(int type)
	{
		_type = type;
	}
	
	public void setClassName(String clsnm)
	{
		_className = clsnm;
	}
	
	public void setLink(String link)
	{
		_link = link;
	}
	
	public void setProps(Properties props)
	{
		_props = props;
	}
	
	public void setStatus(boolean status)
	{
		_status = status;
	}
	
	public void setExpertProps(Properties props)
	{
		_expertProps = props;
	}
	
	@Override
	public String toString()
	{
		return getName();
	}
}
