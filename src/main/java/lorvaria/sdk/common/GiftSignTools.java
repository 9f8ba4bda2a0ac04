package lorvaria.sdk.common;

import android.util.Base64;

import java.util.Map;
import java.util.TreeMap;

/**
 * 领号参数 openinfo:参数按名称排序 name=value 用&连接,加 &sign=MD5(文本+key),整体URL安全Base64(无填充)
 */
public class GiftSignTools {

	public static String signVerify(String key, Map<String, String> map) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(map).entrySet()) {
			if (sb.length() > 0) {
				sb.append("&");
			}
			sb.append(entry.getKey()).append("=").append(entry.getValue());
		}
		String text = sb.toString() + "&sign=" + SignTools.md5(sb.toString() + key);
		try {
			return Base64.encodeToString(text.getBytes("UTF-8"), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
