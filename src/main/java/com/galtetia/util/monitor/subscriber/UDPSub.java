/*
 * Logs notifications received over multicast UDP. For each notifier with a non-blank host, main
 * joins that multicast group on its port and receives datagrams forever. It deserializes each
 * datagram and logs every parameter.
 */
package com.galtetia.util.monitor.subscriber;

import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;
import com.galtetia.util.monitor.Configurator;
import com.galtetia.util.monitor.bean.NotifierBean;
import com.galtetia.util.monitor.notify.TransportObject;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

public class UDPSub {

	public static void main(String[] args) {
	    // The instance exists only for its constructor, which loads configuration before
	    // getNotifiers is read.
	    UDPSub sub = new UDPSub();

	    NotifierBean[] notifiers = Configurator.getNotifiers();
	    for (int idx = 0; idx < notifiers.length; idx++){
			String host = notifiers[idx].getHost();
			int port = notifiers[idx].getPort();
			if (host != null && host.trim().length() > 0){
				try {
					MulticastSocket socket = new MulticastSocket(port);
					InetAddress address = InetAddress.getByName(host);
					socket.joinGroup(address);
				    if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
				        DefaultLogger.logN("join to group[" + address.toString() + "][" + port + "]");

					// This loop ends only by an exception, so the next notifier is joined only
					// after the current one fails.
					while(true){
					    // A datagram longer than 1024 bytes is truncated to the buffer size.
					    byte[] buf = new byte[1024];
					    DatagramPacket recv = new DatagramPacket(buf, buf.length, address, port);
					    socket.receive(recv);
					    if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
					        DefaultLogger.logN("received notification");

					    // getData returns the whole buffer, not just the recv.getLength() bytes
					    // received.
					    logNotification(recv.getData());
					}
				} catch (Exception e) {
					DefaultLogger.logE(e, "failed to initialize listener");
				}
			}
	    }
	}

	public UDPSub(){
		try {
			Configurator.configure("");
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to init configuration");
		}
	}
	/**
	 * log received notification
	 * @param bytes received bytes
	 */
	private static void logNotification(byte[] bytes){
		TransportObject bean = (TransportObject)Utility.getObject(bytes);
	    String[] names = bean.getParameterNames();
	    for (int idx = 0; idx < names.length; idx++){
	        if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
	            DefaultLogger.logN(names[idx] + ":" + bean.getValue(names[idx]));
	    }
        if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
            DefaultLogger.logN("----------------------------------------");
	}
}
