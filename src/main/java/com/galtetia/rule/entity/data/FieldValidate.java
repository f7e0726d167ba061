/*
 * Wraps a single IValidator chosen by a type name. The constructor picks the implementation and
 * then passes the configured values to it, in that order. Errors in either step are logged instead
 * of thrown, so a failed setup can leave getValidator returning null.
 */
package com.galtetia.rule.entity.data;

import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.validate.IValidator;
import com.galtetia.common.validate.NumberCompareValidator;
import com.galtetia.common.validate.NumberRangeValidator;
import com.galtetia.common.validate.PatternValidator;
import com.galtetia.rule.entity.Rule;

public class FieldValidate extends Rule {
    private static final long serialVersionUID = 1L;
    /**
     * 自身特有属性
     */
    private IValidator validator;

    public IValidator getValidator() {
        return this.validator;
    }

    /**
     * 构造方法
     *
     * @param type   TYPE
     * @param values VALUES
     * @param remark 未使用
     */
    public FieldValidate(String type, String values, String remark) {
        // type must not be null, because it is dereferenced before any check. The three built-in
        // names are matched ignoring case.
        if (type.equalsIgnoreCase("pattern")) {
            this.validator = new PatternValidator();
        }
        else if (type.equalsIgnoreCase("range")) {
            this.validator = new NumberRangeValidator();
        }
        else if (type.equalsIgnoreCase("compare")) {
            this.validator = new NumberCompareValidator();
        }
        else {
            // Any other name is loaded by reflection after appending "Validator". For example,
            // type "com.x.Date" loads class com.x.DateValidator, which needs a public no-argument
            // constructor.
            try {
                this.validator = (IValidator) Class.forName(type + "Validator").newInstance();
            }
            catch (InstantiationException e) {
                DefaultLogger.logE(e, "Validator Init Failed");
            }
            catch (IllegalAccessException e) {
                DefaultLogger.logE(e, "Validator Init Failed");
            }
            catch (ClassNotFoundException e) {
                DefaultLogger.logE(e, "Validator Init Failed");
            }
        }
        // When loading failed above, validator is still null here. The resulting exception is
        // caught and logged by this block, like any error thrown by setValues.
        try {
            this.validator.setValues(values);
        }
        catch (Exception e) {
            DefaultLogger.logE(e, "Validator Init Failed");
        }
    }
}
