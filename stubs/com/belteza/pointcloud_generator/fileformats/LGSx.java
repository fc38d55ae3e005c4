/*
 * Stand-in for the maker's point cloud library (com.belteza.pointcloud_generator.fileformats):
 * Leica LGSx, which only the vendor's own Windows library reads.
 */
package com.belteza.pointcloud_generator.fileformats;

import java.io.File;

public class LGSx extends UnreadableFormat {
	public LGSx(File file) {
		super(file);
	}

	public static boolean supportsFile(File file) {
		return hasExtension(file, "lgsx");
	}
}
