/*
 * Stand-in for the maker's API library (com.belteza.api.ui.helpers): the shared progress bar.
 */
package com.belteza.api.ui.helpers;

import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public final class LayoutHelper {
	private static volatile JProgressBar progressBar;

	private LayoutHelper() {
	}

	public static void registerProgressBar(JProgressBar bar) {
		progressBar = bar;
	}

	/** Shows text on the bar: busy for -1, idle for 0, a range of max otherwise. */
	public static void setupProgressBar(final String text, final int max) {
		final JProgressBar bar = progressBar;
		if (bar == null) {
			return;
		}
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				bar.setString(text);
				bar.setStringPainted(!text.isEmpty());
				bar.setIndeterminate(max == -1);
				bar.setMaximum(Math.max(max, 0));
				bar.setValue(0);
			}
		});
	}
}
