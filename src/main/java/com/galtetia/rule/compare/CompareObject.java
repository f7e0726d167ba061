/*
 * Names a group of comparison results; elements stays null until setElements is called, and
 * isArray and name are fixed by the constructor.
 */
package com.galtetia.rule.compare;

public class CompareObject implements ICompareInterface {
	private static final long serialVersionUID = 1L;

	private ICompareInterface[] elements = null;
	private boolean isArray = false;
	private String name = "";

	public CompareObject(boolean isArray, String name) {
		this.isArray = isArray;
		this.name = name;
	}

	public ICompareInterface[] getElements() {
		return elements;
	}

	public void setElements(ICompareInterface[] elements) {
		this.elements = elements;
	}

	public boolean isArray() {
		return isArray;
	}

	public String getName() {
		return name;
	}
}
