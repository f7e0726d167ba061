package com.galtetia.deferred;

/**
 * Supplies the starting value and each following value of a sequence of numbers or strings.
 */
public interface SequenceManager {
    public static final short NUMBER_TYPE = 1;
    public static final short CHAR_TYPE = 2;
    /**
     * Call before getSequenceType so the type is set.
     */
    public void initialize();
    public short getSequenceType();
    public String getStartValue();
    public long getNext(long next);
    public String getNext(String next);
}
