package com.belteza.vpc_creator;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.apache.felix.framework.Felix;
import org.osgi.framework.BundleContext;

/** What the Swing tests share: a real BundleContext, waiting, and answering dialogs as a user. */
final class Gui {
	/**
	 * One framework serves every test in the JVM.
	 */
	private static BundleContext context;

	private Gui() {
	}

	/** The system bundle's context of an embedded Felix, started once a JVM. */
	static synchronized BundleContext context() throws Exception {
		if (context == null) {
			// A fresh storage folder, cleaned on first init, keeps bundles cached by earlier runs
			// out of the framework.
			Felix felix = new Felix(Map.of("org.osgi.framework.storage",
					Files.createTempDirectory("felix").toString(), "org.osgi.framework.storage.clean", "onFirstInit"));
			felix.start();
			// This is the system bundle, so getBundle().getHeaders() on it gives Felix's own name
			// and version.
			context = felix.getBundleContext();
		}
		return context;
	}

	/**
	 * Runs the task on the event thread and waits for it. It must not be called from that thread,
	 * where invokeAndWait throws. A checked exception in the task comes back wrapped in an
	 * InvocationTargetException.
	 */
	static <T> T onEdt(Callable<T> task) throws Exception {
		AtomicReference<T> result = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(task.call());
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		return result.get();
	}

	/** Waits up to 30 s for a value that isn't null or false. */
	static <T> T waitFor(Supplier<T> value) throws InterruptedException {
		// 300 tries 100 ms apart give 30 s.
		for (int i = 0; i < 300; i++) {
			T v = value.get();
			// Any value other than null or Boolean.FALSE counts as ready, so this serves for both
			// objects and conditions.
			if (v != null && !Boolean.FALSE.equals(v)) {
				return v;
			}
			Thread.sleep(100);
		}
		// fail always throws; the return only gives the method its type.
		return fail("timed out");
	}

	@SuppressWarnings("unchecked")
	static <T> T field(Object owner, String name) {
		try {
			// getDeclaredField looks only in the exact class of owner, not in its superclasses.
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	@SuppressWarnings("unchecked")
	static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
		// Depth-first, in component order; the first match wins, and null means none.
		for (Component c : root.getComponents()) {
			if (type.isInstance(c) && test.test((T) c)) {
				return (T) c;
			}
			if (c instanceof Container) {
				T found = find((Container) c, type, test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Waits for a showing dialog that holds a component of the given type. */
	static JDialog dialogWith(Class<? extends Component> type) throws InterruptedException {
		return waitFor(() -> {
			for (Window w : Window.getWindows()) {
				// Only showing dialogs count, so one that has closed is not found again.
				if (w instanceof JDialog && w.isShowing() && find((JDialog) w, type, c -> true) != null) {
					return (JDialog) w;
				}
			}
			return null;
		});
	}

	static void click(Container root, String text) throws Exception {
		AbstractButton button = find(root, AbstractButton.class, b -> text.equals(b.getText()));
		onEdt(() -> {
			button.doClick();
			return null;
		});
	}

	/** Clicks a button whose listener opens a modal dialog, without waiting for it. */
	static void clickLater(AbstractButton button) {
		// The click runs later on the event thread, leaving the caller free to wait for the dialog
		// with dialogWith.
		SwingUtilities.invokeLater(button::doClick);
	}

	/**
	 * One small scan of each readable format: LAS, E57, PTX, PTS, XYZ in IRGB order, PLY and SPZ.
	 * The binary ones were made once and are kept under src/test/resources/scans.
	 */
	static File[] scans(Path dir) throws IOException {
		String[] kept = { "lidar.LAS", "survey.e57", "splat.ply", "compact.spz" };
		for (String name : kept) {
			// Files.copy fails when the target exists, so scans can be called only once for each
			// folder.
			Files.copy(Gui.class.getResourceAsStream("/scans/" + name), dir.resolve(name));
		}
		// one scan of 3 x 1, the first zero point a missing return; turned 90 degrees about z and
		// moved 100 along x
		Files.writeString(dir.resolve("leica.ptx"), "3\n1\n0 0 0\n1 0 0\n0 1 0\n0 0 1\n0 1 0 0\n-1 0 0 0\n"
				+ "0 0 1 0\n100 0 0 1\n1 2 3 0.5 255 0 0\n0 0 0 0 0 0 0\n4 0 0 0.25 0 255 0\n");
		Files.writeString(dir.resolve("points.pts"), "2\n1 2 3 100 10 20 30\n4 5 6 200 40 50 60\n");
		// Comma-separated, with a # header line.
		Files.writeString(dir.resolve("irgb.xyz"), "# x y z i r g b\n1,2,3,7,10,20,30\n");
		// Tests pick scans by index in this order, for example 5 for splat.ply.
		return Stream.of("lidar.LAS", "survey.e57", "leica.ptx", "points.pts", "irgb.xyz", "splat.ply", "compact.spz")
				.map(name -> dir.resolve(name).toFile()).toArray(File[]::new);
	}
}
