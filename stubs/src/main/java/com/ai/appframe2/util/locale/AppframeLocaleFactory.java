package com.ai.appframe2.util.locale;

import java.util.ResourceBundle;

/**
 * Stand-in for the application frame's localised messages: the key's text in the named resource
 * bundle on the classpath, for the default locale.
 */
public class AppframeLocaleFactory {

	public static String getResource(String bundleName, String key) {
		return ResourceBundle.getBundle(bundleName).getString(key);
	}
}
