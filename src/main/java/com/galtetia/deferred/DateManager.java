/*
 * Contract for computing the business date that follows a given one.
 */
package com.galtetia.deferred;

public interface DateManager {
    public String next(String lastBizDate, String dateFormat);
}
