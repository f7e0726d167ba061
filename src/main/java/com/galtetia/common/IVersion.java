/*
 * Contract for printing version information to a log or console.
 */
package com.galtetia.common;

public interface IVersion {
    public void print();

    public void printConsole();

    public void info();

}
