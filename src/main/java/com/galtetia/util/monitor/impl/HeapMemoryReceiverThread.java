/*
 * Thread that, when run, builds a UDP receiver from the common.notifier.host and
 * common.notifier.port properties, stores it in the monitor's receiver field, registers the
 * listener on it and then calls receive.
 */
package com.galtetia.util.monitor.impl;

import com.galtetia.common.Common;
import com.galtetia.common.util.udp.UDPReceiver;

final class HeapMemoryReceiverThread extends Thread
{
    private HeapMemoryMonitor monitor;
    
    private HeapMemoryMonitor listener;
    
    public HeapMemoryReceiverThread(HeapMemoryMonitor monitor, HeapMemoryMonitor listener)
    {
        this.monitor = monitor;
        this.listener = listener;
    }

    public final void run()
    {
        String ip = Common.getProperty("common.notifier.host");

        int port = Common.getPropertyInt("common.notifier.port");
        
        // The receiver is assigned to the monitor before receive is called, so the monitor holds a
        // reference to it while receiving runs.
        monitor.receiver = new UDPReceiver(ip, port);
        monitor.receiver.addEventListener(listener);
        monitor.receiver.receive();
    }
}
