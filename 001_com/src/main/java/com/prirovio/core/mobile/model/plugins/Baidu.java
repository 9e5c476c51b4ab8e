package com.prirovio.core.mobile.model.plugins;

/**
 * 百度地图服务
 */
public class Baidu {
}
