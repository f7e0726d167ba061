// Stands in for the generated IDL/EJB interfaces of the project's own events (no IDL source in the tree): only the members bw uses.
package dfd;

public class dfd_requestHelper {
    public static dfd_request narrow(Object o) { return (dfd_request) o; }
}
