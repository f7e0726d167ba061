// Stands in for the integration-server host's API (not available here): only the members bw calls.
package com.vitria.fc.bversion;

import java.util.ArrayList;
import java.util.List;

/** Loads a project version's classes; here every project's classes are on the class path of the parent. */
public class VersionClassLoader extends ClassLoader {
    private final String project, version;
    private final List<String> extra = new ArrayList<String>();
    public VersionClassLoader(String project, String version, ClassLoader parent) {
        super(parent); this.project = project; this.version = version;
    }
    public void addExtraProject(String project, String version) { extra.add(project + "/" + version); }
}
