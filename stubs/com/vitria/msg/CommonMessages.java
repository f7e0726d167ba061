// Stands in for the integration-server host's API (not available here): only the members bw calls.
package com.vitria.msg;

import com.vitria.fc.diag.DefaultLogger;

public class CommonMessages {
    public static void logGenericTrace(String text) { DefaultLogger.consoleLogger().log(text); }
}
