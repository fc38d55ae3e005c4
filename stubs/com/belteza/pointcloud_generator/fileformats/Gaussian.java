/*
 * Stand-in for the maker's point cloud library (com.belteza.pointcloud_generator.fileformats):
 * Gaussian splats, binary little-endian PLY or SPZ, read as points with the splats' base colour.
 */
package com.belteza.pointcloud_generator.fileformats;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class Gaussian extends PointFile {
	private static final double SH_C0 = 0.28209479;
	private static final double SPZ_COLOR_SCALE = 0.15;
	private static final String[] PLY_PROPERTIES = { "x", "y", "z", "f_dc_0", "f_dc_1", "f_dc_2" };

	private final boolean spz = hasExtension(file, "spz");
	// PLY: each property's offset in a vertex record
	private final int[] offsets = new int[PLY_PROPERTIES.length];
	private int recordSize;
	private DataInputStream in;
	private long next;
	// SPZ: read whole on the first point
	private int fractionalBits;
	private byte[] positions;
	private byte[] colours;

	public Gaussian(File file) {
		super(file);
		try {
			if (spz) {
				try (DataInputStream header = new DataInputStream(
						new GZIPInputStream(Files.newInputStream(file.toPath())))) {
					ByteBuffer b = littleEndian(header, 16);
					pointCount = b.getInt(8) & 0xffffffffL;
					fractionalBits = b.get(13);
				}
			} else {
				openPly();
				reset();
			}
		} catch (IOException e) {
			logError(e);
		}
	}

	public static boolean supportsFile(File file) {
		return hasExtension(file, "ply", "spz");
	}

	@Override
	public boolean isGaussian() {
		return true;
	}

	private static ByteBuffer littleEndian(DataInputStream in, int length) throws IOException {
		byte[] bytes = new byte[length];
		in.readFully(bytes);
		return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
	}

	/** Reads the PLY header up to the first vertex: the vertex count and where each property lies. */
	private void openPly() throws IOException {
		in = new DataInputStream(new BufferedInputStream(Files.newInputStream(file.toPath())));
		Map<String, Integer> found = new HashMap<>();
		recordSize = 0;
		boolean vertex = false;
		String line;
		while (!(line = readHeaderLine()).equals("end_header")) {
			String[] words = line.trim().split("\\s+");
			if (words[0].equals("format") && !words[1].equals("binary_little_endian")) {
				throw new IOException("only binary little-endian PLY is read");
			} else if (words[0].equals("element")) {
				vertex = words[1].equals("vertex");
				if (vertex) {
					pointCount = Long.parseLong(words[2]);
				}
			} else if (words[0].equals("property") && vertex) {
				found.put(words[2], recordSize);
				recordSize += typeSize(words[1]);
			}
		}
		for (int i = 0; i < PLY_PROPERTIES.length; i++) {
			offsets[i] = found.getOrDefault(PLY_PROPERTIES[i], -1);
		}
	}

	private String readHeaderLine() throws IOException {
		StringBuilder line = new StringBuilder();
		int c;
		while ((c = in.read()) != '\n') {
			if (c < 0) {
				throw new IOException("no end_header");
			}
			line.append((char) c);
		}
		return line.toString().trim();
	}

	private static int typeSize(String type) {
		switch (type) {
			case "char": case "uchar": case "int8": case "uint8":
				return 1;
			case "short": case "ushort": case "int16": case "uint16":
				return 2;
			case "double": case "float64":
				return 8;
			default:
				return 4;
		}
	}

	@Override
	public boolean readPoint(double[] point) throws IOException {
		if (next >= pointCount) {
			return false;
		}
		if (spz) {
			readSpzPoint(point);
		} else {
			if (in == null) {
				openPly();
			}
			ByteBuffer record = littleEndian(in, recordSize);
			for (int i = 0; i < PLY_PROPERTIES.length; i++) {
				double value = offsets[i] < 0 ? 0 : record.getFloat(offsets[i]);
				point[i] = i < 3 ? value : colour(value);
			}
		}
		point[6] = 0;
		next++;
		return true;
	}

	private void readSpzPoint(double[] point) throws IOException {
		if (positions == null) {
			try (InputStream stream = new GZIPInputStream(Files.newInputStream(file.toPath()))) {
				DataInputStream data = new DataInputStream(stream);
				data.skipNBytes(16);
				positions = new byte[(int) pointCount * 9];
				data.readFully(positions);
				data.skipNBytes(pointCount); // alphas
				colours = new byte[(int) pointCount * 3];
				data.readFully(colours);
			}
		}
		for (int axis = 0; axis < 3; axis++) {
			int at = (int) (next * 9 + axis * 3);
			int fixed = (positions[at] & 0xff) | (positions[at + 1] & 0xff) << 8 | positions[at + 2] << 16;
			point[axis] = fixed / (double) (1 << fractionalBits);
			double fDc = ((colours[(int) next * 3 + axis] & 0xff) / 255.0 - 0.5) / SPZ_COLOR_SCALE;
			point[3 + axis] = colour(fDc);
		}
	}

	/** The base colour of a splat, 0 to 255, from its first spherical harmonic. */
	private static double colour(double fDc) {
		return Math.max(0, Math.min(255, (0.5 + SH_C0 * fDc) * 255));
	}

	@Override
	public void reset() {
		next = 0;
		if (spz) {
			return;
		}
		try {
			if (in != null) {
				in.close();
			}
		} catch (IOException e) {
			logError(e);
		}
		in = null;
	}
}
