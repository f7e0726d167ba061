/*
 * Polls and reloads key=value settings from the file named by the monitor.sms.message.file system
 * property. Every 30 seconds it compares the file's modification time with the last one seen. When
 * the time has advanced, it feeds each non-comment line through parseLine into a shared static
 * table. It then copies type.length and host.length into public static fields that FileNotifier
 * reads for its column widths.
 */
package com.galtetia.util.monitor.notify;

import com.galtetia.common.logger.DefaultLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

public final class MessageFileWatcher implements Runnable {

	public static int hostLength = 10;
	/**
	 * Modification time of the last load; a missing file reports 0, so nothing loads until the
	 * file exists.
	 */
	private static long lastModified = 0;
	
	private static String messageFile = System.getProperty(
			"monitor.sms.message.file");

	/**
	 * Created on first reload and never cleared, so a key removed from the file keeps its last
	 * value.
	 */
	private static Hashtable settings = null;
	
	private static int pollInterval = 30 * 1000;
	
	public static int typeLength = 10;

	public final void run() {
		// Errors other than interruption are logged and the loop continues; an
		// InterruptedException ends the thread.
		while (true)
			try {
				if (isFileModified()) {
					if (settings == null)
						settings = new Hashtable();
					try {
						File file = null;
						if ((file = new File(messageFile)).exists()) {
							BufferedReader reader = new BufferedReader(
									new InputStreamReader(new FileInputStream(
											file)));

							String line = null;
							while ((line = reader.readLine()) != null) {
								if (line.trim().startsWith("#"))
									continue;

								if (line != null && line.trim().length() > 0) {
									ConfigEntry entry = parseLine(line);
									if (entry != null)
										settings.put(entry.key, entry.value);
								}
							}
						}
					} catch (Exception e) {
						DefaultLogger.logE(e, e.getMessage());
					}
					Object obj = null;
					// A non-numeric value throws here, and the outer catch logs it, skipping the
					// remaining keys until the file changes again.
					if ((obj = settings.get("type.length")) != null)
						typeLength = Integer.parseInt(obj.toString());
					if ((obj = settings.get("item.length")) != null)
						Integer.parseInt(obj.toString());
					if ((obj = settings.get("message.length")) != null)
						Integer.parseInt(obj.toString());
					if ((obj = settings.get("host.length")) != null)
						hostLength = Integer.parseInt(obj.toString());

					if ((obj = settings.get("start.message")) != null)
						obj.toString();
					if ((obj = settings.get("stop.message")) != null)
						obj.toString();
					if ((obj = settings.get("overflow.message")) != null)
						obj.toString();
				}

				Thread.sleep(pollInterval);
			} catch (Exception e) {
				if (!(e instanceof InterruptedException))
					DefaultLogger.logE(e, "ERROR DURING CHECKING MESSAGE FILE");
				else
					return;
			}
	}

	private static boolean isFileModified() {
		File file = null;
		try {
			DefaultLogger.logN(messageFile);
			file = new File(messageFile);
			long timeStamp = 0;
			if ((timeStamp = file.lastModified()) - lastModified > 0) {
				lastModified = timeStamp;
				return true;
			}
		} catch (Exception e) {
			DefaultLogger.logE(e, e.getMessage());
		}
		return false;
	}

	/**
	 * Splits at the first '=', so "a = b=c" gives key "a" and value "b=c"; a line without '=' or
	 * with a blank key yields null.
	 */
	private static final ConfigEntry parseLine(String line) {
		int pos = line.indexOf('=');
		if (pos == -1)
			return null;

		String key = line.substring(0, pos);
		String value = line.substring(pos + 1);
		if (key.trim().length() <= 0)
			return null;
		ConfigEntry entry = new ConfigEntry(null);
		entry.key = key.trim();
		entry.value = value.trim();

		return entry;
	}
}
