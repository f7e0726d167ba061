// Stands in for the integration-server host's API (not available here): only the members bw calls.
package com.vitria.web.admin;

public class DataElement {
    private final String[] values;
    private final String displayName, type;
    private final int dataType;
    public DataElement(String[] values, String displayName, String type, int dataType) {
        this.values = values; this.displayName = displayName; this.type = type; this.dataType = dataType;
    }
    public String[] getValues() { return values; }
    public String getDisplayName() { return displayName; }
    public String getShortDescription() { return displayName; }
    public String getElementType() { return type; }
    /** Bit 1: editable. */
    public int getDataType() { return dataType; }
}
