package com.obmerex.channel.sdk;

import static org.junit.Assert.*;

import com.obmerex.channel.portal.HostSystem;
import com.ryg.dynamicload.DLBasePluginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
	HostSystem host;

	@Before
	public void setUp() throws Exception {
		host = new HostSystem();
	}

	@After
	public void tearDown() throws Exception {
		host.shutdown();
	}

	@Test
	public void initAndLogin() throws Exception {
		GameChannelAPI api = new GameChannelAPI();
		api.init(host.hostActivity());
		host.settle();
		System.out.println("dayAct " + host.portal.received("/api/portal/user/dayAct"));
		System.out.println("update " + host.portal.received("/api/portal/game/checkUpdate"));
		api.login(false, null);
		DLBasePluginActivity screen = host.open();
		System.out.println("screen " + screen);
	}
}
