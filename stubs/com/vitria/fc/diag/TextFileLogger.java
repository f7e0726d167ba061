// Stands in for the integration-server host's API (not available here): only the members bw calls.
package com.vitria.fc.diag;

import java.io.PrintStream;

/** The host's trace log: lines go to a stream (the console by default). */
public class TextFileLogger {
    private final PrintStream out;
    public TextFileLogger(PrintStream out) { this.out = out; }
    public synchronized void log(String line) { out.println(line); }
}
