package com.prirovio.core.mobile.model.permission;

/**
 * Webview module permission, added by default when UI modules are selected
 */
public class Webview {
}
