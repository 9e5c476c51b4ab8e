package com.prirovio.core.mobile.model;

import com.google.gson.annotations.SerializedName;
import com.prirovio.core.mobile.model.permission.Permission;

/**
 * Model of manifest.json (read and written with Gson; the field name or SerializedName is the JSON
 * key)
 */
public class ManifastConfiguration {
	@SerializedName("id")
	private String appid;
	@SerializedName("name")
	private String appName;
	private String description;
	private String launch_path;
	/** wap2app development mode, removed from the manifest when packaging */
	@SerializedName("@wap2app_dev")
	private boolean wap2AppDev;
	private Version version;
	private AppIcons icons;
	private Developer developer;
	private Permission permissions;
	private Plus plus;

	/** App icons (the manifest's top-level icons node) */
	public static class AppIcons {
		@SerializedName("48")
		private String _48;

		public String get_48() { return _48; }
		public void set_48(String _48) { this._48 = _48; }
	}

	public String getAppid() { return appid; }
	public String getAppName() { return appName; }
	public String getDescription() { return description; }
	public String getLaunch_path() { return launch_path; }
	public boolean isWap2AppDev() { return wap2AppDev; }
	public Version getVersion() { return version; }
	public AppIcons getIcons() { return icons; }
	public Developer getDeveloper() { return developer; }
	public void setDeveloper(Developer developer) { this.developer = developer; }
	public Permission getPermissions() { return permissions; }
	public void setPermissions(Permission permissions) { this.permissions = permissions; }
	public Plus getPlus() { return plus; }
	public void setPlus(Plus plus) { this.plus = plus; }
}
