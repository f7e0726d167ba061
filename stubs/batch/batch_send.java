// Stands in for the generated IDL/EJB interfaces of the project's own events (no IDL source in the tree): only the members bw uses.
package batch;

public interface batch_send {
    void send(byte[] message);
}
