// Stands in for the integration-server host's API (not available here): only the members bw calls.
package com.vitria.modeling.deployment;

import com.vitria.project.DatabaseUrl;

public class RstoreDatabaseRep {
    private final DatabaseUrl url;
    public RstoreDatabaseRep(DatabaseUrl url) { this.url = url; }
    public DatabaseUrl getDatabaseResourceName() { return url; }
}
