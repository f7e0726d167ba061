/*
 * Bean for a component with an id, a name, a value, a short type code and an ordered list of
 * name/value property beans. setProperty and setProperties append to a list that is created on
 * first use. The properties are read back as an array or searched by exact or partial name.
 */
package com.galtetia.bw.beans;

import java.util.ArrayList;

public class BWComponentBean extends BWEntityBean {
	/**
	 * Type codes for the type field; setType does not check that a value is one of them.
	 */
	public static final short SOURCE_CONNECTOR = 1;
	public static final short PROCESS = 2;
	public static final short TARGET_CONNECTOR = 3;
	public static final short PROXY = 4;
	
	private int id;
	private String name;
	private String value;
	private short type;
	private ArrayList properties;

	public BWComponentBean() {
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setValue(String value) {
		this.value = value;
	}
	
	public void setType(short type) {
		this.type = type;
	}
	
	public void setProperty(BWComponentPropertyBean property) {
		if(properties == null) {
			properties = new ArrayList();
		}
		
		properties.add(property);
	}
	
	/**
	 * Appends to the existing properties rather than replacing them; props must not be null.
	 */
	public void setProperties(BWComponentPropertyBean[] props) {
		if(properties == null) {
			properties = new ArrayList();
		}
		
		for(int i=0; i<props.length; i++) {
			properties.add(props[i]);
		}
	}
	
	/**
	 * Returns null instead of an empty array when no properties have been added.
	 */
	public BWComponentPropertyBean[] getProperties() {
		if(properties == null || properties.size() <= 0) {
			return null;
		}
		
		BWComponentPropertyBean[] ret = new BWComponentPropertyBean[properties.size()];
		
		for(int i=0; i<properties.size(); i++) {
			ret[i] = (BWComponentPropertyBean)properties.get(i);
		}
		
		return ret;
	}
	
	public int getId() {
		return id;
	}
	
	public String getName() {
		return name;
	}
	
	public String getValue() {
		return value;
	}
	
	public short getType() {
		return type;
	}
	
	/**
	 * Returns the value of the first property whose name equals the argument exactly, so earlier
	 * duplicates win. At least one property must have been added, because the list is null until
	 * then.
	 */
	public String getProperty(String name) {
		int size = properties.size();
		
		for(int i=0; i<size; i++) {
			BWComponentPropertyBean propBean = (BWComponentPropertyBean)properties.get(i);
			
			if(propBean.getName().equals(name)) {
				return propBean.getValue();
			}
		}
		
		return null;
	}
	
	/**
	 * Case-insensitive substring match that returns the stored name. For example, "url" matches a
	 * property named "DB_URL" and returns "DB_URL". The first match in insertion order wins, and
	 * each comparison is printed to standard output.
	 */
	public String getPropertyName(String name) {
		int size = properties.size();
		
		for(int i=0; i<size; i++) {
			BWComponentPropertyBean propBean = (BWComponentPropertyBean)properties.get(i);
			
			System.out.println(propBean.getName()+"<====> "+name);
			if(propBean.getName().toLowerCase().indexOf(name.toLowerCase()) != -1) {
				return propBean.getName();
			}
		}
		
		return null;
	}
}
