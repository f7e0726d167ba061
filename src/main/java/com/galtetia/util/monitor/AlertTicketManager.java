/*
 * Keeps, per component name, the alerts that are currently open, so that repeated detections of
 * the same alert can be suppressed. issueTicket finds the component's vector in the issued map and
 * matches on alert id. It then adds a new ticket, replaces an existing one once its duration
 * window has passed, or, when the alert reports recovery, moves it to history through
 * archiveTicket and removes it. findTicket reads the same map without changing it. History holds
 * at most 100 recovered alerts per component and is rewritten whole to history.db after each
 * archive.
 */
package com.galtetia.util.monitor;

import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;
import com.galtetia.util.monitor.bean.AlertBean;

import java.io.FileOutputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 중복 알람 최소화 하기 위해 기존 알람의 발생상태 정보를 담고 있는 class
 */
public final class AlertTicketManager {
	private static AlertTicketManager instance;
	private static Object lock = new Object();

	/**
	 * Both the null check and the creation happen under the lock, so concurrent first calls
	 * produce a single instance.
	 */
	public static AlertTicketManager getInstance() {
		synchronized (AlertTicketManager.lock) {
			if (AlertTicketManager.instance == null) {
				AlertTicketManager.instance = new AlertTicketManager();
			}
		}
		return AlertTicketManager.instance;
	}

	/**
	 * Maps a component name to a Vector of recovered alerts, oldest first; it is written only by
	 * archiveTicket.
	 */
	private Hashtable history = new Hashtable();
	/**
	 * Maps a component name to a Vector of open tickets. The local boolean of the same name in
	 * issueTicket shadows this field, which is why the field is reached through this.
	 */
	private Hashtable issued = new Hashtable();

	private String historyFile = "history.db";

	private AlertTicketManager() {
		try {
			if (this.issued == null) {
				this.issued = new Hashtable();
			}
		} catch (Exception e) {
			this.issued = new Hashtable();
		}
	}

	/**
	 * 티켓이 발행되었는지 검색후 없으면 신규티켓을 등록한다.
	 * 
	 * @param alert
	 *            탐지된 알람
	 * @return 티켓이 신규 등록, 갱신 또는 복구되었으면 true
	 */
	public final boolean issueTicket(AlertBean alert) {
		String component = alert.getEComponentName();
		String alertId = alert.getId();

		Vector<AlertBean> tickets;
		boolean issued = false;
		boolean found = false;
		// An unknown component starts with an empty vector, which the put at the end stores unless
		// the recovery path returns first.
		tickets = (Vector<AlertBean>) this.issued.get(component);
		if (tickets == null) {
			tickets = new Vector<AlertBean>();
		}
		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
			DefaultLogger.logV("check ticket[" + component + "," + alertId + " is already issued [" + tickets.size() + "]");
		}

		// The length is captured once; this is safe because the only removal returns immediately
		// afterwards.
		int length = tickets.size();
		for (int i = 0; i < length; i++) {
			AlertBean ticket = tickets.get(i);
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
				DefaultLogger
						.logV("compare ticket with old[" + ticket.getId() + "," + alertId + "is already issued[" + component + "]");
			}
			if (ticket.getId().equals(alertId)) {
				if (alert.recovered()) {
					if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
						DefaultLogger.logT("ticket[" + component + "," + alertId + "is recovered");
					}
					// The incoming recovered alert, not the stored ticket, goes to history; the
					// shared vector is edited in place, so no put is needed before returning.
					archiveTicket(alert);
					tickets.remove(i);
					return true;
				} else {
					// Alert 재발행 여부결정
					int duration = alert.getDuration();
					long oldPublishTime = ticket.getLastUpdated();
					long currTime = System.currentTimeMillis();
					long diffTime = currTime - oldPublishTime;
					// With a duration of 60 and a ticket updated 30 s ago, diffTime 30000 is below
					// 60000, so the alert is suppressed (found, not issued); after 70 s it is
					// reissued. A duration of 0 reissues every repeat.
					if (duration != 0 && diffTime < (duration * 1000)) {
						if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
							DefaultLogger.logV("duration [" + duration + "]. gap is under duration [" + diffTime + "]");
						}
						found = true;
					} else {
						if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
							DefaultLogger.logV("old alert update time = " + oldPublishTime + " new alert update time = " + alert.getLastUpdated());
							DefaultLogger.logV("duration [" + duration + "]. gap is over duration [" + diffTime + "]");
						}
						// The new alert replaces the stored one, so its lastUpdated becomes the
						// start of the next suppression window.
						tickets.set(i, alert);
						issued = true;
						found = true;
					}
				}
			}
		}
		// An unmatched alert is appended even when it reports recovery, because the recovery
		// branch runs only on an id match.
		if (!found) {
			tickets.add(alert);
			issued = true;
		}
		if (issued) {
			if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
				DefaultLogger.logT("add ticket[" + component + "," + alertId + "[" + tickets.size() + "]");
			}
		}
		// Stores the vector back so that a newly created list becomes visible to later calls.
		this.issued.put(component, tickets);
		return issued;
	}

	public static void release() {
	}

	/**
	 * 하나의 티켓을 읽어 온다
	 */
	public final AlertBean findTicket(String targetId, String alertId) {
		Vector<AlertBean> tickets;
		tickets = (Vector<AlertBean>) this.issued.get(targetId);
		if (tickets == null) {
			tickets = new Vector<AlertBean>();
		}
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("check ticket[" + targetId + "," + alertId + "is already issued[" + tickets.size() + "]");
		}
		int length = tickets.size();
		for (int i = 0; i < length; i++) {
			AlertBean ticket = tickets.get(i);
			if (ticket.getId().equals(alertId)) {
				return ticket;
			}
		}
		return null;
	}

	/**
	 * 복구된 알람을 이력에 보관하고 이력 전체를 이력 파일에 기록한다. 컴포넌트별 이력은 최대 100개까지 유지한다.
	 * 
	 * @param alert
	 */
	private void archiveTicket(AlertBean alert) {
		String targetId = alert.getEComponentName();
		String alertId = alert.getId();

		// Drops the oldest entries from the front until fewer than 100 remain, so after the add
		// the list holds at most 100.
		Vector<AlertBean> tickets = (Vector<AlertBean>) this.history.get(targetId);
		if (tickets == null) {
			tickets = new Vector<AlertBean>();
		} else if (tickets.size() >= 100) {
			while (tickets.size() >= 100) {
				tickets.remove(0);
			}
		}
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("archive [" + targetId + "," + alertId + "to history. current history size[" + tickets.size() + "]");
		}
		tickets.add(alert);
		this.history.put(targetId, tickets);
		try {
			// Serializes the entire history map through Utility.getBytes and overwrites the file
			// relative to the working directory. On failure the error is only logged and the
			// in-memory history is kept.
			FileOutputStream fout = new FileOutputStream(this.historyFile);
			fout.write(Utility.getBytes(this.history));
			fout.close();
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to flush history data");
		}
	}
}
