// Stands in for the generated IDL/EJB interfaces of the project's own events (no IDL source in the tree): only the members bw uses.
package ejbs;

public interface BWtoEJBHome extends javax.ejb.EJBHome {
    BWtoEJB create() throws java.rmi.RemoteException, javax.ejb.CreateException;
}
