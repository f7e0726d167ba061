// Stands in for the integration-server host's API (not available here): only the members bw calls.
package com.vitria.diag;

import com.vitria.fc.diag.DefaultLogger;
import com.vitria.fc.diag.TextFileLogger;

public class DiagLoggerManager {
    public static TextFileLogger consoleLogger() { return DefaultLogger.consoleLogger(); }
}
