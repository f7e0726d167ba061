/*
 * Holds a code, a label and a note, each an empty string by default.
 */
package com.galtetia.excel.model;

public final class Element2 {
    public String code = "";

    public String label = "";

    public String note = "";
}
