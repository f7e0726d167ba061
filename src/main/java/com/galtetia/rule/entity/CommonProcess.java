package com.galtetia.rule.entity;

/**
 * FEPS common process 관리를 위한 객체
 * common process는 FEPS를 통해 메시지를 송수신 하는 어플리케이션 혹은 FEPS에 메시지를 전달한는 어플리케이션에
 * embed 될 수 있는 common process object임.
 */
public class CommonProcess extends Rule { 
	
	private static final long serialVersionUID = 1L;
	private String id;
	private int interfaceType;
	private String systemid;
	private int senderflag;
	
	/**
	 * The id is trimmed when non-null, and the other values are stored unchanged.
	 */
	public CommonProcess( String id,int interfaceType,String systemid,int senderflag){
		if ( id != null )
			this.id = id.trim();
		this.interfaceType = interfaceType;
		this.systemid = systemid;
		this.senderflag = senderflag;
	}
	
	/**
	 * The sender flag is appended to the id, so one id with flags 0 and 1 yields keys "A0" and
	 * "A1". A null id yields "null0".
	 */
	public String getId()
	{
		return id+senderflag;
	}
	
	public int getInterfaceType()
	{
		return interfaceType;
	}
	
	public String getSystemid(){
		return systemid;
	}
	
	public int getSenderflag() {
		return senderflag;
	}

}
