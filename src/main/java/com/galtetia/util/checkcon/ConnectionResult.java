/*
 * Carries one monitored system's connection check outcome: the system, one success flag per
 * application entry, the exceptions from the check, and the application type that chose the
 * checker.
 */
package com.galtetia.util.checkcon;

import com.galtetia.rule.entity.AppSystem;

import java.io.Serializable;

public class ConnectionResult implements Serializable {
    public static final long serialVersionUID = 1L;

    public AppSystem as;

    public boolean[] succeededs;

    public Exception[] ex;

    public int appType;

    public ConnectionResult(AppSystem as, boolean[] succeededs,
                            Exception[] ex, int appType) {
        this.as = as;
        this.succeededs = succeededs;
        this.ex = ex;
        this.appType = appType;
    }
}
