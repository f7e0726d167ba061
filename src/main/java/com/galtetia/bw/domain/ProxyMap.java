/*
 * Keeps named objects in a Hashtable, logging adds and removes at NORMAL level and lookups at
 * VERBOSE level; it also holds a Context supplied through setContext.
 */
package com.galtetia.bw.domain;

import com.galtetia.common.logger.DefaultLogger;

import java.io.Serializable;
import java.util.Hashtable;

import javax.naming.Context;

public class ProxyMap implements Serializable
{
  static private final long serialVersionUID = 1L;

  private Context domain;

  private Hashtable proxies;

  public ProxyMap ()
  {
    proxies = new Hashtable ();
  }

  public void setContext (Context domain)
  {
    this.domain = domain;
  }

  /**
   * Adding under an existing name replaces the earlier object; a null name or object makes
   * Hashtable throw NullPointerException.
   */
  public void addProxy (String name, Object obj)
  {
    if (DefaultLogger.getLevel () >= DefaultLogger.NORMAL)
      DefaultLogger.logN ("add new reference for [" + name + "]");
    proxies.put (name, obj);
  }

  public void removeProxy (String name)
  {
    if (DefaultLogger.getLevel () >= DefaultLogger.NORMAL)
      DefaultLogger.logN ("remove old reference for [" + name + "]");
    proxies.remove (name);
  }

  /**
   * Returns null for an unknown name, and the log line is still written on such a miss.
   */
  public Object getProxy (String name)
  {
    Object obj = proxies.get (name);

    if (DefaultLogger.getLevel () >= DefaultLogger.VERBOSE)
      DefaultLogger.logV ("return old reference for [" + name + "]");

    return obj;
  }
}
