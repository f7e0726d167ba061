// Stands in for the integration-server host's API (not available here): only the members bw calls.
package com.vitria.connectors.http.types;

import com.vitria.fc.data.DocumentReference;

public class HTTPResponse {
    private final int code;
    private final DocumentReference payload;
    public HTTPResponse(int code, DocumentReference payload) { this.code = code; this.payload = payload; }
    public int getStatusCode() { return code; }
    public DocumentReference getPayload() { return payload; }
}
