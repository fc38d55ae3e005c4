/*
 * Stand-in for the maker's licence server (com.belteza.api.license), which can't be reached from
 * here: it always refuses.
 */
package com.belteza.api.license;

public final class BeltezaLicenseChecker {
	private BeltezaLicenseChecker() {
	}

	public static boolean hasLicense() {
		return false;
	}
}
