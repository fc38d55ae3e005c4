package com.belteza.vpc_creator;

import com.belteza.api.Api;
import com.belteza.api.license.BeltezaLicenseChecker;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.startlevel.BundleStartLevel;

/**
 * Bundle activator that waits for every started bundle to reach ACTIVE, marks the Api
 * initialised, then opens the generator only when a license is present; otherwise the process
 * exits.
 */
public class Activator implements BundleActivator {
	public static final String LANGUAGE_FILE_NAME = "VPC_Creator";

	/*
	 * @see org.osgi.framework.BundleActivator#start(org.osgi.framework.
	 * BundleContext )
	 */
	public void start(final BundleContext context) throws Exception {
		// Runs on its own thread so start() returns at once; blocking here would stop this bundle
		// itself from becoming ACTIVE, and the wait below would never end.
		new Thread(new Runnable() {
			public void run() {
				// find osgi bundle times..
				for (Bundle b : context.getBundles()) {
					long wait = 0;
					BundleStartLevel startLevel = b.adapt(BundleStartLevel.class);
					// Polls in 10 ms steps while a bundle that was asked to start, and not lazily,
					// is on its way to ACTIVE; fragments, bundles that were only installed or have
					// stopped, and lazy ones are not waited for. wait is an approximate elapsed
					// time, not a measured one.
					while (b.getState() != Bundle.ACTIVE && startLevel.isPersistentlyStarted()
							&& !startLevel.isActivationPolicyUsed()) {
						wait += 10;
						Api.sleep(10);
					}
					System.out.println("Bundle: " + b.getSymbolicName()
							+ " started in " + wait + "ms");
				}
				Api.setInitialised();

				System.out.println("Checking license.. "
						+ BeltezaLicenseChecker.hasLicense());
				if (BeltezaLicenseChecker.hasLicense()) {
					new PointCloudGenerator(context);
				} else {
					// Without a license the whole JVM exits, not just this bundle.
					System.exit(0);
				}
			}
		}).start();
	}

	/*
	 * @see org.osgi.framework.BundleActivator#stop(org.osgi.framework
	 * .BundleContext )
	 */
	public void stop(BundleContext context) throws Exception {
	}
}
