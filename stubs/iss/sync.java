// Stands in for the generated IDL/EJB interfaces of the project's own events (no IDL source in the tree): only the members bw uses.
package iss;

/** The online call interface a target is bound with under /ism/target/. */
public interface sync {
    byte[] request(byte[] message) throws Exception;
    void send(byte[] message, boolean serial) throws Exception;
}
