package com.galtetia.bw.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Texts of the admin utility, read from com/galtetia/bw/util/messages.properties.
 */
final class Messages {
	private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.galtetia.bw.util.messages");

	private Messages() {
	}

	static String getString(String key) {
		try {
			return BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
