/*
 * Describes a process component by name, with a growing array of InputPort entries. It also maps
 * transaction-control names to the short codes REQUIRED, REQUIRES_NEW and MANDATORY.
 */
package com.galtetia.bw.beans;

import java.util.Vector;

public class ProcessComponentBean extends BWEntityBean
{
	public static final transient short REQUIRED = 1;
	public static final transient short REQUIRES_NEW = 2;
	public static final transient short MANDATORY = 3; 
	
	private String _componentName;
	private InputPort[] _inPorts;

	/**
	 * Copies the current ports into a Vector, appends the new one and stores a fresh array, so
	 * each call replaces _inPorts. getInputPorts returns null until the first add.
	 */
	public void addInPortType(InputPort inPort)
	{
		Vector v = new Vector();
		if(_inPorts!=null && _inPorts.length > 0){
			for(int i=0; i<_inPorts.length; i++){
				v.add(_inPorts[i]);
			}
		}
		v.add(inPort);
		_inPorts = (InputPort[])v.toArray(new InputPort[0]);
	}

	public void addInPortType(String protocol, String repositoryId,
        String transactionAttribute)
	{
		InputPort ptp = new InputPort();
		ptp.setProtocolLink(protocol);
        ptp.setRepositoryId(repositoryId);
        ptp.setTransAttribute(transactionAttribute);
        addInPortType(ptp);
	}
	
	public InputPort[] getInputPorts()
	{
		return _inPorts;
	}
	
	public void setComponentName(String name)
	{
		_componentName = name;
	}
	
	/**
	 * Lower-cases the text before comparing, so "RequiresNew" gives 2 and any unknown text gives
	 * -1. val must not be null.
	 */
	public static short getTransactionControl(String val)
	{
		String value = val.toLowerCase();
		short ctype;
		if(value.equals("required")){
			ctype = REQUIRED;
		}else if(value.equals("requiresnew")){
			ctype = REQUIRES_NEW;
		}else if(value.equals("mandatory")){
			ctype = MANDATORY;
		}else{
			ctype = -1;
		}
		return ctype;
	}
	
	public String getComponentName()
	{
		return _componentName;
	}
}
