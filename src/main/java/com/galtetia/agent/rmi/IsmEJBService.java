/*
 * Remote interface that sends request bytes, optionally with a format string, and returns reply
 * bytes.
 */
package com.galtetia.agent.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * EJB Service 처리를 위한 RMI용 Interface 
 */
public interface IsmEJBService extends Remote {
	
	public byte[] request(byte[] inputData) throws RemoteException;
	public byte[] requestWithId(String format, byte[] inputData) throws RemoteException;
	
}
