/*
 * Numeric sequence starting at "0" and adding one per step; strings pass through unchanged, and
 * the type stays 0 until initialize.
 */
package com.galtetia.deferred;

public class DefaultSequenceManager implements SequenceManager {
    private short _sequenceType;
    public long getNext(long mv) {
        return mv + 1;
    }
    public String getNext(String mv) {
        return mv;
    }
    public short getSequenceType() {
        return _sequenceType;
    }
    public String getStartValue() {
        return "0";
    }
    public void initialize() {
        _sequenceType = NUMBER_TYPE;
    }
}
