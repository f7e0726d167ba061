/*
 * Supervises one ConnectionWorker per configured server and filters the events they deliver.
 * runWorkers starts a worker for each non-blank host, then loops forever, once a second,
 * restarting any slot that is null or whose thread has ended. Workers call dispatchEvent from
 * their own threads. It deserializes the payload, drops events vetoed by an alert, and passes the
 * rest to the listener, or logs their fields when there is none. The alert list is static, so all
 * instances share it.
 */
package com.galtetia.util.monitor.subscriber;

import com.galtetia.common.Common;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;
import com.galtetia.util.monitor.Configurator;
import com.galtetia.util.monitor.bean.AlertBean;
import com.galtetia.util.monitor.bean.ServerBean;
import com.galtetia.util.monitor.notify.TransportObject;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Date;

/**
 * TCP Subscriber. receive realtime notifications from ISMMonitor.
 *
 */
public class TCPSub {

	/**
	 * event listener
	 */
	private EventListener listener;

	/**
	 * workers
	 */
	private ConnectionWorker[] workers = null;
	/**
	 * servers
	 */
	private ServerBean[] servers = null;

	/**
	 * alerts
	 */
	private static AlertBean[] alerts;

	/**
	 * @param args args
	 */
	public static void main(String[] args) {
		try {
			Common.init();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// With a null listener, dispatchEvent logs each received event's fields instead.
		TCPSub sub = new TCPSub(null);
		sub.runWorkers();
	}

	/**
	 * constructor. take configuration at default location
	 * @param listener event listener
	 */
	public TCPSub(EventListener listener){
		try {
			Configurator.configure("");
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to init configuration");
		}
		this.listener = listener;
	}
	/**
	 * run workers. this method will use configuration file.(not thread safe)
	 */
	public final void runWorkers(){
		this.servers = Configurator.getServers();
		// servers and workers are kept index-aligned; addWorker and removeWorkerAt preserve that
		// pairing.
		this.workers = new ConnectionWorker[this.servers.length];
		for (int idx = 0; idx < this.workers.length; idx++){
			String host = this.servers[idx].getHost();
			int port = this.servers[idx].getPort();
		    if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
		        DefaultLogger.logN("register to " + host + "." + port);

			// Blank hosts are skipped here and leave a null slot, but the loop below starts a
			// worker for every null slot without this check.
			if (host != null && host.trim().length() > 0){
				try {
					startWorker(idx, host, port);
				} catch (Exception e) {
					DefaultLogger.logE(e, "failed to initialize listener");
				}
			}
		}

		// Never returns, so the calling thread stays here; this loop also starts workers for slots
		// added by addWorker.
		while(true){
			for (int idx = 0; idx < this.workers.length; idx++){
				try {
					String host = this.servers[idx].getHost();
					int port = this.servers[idx].getPort();

					// isAlive turns false once run has returned, for example after connect or its
					// retry sleep threw.
					if (this.workers[idx] == null || !this.workers[idx].isAlive()){
						DefaultLogger.logW("listener for " + host + ":" + port + " stopped. run again");
						startWorker(idx, host, port);
					}else{
						DefaultLogger.logN("workers running .. [" + host + ":" + port + "]");
					}
				} catch (Exception e) {
					DefaultLogger.logE(e, "failed to initialize listener");
				}
			}
			try{
				Thread.sleep(1000L);
			}catch(Exception e){
				;
			}
		}
	}

	/**
	 * start worker
	 * @param idx array postion
	 * @param host server host
	 * @param port server port
	 * @throws UnknownHostException on host exception
	 * @throws IOException on io exception
	 */
	private void startWorker(int idx, String host, int port) throws UnknownHostException, IOException{
		ConnectionWorker worker = new ConnectionWorker(this, host, port);
		worker.start();
		this.workers[idx] = worker;
	}

	/**
	 * add worker
	 * @param host server host
	 * @param port servre port
	 */
	public final void addWorker(String host, int port){
		// Grows both arrays by one and records the server in the new last slot, leaving its worker
		// null; the supervision loop in runWorkers starts it.
		if (this.workers == null){
			this.workers = new ConnectionWorker[1];
		}else{
			ConnectionWorker[] temp = new ConnectionWorker[this.workers.length + 1];
			System.arraycopy(this.workers, 0, temp, 0, this.workers.length);
			this.workers = temp;
		}

		if (this.servers == null){
			this.servers = new ServerBean[1];
		}else{
			ServerBean[] temp = new ServerBean[this.servers.length + 1];
			System.arraycopy(this.servers, 0, temp, 0, this.servers.length);
			this.servers = temp;
		}

		// Indexed by workers.length so the new server lines up with the new worker slot, which
		// needs both arrays to have had equal length.
		this.servers[this.workers.length - 1] = new ServerBean();
		this.servers[this.workers.length - 1].setHost(host);
		this.servers[this.workers.length - 1].setPort(port);
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
	        DefaultLogger.logN("add worker for " + host + ":" + port);
	}

	/**
	 * remove worker
	 * @param host server host
	 * @param port server port
	 */
	public final void removeWorker(String host, int port){
		for (int idx = 0; idx < this.servers.length; idx++){
			if (this.servers[idx].getHost().equals(host) &&
					this.servers[idx].getPort() == port){
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
			        DefaultLogger.logN("remove worker for " + host + ":" + port);
				removeWorkerAt(idx);
			}
		}
	}

	/**
	 * remove worker
	 * @param position position in worker array
	 */
	private void removeWorkerAt(int position){
		// make new array
		ServerBean[] newServers = new ServerBean[this.servers.length - 1];
		// Sized from servers.length, relying on workers having the same length.
		ConnectionWorker[] newConWorkers = new ConnectionWorker[this.servers.length - 1];

		int newIdx = 0;
		for (int oldIdx = 0; oldIdx < this.servers.length; oldIdx++){
			if (oldIdx == position) {
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
			        DefaultLogger.logN("interrupt worker thread ");
				// close socket
				if (this.workers[oldIdx] != null) {
					// The flag ends the worker's loops at their next check, and interrupt wakes it
					// from the one-minute retry sleep; a read blocked on a socket is not woken by
					// interrupt.
					this.workers[oldIdx].requestStop();
					this.workers[oldIdx].interrupt();
				}
			} else{
				newServers[newIdx] = this.servers[oldIdx];
				newConWorkers[newIdx++] = this.workers[oldIdx];
			}
		}

		// copy array
		this.servers = newServers;
		this.workers = newConWorkers;
	}

	/**
	 * receive socket events. pass socket stream.
	 * @param data data
	 */
	public final void dispatchEvent(byte[] data){
		// Runs on the calling worker's thread, so several workers may be in here at once.
		TransportObject bean = (TransportObject)Utility.getObject(data);

		// The first event loads alerts through reloadAlerts; later changes to the alert file apply
		// only after another reloadAlerts call.
		if (alerts == null) reloadAlerts();
		for (int idx = 0; idx < alerts.length; idx++){
			boolean interested = alerts[idx].isInterested();
			String id = alerts[idx].getId();
			String eventId = (String)bean.getValue("id");
			String errorMessage = (String)bean.getValue("message");

			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
				DefaultLogger.logN("received event : " + bean.getValue("id") + ", " + bean.getValue("error component name") + ", compare " + id + " : " + interested);

			// One alert with the event's id and interested false drops the whole event; alerts
			// with other ids, or with interested true, let the loop continue.
			if (id.equals(eventId) && !interested) {
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
					DefaultLogger.logN("this alert is not interested - " + id + " " + errorMessage);
				return;
			}
		}

		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
			DefaultLogger.logN("received event : " + bean.getValue("id") + ", " + bean.getValue("error component name"));

		if (this.listener != null){
			this.listener.onEvent(bean);
			return;
		}else{
			String[] names = bean.getParameterNames();
			for (int idx = 0; idx < names.length; idx++){
				Object value = bean.getValue(names[idx]);
				// This value is a Long of milliseconds since the epoch and is logged as a Date.
				if ("last updated".equals(names[idx])){
					value = new Date(((Long)value).longValue());
				}
				DefaultLogger.logN("TCPSub : " + names[idx] + ":" + value);
			}
		}
	}

	/**
	 * reload alerts
	 */
	public static void reloadAlerts(){
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
			DefaultLogger.logN("reload alert from file");

		// Rereads the alert configuration, then replaces the static array that every instance's
		// dispatchEvent reads.
		Configurator.reloadAlerts();
		alerts = Configurator.getAlerts();
	}
}
