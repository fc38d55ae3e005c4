/*
 * Stand-in for the maker's API library (com.belteza.api), which no registry serves: only the
 * members that VPC Creator calls.
 */
package com.belteza.api;

import java.awt.Image;
import java.io.File;

import javax.swing.ImageIcon;

public final class Api {
	/** Where the generator builds its output; closing the window deletes it. */
	public static final String ARENA_PROCESSING_FOLDER = new File(
			System.getProperty("java.io.tmpdir"), "arena_processing").getPath();

	private static final int DEFAULT_ICON_SIZE = 24;

	private static volatile boolean initialised;

	private Api() {
	}

	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Marks that every bundle of the framework has started. */
	public static void setInitialised() {
		initialised = true;
	}

	public static boolean isWindowsOS() {
		return System.getProperty("os.name").toLowerCase().startsWith("windows");
	}

	public static ImageIcon resizeIcon(ImageIcon icon, int size) {
		return new ImageIcon(icon.getImage().getScaledInstance(size, size, Image.SCALE_SMOOTH));
	}

	public static ImageIcon resizeIcon(ImageIcon icon) {
		return resizeIcon(icon, DEFAULT_ICON_SIZE);
	}
}
