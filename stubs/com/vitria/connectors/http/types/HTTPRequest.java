// Stands in for the integration-server host's API (not available here): only the members bw calls.
package com.vitria.connectors.http.types;

import com.vitria.fc.data.DocumentReference;
import com.vitria.fc.data.DocumentReferenceFactory;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/** The HTTP connector's request port: posts the payload with the given headers. */
public class HTTPRequest {
    public HTTPResponse httpPOST(String url, Hashtable headers, HashMap formData, DocumentReference payload) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        if (headers != null) for (Object e : headers.entrySet()) c.setRequestProperty(String.valueOf(((Map.Entry) e).getKey()), String.valueOf(((Map.Entry) e).getValue()));
        try (OutputStream out = c.getOutputStream(); InputStream in = payload.getInputStream()) { in.transferTo(out); }
        int code = c.getResponseCode();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream()) { if (in != null) in.transferTo(body); }
        return new HTTPResponse(code, new DocumentReferenceFactory().createDocument(body.toByteArray()));
    }
}
