/*
 * Declares a single method that hands back a Properties object to callers.
 */
package com.galtetia.common.inft;

import java.util.Properties;

public interface FieldMaskLoader {
	public Properties getMakingProperty();
}
