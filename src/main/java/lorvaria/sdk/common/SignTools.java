/*
 * Signs request parameters. join() sorts them by name into a query-style string, md5() hashes
 * text, and signVerify() hashes the joined string with the key appended.
 */
package lorvaria.sdk.common;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * 请求签名:参数按名称排序,name=value用&连接,末尾加key,取MD5(小写十六进制)
 */
public class SignTools {

	public static String signVerify(String key, Map<String, String> params) {
		return md5(join(params) + key);
	}

	/** 参数按名称排序,name=value 用&连接 */
	public static String join(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		// TreeMap uses String order, so upper-case names sort before lower-case ones, and a null
		// value is written as "null". Example: {b=2, a=1} joins to "a=1&b=2".
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
			if (sb.length() > 0) {
				sb.append("&");
			}
			sb.append(entry.getKey()).append("=").append(entry.getValue());
		}
		return sb.toString();
	}

	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Two lower-case hex digits per byte give a 32-character result.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
