package com.galtetia.agent.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Repository Service 처리를 위한 RMI용 Interface 
 */
public interface RepositoryService extends Remote {
	
	/**
	 * send returns nothing, while request returns response bytes.
	 */
	public void send(byte[] inputData) throws RemoteException;
	public byte[] request(byte[] inputData) throws RemoteException;
	
}
