/*
 * Default-language ResourceBundle backed by two parallel arrays, where the value at index i in
 * values is the text for the key at index i in names. handleGetObject does a linear search. For an
 * unknown key it logs the miss and returns the key itself, so lookups yield the key text instead
 * of throwing MissingResourceException. getKeys builds a fresh Hashtable on every call, so the
 * enumeration order follows the hash table, not the arrays.
 */
package com.galtetia.util.monitor.gui;

import com.galtetia.common.logger.DefaultLogger;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;

public class Messages extends ResourceBundle {

  /**
   * Adding, removing or reordering a key needs the same change at the same index in values, and in
   * Messages_ko. The alert.component.* keys are the ones ListPanel builds from lowercased
   * component codes.
   */
  private static String[] names = new String[] {
    "type", "component", "threshold", "threshold type", "error component name"
  , "last updated", "host name", "recovered", "message", "clear.label"
  , "refresh.label", "host.label", "port.label", "add.label", "save.label"
  , "remove.label", "file.menu", "close.menu", "edit.menu", "vevent.menu"
  , "cevent.menu", "server.menu", "view.menu", "exit.menu", "listen.check"
  , "alert.label", "alert.A001", "alert.A002", "alert.A003", "alert.A006"
  , "alert.A007", "alert.A008", "alert.A009", "alert.A010", "alert.A011"
  , "alert.A012", "alert.A013", "alert.component.transaction", "alert.component.queue"
  , "alert.component.project", "alert.component.custom", "alert.component.service"
  , "alert.component.chanserv", "alert.component.connector", "alert.component.was"
  , "alert.info", "alert.warning", "alert.error"
  };

  private static String[] values = new String[] {
    "type", "component", "threshold", "threshold type", "error component name"
  , "last updated", "host name", "recovered", "message", "clear"
  , "refresh", "host", "port", "add", "save"
  , "remove", "File", "Close", "Config", "View events"
  , "Config events", "Config servers", "view", "exit", "listen"
  , "alert", "deferred service monitor. when deferred service is not running"
  , "queue monitor. queue event number exceeds threshold"
  , "queue monitor. queue event is not processed over threshold time(sec) period."
  , "system monitor. system is not connectable."
  , "service monitor. online/batch/deferred service error"
  , "project monitor. project is down"
  , "Berv monitor. bserv is down"
  , "transaction monitor. transaction is not finished over threshold time(sec) period"
  , "channel server monitor. channel server data is greater than threshold size(%)"
  , "source connector monitor. source connector is not running."
  , "WAS target system health monitor. check target system is running."
  , "transaction", "queue", "project", "custom", "service"
  , "chanserv", "connector", "was"
  , "Info", "Warning", "Error"
  };

  @Override
  public Enumeration getKeys() {
    Hashtable ret = new Hashtable();
    // A values array shorter than names would make this loop throw ArrayIndexOutOfBoundsException.
    for (int i = 0; i < names.length; i++) {
      ret.put(names[i], values[i]);
    }

    return ret.keys();
  }

  @Override
  protected Object handleGetObject(final String key) {
    for (int i = 0; i < names.length; i++) {
      if (names[i].equals(key)) {
        return values[i];
      }
    }

    // For example, getString("unknown.key") logs the miss and returns "unknown.key".
    DefaultLogger.logE("key [" + key + "] not found");
    return key;
  }
}
