/*
 * Groups the name, host, port, status, message, timestamp and type of one service, all kept as
 * strings.
 */
package com.galtetia.util.monitor.impl;

final class OnlineServiceRecord
{
    String serviceName;
    String serviceHost;
    String servicePort;
    String serviceStatus;
    String serviceMessage;
    String serviceTimestamp;
    String serviceType;
    
    OnlineServiceRecord(OnlineServiceMonitor monitor)
    {
    }
}
