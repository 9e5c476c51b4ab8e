package com.prirovio.core.mobile.model.permission;

/**
 * Navigator module permission, added by default when UI modules are selected
 */
public class Navigator {
}
