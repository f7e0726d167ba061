// Stands in for the integration-server host's API (not available here): only the members bw calls.
package com.vitria.rstore;

public class TableInformation {
    private final String realName;
    public TableInformation(String realName) { this.realName = realName; }
    public String getRealTableName() { return realName; }
}
