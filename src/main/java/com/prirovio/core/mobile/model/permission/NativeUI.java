package com.prirovio.core.mobile.model.permission;

/**
 * NativeUI module permission, added by default when UI modules are selected
 */
public class NativeUI {
}
