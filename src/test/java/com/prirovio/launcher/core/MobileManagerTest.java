package com.prirovio.launcher.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.google.gson.Gson;
import com.prirovio.core.Platform;
import com.prirovio.language.Project;
import com.prirovio.launcher.core.DefaultMobileManager.MobileStatus;
import com.prirovio.launcher.core.internal.Mobile;

public class MobileManagerTest {

	private static Mobile mobile(String name, Platform platform, String uuid) {
		Mobile m = new Mobile(name, "/icons/android.png");
		m.setPlatform(platform);
		m.setUuid(uuid);
		return m;
	}

	/**
	 * When reconciling the device list, the same device detected again must equal the registered
	 * one.
	 */
	@Test
	public void sameDeviceIsEqualAcrossListings() {
		List<Mobile> listed = Arrays.asList(mobile("A", Platform.ANDROID, "S1"));
		assertTrue(listed.contains(mobile("B", Platform.ANDROID, "S1")));
		assertFalse(listed.contains(mobile("A", Platform.IPHONE, "S1")));
		assertFalse(listed.contains(mobile("A", Platform.ANDROID, "S2")));
	}

	/**
	 * The device list goes to the client through Gson; a running device must not carry its project
	 * along.
	 */
	@Test
	public void runningMobileSerializesWithoutProject() {
		Mobile m = mobile("Pixel", Platform.ANDROID, "S1");
		Project project = new Project("/tmp/demo-project-x");
		DefaultMobileManager.getInstance().running(project, m);
		String json = new Gson().toJson(Arrays.asList(m));
		assertTrue(json, json.contains("\"uuid\":\"S1\"") && json.contains("RUNNING"));
		assertFalse(json, json.contains("demo-project-x"));
	}

	/** Stopping a run notifies each listener once; registering twice does not notify twice. */
	@Test
	public void stopNotifiesEachListenerOnce() {
		final List<Mobile> stopped = new ArrayList<Mobile>();
		IMobileListener listener = new MobileEventAdapter() {
			@Override
			public void stoped(Project project, Mobile mobile) {
				stopped.add(mobile);
			}
		};
		DefaultMobileManager manager = DefaultMobileManager.getInstance();
		manager.addMobileListener(listener);
		manager.addMobileListener(listener);
		Mobile m = mobile("Pixel", Platform.ANDROID, "S1");
		manager.running(null, m);
		manager.stoped(null, m);
		manager.removeMobileListener(listener);
		manager.stoped(null, m);
		assertEquals(1, stopped.size());
		assertEquals(MobileStatus.STOPED, m.getStatus());
	}
}
