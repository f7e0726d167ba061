package com.galtetia.bw.beans;

import java.io.Serializable;

/**
 * One property of a component: its name, value and how it is shown and edited.
 */
public class BWComponentPropertyBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private String value;
	private String displayName;
	private String shortDescription;
	private String type;
	private boolean editable;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setShortDescription(String shortDescription) {
		this.shortDescription = shortDescription;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}
}
