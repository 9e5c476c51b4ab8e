package com.prirovio.core.mobile.model.plugins;

/**
 * 小米推送服务
 */
public class MiPush {
}
