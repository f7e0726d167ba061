/*
 * Holds the settings of one alert group: title, label and description, an enabled flag, a count
 * and a timeout, the AlertBean array it covers, and lists of components and targets. The two list
 * setters take one comma-separated string and store it split and trimmed, and every getter returns
 * the stored field itself.
 */
package com.galtetia.util.monitor.bean;

public class AlertGroup {
	private int count, timeout;
	private boolean enabled;
	private AlertBean[] alerts;
	private String description, label, title;
	private String[] components, targets;
	
	public final boolean isEnabled() {
		return enabled;
	}

	public final AlertBean[] getAlerts() {
		return alerts;
	}

	public final String getTitle() {
		return title;
	}

	public final String[] getComponents() {
		return components;
	}

	public final String getLabel() {
		return label;
	}

	public final String[] getTargets() {
		return targets;
	}

	public final int getCount() {
		return count;
	}

	public final int getTimeout() {
		return timeout;
	}

	public final String getDescription() {
		return description;
	}

	public final void setAlerts(AlertBean[] alerts) {
		this.alerts = alerts;
	}
	
	public final void setTitle(String title) {
		this.title = title;
	}

	public final void setLevel(int level) {

	}
	
	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * For example " q1 , q2" becomes {"q1", "q2"}. A null argument throws NullPointerException.
	 * String.split drops trailing empty entries but keeps inner ones, so "a,,b" gives three
	 * entries.
	 */
	public final void setComponents(String components) {
		this.components = components.split(",");
		for (int i = 0; i < this.components.length; i++) {
			this.components[i] = this.components[i].trim();
		}
	}

	public final void setLabel(String label) {
		this.label = label;
	}

	public final void setCount(int count) {
		this.count = count;
	}

	public final void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public final void setTargets(String targets) {
		this.targets = targets.split(",");
		for (int i = 0; i < this.targets.length; i++) {
			this.targets[i] = this.targets[i].trim();
		}
	}

	public final void setDescription(String description) {
		this.description = description;
	}
}
