/*
 * Describes a data structure rule with an id, a name and a numeric message type. Its Data,
 * LengthFieldInfo, ISOMessage and XMLMessage arrays are left null by the constructor and attached
 * by callers through setters, which store the given arrays as they are.
 */
package com.galtetia.rule.entity;

import com.galtetia.rule.entity.data.Data;
import com.galtetia.rule.entity.data.ISOMessage;
import com.galtetia.rule.entity.data.LengthFieldInfo;
import com.galtetia.rule.entity.data.XMLMessage;

/**
 * FEPS 데이터 구조를 관리하기 위한 객체
 * FEPS에서 데이터 구조란 internal payload의 데이터 관리를 위한 oject를 의미
 */
public class DataStructure  extends Rule
{

	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private int messageType;
	private Data data[];
	private LengthFieldInfo lengths[];
	private   ISOMessage isoMessages[];
	private   XMLMessage xmlMessages[];

	public DataStructure ( String id, String name, String messageType )
	{
		this.name = name;
		// The message type must be a plain decimal string. A null, empty, non-numeric or
		// space-padded value such as " 2" throws NumberFormatException and is stored as 0.
		try {
			this.messageType = Integer.parseInt(messageType);
		}
		catch ( NumberFormatException e )
		{
			this.messageType = 0;
		}

		if ( id != null )
			this.id = id.trim();
	}

	
	public ISOMessage[] getIsoMessages() {
		return isoMessages;
	}
	
	public void setIsoMessages(ISOMessage[] isoMessages) {
		this.isoMessages = isoMessages;
	}
	
	public XMLMessage[] getXMLMessages() {
		return xmlMessages;
	}
	
	public void setXMLMessages(XMLMessage[] xmlMessages) {
		this.xmlMessages = xmlMessages;
	}
	
	public String getId ( )
	{
		return id;
	}

	public void setData ( Data data[] )
	{
		this.data = data;
	}
	
	public Data[] getData( )
	{
		return data;
	}
	
	public String getName ( )
	{
		return name;
	}

	public LengthFieldInfo[] getLengths() {
		return lengths;
	}

	public void setLengths(LengthFieldInfo[] lengths) {
		this.lengths = lengths;
	}
	
	public int getMessageType ( )
	{
		return messageType;
	}
}
