/*
 * Reads and writes single values in the private SharedPreferences file named lorvaria_sdk.
 */
package lorvaria.sdk.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK 的 SharedPreferences 读写
 */
public class PreferencesUtils {
	private static final String NAME = "lorvaria_sdk";

	private static SharedPreferences get(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/** 没有时返回 null */
	public static String getString(Context context, String key) {
		return get(context).getString(key, null);
	}

	/** 没有时返回 -1 */
	public static long getLong(Context context, String key) {
		// A stored -1 cannot be told apart from a missing key.
		return get(context).getLong(key, -1);
	}

	/** 没有时返回 false */
	public static boolean getBoolean(Context context, String key) {
		return get(context).getBoolean(key, false);
	}

	/**
	 * commit() writes synchronously before returning, so a read right after sees the value, but it
	 * blocks the calling thread on disk.
	 */
	public static void putString(Context context, String key, String value) {
		get(context).edit().putString(key, value).commit();
	}

	public static void putLong(Context context, String key, long value) {
		get(context).edit().putLong(key, value).commit();
	}

	public static void putBoolean(Context context, String key, boolean value) {
		get(context).edit().putBoolean(key, value).commit();
	}
}
