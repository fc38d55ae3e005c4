/*
 * Stand-in for the maker's API library (com.belteza.api.ui.helpers): the one log view.
 */
package com.belteza.api.ui.helpers;

import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public final class LogHelper {
	private static final JTextPane TEXT_PANE = new JTextPane();

	static {
		TEXT_PANE.setEditable(false);
	}

	private LogHelper() {
	}

	public static JTextPane getTextPane() {
		return TEXT_PANE;
	}

	public static void logMessage(final String message) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				Document document = TEXT_PANE.getDocument();
				try {
					document.insertString(document.getLength(), message + "\n", null);
				} catch (BadLocationException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
