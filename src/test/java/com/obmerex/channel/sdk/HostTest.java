/*
 * Base for the SDK tests: startHost builds a HostSystem before each test and stopHost shuts it
 * down after, so no state carries from one test to the next.
 */
package com.obmerex.channel.sdk;

import com.obmerex.channel.portal.HostSystem;
import com.obmerex.channel.sdk.util.SPManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A new device with the portal stand-in for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {
	protected HostSystem host;

	@Before
	public void startHost() throws Exception {
		host = new HostSystem();
	}

	@After
	public void stopHost() throws Exception {
		host.shutdown();
	}

	protected String pref(String key) {
		// Returns an empty string for a key never written, which tests compare against to show a
		// value was cleared or never saved.
		return SPManager.read(host.app, "yysdk_pref", key, "");
	}
}
