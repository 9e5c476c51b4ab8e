package com.prirovio.core.mobile.model.plugins;

/**
 * Speech SDKs (plugins.speech node); only one speech service can be selected
 */
public class Speech {
	private Ifly ifly;
	private BaiduSpeech baidu;

	/** iFlytek speech */
	public static class Ifly {
	}

	/** Baidu speech */
	public static class BaiduSpeech {
		private String appid;
		private String apikey;
		private String secretkey;

		public String getAppid() { return appid; }
		public String getApikey() { return apikey; }
		public String getSecretkey() { return secretkey; }
	}

	public Ifly getIfly() { return ifly; }
	public BaiduSpeech getBaidu() { return baidu; }
}
