package com.prirovio.core.mobile.model.plugins;

/**
 * 语音 SDK (plugins.speech 节点); 只能选择一个语音服务
 */
public class Speech {
	private Ifly ifly;
	private BaiduSpeech baidu;

	/** 讯飞语音 */
	public static class Ifly {
	}

	/** 百度语音 */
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
