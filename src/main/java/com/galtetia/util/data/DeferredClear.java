/*
 * Runs the inherited clear job in deferred mode: it initialises shared settings, parses arguments,
 * selects DEFERRED_TYPE, and sets the path from the deferred fetch-path property.
 */
package com.galtetia.util.data;

import com.galtetia.common.Common;

public class DeferredClear extends Clear {
	public static void main(String[] args) {
		try {
			Common.init();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		DeferredClear.parseArguments(args);
		
		type = DEFERRED_TYPE;
		
		DeferredClear dc = new DeferredClear();
		dc.execute();
	}
	
	public DeferredClear() {
		super();
		path = Common.replaceEnv(Common.getProperty(Common._KEY_DFD_FETCH_PATH));
	}
	
}
