package com.prirovio.core.mobile.model;

import java.util.Map;

/**
 * manifest plus node
 */
public class Plus {
	/** A new plus comes with an empty distribute; packaging fills in apple/google */
	private Distribute distribute = new Distribute();
	/** Advertising id */
	private String adid;
	private PlusSplashScreen splashscreen;
	private Map<String, Object> secondwebview;
	private String ramcachemode;

	/** Splash screen (plus.splashscreen node) */
	public static class PlusSplashScreen {
		private String delay;
		/** Closes automatically when not set */
		private boolean autoclose = true;

		public String getDelay() { return delay; }
		public boolean getAutoclose() { return autoclose; }
	}

	public Distribute getDistribute() { return distribute; }
	public void setDistribute(Distribute distribute) { this.distribute = distribute; }
	public String getAdid() { return adid; }
	public void setAdid(String adid) { this.adid = adid; }
	public PlusSplashScreen getSplashscreen() { return splashscreen; }
	public Map<String, Object> getSecondwebview() { return secondwebview; }
	public void setSecondwebview(Map<String, Object> secondwebview) { this.secondwebview = secondwebview; }
	public String getRamcachemode() { return ramcachemode; }
	public void setRamcachemode(String ramcachemode) { this.ramcachemode = ramcachemode; }
}
