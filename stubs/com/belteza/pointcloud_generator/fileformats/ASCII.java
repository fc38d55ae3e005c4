/*
 * Stand-in for the maker's point cloud library (com.belteza.pointcloud_generator.fileformats):
 * lines of x y z, then colour and intensity in the order that setMode sets.
 */
package com.belteza.pointcloud_generator.fileformats;

import java.io.File;
import java.io.IOException;

public class ASCII extends TextPointFile {
	public static final int RGBI = 0;
	public static final int IRGB = 1;

	private static volatile int mode = RGBI;

	public ASCII(File file) {
		super(file);
		countPoints();
	}

	public static boolean supportsFile(File file) {
		return hasExtension(file, "xyz");
	}

	/** The column order for every ASCII file read afterwards: RGBI or IRGB. */
	public static void setMode(int newMode) {
		mode = newMode;
	}

	protected int columnOrder() {
		return mode;
	}

	@Override
	public boolean readPoint(double[] point) throws IOException {
		String line;
		while ((line = nextLine()) != null) {
			double[] values = numbers(line);
			if (values != null && values.length >= 3) {
				boolean irgb = columnOrder() == IRGB;
				int colour = irgb ? 4 : 3;
				int intensity = irgb ? 3 : 6;
				System.arraycopy(values, 0, point, 0, 3);
				for (int i = 0; i < 3; i++) {
					point[3 + i] = values.length > colour + 2 ? values[colour + i] : 0;
				}
				point[6] = values.length > intensity ? values[intensity] : 0;
				return true;
			}
		}
		return false;
	}
}
