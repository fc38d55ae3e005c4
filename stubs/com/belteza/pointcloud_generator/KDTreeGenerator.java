/*
 * Stand-in for the maker's point cloud library (com.belteza.pointcloud_generator): converts the
 * read points into a KD tree written as VPCR (plain text) or VPCX (the same text, gzip-compressed).
 */
package com.belteza.pointcloud_generator;

import com.belteza.api.Api;
import com.belteza.api.ui.helpers.LayoutHelper;
import com.belteza.api.ui.helpers.LogHelper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.IntStream;
import java.util.zip.GZIPOutputStream;

import javax.swing.JFileChooser;
import javax.swing.JFrame;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

public class KDTreeGenerator implements Runnable {
	private static final int LEAF_SIZE = 4096;
	// x, y, z, r, g, b, intensity
	private static final int VALUES = 7;

	private final FileInterface[] files;
	private final ProcessDetails details;
	private File outputFolder;
	private volatile boolean stopped;
	private double[] points = new double[VALUES * 1024];
	private int pointCount;

	/** Asks for the output folder. The boolean argument has no use in this replacement. */
	public KDTreeGenerator(BundleContext context, FileInterface[] files, ProcessDetails details, boolean unused) {
		this.files = files;
		this.details = details;
		ServiceReference<?> frame = context.getServiceReference(JFrame.class.getName());
		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		if (chooser.showSaveDialog(frame == null ? null : (JFrame) context.getService(frame)) == JFileChooser.APPROVE_OPTION) {
			outputFolder = chooser.getSelectedFile();
		}
	}

	public boolean filesPicked() {
		return outputFolder != null;
	}

	/** Ends a run early; nothing of the unfinished output is left. */
	public void stop() {
		stopped = true;
	}

	@Override
	public void run() {
		if (outputFolder == null) {
			return;
		}
		LayoutHelper.setupProgressBar("Processing", -1);
		List<FileInterface[]> outputs = new ArrayList<>();
		if (details.combine) {
			outputs.add(files);
		} else {
			for (FileInterface file : files) {
				outputs.add(new FileInterface[] { file });
			}
		}
		String extension = details.compressionMode == 1 ? ".vpcx" : ".vpcr";
		try {
			File processing = new File(Api.ARENA_PROCESSING_FOLDER);
			Files.createDirectories(processing.toPath());
			for (int i = 0; i < outputs.size() && !stopped; i++) {
				FileInterface[] inputs = outputs.get(i);
				String name = details.keepFileNames ? inputs[0].getFileName().replaceFirst("\\.[^.]*$", "")
						: "pointcloud" + (outputs.size() > 1 ? "_" + (i + 1) : "");
				File output = new File(processing, name + extension);
				readPoints(inputs);
				int[] kept = thin(removeNoise());
				LogHelper.logMessage("Writing " + output.getName() + ": " + kept.length + " points");
				try (OutputStream stream = new FileOutputStream(output)) {
					Writer writer = new BufferedWriter(new OutputStreamWriter(
							details.compressionMode == 1 ? new GZIPOutputStream(stream) : stream, StandardCharsets.UTF_8));
					writer.write("# " + kept.length + " points\n");
					writeTree(writer, kept, 0, kept.length);
					writer.close();
				}
				if (stopped) {
					Files.delete(output.toPath());
				} else {
					Files.move(output.toPath(), new File(outputFolder, output.getName()).toPath(),
							StandardCopyOption.REPLACE_EXISTING);
				}
			}
		} catch (IOException e) {
			LogHelper.logMessage("Conversion failed: " + e.getMessage());
		} finally {
			LayoutHelper.setupProgressBar("", 0);
		}
	}

