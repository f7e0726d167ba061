// Stands in for the integration-server host's API (not available here): only the members bw calls.
package com.vitria.fc.data;

import java.util.Base64;

public class StringUtil {
    public static String dataToBase64(byte[] data) { return data == null ? null : Base64.getEncoder().encodeToString(data); }
    /** Decoding skips characters outside the base64 alphabet. */
    public static byte[] base64ToData(String s) { return s == null ? null : Base64.getMimeDecoder().decode(s); }
}
