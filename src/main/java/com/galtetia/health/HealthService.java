/*
 * RMI remote interface offering a one-way byte send, a byte request with a byte reply, and a
 * HealthCheckRequest call returning bytes.
 */
package com.galtetia.health;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * RMIで使用するメソッドの定義
 */

public interface HealthService extends Remote
{
	public void send( byte[] message ) throws RemoteException;

	public byte[] request( byte[] message ) throws RemoteException;

	public byte[] requestObj(HealthCheckRequest hRequest) throws RemoteException;
}
