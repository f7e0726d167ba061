// Stands in for the integration-server host's API (not available here): only the members bw calls.
package com.vitria.web.admin;

/** One property row: element 0 names it, element 1 holds its value. */
public class RowData {
    private final String category, name, value;
    public RowData(String category, String name, String value) { this.category = category; this.name = name; this.value = value; }
    public String getCategoryName() { return category; }
    public String getNameRef() { return name; }
    public String getDefaultValue() { return value; }
    public Object getElement(int i) {
        return i == 0 ? new DataElement(new String[] { name }, name, "String", 0) : new DataElement(new String[] { value }, name, "String", 1);
    }
}
