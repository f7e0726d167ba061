/*
 * Describes one notifier: its type, class name, host, port, queue, auto-start flag and an ordered
 * list of name/value properties built up by addProperty. The no-argument constructor gives type 0,
 * while NOTIFIER_CUSTOM holds 1.
 */
package com.galtetia.util.monitor.bean;

import com.galtetia.common.util.NameValue;

import java.io.Serializable;

/**
 * 통보 메커니즘과 관련된 정보를 가진 Bean. 구현.<br>
 */
public class NotifierBean implements Serializable {
	public static final long serialVersionUID = 1L;
	public static int NOTIFIER_CUSTOM = 1;
	private boolean _autostart = false;
	private int _notifierType, _port;
	private NameValue[] _properties;
	private String _class, _host, _name, _queue;
	
	public NotifierBean() {
		this(0);
	}

	public NotifierBean(int type) {
		_notifierType = type;
	}

	/**
	 * Each call copies the list into an array one slot longer and puts the new pair last. For
	 * example, with two properties stored, a length-3 array is made and the pair lands at index 2.
	 * Names are not checked, so adding a name twice keeps both entries.
	 */
	public void addProperty(String name, String value) {
		NameValue nv = new NameValue(name, value);
		int idx = 0;

		if (_properties == null) {
			_properties = new NameValue[1];
		} else {
			NameValue[] newProps = new NameValue[_properties.length + 1];
			System.arraycopy(_properties, 0, newProps, 0, _properties.length);

			idx = _properties.length;
			_properties = newProps;
		}
		
		_properties[idx] = nv;
	}

	public boolean autoStart() {
		return _autostart;
	}

	public String getClassName() {
		return _class;
	}

	public String getHost() {
		return _host;
	}

	public String getName() {
		return _name;
	}

	public int getPort() {
		return _port;
	}
	
	/**
	 * Null until the first addProperty call.
	 */
	public NameValue[] getProperties() {
		return _properties;
	}

	public String getQueue() {
		return _queue;
	}

	public int getType() {
		return _notifierType;
	}

	public void setAutoStart(boolean autoStart) {
		_autostart = autoStart;
	}

	public void setClassName(String className) {
		_class = className;
	}

	public void setHost(String host) {
		_host = host;
	}

	public void setName(String name) {
		_name = name;
	}

	public void setPort(int port) {
		_port = port;
	}

	public void setQueue(String queue) {
		_queue = queue;
	}

	public void setType(int notifierType) {
		_notifierType = notifierType;
	}
}
