/*
 * Maps two short keys to the fully qualified names of version classes.
 */
package com.galtetia.util.ismadmin;

import java.util.Hashtable;

final class VersionRegistry extends Hashtable {

	VersionRegistry() {
		put("bw", "com.galtetia.bw.Version");
		put("jboss",  "com.galtetia.was.jboss.Version");
	}


}
