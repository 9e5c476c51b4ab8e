/*
 * Holds one connected phone or simulator: descriptive fields filled by setters after construction,
 * its run status, and the native device handle and project of the current run. Equality and
 * hashing read only platform and uuid, so the same device stays one entry in sets and maps while
 * its name, status or pids change.
 */
package com.prirovio.launcher.core.internal;

import com.prirovio.core.Platform;
import com.prirovio.language.Project;
import com.prirovio.launcher.core.DefaultMobileManager.MobileStatus;
import com.prirovio.launcher.core.iphone.jna.idevice.IDevice;

import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A connected phone or simulator. The same platform and uuid mean the same device.
 * Written to the client as is with Gson, without the device handle, project and process ids.
 */
public class Mobile {
	private String name;
	private String icon;
	private Platform platform;
	private String uuid;
	private String model;
	private String version;
	private String brand;
	/** The phone's sdcard directory, read from the device when an Android phone connects */
	private String sdcardDir = "/sdcard";
	private MobileStatus status;
	private boolean cached = false;
	private boolean needBindingKey = false;
	private transient IDevice device;
	private transient Project project;
	/** Process ids of the current app on the phone */
	private transient Set<String> pids = new CopyOnWriteArraySet<String>();

	/**
	 * Only name and icon are set here; platform and uuid stay null until their setters run, so two
	 * Mobiles built this way compare equal.
	 */
	public Mobile(String name, String icon) {
		this.name = name;
		this.icon = icon;
	}

	public String getName() {
		return name;
	}

	public Platform getPlatform() {
		return platform;
	}

	public void setPlatform(Platform platform) {
		this.platform = platform;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getSdcardDir() {
		return sdcardDir;
	}

	public void setSdcardDir(String sdcardDir) {
		this.sdcardDir = sdcardDir;
	}

	public MobileStatus getStatus() {
		return status;
	}

	public void setStatus(MobileStatus status) {
		this.status = status;
	}

	public boolean isCached() {
		return cached;
	}

	public void setNeedBindingKey(boolean needBindingKey) {
		this.needBindingKey = needBindingKey;
	}

	public IDevice getDevice() {
		return device;
	}

	public void setDevice(IDevice device) {
		this.device = device;
	}

	public Project getProject() {
		return project;
	}

	public void setProject(Project project) {
		this.project = project;
	}

	/**
	 * pids is a CopyOnWriteArraySet, so one thread can clear or add while another iterates getPids
	 * without ConcurrentModificationException; adding a pid twice keeps it once.
	 */
	public void clearPid() {
		pids.clear();
	}

	public void addPid(String pid) {
		pids.add(pid);
	}

	/**
	 * Returns the field itself, so anything a caller adds or clears through it changes this
	 * Mobile.
	 */
	public Set<String> getPids() {
		return pids;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof Mobile)) {
			return false;
		}
		Mobile other = (Mobile) obj;
		// platform is compared by reference, uuid by value; Objects.equals makes two null uuids
		// match, for example two unset Mobiles whose platforms are both null.
		return platform == other.platform && Objects.equals(uuid, other.uuid);
	}

	@Override
	public int hashCode() {
		// Hashes the same two fields equals reads, so equal Mobiles get equal hashes; changing
		// platform or uuid after a Mobile is put in a HashSet leaves it filed under its old hash.
		return Objects.hash(platform, uuid);
	}
}
