/*
 * Stand-in for the maker's point cloud library (com.belteza.pointcloud_generator.fileformats):
 * vendors' formats that only the vendors' own Windows libraries read. They are claimed, report no
 * points, and say that they can't be read here.
 */
package com.belteza.pointcloud_generator.fileformats;

import com.belteza.api.ui.helpers.LogHelper;

import java.io.File;

abstract class UnreadableFormat extends PointFile {
	protected UnreadableFormat(File file) {
		super(file);
		LogHelper.logMessage(file.getName() + ": this format can't be read here");
	}

	@Override
	public boolean readPoint(double[] point) {
		return false;
	}

	@Override
	public void reset() {
	}
}
