package com.norradex.testserver.incorta;

import java.util.concurrent.ConcurrentHashMap;

public class Timer {
	/**
	 * A concurrent map lets threads time different keys at once; calling start again on a key
	 * restarts it.
	 */
	private static ConcurrentHashMap<String, Long> starts = new ConcurrentHashMap<String, Long>();

	public static void start(String key) {
		starts.put(key, System.currentTimeMillis());
	}

	/**
	 * Returns the milliseconds since start was last called with this key.
	 */
	public static Long end(String key) {
		// A key never started has no entry, and unboxing that null throws NullPointerException.
		return System.currentTimeMillis() - starts.get(key);
	}
}
