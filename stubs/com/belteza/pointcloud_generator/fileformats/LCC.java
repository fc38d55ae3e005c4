/*
 * Stand-in for the maker's point cloud library (com.belteza.pointcloud_generator.fileformats):
 * XGRIDS Lixel Cyber Color, which only the vendor's own Windows library reads.
 */
package com.belteza.pointcloud_generator.fileformats;

import java.io.File;

public class LCC extends UnreadableFormat {
	public LCC(File file) {
		super(file);
	}

	public static boolean supportsFile(File file) {
		return hasExtension(file, "lcc");
	}
}
