// Stands in for the integration-server host's API (not available here): only the members bw calls.
package com.vitria.types;

public interface GenericService extends java.rmi.Remote {
    byte[] invoke(byte[] request) throws java.rmi.RemoteException;
}
