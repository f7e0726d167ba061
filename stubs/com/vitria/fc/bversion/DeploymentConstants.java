// Stands in for the integration-server host's API (not available here): only the members bw calls.
package com.vitria.fc.bversion;

import javax.naming.NamingException;
import javax.naming.directory.DirContext;

public class DeploymentConstants {
    /** A directory name as a path: a name listed under a context ("1.0") gets its leading "/". */
    public static String convertRDN(String name) { return name.startsWith("/") ? name : "/" + name; }
    public static boolean projectExists(DirContext ctx, String fullName) {
        try { ctx.lookup(fullName); return true; } catch (NamingException e) { return false; }
    }
}
