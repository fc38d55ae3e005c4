/*
 * Stand-in for the maker's point cloud library (com.belteza.pointcloud_generator.fileformats):
 * ASTM E57, read in Java. Each data3D scan's points compressedVector is read packet by packet
 * (bitpack codec, one bytestream a field), with the scan's pose applied.
 */
package com.belteza.pointcloud_generator.fileformats;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class E57Java extends PointFile {
	private static final int PAGE_SIZE = 1024;
	// the last 4 bytes of each page are its checksum, which reading steps over
	private static final int PAGE_DATA = PAGE_SIZE - 4;
	private static final int DATA_PACKET = 1;
	// a field's place in a point: x, y, z, r, g, b, intensity
	private static final List<String> FIELDS = Arrays.asList("cartesianX", "cartesianY", "cartesianZ",
			"colorRed", "colorGreen", "colorBlue", "intensity");

	private final List<Element> scans = new ArrayList<>();
	private RandomAccessFile in;
	private int nextScan;
	private long pointsLeftInScan;
	private long packetOffset;
	private List<Field> fields;
	private double[][] rotation;
	private double[] translation;

	public E57Java(File file) {
		super(file);
		try (RandomAccessFile header = new RandomAccessFile(file, "r")) {
			ByteBuffer b = read(header, 0, 48);
			if (!new String(b.array(), 0, 8).equals("ASTM-E57")) {
				throw new IOException("not an E57 file");
			}
			byte[] xml = read(header, logical(b.getLong(24)), (int) b.getLong(32)).array();
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(xml)).getDocumentElement();
			Element data3D = child(root, "data3D");
			for (Node n = data3D == null ? null : data3D.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element) {
					scans.add((Element) n);
					pointCount += Long.parseLong(child((Element) n, "points").getAttribute("recordCount"));
				}
			}
		} catch (Exception e) {
			logError(e);
		}
	}

	public static boolean supportsFile(File file) {
		return hasExtension(file, "e57");
	}

	private static Element child(Element parent, String name) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && n.getNodeName().equals(name)) {
				return (Element) n;
			}
		}
		return null;
	}

	private static double number(Element parent, String name, double otherwise) {
		Element e = parent == null ? null : child(parent, name);
		return e == null ? otherwise : Double.parseDouble(e.getTextContent().trim());
	}

	private static double attribute(Element e, String name, double otherwise) {
		return e.hasAttribute(name) ? Double.parseDouble(e.getAttribute(name)) : otherwise;
	}

	private static long logical(long physical) {
		return physical / PAGE_SIZE * PAGE_DATA + physical % PAGE_SIZE;
	}

	/** Reads length bytes from a logical offset, stepping over the page checksums. */
	private static ByteBuffer read(RandomAccessFile in, long offset, int length) throws IOException {
		byte[] bytes = new byte[length];
		for (int done = 0; done < length;) {
			long at = offset + done;
			int chunk = (int) Math.min(length - done, PAGE_DATA - at % PAGE_DATA);
			in.seek(at / PAGE_DATA * PAGE_SIZE + at % PAGE_DATA);
			in.readFully(bytes, done, chunk);
			done += chunk;
		}
		return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
	}

	private void openScan(Element scan) throws IOException {
		Element points = child(scan, "points");
		pointsLeftInScan = Long.parseLong(points.getAttribute("recordCount"));
		packetOffset = logical(read(in, logical(Long.parseLong(points.getAttribute("fileOffset"))), 32).getLong(16));
		fields = new ArrayList<>();
		for (Node n = child(points, "prototype").getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				fields.add(new Field((Element) n));
			}
		}
		Element pose = child(scan, "pose");
		Element q = pose == null ? null : child(pose, "rotation");
		Element t = pose == null ? null : child(pose, "translation");
		double w = number(q, "w", 1), x = number(q, "x", 0), y = number(q, "y", 0), z = number(q, "z", 0);
		rotation = new double[][] {
				{ 1 - 2 * (y * y + z * z), 2 * (x * y - z * w), 2 * (x * z + y * w) },
				{ 2 * (x * y + z * w), 1 - 2 * (x * x + z * z), 2 * (y * z - x * w) },
				{ 2 * (x * z - y * w), 2 * (y * z + x * w), 1 - 2 * (x * x + y * y) } };
		translation = new double[] { number(t, "x", 0), number(t, "y", 0), number(t, "z", 0) };
	}

	/** Hands each field its bytestream buffer from the next data packet. */
	private void readPacket() throws IOException {
		while (true) {
			ByteBuffer header = read(in, packetOffset, 4);
			int length = (header.getShort(2) & 0xffff) + 1;
			if (header.get(0) == DATA_PACKET) {
				ByteBuffer packet = read(in, packetOffset, length);
				packetOffset += length;
				int start = 6 + 2 * fields.size();
				for (int i = 0; i < fields.size(); i++) {
					int size = packet.getShort(6 + 2 * i) & 0xffff;
					fields.get(i).append(packet.array(), start, size);
					start += size;
				}
				return;
			}
			packetOffset += length;
		}
	}

	@Override
	public boolean readPoint(double[] point) throws IOException {
		if (in == null) {
			in = new RandomAccessFile(file, "r");
		}
		while (pointsLeftInScan == 0) {
			if (nextScan == scans.size()) {
				return false;
			}
			openScan(scans.get(nextScan++));
		}
		pointsLeftInScan--;
		Arrays.fill(point, 0);
		for (Field field : fields) {
			while (!field.hasValue()) {
				readPacket();
			}
			double value = field.next();
			if (field.slot >= 3 && field.slot <= 5 && field.maximum > field.minimum) {
				value = (value - field.minimum) * 255 / (field.maximum - field.minimum);
			}
			if (field.slot >= 0) {
				point[field.slot] = value;
			}
		}
		double[] p = point.clone();
		for (int axis = 0; axis < 3; axis++) {
			point[axis] = rotation[axis][0] * p[0] + rotation[axis][1] * p[1] + rotation[axis][2] * p[2]
					+ translation[axis];
		}
		return true;
	}

	@Override
	public void reset() {
		try {
			if (in != null) {
				in.close();
			}
		} catch (IOException e) {
			logError(e);
		}
		in = null;
		nextScan = 0;
		pointsLeftInScan = 0;
	}

	/** One field of the prototype and its bytestream, whose values are packed low bit first. */
	private static final class Field {
		final int slot;
		final boolean floating;
		final int bits;
		final long rawMinimum;
		final double scale;
		final double offset;
		final double minimum;
		final double maximum;
		byte[] bytes = new byte[0];
		long bit;

		Field(Element e) {
			slot = FIELDS.indexOf(e.getNodeName());
			String type = e.getAttribute("type");
			floating = type.equals("Float");
			scale = type.equals("ScaledInteger") ? attribute(e, "scale", 1) : 1;
			offset = type.equals("ScaledInteger") ? attribute(e, "offset", 0) : 0;
			if (floating) {
				bits = e.getAttribute("precision").equals("single") ? 32 : 64;
				rawMinimum = 0;
				minimum = attribute(e, "minimum", 0);
				maximum = attribute(e, "maximum", 0);
			} else {
				rawMinimum = e.hasAttribute("minimum") ? Long.parseLong(e.getAttribute("minimum")) : Long.MIN_VALUE;
				long rawMaximum = e.hasAttribute("maximum") ? Long.parseLong(e.getAttribute("maximum")) : Long.MAX_VALUE;
				bits = rawMaximum == rawMinimum ? 0 : 64 - Long.numberOfLeadingZeros(rawMaximum - rawMinimum);
				minimum = rawMinimum * scale + offset;
				maximum = rawMaximum * scale + offset;
			}
		}

		void append(byte[] source, int start, int size) {
			int consumed = (int) (bit / 8);
			byte[] joined = Arrays.copyOfRange(bytes, consumed, bytes.length + size);
			System.arraycopy(source, start, joined, bytes.length - consumed, size);
			bytes = joined;
			bit -= consumed * 8L;
		}

		boolean hasValue() {
			return bytes.length * 8L - bit >= bits;
		}

		double next() {
			long raw = 0;
			for (int i = 0; i < bits; i++, bit++) {
				raw |= (long) (bytes[(int) (bit / 8)] >> (bit % 8) & 1) << i;
			}
			if (floating) {
				return bits == 32 ? Float.intBitsToFloat((int) raw) : Double.longBitsToDouble(raw);
			}
			return (raw + rawMinimum) * scale + offset;
		}
	}
}
