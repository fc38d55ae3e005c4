/*
 * Stand-in for the maker's point cloud library (com.belteza.pointcloud_generator.fileformats):
 * a count line, then "x y z i r g b" lines.
 */
package com.belteza.pointcloud_generator.fileformats;

import java.io.File;

public class PTS extends ASCII {
	public PTS(File file) {
		super(file);
	}

	public static boolean supportsFile(File file) {
		return hasExtension(file, "pts");
	}

	/** The count line has too few numbers to be a point, so ASCII's reading skips it. */
	@Override
	protected int columnOrder() {
		return IRGB;
	}
}
