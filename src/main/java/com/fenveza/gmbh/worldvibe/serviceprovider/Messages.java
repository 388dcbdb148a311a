package com.fenveza.gmbh.worldvibe.serviceprovider;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.fenveza.gmbh.worldvibe.serviceprovider.messages"; //$NON-NLS-1$
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	/**
	 * return a string in the defines locale; if the string is not defined
	 * return !key!
	 * 
	 * @param key - key to locate the string in the message bundles
	 * @return string
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// Falls back to the key wrapped in '!', e.g. "VibratorService.0" becomes
			// "!VibratorService.0!", so missing entries show visibly instead of throwing.
			return '!' + key + '!';
		}
	}
}
