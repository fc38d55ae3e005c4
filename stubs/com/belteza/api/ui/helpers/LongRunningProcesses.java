/*
 * Stand-in for the maker's API library (com.belteza.api.ui.helpers): runs each long process on a
 * thread of its own and lists it until it ends.
 */
package com.belteza.api.ui.helpers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LongRunningProcesses {
	private static final List<Runnable> PROCESSES = new CopyOnWriteArrayList<>();

	private LongRunningProcesses() {
	}

	public static void submitLongRunningProcess(final Runnable process) {
		PROCESSES.add(process);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					process.run();
				} finally {
					PROCESSES.remove(process);
				}
			}
		}).start();
	}

	public static void removeLongRunningProcess(Runnable process) {
		PROCESSES.remove(process);
	}
}
