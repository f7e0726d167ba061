/*
 * Maps each short command word, such as rule or fetch, to the fully qualified name of the class
 * meant to handle it, stored as strings rather than loaded classes.
 */
package com.galtetia.util.ismadmin;

import java.util.Hashtable;

final class ControllerRegistry extends Hashtable {

	ControllerRegistry() {
		put("rule",     "com.galtetia.util.ismadmin.RuleController");
		put("schema",   "com.galtetia.util.ismadmin.SchemaController");
		put("process",  "com.galtetia.util.ismadmin.ProcessController");
		put("fetch",  "com.galtetia.util.ismadmin.FetchFileController");
		
		put("deferred",     "com.galtetia.util.ismadmin.DeferredController");
		put("bw",     "com.galtetia.bw.util.ismadmin.BWController");

	}


}
