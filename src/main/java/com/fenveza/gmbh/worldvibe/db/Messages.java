/*
 * Looks up strings in a resource bundle loaded once when the class initializes; a key missing from
 * the bundle returns the key wrapped in exclamation marks instead of throwing.
 */
package com.fenveza.gmbh.worldvibe.db;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.fenveza.gmbh.worldvibe.db.messages";//$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
