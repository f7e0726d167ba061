package com.galtetia.w.system;

import java.io.Serializable;

/**
 * Application of an imported system (name, port, user, password; url and style for a web service).
 */
public class WApplication implements Serializable {
	public final static long serialVersionUID = 1L;

	private String name;
	private int port;
	private String userid;
	private String password;
	private String style;
	private String url;

	public String getName(){
		return this.name;
	}
	public void setName(String name){
		this.name = name;
	}
	public int getPort(){
		return this.port;
	}
	public void setPort(int port){
		this.port = port;
	}
	public String getUserid(){
		return this.userid;
	}
	public void setUserid(String userid){
		this.userid = userid;
	}
	public String getPassword(){
		return this.password;
	}
	public void setPassword(String password){
		this.password = password;
	}
	public String getStyle(){
		return this.style;
	}
	public void setStyle(String style){
		this.style = style;
	}
	public String getUrl(){
		return this.url;
	}
	public void setUrl(String url){
		this.url = url;
	}
	public String toString(){
		return "name=" + this.name + ", port=" + this.port + ", userid=" + this.userid + ", url=" + this.url;
	}
}
