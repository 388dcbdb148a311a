/*
 * Looks up text by key in a resource bundle that is loaded once when the class initializes. A key
 * the bundle lacks comes back between exclamation marks instead of raising an exception.
 */
package com.fenveza.gmbh.worldvibe.utils;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * This class supplies the application messages used to it translated and maintained in a
 * common way
 */
public class Messages {
	private static final String BUNDLE_NAME = "com.fenveza.gmbh.worldvibe.utils.messages"; //$NON-NLS-1$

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
