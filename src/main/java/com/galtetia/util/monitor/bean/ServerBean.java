/*
 * Holds the host and port of an information server as a serializable pair; host starts null and
 * port at 0.
 */
package com.galtetia.util.monitor.bean;

import java.io.Serializable;

/**
 * 정보 서버의 접속 정보에 대한 Bean.<br>
 */
public class ServerBean implements Serializable {
	public static final long serialVersionUID = 0;
	private int _port;
	private String _host;
	
	public String getHost() {
		return _host;
	}
	
	public int getPort() {
		return _port;
	}
	
	public void setHost(String host) {
		_host = host;
	}
	
	public void setPort(int port) {
		_port = port;
	}
}
