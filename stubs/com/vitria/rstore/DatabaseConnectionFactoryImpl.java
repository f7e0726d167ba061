// Stands in for the integration-server host's API (not available here): only the members bw calls.
package com.vitria.rstore;

import com.vitria.modeling.deployment.RstoreDatabaseRep;

/** The persistence entry of a server, naming the database resource it uses. */
public class DatabaseConnectionFactoryImpl {
    private final RstoreDatabaseRep rep;
    public DatabaseConnectionFactoryImpl(RstoreDatabaseRep rep) { this.rep = rep; }
    public RstoreDatabaseRep getRstoreDatabaseRep() { return rep; }
}
