/*
 * Stand-in for the maker's point cloud library (com.belteza.pointcloud_generator.fileformats):
 * the line reading that the text formats share.
 */
package com.belteza.pointcloud_generator.fileformats;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

abstract class TextPointFile extends PointFile {
	private BufferedReader reader;

	protected TextPointFile(File file) {
		super(file);
	}

	protected String nextLine() throws IOException {
		if (reader == null) {
			reader = Files.newBufferedReader(file.toPath(), StandardCharsets.ISO_8859_1);
		}
		return reader.readLine();
	}

	/** The numbers of a line split by spaces, tabs or commas; null when it holds anything else. */
	static double[] numbers(String line) {
		String trimmed = line.trim();
		if (trimmed.isEmpty() || trimmed.startsWith("#")) {
			return null;
		}
		String[] parts = trimmed.split("[\\s,]+");
		double[] values = new double[parts.length];
		try {
			for (int i = 0; i < parts.length; i++) {
				values[i] = Double.parseDouble(parts[i]);
			}
		} catch (NumberFormatException e) {
			return null;
		}
		return values;
	}

	@Override
	public void reset() {
		try {
			if (reader != null) {
				reader.close();
			}
		} catch (IOException e) {
			logError(e);
		}
		reader = null;
	}
}
