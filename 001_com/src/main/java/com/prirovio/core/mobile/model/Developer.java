package com.prirovio.core.mobile.model;

/**
 * 开发者信息 (manifest developer 节点), 校验时缺省补空对象
 */
public class Developer {
}
