// Stands in for the integration-server host's API (not available here): only the members bw calls.
package com.vitria.msg;

public class FlowMessages {
    public static String createConnectFailed(String subName, String queueName) {
        return "subscriber " + subName + " failed to connect to " + queueName;
    }
    public static void logSubNameConnected(String queueName, String subName) {
        CommonMessages.logGenericTrace("subscriber " + subName + " is already connected to " + queueName);
    }
}
