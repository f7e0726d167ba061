/*
 * Holds a batch of DSObject parameter sets with one crud-type code per slot, plus an array of SQL
 * strings read back by index. Callers either copy a whole array in with setValues, which gives
 * every slot the same code, or call initValues and then fill slots one at a time with setValue.
 * getValues returns the data of a slot's first row.
 */
package com.galtetia.transformer.common;

import com.galtetia.common.util.DSObject;
import com.galtetia.transformer.exception.TransformerException;

import java.io.Serializable;

public class SQLOutput3 implements Serializable {
    private DSObject[] values;
    private int[] crudTypes;

    private String[] _sqls;

    public String[] getSqls() {
        return _sqls;
    }

    public void setSqls(String[] sqls) {
    	_sqls = sqls;
    }

    public DSObject getParams(int i) {
    	return values[i];
    }

    public int getCount() {
        if(values == null) return 0;

        return values.length;
    }

    /**
     * Copies the elements into a new array, so later changes to the caller's array do not show
     * here; a null argument leaves the current state unchanged.
     */
    public void setValues(DSObject[] values,int crudType) {
        if(values == null) return;

        if(crudTypes == null) {
            crudTypes = new int[values.length];
        }

        this.values = new DSObject[values.length];

        for(int i=0;i<values.length;i++) {
            this.values[i] = values[i];
            crudTypes[i] = crudType;
        }
    }

    /**
     * Must run before setValue, and it replaces any earlier values and codes.
     */
    public void initValues(int size) {
    	values = new DSObject[size];

    	crudTypes = new int[size];
    }

    public void setValue(int idx,DSObject obj,int crudType) throws TransformerException {
    	if(values == null || values.length < idx) {
    		throw new TransformerException(-1);
    	}

        values[idx] = obj;
        crudTypes[idx] = crudType;
    }

    public void removeValue(int idx) {
        if(values != null) {
            values[idx] = null;
        }
    }

    public String getSql(int i) {
        return _sqls[i];
    }

    public int getCrudType(int i) {
    	return crudTypes[i];
    }

    public Object[] getValues(int i) {
        // Returns null when the slot was removed or holds no row at index 0.
        if(values[i] == null) return null;

        if(values[i].getDataAt(0) == null) return null;

        return values[i].getDataAt(0).getData();
    }

}
