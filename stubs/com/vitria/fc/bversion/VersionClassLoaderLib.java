// Stands in for the integration-server host's API (not available here): only the members bw calls.
package com.vitria.fc.bversion;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class VersionClassLoaderLib {
    private static final Map<String, ClassLoader> loaders = new ConcurrentHashMap<String, ClassLoader>();
    public static ClassLoader findLoader(String project, String version) {
        return loaders.computeIfAbsent(project + "/" + version,
                k -> new VersionClassLoader(project, version, Thread.currentThread().getContextClassLoader()));
    }
}
