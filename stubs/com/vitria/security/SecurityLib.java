// Stands in for the integration-server host's API (not available here): only the members bw calls.
package com.vitria.security;

import java.nio.charset.StandardCharsets;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** Password encryption with the stand-in's own key (AES). */
public class SecurityLib {
    private static final SecretKeySpec KEY = new SecretKeySpec("stand-in-key-016".getBytes(StandardCharsets.US_ASCII), "AES");
    private static String user;

    public static byte[] encryptPassword(String password) { return crypt(Cipher.ENCRYPT_MODE, password.getBytes(StandardCharsets.UTF_8)); }
    public static String decryptPassword(byte[] data) { return new String(crypt(Cipher.DECRYPT_MODE, data), StandardCharsets.UTF_8); }

    private static byte[] crypt(int mode, byte[] data) {
        try {
            Cipher c = Cipher.getInstance("AES");
            c.init(mode, KEY);
            return c.doFinal(data);
        } catch (java.security.GeneralSecurityException e) {
            throw new SecurityException(e);
        }
    }
    public static void initSecurityContext(String userDn, String password) { user = userDn; }
}
