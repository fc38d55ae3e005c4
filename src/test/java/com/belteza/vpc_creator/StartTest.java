/*
 * These tests cover jobs that end the JVM, so each one runs in a child JVM and then checks the
 * child's output, its exit code and the files it leaves behind. start launches Felix from the
 * build's target folder, as the README does, and asserts that Felix exits with 0. The close test
 * runs this class's main in the child: main opens the window, closes it and then sleeps. A child
 * that has not ended within 60 seconds fails the run helper.
 */
package com.belteza.vpc_creator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.WindowEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs that end the JVM, run in a child JVM each. */
public class StartTest {
	/**
	 * The child uses the same Java runtime as the test JVM.
	 */
	private static final String JAVA = Path.of(System.getProperty("java.home"), "bin", "java").toString();

	private static Process run(ProcessBuilder builder) throws Exception {
		// Standard error is merged into standard output, so the returned text holds both.
		Process process = builder.redirectErrorStream(true).start();
		assertTrue(process.waitFor(60, TimeUnit.SECONDS), "still running");
		return process;
	}

	/** The README's start, after the build, with Felix's install property first when given. */
	private static String start(String install) throws Exception {
		// The paths are relative, so the tests must run from the project root. Bundles in target
		// are installed and started. The cache is cleared at the first init, so no bundle state
		// carries over from earlier runs.
		Process felix = run(new ProcessBuilder(JAVA, "-Dfelix.auto.install.1=" + install, "-Dfelix.auto.deploy.dir=target",
				"-Dfelix.auto.deploy.action=install,start", "-Dorg.osgi.framework.storage=target/felix-cache",
				"-Dorg.osgi.framework.storage.clean=onFirstInit", "-jar", "target/felix/felix.jar"));
		String output = new String(felix.getInputStream().readAllBytes());
		// The child's output is the failure message, so a failed start shows what Felix printed.
		assertEquals(0, felix.exitValue(), output);
		return output;
	}

	@Test
	void startInFelixChecksTheLicenceAndEnds() throws Exception {
		String output = start("");
		// (?s) lets '.' match newlines. With the licence check always refusing, the last line is
		// "false".
		assertTrue(output.matches("(?s).*Bundle: org.apache.felix.framework started in \\d+ms\n"
				+ "Bundle: com.belteza.vpc_creator started in \\d+ms\nChecking license.. false\n.*"), output);
	}

	@Test
	void startDoesNotWaitForABundleThatIsOnlyInstalled(@TempDir Path temp) throws Exception {
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().putValue("Manifest-Version", "1.0");
		manifest.getMainAttributes().putValue("Bundle-ManifestVersion", "2");
		manifest.getMainAttributes().putValue("Bundle-SymbolicName", "idle");
		Path idle = temp.resolve("idle.jar");
		// The jar holds only a manifest; it is installed through the install property but never
		// started.
		new JarOutputStream(Files.newOutputStream(idle), manifest).close();
		String output = start(idle.toUri().toString());
		assertTrue(output.contains("Bundle: idle started in 0ms\nChecking license.. false\n"), output);
	}

	@Test
	void closingTheWindowDeletesTheProcessingFolderAndEnds(@TempDir Path temp) throws Exception {
		Path processing = Files.createDirectories(temp.resolve("arena_processing"));
		Files.writeString(processing.resolve("part.vpcr"), "# 0 points\n");
		// Pointing java.io.tmpdir at temp makes the child's processing folder the one created just
		// above.
		Process child = run(new ProcessBuilder(JAVA, "-Djava.io.tmpdir=" + temp, "-cp",
				System.getProperty("java.class.path"), StartTest.class.getName()).inheritIO());
		// main sleeps for 60 seconds, so exit code 0 within run's limit means that closing the
		// window ended the JVM.
		assertEquals(0, child.exitValue());
		assertFalse(Files.exists(processing));
	}

	/** The close test's child JVM: the window, opened behind the licence check, then closed. */
	public static void main(String[] args) throws Exception {
		PointCloudGenerator generator = new PointCloudGenerator(Gui.context());
		// The frame field is set only after the licence check, so it is polled until it is not
		// null.
		JFrame frame = Gui.waitFor(() -> Gui.field(generator, "frame"));
		Gui.waitFor(frame::isShowing);
		// The close event is sent on the event thread, as a user's click on the close box would
		// be.
		SwingUtilities.invokeLater(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
		// This keeps main from returning, so any exit has to come from closing the window.
		Thread.sleep(60000);
	}
}
