/*
 * Returned by executeSection: the section counters, section number, row data and extra parameters.
 */
package com.galtetia.deferred.action;

import java.util.Hashtable;

public class DBJobReturn {

	public Hashtable extraparams;
	public SectionInfo section;
	public int sectionNo;
	public String[][] data;
}
