package com.prirovio.core.utils;

import java.lang.reflect.Field;
import java.util.Map;

import com.talralin.core.logging.IdeLog;

/**
 * 改写本进程的环境变量
 */
public class Environment {

	/**
	 * 改写本进程 System.getenv() 中的变量 (反射改其内部 Map); 改写失败只记日志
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
