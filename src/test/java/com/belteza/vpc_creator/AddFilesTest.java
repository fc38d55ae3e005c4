/*
 * These tests check how ImportPanel2 loads the files it is given: it picks a reader for each file,
 * lists the files in its table and enables its options. Each test builds the panel and sets its
 * files on the event dispatch thread through Gui. Each test then waits for the Process button to
 * be enabled, which is taken as the sign that loading has finished.
 */
package com.belteza.vpc_creator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belteza.pointcloud_generator.FileInterface;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AddFilesTest {
	@Test
	void picksAReaderForEachFileAndListsThem(@TempDir Path dir) throws Exception {
		// Gui.scans gives seven files; an empty .rcp and a one-point .vpcr are added, making nine,
		// one for each expected entry below.
		File[] files = Stream.concat(Arrays.stream(Gui.scans(dir)), Stream.of(
				Files.createFile(dir.resolve("scan.rcp")).toFile(),
				Files.writeString(dir.resolve("cloud.vpcr"), "# 1 points\n# 0 0 0 1 1 1\n0.5 0.5 0.5 1 2 3 4\n").toFile()))
				.toArray(File[]::new);
		ImportPanel2 panel = Gui.onEdt(() -> new ImportPanel2(Gui.context()));
		Gui.onEdt(() -> {
			panel.setInputFiles(files);
			return null;
		});
		Gui.waitFor(((JButton) Gui.field(panel, "processButton"))::isEnabled);

		// Each entry is file name, reader class and point count, in the order the files were
		// given; the empty .rcp still gets a reader, with 0 points.
		assertEquals(List.of("lidar.LAS LAS_Reader 2", "survey.e57 E57Java 4", "leica.ptx PTX 2", "points.pts PTS 2",
				"irgb.xyz ASCII 1", "splat.ply Gaussian 3", "compact.spz Gaussian 2", "scan.rcp RCP 0",
				"cloud.vpcr ASCII 1"),
				Arrays.stream(panel.getFiles()).map(f -> f.getFileName() + " " + f.getClass().getSimpleName() + " "
						+ f.getPointCount()).collect(Collectors.toList()));
		// Only the two files read by the Gaussian reader, splat.ply and compact.spz, count as
		// Gaussian.
		assertTrue(Arrays.stream(panel.getFiles()).filter(FileInterface::isGaussian).count() == 2);
		JTable table = (JTable) ((JScrollPane) Gui.field(panel, "fileScrollPane")).getViewport().getView();
		// The table has one row for every picked file, including the one with no points.
		assertEquals(files.length, table.getRowCount());
		assertEquals("survey.e57", table.getValueAt(1, 0));
		assertTrue(((JCheckBox) Gui.field(panel, "combineCheck")).isEnabled());
	}

	@Test
	void aPickWhileAnotherLoadsReplacesIt(@TempDir Path dir) throws Exception {
		// Two hundred files keep the first load busy, and the second pick comes in the same
		// event-thread task as the first.
		File[] first = new File[200];
		for (int i = 0; i < first.length; i++) {
			first[i] = Files.writeString(dir.resolve(i + ".xyz"), "1 2 3\n").toFile();
		}
		File second = Files.writeString(dir.resolve("second.xyz"), "4 5 6\n").toFile();
		ImportPanel2 panel = Gui.onEdt(() -> new ImportPanel2(Gui.context()));
		Gui.onEdt(() -> {
			panel.setInputFiles(first);
			panel.setInputFiles(new File[] { second });
			return null;
		});
		Gui.waitFor(((JButton) Gui.field(panel, "processButton"))::isEnabled);
		// None of the 200 first files may be left once the second pick has loaded.
		assertEquals(List.of("second.xyz"), Gui.onEdt(() -> Arrays.stream(panel.getFiles()).map(FileInterface::getFileName)
				.collect(Collectors.toList())));
	}
}
