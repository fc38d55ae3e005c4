/*
 * Stand-in for the maker's API library (com.belteza.api): the language choice, kept with
 * java.util.prefs.
 */
package com.belteza.api;

import java.util.Arrays;
import java.util.prefs.Preferences;

import javax.swing.JOptionPane;

public final class SystemSettings {
	private static final Preferences PREFERENCES = Preferences.userNodeForPackage(SystemSettings.class);
	private static final String LANGUAGE_KEY = "language";
	private static final String[] LANGUAGE_TAGS = { "en", "de" };
	private static final String[] LANGUAGE_NAMES = { "English", "Deutsch" };

	private SystemSettings() {
	}

	/** The chosen language's tag, English when none is chosen. */
	public static String getLanguage() {
		return PREFERENCES.get(LANGUAGE_KEY, LANGUAGE_TAGS[0]);
	}

	/** Asks which language to use; texts read afterwards come in it. */
	public static void chooseLanguage() {
		int current = Arrays.asList(LANGUAGE_TAGS).indexOf(getLanguage());
		int choice = JOptionPane.showOptionDialog(null, "Language:", "Language",
				JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, LANGUAGE_NAMES,
				LANGUAGE_NAMES[Math.max(current, 0)]);
		if (choice >= 0) {
			PREFERENCES.put(LANGUAGE_KEY, LANGUAGE_TAGS[choice]);
		}
	}
}
