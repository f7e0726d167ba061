// Stands in for the integration-server host's API (not available here): only the members bw calls.
package com.vitria.modeling.deployment;

/** Project full names are ".../name/version". */
public class DeployConstants {
    public static String getProjectName(String fullName) { String[] p = fullName.split("/"); return p[p.length - 2]; }
    public static String getProjectVersion(String fullName) { String[] p = fullName.split("/"); return p[p.length - 1]; }
}
