/*
 * Stand-in for the maker's point cloud library (com.belteza.pointcloud_generator.fileformats):
 * Leica PTX, scans one after another, each with its header and transform.
 */
package com.belteza.pointcloud_generator.fileformats;

import java.io.File;
import java.io.IOException;

public class PTX extends TextPointFile {
	private long pointsLeftInScan;
	private final double[][] transform = new double[4][];

	public PTX(File file) {
		super(file);
		countPoints();
	}

	public static boolean supportsFile(File file) {
		return hasExtension(file, "ptx");
	}

	@Override
	public boolean readPoint(double[] point) throws IOException {
		String line;
		while ((line = nextLine()) != null) {
			if (pointsLeftInScan == 0) {
				// columns, rows, the scanner's position and axes, then the 4x4 transform by rows,
				// the translation in its last row
				pointsLeftInScan = (long) Double.parseDouble(line.trim())
						* (long) Double.parseDouble(nextLine().trim());
				for (int i = 0; i < 4; i++) {
					nextLine();
				}
				for (int i = 0; i < 4; i++) {
					transform[i] = numbers(nextLine());
				}
				continue;
			}
			pointsLeftInScan--;
			double[] v = numbers(line);
			if (v == null || v[0] == 0 && v[1] == 0 && v[2] == 0) {
				continue;
			}
			for (int axis = 0; axis < 3; axis++) {
				point[axis] = v[0] * transform[0][axis] + v[1] * transform[1][axis]
						+ v[2] * transform[2][axis] + transform[3][axis];
			}
			for (int i = 0; i < 3; i++) {
				point[3 + i] = v.length >= 7 ? v[4 + i] : 0;
			}
			point[6] = v.length >= 4 ? v[3] : 0;
			return true;
		}
		return false;
	}

	@Override
	public void reset() {
		super.reset();
		pointsLeftInScan = 0;
	}
}
