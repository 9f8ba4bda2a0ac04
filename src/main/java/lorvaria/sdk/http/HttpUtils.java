/*
 * Static entry points that check the URL and then start the matching background task. An empty URL
 * is reported at once on the caller's thread with onExcetion and then onFinish, and no task is
 * created.
 */
package lorvaria.sdk.http;

import android.text.TextUtils;
import android.widget.Button;

import lorvaria.sdk.common.Utils;

import java.io.File;
import java.util.Map;

public class HttpUtils {

	/**
	 * 异步，post请求
	 *
	 * @param url
	 * @param params
	 */
	public static void post(String url, Map<String, String> params, HttpListener listener) {
		if (TextUtils.isEmpty(url)) {
			if (listener != null) {
				listener.onExcetion("url不能为空");
				listener.onFinish();
			}
			return;
		}
		// The task is created fresh on every call, because an AsyncTask can be executed only once.
		HttpTask task = new HttpTask(url, params, listener);
		task.execute();

	}

	/**
	 * 异步，get请求
	 *
	 * @param url
	 */
	public static void get(String url, HttpListener listener) {
		if (TextUtils.isEmpty(url)) {
			if (listener != null) {
				listener.onExcetion("url不能为空");
				listener.onFinish();
			}
			return;
		}
		HttpGetTask task = new HttpGetTask(url, listener);
		task.execute();
	}

	/**
	 * 异步，登录
	 *
	 * @param url
	 * @param params
	 * @return
	 */
	public static LoginTask postLogin(String url, Map<String, String> params, HttpListener listener,Button bt) {
		if (TextUtils.isEmpty(url)) {
			if (listener != null) {
				listener.onExcetion("url不能为空");
				listener.onFinish();
			}
			// Callers must check for null before calling setCancle on the result.
			return null;
		}
		LoginTask task = new LoginTask(url, params, listener,bt);
		task.execute();
		// The task is returned so the caller can cancel it, for example when leaving the login
		// screen.
		return task;
	}
	
	/**
	 * 异步，下载文件
	 *
	 * @param url
	 */
	public static void download(String url, File target, DownloadListener listener) {
		// An SD card, a target file and a URL are all required. Otherwise onFailure gets the
		// target as given, which may be null.
		if (Utils.existSDCard() && target != null && !TextUtils.isEmpty(url)) {
			DownloadTask task = new DownloadTask(url, target, listener);
			task.execute();
		} else if (listener != null) {
			listener.onFailure(target);
			listener.onFinish();
		}
	}

}
