/*
 * Entity bean that holds a name, a status code, a command-line option string and a thread number,
 * with plain setters and getters and no validation; toString returns the name.
 */
package com.galtetia.bw.beans;

public class BServBean extends BWEntityBean {
	private String _name;
	private int _status;
	private String _clo;
	private int _thread;

	public void setName (String name) {
		_name = name;
	}
	
	public void setStatus (int status) {
		_status = status;
	}
	
	public void setCommandLineOption (String clo) {
		_clo = clo;
	}

	public void setThread (int threadNo) {
		_thread = threadNo;
	}
	
	public String getName () {
		return _name;
	}
	
	public int getStatus () {
		return _status;
	}
	
	public String getCommandLineOption () {
		return _clo;
	}
	
	public int getThread () {
		return _thread;
	}
	
	@Override
	public String toString () {
		return getName ( );
	}
}
