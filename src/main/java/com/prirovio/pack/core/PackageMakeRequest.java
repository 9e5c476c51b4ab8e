package com.prirovio.pack.core;

import com.prirovio.core.mobile.model.ManifastConfiguration;

/**
 * package/make request body (read by Gson by field name)
 */
public class PackageMakeRequest {
	public String project;
	public String nature;
	public String compilePath;
	/** Package platforms, e.g. android-pb, ios-appstore */
	public String[] platforms;
	/** The manifest settings from the editor */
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
	/** Package size limit (MB); values under 40 count as 40 */
	public long wgtLimitSize;
	/** Message shown when the limit is exceeded */
	public String wgtLimitMsg;
}
