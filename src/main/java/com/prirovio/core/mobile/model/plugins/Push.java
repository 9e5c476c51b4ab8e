/*
 * Holds the push node's cover flag, description and one field per push service; a service's field
 * is non-null only when its key is in the JSON.
 */
package com.prirovio.core.mobile.model.plugins;

/**
 * Push SDKs (plugins.push node); only one push service can be selected
 */
public class Push {
	/** "true"/"false" */
	private String cover;
	private String description;
	private IGexinPush igexin;
	private UniPush unipush;
	private MiPush mipush;

	/**
	 * Returns the text as stored, not a boolean.
	 */
	public String getCover() { return cover; }
	public void setCover(String cover) { this.cover = cover; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public IGexinPush getIgexin() { return igexin; }
	public UniPush getUnipush() { return unipush; }
	public MiPush getMipush() { return mipush; }
}
