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
 * Reflection utilities
 */
public class ReflectUtils {

	/**
	 * Gets the value along a path of field names (private fields included); null when a level is
	 * null or a field does not exist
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
	 * Gets the value along a path of field names, creating a null level from the field type
	 * (HashSet/ArrayList/HashMap for Set/List/Map) and writing it back; returns the last level's
	 * value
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
				// look in the superclass
			}
		}
		return null;
	}
}
