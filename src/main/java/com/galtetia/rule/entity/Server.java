package com.galtetia.rule.entity;

/**
 * 서버 객체는 FEPS가 동작하고 있는 서버의 정보를 관리하기 위한 객체이다.
 * 이렇게 서버 객체가 별도로 존재하는 이유는 각각의 서버에 설치된 하나 이상의 FEPS 어플리케이션의 구분을 위함이다.
 *
 */
public class Server extends Rule
{
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String ipAddress;
	
    /*
     * 서버 객체의 실질적인 데이터 값을 가진다. 
     */
	public Server( String id, String name, String ipAddress )
	{
		// The id is trimmed when non-null, while the name and IP address are kept as given.
		if ( id != null )
			this.id = id.trim();
		this.name = name;
		this.ipAddress = ipAddress;
	}
	
    public String getId ( )
    {
    	return id;
    }
    
    public String getIpAddress()
    {
    	return ipAddress;
    }
    
    public String getName()
    {
    	return name;
    }
}
