package com.talralin.editor.js.inferencing;

import java.util.List;

/**
 * 判断期望类型是否要求 CSS 内容（样式对象、选择器字符串）。这些类型名随 JS 元数据提供，尚未加载。
 */
public class JSTypeMapper
{
	private static final JSTypeMapper INSTANCE = new JSTypeMapper();

	public static JSTypeMapper getInstance()
	{
		return INSTANCE;
	}

	public boolean isCSSObject(List<String> types)
	{
		return false;
	}

	public boolean isCSSSelector(List<String> types)
	{
		return false;
	}
}
