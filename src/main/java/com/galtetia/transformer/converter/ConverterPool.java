/*
 * Records the path and size of a converter class file and, created on first use, a table of
 * lockers keyed by loaded class or object. isEquals lets the loader tell whether the file's size
 * has changed since the pool was made.
 */
package com.galtetia.transformer.converter;

import java.util.Hashtable;

public class ConverterPool {
    
    private String name = null;
    
    private long size = 0L;
    
    private Hashtable lockTable = null;

    public ConverterPool(String name, long size) {
        this.name = name;
        this.size = size;
    }

    public String getName() {
        return name;
    }
    
    public long getSize(){
        return size;
    }

    public synchronized void setLocker(Object value, IConverterLocker locker) {
        if (lockTable == null)
            lockTable = new Hashtable();
        // The first locker stored for a key wins, and later ones are ignored.
        if (!lockTable.containsKey(value)) {
            lockTable.put(value, locker);
        }
    }

    public IConverterLocker getLocker(Object key) {
        if (lockTable != null)
            return (IConverterLocker) lockTable.get(key);
        else
            return null;
    }

    public synchronized void removeLocker(Object key) {
        if (lockTable != null && lockTable.containsKey(key)) {
            lockTable.remove(key);
            // Drops the table once it is empty; the next setLocker rebuilds it.
            if (lockTable.isEmpty())
                lockTable = null;
        }
    }

    public boolean isEquals(String name, long size){
        if(this.name.equals(name) && this.size == size) {
            return true;
        } else {
            return false;
        }
    }

}
