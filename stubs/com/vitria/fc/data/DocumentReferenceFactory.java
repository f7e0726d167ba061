// Stands in for the integration-server host's API (not available here): only the members bw calls.
package com.vitria.fc.data;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/** Makes documents held in memory. */
public class DocumentReferenceFactory {
    public DocumentReference createDocument(final byte[] data) {
        return new DocumentReference() {
            public InputStream getInputStream() { return new ByteArrayInputStream(data); }
            public long getSize() { return data.length; }
        };
    }
}
