// Stands in for the integration-server host's API (not available here): only the members bw calls.
package com.vitria.fc.data;

import java.io.InputStream;

public interface DocumentReference {
    InputStream getInputStream() throws java.io.IOException;
    long getSize();
}
