/*
 * Downloads a URL into a file on an AsyncTask. onPreExecute reports the start, and doInBackground
 * creates the parent folder and writes the response body. onPostExecute, on the UI thread, then
 * reports success or failure followed by onFinish.
 */
package lorvaria.sdk.http;

import android.os.AsyncTask;

import com.github.kevinsawicki.http.HttpRequest;

import lorvaria.sdk.common.GDSDKCommon;

import java.io.File;

/**
 * 下载文件到 target
 */
public class DownloadTask extends AsyncTask<Void, Void, Boolean> {

	private String url;
	private File target;
	private DownloadListener listener;

	public DownloadTask(String url, File target, DownloadListener listener) {
		super();
		this.url = url;
		this.target = target;
		this.listener = listener;
	}

	protected void onPreExecute() {
		super.onPreExecute();
		if (listener != null) {
			listener.onStart();
		}
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			File dir = target.getParentFile();
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			// Both timeouts are 10 seconds. A non-OK status falls through to the same cleanup as
			// an exception.
			HttpRequest request = HttpRequest.get(url).readTimeout(10000).connectTimeout(10000);
			if (request.ok()) {
				request.receive(target);
				return true;
			}
		} catch (Exception e) {
			if (GDSDKCommon.DEBUG) {
				System.out.println("download " + url + " " + e);
			}
		}
		// Deletes any partial or earlier file, so a failed download leaves no target file behind.
		target.delete();
		return false;
	}

	@Override
	protected void onPostExecute(Boolean success) {
		super.onPostExecute(success);
		if (listener != null) {
			if (success) {
				listener.onSuccess(target);
			} else {
				listener.onFailure(target);
			}
			listener.onFinish();
		}
	}
}
