// Stands in for the integration-server host's API (not available here): only the members bw calls.
package com.vitria.roi.javanative;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * Process environment and parameters. Parameters (bw_root, bw_logindn, bw_password...) are read
 * as key=value lines from the file named by VTPARAMS (system property, else environment).
 */
public class XportNative {
    private static final XportNative obj = new XportNative();
    public static XportNative Obj() { return obj; }

    public String getenv(String name) { return System.getProperty(name, System.getenv(name)); }

    public static String getParam(String name) {
        String file = obj.getenv("VTPARAMS");
        if (file == null) return null;
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(file)) { p.load(in); } catch (Exception e) { return null; }
        return p.getProperty(name);
    }
}
