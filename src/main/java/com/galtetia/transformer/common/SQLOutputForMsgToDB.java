/*
 * Carries the settings for writing a message to a database: crud and rollback codes, fetch and
 * parameter counts, a target type, in/out types and a map of SQLOutput objects keyed by SQL kind.
 * getDataCount uses the current crud code to pick one SQLOutput from that map and reports its row
 * count.
 */
package com.galtetia.transformer.common;

import java.util.HashMap;

public class SQLOutputForMsgToDB {
    /**
     * Starts at -1, which matches no case in getDataCount, so the count is 0 and the map is never
     * touched until a code is set.
     */
    private int _crudType = -1;

    private int _rollbackType = -1;

    private HashMap _output = null;

    private int _fetchCount = 0;

    private int _parameterCount = 0;

    public final static int DB_TYPE = 1;
    public final static int SP_TYPE = 2;

    private int _targetType = 0;
    private int[] _inoutTypes;

    public SQLOutputForMsgToDB() {
    }

    public int getCRUDType() {
        return _crudType;
    }

    public void setCRUDType(int crudtype) {
        _crudType = crudtype;
    }

    public int getRollBackType() {
        return _rollbackType;
    }

    public void setRollBackType(int rollbacktype) {
        _rollbackType = rollbacktype;
    }

    public HashMap getSQLOutput() {
        return _output;
    }

    public void setSQLOutput(HashMap output) {
        _output = output;
    }

    public int getFetchCount() {
        return _fetchCount;
    }

    public void setFetchCount(int count) {
        _fetchCount = count;
    }

    public void setTargetType(int type) {
        this._targetType = type;
    }

    public int getTargetType() {
    	return _targetType;
    }

    public void setInoutTypes(int[] types) {
    	this._inoutTypes = types;
    }

    public int[] getInoutTypes() {
    	return _inoutTypes;
    }

    public int getParameterCount() {
        return _parameterCount;
    }

    public void setParameterCount(int count) {
        _parameterCount = count;
    }

    /**
     * Codes 0 and 4 both read "C_SQL", 1 reads "U_SQL", 2 reads "D_SQL" and 3 reads "R_SQL". For
     * example, code 2 with a "D_SQL" entry holding 5 rows returns 5. The map must be set before
     * any of these codes is used.
     */
    public int getDataCount() {
        SQLOutput db_out = null;

        switch (_crudType) {
        case 1:
            db_out = (SQLOutput) _output.get("U_SQL");

            break;
        case 0:
            db_out = (SQLOutput) _output.get("C_SQL");

            break;
        case 2:
            db_out = (SQLOutput) _output.get("D_SQL");

            break;
        case 3:
            db_out = (SQLOutput) _output.get("R_SQL");

            break;
        case 4:
            db_out = (SQLOutput) _output.get("C_SQL");

            break;
        }

        // An unknown code or a missing map entry gives 0.
        if (db_out != null) {
            return db_out.getCount();
        } else {
            return 0;
        }
    }
}
