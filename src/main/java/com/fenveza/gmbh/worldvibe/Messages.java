package com.fenveza.gmbh.worldvibe;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.fenveza.gmbh.worldvibe.messages";

	/**
	 * Loaded once at class load. A missing bundle fails there, so the '!key!' fallback covers only
	 * absent keys.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	/**
	 * Returns the localized text for the key, or the key wrapped in '!' if it
	 * is missing.
	 */
	public static String getString(final String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (final MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
