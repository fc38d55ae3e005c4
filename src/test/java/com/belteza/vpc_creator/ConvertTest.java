/*
 * These tests run whole conversions through a real PointCloudGenerator window. load opens the
 * window, waits for its panel and loads the files into it. Each test then sets options by writing
 * the panel's private controls on the event thread. process clicks Process, answers the
 * compression dialog and then chooses the output folder in the file chooser. points waits for each
 * output file, reads it, drops the lines starting with '#' and sorts the remaining points.
 * assertPoints compares them with the expected values, so the check does not depend on the order
 * in which the tree writes its leaves.
 */
package com.belteza.vpc_creator;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.zip.GZIPInputStream;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConvertTest {
	@TempDir
	Path dir;

	/** A new window's panel, with the files loaded. */
	private static ImportPanel2 load(File... files) throws Exception {
		PointCloudGenerator generator = new PointCloudGenerator(Gui.context());
		// The panel field is set after the window is built; waitFor treats null as not ready yet.
		ImportPanel2 panel = Gui.waitFor(() -> Gui.field(generator, "pcPanel"));
		Gui.onEdt(() -> {
			panel.setInputFiles(files);
			return null;
		});
		Gui.waitFor(process(panel)::isEnabled);
		return panel;
	}

	private static JButton process(ImportPanel2 panel) {
		return Gui.field(panel, "processButton");
	}

	/** Clicks Process and answers its dialogs: the compression type, then the output folder. */
	private static void process(ImportPanel2 panel, String compression, Path out) throws Exception {
		// The listener opens a modal dialog; clicking through onEdt would block until that dialog
		// closed, so the click is queued instead.
		Gui.clickLater(process(panel));
		// The compression text ("VPCR" or "VPCX") is the label of the option button to press in
		// that dialog.
		Gui.click(Gui.dialogWith(JOptionPane.class), compression);
		// The chooser is the second dialog; the first JFileChooser found inside it is used.
		JFileChooser chooser = Gui.find(Gui.dialogWith(JFileChooser.class), JFileChooser.class, c -> true);
		Gui.onEdt(() -> {
			chooser.setSelectedFile(out.toFile());
			// approveSelection closes the chooser as if OK had been pressed, so the chooser
			// returns APPROVE_OPTION with this folder.
			chooser.approveSelection();
			return null;
		});
	}

	private File xyz(String name, String text) throws IOException {
		return Files.writeString(dir.resolve(name), text).toFile();
	}

	/** Waits for a converted file and returns its points as x y z r g b i. */
	private static double[][] points(Path file) throws Exception {
		// With the shown generator, a file is moved into the output folder only after it has been
		// fully written, so its appearing means it is complete.
		Gui.waitFor(() -> Files.exists(file));
		try (InputStream in = file.toString().endsWith(".vpcx") ? new GZIPInputStream(Files.newInputStream(file))
				: Files.newInputStream(file)) {
			// Header and leaf-bound lines start with '#'; sorting by x and then y makes the point
			// order independent of the tree layout.
			return new String(in.readAllBytes(), StandardCharsets.UTF_8).lines().filter(line -> !line.startsWith("#"))
					.map(line -> Arrays.stream(line.split(" ")).mapToDouble(Double::parseDouble).toArray())
					.sorted(Comparator.comparingDouble((double[] p) -> p[0]).thenComparingDouble(p -> p[1]))
					.toArray(double[][]::new);
		}
	}

	/** Compares points sorted by x, then y. */
	private static void assertPoints(double[][] actual, double[]... expected) {
		assertEquals(expected.length, actual.length);
		for (int i = 0; i < expected.length; i++) {
			// Only the first expected.length values of each point are compared, so an expected
			// point may leave out colour and intensity.
			assertArrayEquals(expected[i], Arrays.copyOf(actual[i], expected[i].length), 1e-6);
		}
	}

	@Test
	void eachFileInFeetFilteredAsVpcrAfterAClosedDialog() throws Exception {
		// in metres: a 0, 0.03048 (within the spacing of the first), 0.6096 and 30.48 (isolated)
		File a = xyz("a.xyz", "0 0 0\n0.1 0 0\n2 0 0\n100 100 100\n");
		File b = xyz("b.xyz", "10 0 0\n11 0 0\n");
		ImportPanel2 panel = load(a, b);
		Gui.onEdt(() -> {
			((JCheckBox) Gui.field(panel, "combineCheck")).setSelected(false);
			((JComboBox<?>) Gui.field(panel, "unitCombo")).setSelectedIndex(5);
			((JSpinner) Gui.field(panel, "spacingSpinner")).setValue(100.0);
			((JSpinner) Gui.field(panel, "noiseSpinner")).setValue(1000.0);
			return null;
		});

		// Closing the compression dialog with the window's close event must cancel the run: no
		// file is written and Process stays enabled.
		Gui.clickLater(process(panel));
		JDialog compression = Gui.dialogWith(JOptionPane.class);
		Gui.onEdt(() -> {
			compression.dispatchEvent(new WindowEvent(compression, WindowEvent.WINDOW_CLOSING));
			return null;
		});
		Gui.waitFor(() -> !compression.isShowing());
		assertTrue(process(panel).isEnabled());

		// With combine off there is one output per input, named after the input with its extension
		// replaced.
		Path out = Files.createDirectory(dir.resolve("out"));
		process(panel, "VPCR", out);
		// Of file a, 0.03048 falls within the spacing of the first point and 30.48 is isolated, so
		// only 0 and 0.6096 remain.
		assertPoints(points(out.resolve("a.vpcr")), new double[] { 0, 0, 0 }, new double[] { 0.6096, 0, 0 });
		assertPoints(points(out.resolve("b.vpcr")), new double[] { 3.048, 0, 0 }, new double[] { 3.3528, 0, 0 });
		// The test also waits until the Process button is disabled again after the run.
		Gui.waitFor(() -> !process(panel).isEnabled());
	}

	@Test
	void combinedWithoutNamesAsVpcx() throws Exception {
		// Combine stays on here, so both files go into a single output.
		ImportPanel2 panel = load(xyz("a.xyz", "1 2 3\n"), xyz("b.xyz", "4 5 6\n"));
		Gui.onEdt(() -> {
			((JCheckBox) Gui.field(panel, "fileNameCheck")).setSelected(false);
			return null;
		});
		// With file names off and a single output, the generator names the file pointcloud with no
		// number suffix, so the output is pointcloud.vpcx.
		process(panel, "VPCX", dir);
		assertPoints(points(dir.resolve("pointcloud.vpcx")), new double[] { 1, 2, 3 }, new double[] { 4, 5, 6 });
	}

	@Test
	void gaussianNoiseFilterComesFromRadianceClearView() throws Exception {
		// Index 5 of Gui.scans is splat.ply.
		ImportPanel2 panel = load(Gui.scans(dir)[5]);
		Gui.onEdt(() -> {
			((JComboBox<?>) Gui.field(panel, "radianceCombo")).setSelectedIndex(1);
			return null;
		});
		process(panel, "VPCR", dir);
		// 0.5 m: the splat at x = 5 has no other within it
		assertPoints(points(dir.resolve("splat.vpcr")), new double[] { 0, 0, 0 }, new double[] { 0.3, 0, 0 });
	}

	@Test
	void eachFormatComesOutWithItsCoordinatesAndColours() throws Exception {
		// Index 1 of the ASCII order is the one that reads irgb.xyz as x y z i r g b.
		ImportPanel2 panel = load(Gui.scans(dir));
		Gui.onEdt(() -> {
			((JCheckBox) Gui.field(panel, "combineCheck")).setSelected(false);
			((JComboBox<?>) Gui.field(panel, "asciiComboBox")).setSelectedIndex(1);
			return null;
		});
		Path out = Files.createDirectory(dir.resolve("out"));
		process(panel, "VPCR", out);
		// LAS: scale 0.01, offset (100, 200, 0), 16-bit colour
		assertPoints(points(out.resolve("lidar.vpcr")), new double[] { 97.5, 200.75, 0.05, 1, 2, 3, 400 },
				new double[] { 101.5, 199.5, 12.34, 255, 0, 10, 300 });
		// E57: scan 1 scaled integers of 0.001, turned 90 degrees about z and moved (10, 20, 30);
		// scan 2 doubles with no pose
		assertPoints(points(out.resolve("survey.vpcr")), new double[] { 7.5, -8.25, 9.125, 0, 0, 0, 0 },
				new double[] { 8, 20, 30.5, 0, 128, 255, 5 }, new double[] { 10, 21, 30, 255, 0, 0, 2047 },
				new double[] { 11.5, 18.5, 28.5, 10, 20, 30, 1000 });
		// The PTX pose turns (1, 2) about z to (-2, 1) and adds 100 to x, giving 98, 1; the
		// all-zero point is a missing return and is dropped.
		assertPoints(points(out.resolve("leica.vpcr")), new double[] { 98, 1, 3, 255, 0, 0, 0.5 },
				new double[] { 100, 4, 0, 0, 255, 0, 0.25 });
		// PTS columns are x y z intensity r g b; the output puts intensity last.
		assertPoints(points(out.resolve("points.vpcr")), new double[] { 1, 2, 3, 10, 20, 30, 100 },
				new double[] { 4, 5, 6, 40, 50, 60, 200 });
		assertPoints(points(out.resolve("irgb.vpcr")), new double[] { 1, 2, 3, 10, 20, 30, 7 });
		// PLY: f_dc of 1.7724539, 0 and -1.7724539 give 255, 128 and 0
		assertPoints(points(out.resolve("splat.vpcr")), new double[] { 0, 0, 0, 255, 128, 0 },
				new double[] { 0.3, 0, 0, 128, 128, 128 }, new double[] { 5, 0, 0, 0, 255, 128 });
		// SPZ: 12 fractional bits; colour bytes 255, 128 and 0 give 255, 128 and 0
		assertPoints(points(out.resolve("compact.vpcr")), new double[] { -0.5, 0.25, 0, 128, 128, 128 },
				new double[] { 1.5, -2.25, 3, 255, 128, 0 });
	}
}
