/*
 * Maps one field into a field group and turns the short letter flags from configuration into ints
 * and booleans when it is built. Key type, length type, input/output type and filter type are all
 * decided once in the constructor and only read afterwards. The validation rules are not part of
 * construction and must be attached through setValidates.
 */
package com.galtetia.rule.entity.data;

import com.galtetia.rule.entity.Rule;
import com.galtetia.rule.entity.constant.Constants;

public class FieldGroupMap extends Rule {
    private static final long serialVersionUID = 1L;
    /**
     * 自身特有属性
     */
    private String fieldId;
    private int index;
    private int offset;
    private int diffValue;
    private int keyType;
    private boolean isNull;
    private boolean isSql;
    private FieldValidate validates[];
    /**
     * The initial 2 is the value kept when no length type is given.
     */
    private int lengthFieldType = 2;

    //是否被过虑,0代表不过虑,1代表包含,2代表排除
    private int filterType;

    //是否为输入,false为输出,如果inoutType=2,表示输入输出都可
    private boolean isIn;
    private int inoutType;

    /**
     * 构造方法
     *
     * @param index
     * @param fieldId      FIELD_ID
     * @param offset
     * @param diffValue
     * @param keyType      Y 普通键, U 更新键
     * @param isNull
     * @param isSql
     * @param lengthType   T, P, F, R
     * @param inoutFlag    I 输入, O 输出, B 都可
     * @param filterFlag   I 包含, E 排除
     */
    public FieldGroupMap(int index, String fieldId, int offset, int diffValue, String keyType, String isNull, String isSql, String lengthType, String inoutFlag, String filterFlag) {
        // Only fieldId is trimmed; other strings are compared exactly as given.
        if (fieldId != null) {
            this.fieldId = fieldId.trim();
        }
        this.index = index;
        this.offset = offset;
        this.diffValue = diffValue;

        // Key flags match case-insensitively: "y" gives KEY_NORMALKEY and "u" gives KEY_UPDATEKEY.
        // Null and any other letter leave KEY_NOTKEY.
        this.keyType = Constants.KEY_NOTKEY;
        if (keyType != null) {
            if (keyType.equalsIgnoreCase("Y")) {
                this.keyType = Constants.KEY_NORMALKEY;
            }
            else if (keyType.equalsIgnoreCase("U")) {
                this.keyType = Constants.KEY_UPDATEKEY;
            }
            else {
                this.keyType = Constants.KEY_NOTKEY;
            }
        }

        // Only an exact uppercase "Y" sets these flags. Null, "y" and "N" all leave them false.
        if (isNull != null) {
            this.isNull = isNull.equals("Y");
        }

        if (isSql != null) {
            this.isSql = isSql.equals("Y");
        }

        // Unlike the key flag, this match is case-sensitive, so "t" falls into the else branch and
        // gives 2. The codes are T=0, P=1, F=3, R=4, and 2 for anything else or null.
        if (lengthType != null) {
            if (lengthType.equals("T")) {
                this.lengthFieldType = 0;
            }
            else if (lengthType.equals("P")) {
                this.lengthFieldType = 1;
            }
            else if (lengthType.equals("F")) {
                this.lengthFieldType = 3;
            }
            else if (lengthType.equals("R")) {
                this.lengthFieldType = 4;
            }
            else {
                this.lengthFieldType = 2;
            }
        }

        // isIn is false only for an exact "O". Null, "I", "B" and unknown values all give true.
        // inoutType is 1 for O, 2 for B and 0 otherwise, so "B" counts as input as well.
        if (inoutFlag == null || inoutFlag.equals("I")) {
            this.isIn = true;
            this.inoutType = 0;
        }
        else if (inoutFlag.equals("O")) {
            this.isIn = false;
            this.inoutType = 1;
        }
        else if (inoutFlag.equals("B")) {
            this.isIn = true;
            this.inoutType = 2;
        }
        else {
            this.isIn = true;
            this.inoutType = 0;
        }

        // Matching is case-insensitive. Null skips the block and leaves the int default 0, the
        // same as an unknown flag.
        if (filterFlag != null) {
            if ("I".equalsIgnoreCase(filterFlag)) {
                this.filterType = 1;
            }
            else if ("E".equalsIgnoreCase(filterFlag)) {
                this.filterType = 2;
            }
            else {
                this.filterType = 0;
            }
        }

    }

    /**
     * @return 是否被过虑,0代表不过虑,1代表包含,2代表排除
     */
    public int getFilterType() {
        return this.filterType;
    }

    public int getDiffValue() {
        return this.diffValue;
    }

    public String getFieldId() {
        return this.fieldId;
    }

    public int getIndex() {
        return this.index;
    }

    public int getOffset() {
        return this.offset;
    }

    public int getKeyType() {
        return this.keyType;
    }

    public boolean isNull() {
        return this.isNull;
    }

    public boolean isSql() {
        return this.isSql;
    }

    /**
     * Returns null until setValidates has been called.
     */
    public FieldValidate[] getValidates() {
        return this.validates;
    }

    public void setValidates(FieldValidate validates[]) {
        this.validates = validates;
    }

    public int getLengthFieldType() {
        return this.lengthFieldType;
    }

    public boolean isIn() {
        return this.isIn;
    }


    /**
     * @return 组内输入输出类型：0输入， 1输出，2都可以
     */
    public int getInoutType() {
        return this.inoutType;
    }
}
