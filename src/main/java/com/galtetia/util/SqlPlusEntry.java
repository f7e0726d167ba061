/*
 * Mutable holder for a text and a count; the SQLPlus argument is not stored.
 */
package com.galtetia.util;

final class SqlPlusEntry {
    
    public String  text;
    public int     count;
    
    SqlPlusEntry(SQLPlus sqlPlus) {
    }
}
