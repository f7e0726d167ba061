/*
 * Holds one socket connection entry: a system id, a name, a host and an int port, filled by the
 * full constructor or by the setters. It defines no equals or hashCode, so two instances with the
 * same values are still different objects to collections.
 */
package com.galtetia.util.monitor.hibernate;

import java.io.Serializable;

/**
 * SocketConnector entity.
 */

public class SocketConnector implements Serializable {

	public static final long serialVersionUID = 1L;
	// Fields
	private String systemid;
	private String cname;
	private String host;
	/**
	 * port is a primitive int, so a default-constructed instance has port 0 until setPort is
	 * called.
	 */
	private int port;

	// Constructors

	/** default constructor */
	public SocketConnector() {
	}

	/** full constructor */
	public SocketConnector(String systemid, String cname, String host,
			int port) {
		this.systemid = systemid;
		this.cname = cname;
		this.host = host;
		this.port = port;
	}

	// Property accessors

	public String getCname() {
		return this.cname;
	}

	public String getHost() {
		return this.host;
	}

	public int getPort() {
		return this.port;
	}

	public String getSystemid() {
		return this.systemid;
	}

	public void setCname(String cname) {
		this.cname = cname;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setSystemid(String systemid) {
		this.systemid = systemid;
	}

}
