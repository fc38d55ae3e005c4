/*
 * Stand-in for the maker's point cloud library (com.belteza.pointcloud_generator.fileformats):
 * what the format readers share.
 */
package com.belteza.pointcloud_generator.fileformats;

import com.belteza.api.ui.helpers.LogHelper;
import com.belteza.pointcloud_generator.FileInterface;

import java.io.File;
import java.io.IOException;

abstract class PointFile implements FileInterface {
	protected final File file;
	protected long pointCount;

	protected PointFile(File file) {
		this.file = file;
	}

	/** Whether the file's extension is one of extensions, whatever its case. */
	static boolean hasExtension(File file, String... extensions) {
		String name = file.getName().toLowerCase();
		for (String extension : extensions) {
			if (name.endsWith("." + extension)) {
				return true;
			}
		}
		return false;
	}

	/** Counts the points in one pass, for formats whose header gives no count. */
	protected void countPoints() {
		double[] point = new double[7];
		try {
			while (readPoint(point)) {
				pointCount++;
			}
		} catch (IOException e) {
			logError(e);
		}
		reset();
	}

	protected void logError(Exception e) {
		LogHelper.logMessage("Cannot read " + file.getName() + ": " + e.getMessage());
	}

	@Override
	public String getFileName() {
		return file.getName();
	}

	@Override
	public long getPointCount() {
		return pointCount;
	}

	@Override
	public boolean isGaussian() {
		return false;
	}
}
