/*
 * Carries the Android package name, keystore, alias name, password and permission set; the four
 * strings have getters and setters, the set only a getter.
 */
package com.prirovio.core.mobile.model.android;

import java.util.Set;

/**
 * Android package settings (plus.distribute.google node)
 */
public class GoogleProfile {
	private String packagename;
	private String aliasname;
	private String password;
	private String keystore;
	/** Permissions, each a &lt;uses-permission android:name="..."/&gt; string */
	private Set<String> permissions;

	public String getPackagename() { return packagename; }
	public void setPackagename(String packagename) { this.packagename = packagename; }
	public String getAliasname() { return aliasname; }
	public void setAliasname(String aliasname) { this.aliasname = aliasname; }
	public String getPassword() { return password; }
	public void setPassword(String password) { this.password = password; }
	public String getKeystore() { return keystore; }
	public void setKeystore(String keystore) { this.keystore = keystore; }
	/**
	 * Returns the stored set itself, not a copy, so changes made through it stay in this profile;
	 * null when the JSON has no permissions key.
	 */
	public Set<String> getPermissions() { return permissions; }
}
