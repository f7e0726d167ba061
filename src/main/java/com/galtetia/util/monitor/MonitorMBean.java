/*
 * Exposes a named monitor through JMX as a dynamic MBean whose attribute values live in a
 * Hashtable. register builds the ObjectName through createObjectName, which also resets that table
 * to status "started" and a formatted lastupdated string, then registers with the platform server.
 * getAttribute and setAttribute read and write the table by name without validation. setStatus and
 * setLastupdated update both their field and the matching table entry. invoke turns the
 * startMonitor and stopMonitor operations into status changes, and getMBeanInfo describes the
 * attributes, constructor and operations by reflection.
 */
package com.galtetia.util.monitor;

import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.util.Utility;
import com.galtetia.util.monitor.bean.AlertGroup;

import java.lang.management.ManagementFactory;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanConstructorInfo;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanNotificationInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.ReflectionException;

public class MonitorMBean implements DynamicMBean {

	private static String startedStatus = "started";
	/**
	 * The value that stopMonitor writes as status.
	 */
	public static String stoppedStatus = "stopped";
	private Date lastUpdated;

	private String name;
	private String status;
	/**
	 * Backing store for every attribute served through the DynamicMBean interface;
	 * createObjectName replaces it during registration.
	 */
	@SuppressWarnings("rawtypes")
	private Hashtable attributes = new Hashtable();

