// Stands in for the generated IDL/EJB interfaces of the project's own events (no IDL source in the tree): only the members bw uses.
package ejbs;

public interface BWtoEJB extends javax.ejb.EJBObject {
    byte[] call(byte[] message) throws java.rmi.RemoteException;
}