	private void readPoints(FileInterface[] inputs) throws IOException {
		pointCount = 0;
		double[] point = new double[VALUES];
		for (FileInterface input : inputs) {
			LogHelper.logMessage("Reading " + input.getFileName());
			input.reset();
			while (!stopped && input.readPoint(point)) {
				if (points.length < (pointCount + 1) * VALUES) {
					points = Arrays.copyOf(points, points.length * 2);
				}
				for (int v = 0; v < VALUES; v++) {
					points[pointCount * VALUES + v] = v < 3 ? point[v] * details.scale : point[v];
				}
				pointCount++;
			}
		}
	}

	private List<Long> cell(int point, double size, int dx, int dy, int dz) {
		int at = point * VALUES;
		return Arrays.asList((long) Math.floor(points[at] / size) + dx, (long) Math.floor(points[at + 1] / size) + dy,
				(long) Math.floor(points[at + 2] / size) + dz);
	}

	/** The points that have another point within noiseFilter metres. */
	private int[] removeNoise() {
		double radius = details.noiseFilter;
		if (radius <= 0) {
			return IntStream.range(0, pointCount).toArray();
		}
		Map<List<Long>, List<Integer>> grid = new HashMap<>();
		for (int p = 0; p < pointCount; p++) {
			grid.computeIfAbsent(cell(p, radius, 0, 0, 0), k -> new ArrayList<>()).add(p);
		}
		return IntStream.range(0, pointCount).filter(p -> {
			for (int d = 0; d < 27; d++) {
				for (int other : grid.getOrDefault(cell(p, radius, d % 3 - 1, d / 3 % 3 - 1, d / 9 - 1), List.of())) {
					if (other != p && distanceSquared(p, other) <= radius * radius) {
						return true;
					}
				}
			}
			return false;
		}).toArray();
	}

	private double distanceSquared(int a, int b) {
		double sum = 0;
		for (int axis = 0; axis < 3; axis++) {
			double d = points[a * VALUES + axis] - points[b * VALUES + axis];
			sum += d * d;
		}
		return sum;
	}

	/** The first point in each spacing-sized cube. */
	private int[] thin(int[] candidates) {
		if (details.spacing <= 0) {
			return candidates;
		}
		Set<List<Long>> taken = new HashSet<>();
		return Arrays.stream(candidates).filter(p -> taken.add(cell(p, details.spacing, 0, 0, 0))).toArray();
	}

	/** Splits at the median of the widest axis until a leaf holds at most LEAF_SIZE points. */
	private void writeTree(Writer writer, int[] tree, int from, int to) throws IOException {
		if (from == to) {
			return;
		}
		double[] bounds = { Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE,
				-Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE };
		for (int i = from; i < to; i++) {
			for (int axis = 0; axis < 3; axis++) {
				bounds[axis] = Math.min(bounds[axis], points[tree[i] * VALUES + axis]);
				bounds[axis + 3] = Math.max(bounds[axis + 3], points[tree[i] * VALUES + axis]);
			}
		}
		if (to - from > LEAF_SIZE) {
			int widest = 0;
			for (int axis = 1; axis < 3; axis++) {
				if (bounds[axis + 3] - bounds[axis] > bounds[widest + 3] - bounds[widest]) {
					widest = axis;
				}
			}
			final int axis = widest;
			Integer[] sorted = Arrays.stream(tree, from, to).boxed().toArray(Integer[]::new);
			Arrays.sort(sorted, Comparator.comparingDouble(p -> points[p * VALUES + axis]));
			for (int i = from; i < to; i++) {
				tree[i] = sorted[i - from];
			}
			writeTree(writer, tree, from, (from + to) / 2);
			writeTree(writer, tree, (from + to) / 2, to);
			return;
		}
		StringBuilder text = new StringBuilder("#");
		for (double bound : bounds) {
			text.append(' ').append(bound);
		}
		writer.write(text.append('\n').toString());
		for (int i = from; i < to && !stopped; i++) {
			int at = tree[i] * VALUES;
			writer.write(points[at] + " " + points[at + 1] + " " + points[at + 2] + " " + Math.round(points[at + 3]) + " "
					+ Math.round(points[at + 4]) + " " + Math.round(points[at + 5]) + " " + points[at + 6] + "\n");
		}
	}
}
