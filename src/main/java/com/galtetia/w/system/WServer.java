package com.galtetia.w.system;

import java.io.Serializable;

/**
 * Server of an imported system (name, ip address).
 */
public class WServer implements Serializable {
	public final static long serialVersionUID = 1L;

	private String name;
	private String ip;

	public String getName(){
		return this.name;
	}
	public void setName(String name){
		this.name = name;
	}
	public String getIp(){
		return this.ip;
	}
	public void setIp(String ip){
		this.ip = ip;
	}
	public String toString(){
		return "name=" + this.name + ", ip=" + this.ip;
	}
}
