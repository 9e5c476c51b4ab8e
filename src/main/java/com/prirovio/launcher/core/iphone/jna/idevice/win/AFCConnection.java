package com.prirovio.launcher.core.iphone.jna.idevice.win;

import com.prirovio.launcher.core.iphone.jna.md.MDLibrary;

/**
 * A service started or an AFC connection opened on the device.
 */
public class AFCConnection {
	private MDLibrary.afc_connection.ByReference afc_connection;

	public MDLibrary.afc_connection.ByReference getAfc_connection() {
		return afc_connection;
	}

	public void setAfc_connection(MDLibrary.afc_connection.ByReference afc_connection) {
		this.afc_connection = afc_connection;
	}
}
