// Stands in for the generated IDL/EJB interfaces of the project's own events (no IDL source in the tree): only the members bw uses.
package dfd;

public class RollbackException extends RuntimeException {
    public final String code;
    public RollbackException(String code, String message) { super(message); this.code = code; }
}
