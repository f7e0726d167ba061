/*
 * Remote calls that set a value from request bytes or get reply bytes.
 */
package com.galtetia.agent.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface RunTimeProperty extends Remote {

	public boolean set(byte[] requestData) throws RemoteException;
	public byte[] get(byte[] requestData) throws RemoteException;
	
}
