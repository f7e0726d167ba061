// Stands in for the integration-server host's API (not available here): only the members bw calls.
package com.vitria.project;

import java.io.IOException;
import java.util.jar.Attributes;
import java.util.jar.JarFile;

/**
 * A project jar: its manifest names the project (Project-Name, Project-Version); the entries
 * DeploymentDescriptor.xml and PartitioningInfo.xml describe its deployment.
 */
public class ProjectJar {
    public final String path, name, version;

    public ProjectJar(String path) throws IOException {
        this.path = path;
        try (JarFile jar = new JarFile(path)) {
            Attributes a = jar.getManifest().getMainAttributes();
            name = a.getValue("Project-Name");
            version = a.getValue("Project-Version");
        }
    }

    public byte[] entry(String name) throws IOException {
        try (JarFile jar = new JarFile(path)) {
            return jar.getEntry(name) == null ? null : jar.getInputStream(jar.getEntry(name)).readAllBytes();
        }
    }
}
