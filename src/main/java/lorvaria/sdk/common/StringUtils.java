/*
 * Null-safe emptiness tests for strings.
 */
package lorvaria.sdk.common;

/**
 * 字符串判断
 */
public class StringUtils {

	/** null 或空串 */
	public static boolean isEmpty(CharSequence str) {
		return str == null || str.length() == 0;
	}

	/** null 或只有空白 */
	public static boolean isBlank(String str) {
		// trim() drops every character up to a space, so "\t \n" counts as blank.
		return str == null || str.trim().length() == 0;
	}
}
