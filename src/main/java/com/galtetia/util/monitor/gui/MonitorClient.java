/*
 * Runs a desktop monitor. main loads common settings and the look and feel, builds the client, and
 * then starts a TCP subscriber that is given the client as its event listener. The constructor
 * places a tray icon with view and exit menu items when the platform has a system tray. onEvent
 * keeps the newest 100 events, newest first, in the shared static recentEvents list. It then
 * refreshes the main dialog if that is showing, shows a tray balloon built from selected
 * parameters, and opens a modal alert dialog when dialog mode is on.
 */
package com.galtetia.util.monitor.gui;

import com.galtetia.common.Common;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.logger.NoLogger;
import com.galtetia.util.monitor.notify.TransportObject;
import com.galtetia.util.monitor.subscriber.EventListener;
import com.galtetia.util.monitor.subscriber.TCPSub;

import java.awt.AWTException;
import java.awt.Frame;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.ActionListener;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.UIManager;

/**
 * 모니터 클라이언트.
 * <p/>
 * 구독자가 받은 알림을 트레이 아이콘을 띄어 사용자에게 보여주고,
 * 상세정보 및 최근 발생한 알림 이력을 같이 보여준다.
 */
public class MonitorClient implements EventListener {
	public static ResourceBundle messageBundle;
	public static TCPSub tcpSubscriber;
	/**
	 * Shared by all instances; onEvent inserts newest at index 0 and caps the size at 100.
	 */
	public static Vector recentEvents = new Vector();

	/**
	 * Null until the tray view item is first used; afterwards the view listener reuses it.
	 */
	MainDialog mainDialog;

	private TrayIcon trayIcon = null;
	/**
	 * True forces a modal alert dialog for every event.
	 */
	private boolean dialogEnabled = false;

	// 국제화 설정.
	static {
		// Only "ko", in any case, selects Korean; every other language, including "en", falls back
		// to English.
		String userLanguage = System.getProperty("user.language");
		Locale current;
		if (userLanguage.equalsIgnoreCase("ko")) {
			current = Locale.KOREAN;
		} else if (userLanguage.equalsIgnoreCase("en")) {
			current = Locale.ENGLISH;
		} else {
			current = Locale.ENGLISH;
		}
		// Resolved once when the class loads, before main or any instance uses the menu or alert
		// strings.
		MonitorClient.messageBundle = ResourceBundle.getBundle(Messages.class.getName(), current);
	}

	/**
	 * 메인.
	 */
	public static void main(String[] args) {
		boolean dialog = false;

		try {
			Common.init();

			// If init or this read throws, dialog stays false and the look and feel is not set,
			// but startup continues.
			dialog = Common.getPropertyBoolean("common.monitor.dialog");

			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Throwable t) {
			try {
				DefaultLogger.logE(t, t.getMessage());
			} catch (Exception e) {
				// A NoLogger is installed when even logging the startup failure throws.
				DefaultLogger.setLogger(new NoLogger());
			}
		}

		// The client must exist first because the subscriber receives it as its event listener.
		MonitorClient monitorMain = new MonitorClient(dialog);
		tcpSubscriber = new TCPSub(monitorMain);
		tcpSubscriber.runWorkers();
	}

	/**
	 * 생성자.
	 */
	private MonitorClient(boolean dialog) {
		if (SystemTray.isSupported()) {
			SystemTray tray = SystemTray.getSystemTray();
			// The image is a classpath resource bundled next to this class.
			Image image = Toolkit.getDefaultToolkit().getImage(getClass().getResource("/com/galtetia/util/monitor/gui/owl.gif"));

			PopupMenu popup = new PopupMenu();
			ActionListener showListener = new MonitorClientViewListener(this);
			MenuItem defaultItem = new MenuItem(messageBundle.getString("view.menu"));
			defaultItem.setEnabled(true);
			defaultItem.addActionListener(showListener);
			popup.add(defaultItem);

			// Exit Item.
			MenuItem item = new MenuItem(messageBundle.getString("exit.menu"));
			item.addActionListener(new ExitActionListener(this));
			popup.add(item);

			// The popup holds two items in order: view, which opens the main dialog, and exit,
			// which ends the process.
			trayIcon = new TrayIcon(image, "ISM Monitor Client", popup);
			trayIcon.setImageAutoSize(true);
			try {
				tray.add(trayIcon);
			} catch (AWTException exception) {
				DefaultLogger.logE(exception, "TrayIcon could not be added.");
			} catch (Exception e) {
				DefaultLogger.logE(e, "TrayIcon could not be added.");
			}

			// With a tray, the property decides dialog mode, and it does so even if adding the
			// icon failed.
			dialogEnabled = dialog;

		} else {
			DefaultLogger.logE("System tray is currently not supported.");

			// Without a tray there is no icon, so dialogs are forced on to keep alerts visible.
			dialogEnabled = true;
		}
	}

