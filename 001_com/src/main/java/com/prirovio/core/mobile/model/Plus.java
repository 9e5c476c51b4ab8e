package com.prirovio.core.mobile.model;

import java.util.Map;

/**
 * manifest plus 节点
 */
public class Plus {
	/** 新建的 plus 自带空的 distribute, 打包时补齐 apple/google */
	private Distribute distribute = new Distribute();
	/** 广告标识 */
	private String adid;
	private PlusSplashScreen splashscreen;
	private Map<String, Object> secondwebview;
	private String ramcachemode;

	/** 启动界面 (plus.splashscreen 节点) */
	public static class PlusSplashScreen {
		private String delay;
		/** 未配置时自动关闭 */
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
