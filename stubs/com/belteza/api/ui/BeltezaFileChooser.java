/*
 * Stand-in for the maker's API library (com.belteza.api.ui): a file chooser that opens in the
 * folder last used for its owner class, kept with java.util.prefs.
 */
package com.belteza.api.ui;

import java.util.prefs.Preferences;

import javax.swing.JFileChooser;

public class BeltezaFileChooser extends JFileChooser {
	private static final Preferences PREFERENCES = Preferences.userNodeForPackage(BeltezaFileChooser.class);

	private final String ownerKey;

	public BeltezaFileChooser(String path, Class<?> owner) {
		super(PREFERENCES.get(owner.getName(), path));
		ownerKey = owner.getName();
	}

	@Override
	public void approveSelection() {
		PREFERENCES.put(ownerKey, getCurrentDirectory().getPath());
		super.approveSelection();
	}
}
