/*
 * Holds the per-platform packaging settings of the distribute node: Apple and Google signing
 * profiles, icons, splash images, SDK plugins, orientations and a debug flag. Only apple and
 * google have setters; the other nodes come from the parsed JSON.
 */
package com.prirovio.core.mobile.model;

import com.prirovio.core.mobile.model.android.GoogleProfile;
import com.prirovio.core.mobile.model.ios.AppleProfile;
import com.prirovio.core.mobile.model.plugins.Plugins;

import java.util.ArrayList;
import java.util.List;

/**
 * Distribution settings (plus.distribute node)
 */
public class Distribute {
	private AppleProfile apple;
	private GoogleProfile google;
	private Icons icons;
	private SplashScreen splashscreen;
	private Plugins plugins;
	/** Screen orientations; setDefaultValues fills in the default when not set */
	private List<String> orientation = new ArrayList<String>();
	/**
	 * A primitive, so a manifest without the key reads as false.
	 */
	private boolean debug;

	public AppleProfile getApple() { return apple; }
	public void setApple(AppleProfile apple) { this.apple = apple; }
	public GoogleProfile getGoogle() { return google; }
	public void setGoogle(GoogleProfile google) { this.google = google; }
	public Icons getIcons() { return icons; }
	public SplashScreen getSplashscreen() { return splashscreen; }
	public Plugins getPlugins() { return plugins; }
	public List<String> getOrientation() { return orientation; }
	public boolean isDebug() { return debug; }
}
