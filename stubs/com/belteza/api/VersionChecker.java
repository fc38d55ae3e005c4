/*
 * Stand-in for the maker's update check (com.belteza.api): the update server is replaced by a
 * plain text file holding the newest version number, at the URL that the system property
 * vpc.latest.version.url names.
 */
package com.belteza.api;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.Version;

public final class VersionChecker {
	public static final String LATEST_VERSION_URL = "vpc.latest.version.url";

	private VersionChecker() {
	}

	/**
	 * True when the published version is newer than the running bundle's; no URL, or a file that
	 * can't be read, gives false. Outside a framework the running version is 0.0.0.
	 */
	public static boolean checkVersion() {
		String url = System.getProperty(LATEST_VERSION_URL);
		if (url == null) {
			return false;
		}
		try (InputStream in = new URL(url).openStream()) {
			Version latest = Version.parseVersion(new String(in.readAllBytes(), StandardCharsets.UTF_8).trim());
			Bundle bundle = FrameworkUtil.getBundle(VersionChecker.class);
			return latest.compareTo(bundle == null ? Version.emptyVersion : bundle.getVersion()) > 0;
		} catch (Exception e) {
			return false;
		}
	}
}
