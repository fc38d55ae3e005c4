/*
 * Stand-in for the maker's point cloud library (com.belteza.pointcloud_generator), which no
 * registry serves: a point cloud file being read.
 */
package com.belteza.pointcloud_generator;

import java.io.IOException;

public interface FileInterface {
	String getFileName();

	/** Taken from the file when the reader is made. */
	long getPointCount();

	boolean isGaussian();

	/** Reading starts again at the first point. */
	void reset();

	/** Reads the next point as x, y, z, r, g, b (0 to 255) and intensity; false after the last. */
	boolean readPoint(double[] point) throws IOException;
}
