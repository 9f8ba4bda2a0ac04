/*
 * Builds random strings of letters and digits from one shared java.util.Random.
 */
package lorvaria.sdk.common;

import java.util.Random;

/**
 * 随机字母数字串
 */
public class StringRandom {
	private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
	private static final Random random = new Random();

	/**
	 * Each character is drawn uniformly from the 62 in CHARS; a length of 0 or less yields "".
	 */
	public static String getStringRandom(int length) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
		}
		return sb.toString();
	}
}
