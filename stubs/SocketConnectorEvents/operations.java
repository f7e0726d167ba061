// Stands in for the generated IDL/EJB interfaces of the project's own events (no IDL source in the tree): only the members bw uses.
package SocketConnectorEvents;

/** The socket connector's port: sends a message to ip:port and returns the reply (timeout in seconds). */
public interface operations {
    byte[][] binaryMessage(String ip, int port, int timeout, byte[] message) throws Exception;
}
