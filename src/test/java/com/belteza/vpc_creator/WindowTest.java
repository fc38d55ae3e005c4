/*
 * These tests check the window and ImportPanel2 against a real BundleContext from Gui. They cover
 * the frame's title, its content and its registration as a JFrame service. They also check that a
 * language choice applies to panels built afterwards. The new-version notice is checked against a
 * local file whose URL is given through VersionChecker's system property. The About tab is checked
 * against the context bundle's headers. Each test builds its own panel through newPanel.
 */
package com.belteza.vpc_creator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belteza.api.SystemSettings;
import com.belteza.api.VersionChecker;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Dictionary;
import java.util.prefs.Preferences;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.BundleContext;

class WindowTest {
	private static ImportPanel2 newPanel() throws Exception {
		return Gui.onEdt(() -> new ImportPanel2(Gui.context()));
	}

	@Test
	void showsTheWindowAndRegistersIt() throws Exception {
		BundleContext context = Gui.context();
		PointCloudGenerator generator = new PointCloudGenerator(context);
		// The frame field is filled in asynchronously after construction, so it is polled.
		JFrame frame = Gui.waitFor(() -> Gui.field(generator, "frame"));
		Gui.waitFor(frame::isShowing);
		assertEquals("VPC Creator", frame.getTitle());
		assertInstanceOf(ImportPanel2.class, frame.getContentPane().getComponent(0));
		// The frame must be one of the JFrame services registered in the context; the shown
		// generator looks the frame up there as the parent of its folder chooser.
		assertTrue(Arrays.stream(context.getServiceReferences(JFrame.class.getName(), null))
				.anyMatch(reference -> context.getService(reference) == frame));
		frame.dispose();
	}

	@Test
	void showsTheChosenLanguageFromTheNextPanelOn() throws Exception {
		// The language dialog is modal, so the click is queued rather than waited on.
		Gui.clickLater(Gui.field(newPanel(), "languageButton"));
		Gui.click(Gui.dialogWith(JOptionPane.class), "Deutsch");
		try {
			// The texts are read when a panel is built, so a new panel is needed to see the German
			// titles.
			JTabbedPane tabs = Gui.field(newPanel(), "tabPane");
			assertEquals("Dateien", tabs.getTitleAt(0));
			assertEquals("Einstellungen", tabs.getTitleAt(1));
		} finally {
			// The choice is kept in user preferences, which outlive the JVM, so it is removed to
			// leave later tests in English.
			Preferences.userNodeForPackage(SystemSettings.class).remove("language");
		}
	}

	@Test
	void keepsTheNewVersionNoticeOnlyForANewerVersion(@TempDir Path dir) throws Exception {
		Path latest = dir.resolve("latest.txt");
		System.setProperty(VersionChecker.LATEST_VERSION_URL, latest.toUri().toString());
		try {
			// outside a framework the running version is 0.0.0
			Files.writeString(latest, "0.0.1\n");
			// 0.0.1 is newer than the running 0.0.0, so a notice is expected; the trailing newline
			// is trimmed before parsing.
			assertNotNull(versionNotice());
			Files.writeString(latest, "0.0.0");
			// An equal version is not newer, so no notice is shown.
			assertNull(versionNotice());
		} finally {
			System.clearProperty(VersionChecker.LATEST_VERSION_URL);
		}
	}

	private static JLabel versionNotice() throws Exception {
		return Gui.find(newPanel(), JLabel.class, label -> label.getText().startsWith("NEW VERSION"));
	}

	@Test
	void aboutTabShowsTheBundlesNameAndVersion() throws Exception {
		JPanel about = Gui.field(newPanel(), "aboutPanel");
		// Gui.context is the context of the embedded Felix system bundle, so these are the
		// framework's own headers.
		Dictionary<String, String> headers = Gui.context().getBundle().getHeaders();
		assertNotNull(Gui.find(about, JLabel.class, label -> label.getText().equals(headers.get("Bundle-Name"))));
		// The version label has the form "Version " followed by the version, hence endsWith.
		assertNotNull(Gui.find(about, JLabel.class, label -> label.getText().endsWith(headers.get("Bundle-Version"))));
	}
}
