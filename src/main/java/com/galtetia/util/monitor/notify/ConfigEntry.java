/*
 * Holds one key and value parsed from a settings line.
 */
package com.galtetia.util.monitor.notify;

final class ConfigEntry {
	public String key;
	public String value;

	ConfigEntry(MessageFileWatcher watcher) {
	}
}
