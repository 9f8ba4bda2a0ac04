/*
 * Small helpers: a device id, bitmap scaling and decoding, a one-second guard against repeated
 * clicks kept in shared static state, and a check for mounted external storage.
 */
package lorvaria.sdk.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.io.InputStream;

/**
 * 常用工具
 */
public class Utils {
	/**
	 * Shared by every caller of isFastClick, so taps on different buttons count against each
	 * other.
	 */
	private static long lastClickTime;

	/**
	 * 设备号:可读取时用电话设备号,否则用 ANDROID_ID
	 */
	@SuppressLint({"MissingPermission", "HardwareIds"})
	public static String getIMEI(Context context) {
		String id = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// A missing permission or an absent service throws and lands in the catch, which
			// leaves id null for the fallback below.
			id = tm.getDeviceId();
		} catch (Exception e) {
			// 没有权限或无法读取
		}
		if (StringUtils.isEmpty(id)) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return id;
	}

	/** 缩放图片到指定大小 */
	public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/** 解码图片流，然后关闭它 */
	public static Bitmap decodeAndClose(InputStream in) {
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				// 图片已解码
			}
		}
	}

	/** 一秒内重复点击 */
	public static synchronized boolean isFastClick() {
		long now = System.currentTimeMillis();
		// The time is stored even for a fast click, so taps every 800 ms all stay fast. The first
		// call compares against 0 and is never fast.
		boolean fast = now - lastClickTime < 1000;
		lastClickTime = now;
		return fast;
	}

	/** 外部存储是否挂载 */
	public static boolean existSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
