package com.prirovio.core.mobile.model.plugins;

/**
 * Xiaomi push service
 */
public class MiPush {
}
