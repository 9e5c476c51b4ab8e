package com.prirovio.core.utils;

import java.lang.reflect.Field;
import java.util.Map;

import com.talralin.core.logging.IdeLog;

/**
 * Rewrites this process's environment variables
 */
public class Environment {

	/**
	 * Rewrites a variable in this process's System.getenv() (by reflection on its internal Map); failures are only logged
	 */
	@SuppressWarnings("unchecked")
	public static void setEnv(String name, String value) {
		try {
			Map<String, String> env = System.getenv();
			Field field = env.getClass().getDeclaredField("m");
			field.setAccessible(true);
			((Map<String, String>) field.get(env)).put(name, value);
		} catch (Exception e) {
			IdeLog.logError(null, e);
		}
	}
}
