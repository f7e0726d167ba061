// Stands in for the generated IDL/EJB interfaces of the project's own events (no IDL source in the tree): only the members bw uses.
package iss;

public interface async {
    void send(byte[] message);
}
