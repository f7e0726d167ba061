/*
 * Holds a record as an ordered list of name/value pairs plus an indexed list of DetailObject
 * entries, and turns both into byte arrays for output. Values are appended with addData and
 * details placed with addDetail. getDataBytes pads each value by the Field at the same position,
 * and getDetailBytes hands each detail its own Field array. level sets the indentation of
 * toString.
 */
package com.galtetia.common.util;

import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.rule.entity.Field;

import java.io.Serializable;

public class DAObject implements Serializable{
    public static final long serialVersionUID = 1L;

    /**
     * Grows by one slot per addData; null until the first call and again after removeData.
     */
    private NameValue[] data;
    private DetailObject[] details;
    private int level;

    public DAObject() {
        this.level = 1;
    }

    public int getDataSize() {
        if (data == null) {
            return 0;
        }
        return data.length;
    }

    public int getDetailSize() {
        if (details == null) {
            return 0;
        }
        return details.length;
    }

    public String[] getDataNames() {
        if (data == null) {
            return null;
        }
        String[] dataname = new String[data.length];
        for (int i = 0; i < data.length; i++) {
            dataname[i] = data[i].name;
        }
        return dataname;
    }

    public Object[] getData() {
        if (data == null) {
            return null;
        }
        Object[] o = new Object[data.length];
        for (int i = 0; i < data.length; i++) {
            o[i] = data[i].value;
        }
        return o;
    }

    /**
     * Returns -1 when there are no details or the index is past the end, otherwise the detail's
     * own count.
     */
    public int getDetailRowCount(int detail_index) {
        if ((this.details == null) || (this.details.length <= detail_index)) {
            return -1;
        }
        return this.details[detail_index].getDetailRowCount();
    }

    public int getDetailColumnCount(int detail_index) {
        if ((this.details == null) || (this.details.length <= detail_index)) {
            return -1;
        }
        return this.details[detail_index].getDetailColumnCount();
    }

    public void addData(String dataname, Object value) {
        if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
            DefaultLogger.logV("Set data to " + dataname + " value " + value);
        }
        if ((this.data != null) && (this.data.length > 0)) {
            NameValue[] tmp = new NameValue[this.data.length + 1];
            System.arraycopy(this.data, 0, tmp, 0, this.data.length);
            this.data = tmp;
        } else {
            this.data = new NameValue[1];
        }
        // Duplicate names are allowed; getData(String) returns the value of the first one.
        this.data[(this.data.length - 1)] = new NameValue(dataname, value);
    }

    public void removeData() {
        this.data = null;
    }

    /**
     * index only decides whether the array grows, and obj always goes into the last slot. With two
     * details, addDetail(0, x) overwrites slot 1, while addDetail(5, x) grows the array to three
     * and stores x in slot 2.
     */
    public void addDetail(int index, DetailObject obj) {
        if (this.details == null) {
            this.details = new DetailObject[1];
        } else if (this.details.length <= index) {
            DetailObject[] tmp = new DetailObject[this.details.length + 1];
            System.arraycopy(this.details, 0, tmp, 0, this.details.length);
            this.details = tmp;
        }
        this.details[(this.details.length - 1)] = obj;
    }

    /**
     * Compares names ignoring case and returns the first match's value, or null; addData must have
     * run first, because the loop reads data.length directly.
     */
    public Object getData(String name) {
        for (int i = 0; i < this.data.length; i++) {
            if (this.data[i].name.equalsIgnoreCase(name)) {
                return this.data[i].value;
            }
        }
        return null;
    }

    public Object getDataAt(int index) {
        return this.data[index].value;
    }

    public DetailObject getDetailAt(int index) {
        if ((this.details == null) || (this.details.length <= index)) {
            return null;
        }
        return this.details[index];
    }

    /**
     * fields, when given, is read in step with data: fields[i] supplies length, alignment and fill
     * character to Utility.formatBytes for value i, while a null array or null slot yields the
     * value's default-charset bytes unpadded. A non-null fields array must be at least as long as
     * data.
     */
    public byte[][] getDataBytes(Field[] fields) {
        byte[][] payload = new byte[getDataSize()][];

        for (int i = 0; i < getDataSize(); i++) {
            if ((fields != null) && (fields[i] != null)) {
                payload[i] = Utility.formatBytes(this.data[i].value.toString().getBytes(), fields[i].getLength(), (short)
                        fields[i].getAlignType(), (char) fields[i].getFillChar());
            } else {
                payload[i] = this.data[i].value.toString().getBytes();
            }
            if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
                String fieldName = ((fields != null) && (fields[i] != null)) ? fields[i].getName() : String.valueOf(i);
                DefaultLogger.logV("data bytes [" + fieldName + "][" + new String(payload[i]) + "]");
            }
        }

        return payload;
    }

    /**
     * Builds one three-level array per detail, passing the matching Field array, or null when none
     * is given.
     */
    public byte[][][][] getDetailBytes(Field[][] detail_fileds) {
        byte[][][][] payload = new byte[getDetailSize()][][][];
        for (int i = 0; i < getDetailSize(); i++) {
            if ((detail_fileds != null) && (detail_fileds[i] != null)) {
                payload[i] = this.details[i].getDetailBytes(detail_fileds[i]);
            } else {
                payload[i] = this.details[i].getDetailBytes(null);
            }
        }
        return payload;
    }

    /**
     * Prefixes each line with level tabs; null values and null details print as [NULL], and each
     * other value is followed by its runtime class.
     */
    public String toString() {
        StringBuilder tmp = new StringBuilder();
        String level_str = "";
        String space = " ";
        for (int j = 0; j < this.level; j++) {
            level_str = level_str + "\t";
        }
        tmp.append(level_str).append("======= data ======").append("\n");
        for (int i = 0; (this.data != null) && (i < this.data.length); i++) {
            tmp.append(level_str).append(this.data[i].name).append(space);
            if (this.data[i].value != null) {
                tmp.append(this.data[i].value).append(space)
                        .append(this.data[i].value.getClass())
                        .append("\n");
            } else {
                tmp.append("[NULL]").append("\n");
            }
        }
        for (int i = 0; (this.details != null) && (i < this.details.length); i++) {
            if (this.details[i] != null) {

                tmp.append(level_str).append(this.details[i].toString())
                        .append("\n");
            } else {
                tmp.append(level_str).append("[NULL]").append("\n");
            }
        }
        return tmp.toString();
    }
}
