// Stands in for the integration-server host's API (not available here): only the members bw calls.
package com.vitria.fc.diag;

public class DefaultLogger {
    public static int traceLevelProcessModel_ = Integer.getInteger("trace.processmodel", 0);
    private static final TextFileLogger console = new TextFileLogger(System.out);
    public static TextFileLogger consoleLogger() { return console; }
}
