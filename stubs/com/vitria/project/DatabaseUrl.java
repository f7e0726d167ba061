// Stands in for the integration-server host's API (not available here): only the members bw calls.
package com.vitria.project;

import javax.naming.directory.Attributes;

public class DatabaseUrl {
    private final Attributes attrs;
    public DatabaseUrl(Attributes attrs) { this.attrs = attrs; }
    public Attributes getAllAttributes() { return attrs; }
}
