// Stands in for the integration-server host's API (not available here): only the members bw calls.
package com.vitria.fc.object;

/** A typed value holder, as made by ORB.create_any(). */
public class Any {
    private Object value;
    public void insert_string(String s) { value = s; }
    public void insert_wstring(String s) { value = s; }
    public void insert_long(int n) { value = n; }
    public void insert_longlong(long n) { value = n; }
    public void insert_float(float f) { value = f; }
    public void insert_double(double d) { value = d; }
    public void insert_value(Object o) { value = o; }
    public Object value() { return value; }
    public String stringVal() { return value == null ? null : value.toString(); }
}
