/*
 * Stand-in for the maker's point cloud library (com.belteza.pointcloud_generator.fileformats):
 * LAS, read through laszip4j.
 */
package com.belteza.pointcloud_generator.fileformats;

import com.github.mreutegg.laszip4j.CloseablePointIterable;
import com.github.mreutegg.laszip4j.LASHeader;
import com.github.mreutegg.laszip4j.LASPoint;
import com.github.mreutegg.laszip4j.LASReader;

import java.io.File;
import java.util.Iterator;

public class LAS_Reader extends PointFile {
	private LASHeader header;
	private CloseablePointIterable points;
	private Iterator<LASPoint> iterator;

	public LAS_Reader(File file) {
		super(file);
		try {
			header = new LASReader(file).getHeader();
			// LAS before 1.4 holds only the legacy count
			pointCount = Math.max(header.getNumberOfPointRecords(), Integer.toUnsignedLong(header.getLegacyNumberOfPointRecords()));
		} catch (RuntimeException e) {
			logError(e);
		}
	}

	public static boolean supportsFile(File file) {
		return hasExtension(file, "las");
	}

	@Override
	public boolean readPoint(double[] point) {
		if (header == null) {
			return false;
		}
		if (iterator == null) {
			points = new LASReader(file).getCloseablePoints();
			iterator = points.iterator();
		}
		if (!iterator.hasNext()) {
			return false;
		}
		LASPoint p = iterator.next();
		point[0] = p.getX() * header.getXScaleFactor() + header.getXOffset();
		point[1] = p.getY() * header.getYScaleFactor() + header.getYOffset();
		point[2] = p.getZ() * header.getZScaleFactor() + header.getZOffset();
		// LAS keeps colour in 16 bits; point formats without colour give 0
		point[3] = p.getRed() >> 8;
		point[4] = p.getGreen() >> 8;
		point[5] = p.getBlue() >> 8;
		point[6] = p.getIntensity();
		return true;
	}

	@Override
	public void reset() {
		if (points != null) {
			points.close();
		}
		points = null;
		iterator = null;
	}
}
