/*
 * Stand-in for the maker's API library (com.belteza.api): texts from the language files that ship
 * with the program as .properties, in the language chosen through SystemSettings.
 */
package com.belteza.api;

import java.util.Locale;
import java.util.ResourceBundle;

public final class Language {
	private Language() {
	}

	/** The text for key in the language file named file; a key the file lacks comes back as itself. */
	public static String getTranslatedText(String file, String key) {
		ResourceBundle bundle = ResourceBundle.getBundle(file,
				Locale.forLanguageTag(SystemSettings.getLanguage()), Language.class.getClassLoader(),
				ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES));
		return bundle.containsKey(key) ? bundle.getString(key) : key;
	}
}
