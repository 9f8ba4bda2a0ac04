/*
 * Builds the signed, Base64-encoded openinfo parameter for gift requests from SignTools' join and
 * md5.
 */
package lorvaria.sdk.common;

import android.util.Base64;

import java.util.Map;

/**
 * 领号参数 openinfo:参数按名称排序 name=value 用&连接,加 &sign=MD5(文本+key),整体URL安全Base64(无填充)
 */
public class GiftSignTools {

	public static String signVerify(String key, Map<String, String> map) {
		String text = SignTools.join(map);
		// Example: {a=1} becomes "a=1&sign=" plus md5("a=1" + key) before encoding.
		text = text + "&sign=" + SignTools.md5(text + key);
		try {
			return Base64.encodeToString(text.getBytes("UTF-8"), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
