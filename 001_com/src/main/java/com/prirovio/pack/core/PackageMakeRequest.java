package com.prirovio.pack.core;

import com.prirovio.core.mobile.model.ManifastConfiguration;

/**
 * package/make 请求体 (Gson 按字段名读取)
 */
public class PackageMakeRequest {
	public String project;
	public String nature;
	public String compilePath;
	/** 打包平台, 如 ANDROID-PB、IOS-APPSTORE */
	public String[] platforms;
	/** 编辑器中的 manifest 配置 */
	public ManifastConfiguration manifast;
	public String nodePath;
	public boolean adsOpened;
	public String adid;
	public String iosAppID;
	public String iosCertPassword;
	public String iosProfile;
	public String iosCert;
	public boolean iphoneEnable;
	public boolean ipadEnable;
	public String androidPackageName;
	public String androidCertAlias;
	public String androidCertPassword;
	public String androidCert;
	public boolean debug;
	public boolean needConfusion;
	/** 包大小上限 (MB), 小于40时按40 */
	public long wgtLimitSize;
	/** 超出上限时的提示 */
	public String wgtLimitMsg;
}
