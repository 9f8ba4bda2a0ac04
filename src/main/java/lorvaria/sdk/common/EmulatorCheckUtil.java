/*
 * Guesses whether the app is running in an emulator from android.os.Build fields only.
 */
package lorvaria.sdk.common;

import android.content.Context;
import android.os.Build;

/**
 * 模拟器检测(按 android.os.Build 的设备信息)
 */
public class EmulatorCheckUtil {

	public static boolean checkIsEmulator(Context context) {
		String fingerprint = String.valueOf(Build.FINGERPRINT);
		String model = String.valueOf(Build.MODEL);
		String hardware = String.valueOf(Build.HARDWARE);
		String product = String.valueOf(Build.PRODUCT);
		// Any single marker is enough. Matching is case-sensitive, and String.valueOf above turns
		// a null field into "null", so no check throws.
		return fingerprint.startsWith("generic") || fingerprint.contains("emulator")
				|| model.contains("Emulator") || model.contains("Android SDK built for")
				|| hardware.contains("goldfish") || hardware.contains("ranchu")
				|| product.startsWith("sdk") || product.contains("_sdk")
				|| String.valueOf(Build.MANUFACTURER).contains("Genymotion");
	}
}