	public MonitorMBean(String name) {
		this.name = name;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see javax.management.DynamicMBean#getAttribute(java.lang.String)
	 */
	@Override
	public Object getAttribute(String attributeName) throws AttributeNotFoundException, MBeanException, ReflectionException {
		// An unknown name yields null rather than an AttributeNotFoundException.
		return attributes.get(attributeName);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see javax.management.DynamicMBean#getAttributes(java.lang.String[])
	 */
	@Override
	@SuppressWarnings("rawtypes")
	public AttributeList getAttributes(String[] attributeNames) {
		// The requested names are ignored; every table entry is returned, in Hashtable enumeration
		// order.
		AttributeList aList = new AttributeList();
		Enumeration keys = this.attributes.keys();
		while (keys.hasMoreElements()) {
			String attrName = (String) keys.nextElement();
			Object o = this.attributes.get(attrName);
			aList.add(new Attribute(attrName, o));
		}
		return aList;
	}

	/**
	 * Returns the field, which only setLastupdated assigns, not the string that createObjectName
	 * puts in the table.
	 */
	public Date getLastupdated() {
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
			DefaultLogger.logN(this.name + " getLastupdated invoked[" + this.lastUpdated + "]");
		return lastUpdated;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see javax.management.DynamicMBean#getMBeanInfo()
	 */
	@Override
	public MBeanInfo getMBeanInfo() {
		MBeanInfo mInfo = null;
		MBeanAttributeInfo[] mAttrInfo = new MBeanAttributeInfo[2];
		try {
			String name[] = { "status", "lastupdated" };
			String desc[] = { "status", "lastupdated" };
			// getMethod finds only public methods with these exact names; if any lookup fails, the
			// exception is logged and the array entries stay null.
			Method getter[] = { this.getClass().getMethod("getStatus"), this.getClass().getMethod("getLastupdated") };
			Method setter[] = { this.getClass().getMethod("setStatus", String.class), this.getClass().getMethod("setLastupdated", Date.class) };
			for (int i = 0; i < 2; ++i) {
				mAttrInfo[i] = new MBeanAttributeInfo(name[i], desc[i], getter[i], setter[i]);
			}
		} catch (Exception e) {
			Exception ce = e;
			DefaultLogger.logE(e, "failed to create MBeanAttributeInfo");
		}
		MBeanConstructorInfo[] mCostInfo = new MBeanConstructorInfo[1];
		try {
			mCostInfo[0] = new MBeanConstructorInfo("MonitorMBean", this.getClass().getConstructor(String.class));
		} catch (Exception e) {
			Exception ce = e;
			DefaultLogger.logE(e, "failed to create MBeanConstructorInfo");
		}
		MBeanOperationInfo[] mOptInfo = new MBeanOperationInfo[2];
		try {
			Method method[] = { this.getClass().getMethod("stopMonitor"), this.getClass().getMethod("startMonitor") };
			mOptInfo[0] = new MBeanOperationInfo("stop monitor", method[0]);
			mOptInfo[1] = new MBeanOperationInfo("stop monitor", method[1]);
		} catch (Exception e) {
			Exception ce = e;
			DefaultLogger.logE(e, "failed to create MBeanOperationInfo");
		}
		MBeanNotificationInfo[] mNotInfo = new MBeanNotificationInfo[0];

		mInfo = new MBeanInfo(AlertGroup.class.getName(), "MonitorMBean", mAttrInfo, mCostInfo, mOptInfo, mNotInfo);
		return mInfo;
	}

	/**
	 * Returns the field, which stays null until setStatus runs, even after createObjectName has
	 * put "started" in the table.
	 */
	public String getStatus() {
		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
			DefaultLogger.logV(this.name + " getStatus invoked[" + this.status + "]");
		return status;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see javax.management.DynamicMBean#invoke(java.lang.String,
	 * java.lang.Object[], java.lang.String[])
	 */
	@Override
	public Object invoke(String actionName, Object[] params, String[] signature) throws MBeanException, ReflectionException {
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN("actionName =[" + actionName + " params = [" + params + "] signature = [" + signature + "]");
		}
		// Names are matched exactly and params are ignored; an unknown action returns a message
		// string instead of throwing.
		if ("stopMonitor".equals(actionName)) {
			stopMonitor();
			return "request stopping";
		} else if ("startMonitor".equals(actionName)) {
			startMonitor();
			return "request starting";
		} else {
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
				DefaultLogger.logN("action name not found[" + actionName + "]");
			return "action name not found[" + actionName + "]";
		}
	}

	/**
	 * Registers this bean with the platform MBean server.
	 */
	public void register() {
		// createObjectName runs as the argument to registerMBean, so the attribute table is reset
		// before registration, and any failure is only logged.
		MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
			DefaultLogger.logN("mbean server register - " + this.name);
		try {
			mbs.registerMBean(this, createObjectName());
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to register MBean");
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see javax.management.DynamicMBean#setAttribute(javax.management.Attribute
	 * )
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void setAttribute(Attribute attribute) throws AttributeNotFoundException, InvalidAttributeValueException, MBeanException, ReflectionException {
		String name = attribute.getName();
		Object value = attribute.getValue();
		// Any name is accepted, so new attributes can be added; setting "status" here leaves the
		// status field unchanged.
		this.attributes.put(name, value);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * javax.management.DynamicMBean#setAttributes(javax.management.AttributeList
	 * )
	 */
	@SuppressWarnings("unchecked")
	@Override
	public AttributeList setAttributes(AttributeList list) {
		// A null list is returned unchanged.
		if (list == null) {
			return list;
		}
		int size = list.size();
		for (int i = 0; i < size; i++) {
			Object o;
			// Entries that are not Attribute are skipped; the input list itself is returned,
			// reporting every entry as set.
			if ((o = list.get(i)) instanceof Attribute) {
				String name = ((Attribute) o).getName();
				Object value = ((Attribute) o).getValue();
				this.attributes.put(name, value);
			}
		}
		return list;
	}

	/**
	 * Updates the field and the table together so that getLastupdated and
	 * getAttribute("lastupdated") agree.
	 */
	@SuppressWarnings("unchecked")
	public void setLastupdated(Date updated) {
		this.lastUpdated = updated;
		this.attributes.put("lastupdated", this.lastUpdated);
	}

	/**
	 * Keeps the status field and the table's "status" entry in step.
	 */
	@SuppressWarnings("unchecked")
	public void setStatus(String stat) {
		this.status = stat;
		this.attributes.put("status", this.status);
	}

	/**
	 * Only the published status changes here; no monitor task is started or stopped.
	 */
	public void startMonitor() {
		setStatus(startedStatus);
	}

	public void stopMonitor() {
		setStatus(stoppedStatus);
	}

	@SuppressWarnings("unchecked")
	private ObjectName createObjectName() {
		ObjectName objName = null;
		try {
			// Discards any attributes set before registration, and stores lastupdated as a
			// "yyyyMMdd HH:mm:ss" String, while setLastupdated later stores a Date.
			this.attributes = new Hashtable();
			this.attributes.put("status", MonitorMBean.startedStatus);
			this.attributes.put("lastupdated", Utility.formatDate("yyyyMMdd HH:mm:ss", new Date()));
			StringBuilder sb = new StringBuilder("com.galtetia.util.monitor:type=").append(this.name);
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN("object name to be assigned is [" + sb.toString() + "]");
			}
			// A name containing characters that an ObjectName value does not allow makes
			// construction fail; the error is logged and null is returned.
			objName = new ObjectName(sb.toString());
		} catch (Exception e) {
			DefaultLogger.logE("failed to create ObjectName");
		}
		return objName;
	}
}
