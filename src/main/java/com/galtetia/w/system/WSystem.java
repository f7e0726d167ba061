/*
 * Serializable grouping of a system name with one application object and one server object.
 * toString prints all three, relying on their own toString and printing null for any that are
 * unset.
 */
package com.galtetia.w.system;

import java.io.Serializable;

public class WSystem implements Serializable {
	public final static long serialVersionUID = 1L;

	private String name;	
	private WApplication application;
	private WServer server;
	
	public String getName(){
		return this.name;
	}
	public void setName(String name){
		this.name = name;
	}
	public String toString(){
		StringBuffer sb = new StringBuffer();
		sb.append("name=").append(this.name).append("\n");
		sb.append("application=").append(this.application).append("\n");
		sb.append("server=").append(this.server).append("\n");
		return sb.toString();
	}
	public WApplication getApplication(){
		return this.application;
	}
	public WServer getServer(){
		return this.server;
	}
	public void setApplication(WApplication application){
		this.application = application;
	}
	public void setServer(WServer server){
		this.server = server;
	}
}
