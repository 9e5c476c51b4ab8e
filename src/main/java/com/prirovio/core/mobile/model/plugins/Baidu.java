package com.prirovio.core.mobile.model.plugins;

/**
 * Baidu map service
 */
public class Baidu {
}
