/*
 * Stand-in for the maker's point cloud library (com.belteza.pointcloud_generator.fileformats):
 * Autodesk ReCap, which only the vendor's own Windows library reads.
 */
package com.belteza.pointcloud_generator.fileformats;

import java.io.File;

public class RCP extends UnreadableFormat {
	public RCP(File file) {
		super(file);
	}

	public static boolean supportsFile(File file) {
		return hasExtension(file, "rcp", "rcs");
	}
}
