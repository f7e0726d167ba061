/*
 * Status code holder for Job's static table; once RUNNING is set, running() stays true, because
 * setStatus never clears the flag.
 */
package com.galtetia.agent.deferred;

public class JobStatus {

	public static int SCHEDULED 	= 0;
	
	public static int RUNNING 		= 1;
	
	public static int FINISHED		= 2;
	
	//not exist
	public static int NOT_EXIST		= 3;
	
	private boolean _running = false;
	
	private int _status;
		
	public void setStatus(int status) {
		_status = status;
		if(_status == RUNNING) 
			_running = true;
	}
	
	public boolean running() {
		return _running;
	}
	
	public int getStatus() {
		return _status;
	}
}