	/**
	 * 이벤트 받을 시.
	 * <p/>
	 * 트레이 아이콘에 알림을 띄운다.
	 * ISM Common 프로퍼티에 <code>common.monitor.dialog=true</code>
	 * 가 설정되어 있거나 시스템 트레이를 쓸 수 없다면 Modal 대화상자로 띄어 준다.
	 */
	public void onEvent(TransportObject event) {
		String[] parameterNames = event.getParameterNames();
		MonitorClient thisClient = this;
		String severity = "";
		boolean recovered = false;

		// 알림 이벤트를 Cache에 보관.
		TransportObject transportObj = event;
		// The tail is trimmed before the head insert, so at 100 entries the oldest is dropped and
		// the size returns to 100.
		while (recentEvents.size() >= 100) {
			recentEvents.remove(recentEvents.size() - 1);
		}
		recentEvents.add(0, transportObj);

		// Refreshes only a dialog that exists and is showing; a hidden dialog is refreshed when it
		// is next opened.
		if (thisClient.mainDialog != null && thisClient.mainDialog.isVisible())
			thisClient.mainDialog.refreshList();

		// 발생한 이벤트의 정보를 추출하여 토스트에 띄어 준다.
		StringBuffer sb = new StringBuffer();
		// Only message, host name and error component name go into the balloon, one "name:value"
		// line each, in the event's parameter order.
		for (int i = 0; i < parameterNames.length; i++) {
			if ("message".equals(parameterNames[i])) {
				sb.append(parameterNames[i]).append(":").append(transportObj.getValue(parameterNames[i])).append("\n");
			} else if ("host name".equals(parameterNames[i])) {
				sb.append(parameterNames[i]).append(":").append(transportObj.getValue(parameterNames[i])).append("\n");
			} else if ("error component name".equals(parameterNames[i])) {
				sb.append(parameterNames[i]).append(":").append(transportObj.getValue(parameterNames[i])).append("\n");
			}

			if ("recovered".equals(parameterNames[i])) {
				// Assumes a Boolean value; when no recovered parameter exists, recovered stays
				// false.
				recovered = ((Boolean) transportObj.getValue(parameterNames[i])).booleanValue();
			}

			if ("severity".equals(parameterNames[i])) {
				severity = (String) transportObj.getValue("severity");
			}
		}

		// 파라미터에 회복 여부가 있을 때만 회복되었다는 알림을 보여준다. 그렇지 않으면 실패로 간주한다.
		// 시스템 트레이를 쓸 수 없으면 트레이 아이콘이 없다.
		if (trayIcon != null) {
			// Not recovered with severity exactly "ERROR" (case-sensitive) gives an error balloon.
			// Any other severity, including the empty default, gives a warning. A recovered event
			// always gives info.
			if (!recovered) {
				if ("ERROR".equals(severity)) {
					trayIcon.displayMessage(messageBundle.getString("alert.error"), sb.toString(), TrayIcon.MessageType.ERROR);
				} else {
					trayIcon.displayMessage(messageBundle.getString("alert.warning"), sb.toString(), TrayIcon.MessageType.WARNING);
				}
			} else {
				trayIcon.displayMessage(messageBundle.getString("alert.info"), sb.toString(), TrayIcon.MessageType.INFO);
			}
		}

		// 이벤트 대화상자를 보여줄 것이면, 대화상자를 같이 띄어 준다.
		if (dialogEnabled) {
			// Modal with a new owner frame, so setVisible blocks this call until the user closes
			// the dialog.
			AlertDialog alertDlg = new AlertDialog(new Frame(), true);
			alertDlg.setObject(transportObj);
			alertDlg.setVisible(true);
		}
	}

}
