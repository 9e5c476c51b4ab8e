package com.prirovio.core.utils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 反射工具类
 */
public class ReflectUtils {

	/**
	 * 沿字段名路径逐级取值 (含私有字段); 任一级为 null 或字段不存在时返回 null
	 */
	public static Object getFieldValue(Object target, String[] path) throws IllegalAccessException {
		Object value = target;
		for (String name : path) {
			if (value == null) {
				return null;
			}
			Field field = findField(value.getClass(), name);
			if (field == null) {
				return null;
			}
			field.setAccessible(true);
			value = field.get(value);
		}
		return value;
	}

	/**
	 * 沿字段名路径逐级取值, 某级为 null 时按字段类型新建 (Set/List/Map 接口用 HashSet/ArrayList/HashMap) 并写回, 返回最后一级的值
	 */
	public static Object newInstanceField(Object target, String[] path) throws ReflectiveOperationException {
		Object value = target;
		for (String name : path) {
			Field field = findField(value.getClass(), name);
			if (field == null) {
				throw new NoSuchFieldException(name);
			}
			field.setAccessible(true);
			Object child = field.get(value);
			if (child == null) {
				child = newInstance(field.getType());
				field.set(value, child);
			}
			value = child;
		}
		return value;
	}

	private static Object newInstance(Class<?> type) throws ReflectiveOperationException {
		if (type == Set.class) {
			return new HashSet<Object>();
		}
		if (type == List.class || type == Collection.class) {
			return new ArrayList<Object>();
		}
		if (type == Map.class) {
			return new HashMap<Object, Object>();
		}
		return type.getDeclaredConstructor().newInstance();
	}

	private static Field findField(Class<?> clazz, String name) {
		for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
			try {
				return c.getDeclaredField(name);
			} catch (NoSuchFieldException e) {
				// 查父类
			}
		}
		return null;
	}
}
