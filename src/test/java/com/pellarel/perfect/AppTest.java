package com.pellarel.perfect;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A test of the app against the cloud stand-in: the setting in place before the app's classes load, a new cloud for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/**
	 * Runs before the app's classes read freeip.server.
	 */
	@BeforeClass
	public static void startCloud() throws Exception {
		AppDriver.cloud();
	}

	@Before
	public void newCloud() throws Exception {
		// Each test starts with no accounts, at the same address.
		AppDriver.freshCloud();
	}
}
