// Stands in for the integration-server host's API (not available here): only the members bw calls.
package com.vitria.fc.directory;

/** A binary directory value. */
public class ByteArray implements java.io.Serializable {
    private final byte[] value;
    public ByteArray(byte[] value) { this.value = value; }
    public byte[] getValue() { return value; }
}
