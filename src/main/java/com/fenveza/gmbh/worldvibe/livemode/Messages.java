/*
 * Looks up localized strings in the messages resource bundle, which is loaded once when the class
 * initializes; a missing key is returned wrapped in exclamation marks, e.g. "!title!", instead of
 * throwing.
 */
package com.fenveza.gmbh.worldvibe.livemode;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

	private static final String BUNDLE_NAME = "com.fenveza.gmbh.worldvibe.livemode.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		String returnString = null;
		try {
			returnString = RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			returnString = '!' + key + '!';
		}
		return returnString;
	}
}
