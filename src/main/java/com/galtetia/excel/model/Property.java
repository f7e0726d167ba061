/*
 * Holds a property name and value, both empty strings by default.
 */
package com.galtetia.excel.model;

public final class Property {

    public String propertyName = "";

    public String propertyValue = "";
}
