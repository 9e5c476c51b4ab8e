package com.prirovio.core.mobile.model.permission;

/**
 * Navigator 模块权限, 选择 UI 模块时缺省添加
 */
public class Navigator {
}
