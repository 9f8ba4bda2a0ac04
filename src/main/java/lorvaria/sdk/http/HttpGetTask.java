/*
 * Runs an unsigned GET off the main thread and reports the result to an HttpListener on the main
 * thread. onPreExecute fires onStart, doInBackground fetches the body, and onPostExecute strips a
 * leading byte-order mark and parses the body as JSON. Any parseable JSON object goes to onSuccess
 * regardless of the status fields inside it. Empty bodies and parse errors go to onExcetion.
 */
package lorvaria.sdk.http;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.github.kevinsawicki.http.HttpRequest;

import lorvaria.sdk.common.GDSDKCommon;

import org.json.JSONObject;

public class HttpGetTask extends AsyncTask<Void, Void, String> {
	
	private String url;
	private HttpListener listener;
	
	public HttpGetTask(String url, HttpListener listener) {
		super();
		this.url = url;
		this.listener = listener;
	}

	protected void onPreExecute() {
		super.onPreExecute();
		if(listener != null) {
			listener.onStart();
		}
	};
	
	@Override
	protected String doInBackground(Void... params) {
		
		String response = null;
		
		try {
			// Both timeouts are 10000 ms, so a stalled server ends the call after about ten
			// seconds of connecting or ten seconds without data.
			HttpRequest request = HttpRequest.get(url).readTimeout(10000).connectTimeout(10000);
			
			// A non-OK status leaves response null, which onPostExecute reports as a network
			// error.
			if (request.ok()) {
				response = request.body();
				if(!TextUtils.isEmpty(response)) {
					return response;
				}
			}
			
		} catch (Exception e) {
			// Exceptions are swallowed here, so a failed request reaches onPostExecute as a null
			// response.
			if(GDSDKCommon.DEBUG) {
				String esmag=e.toString();
			     System.out.println("esmag="+esmag);
			     
			}
		}
		return response;
	}
	
	@Override
	protected void onPostExecute(String response) {
		super.onPostExecute(response);
		if(GDSDKCommon.DEBUG) {
			System.out.println("url="+url+"\nresponse="+response);
		}
		
		// The early return after onFinish keeps onFinish from being called a second time at the
		// end.
		if(TextUtils.isEmpty(response)) {
			if(listener != null) {
				listener.onExcetion("网络异常，请稍后再试 ");
				listener.onFinish();
			}
			return;
		}
		try {
			//对解析结果预处理
			if(response != null && response.startsWith("\ufeff")){
				// JSONObject would reject text starting with the U+FEFF mark, so it is cut off
				// first.
				response = response.substring(1);
			}
			if("取消操作".equals(response)) {
				if(listener!=null)
				  listener.onFailure("100", "用户取消操作");   
				  // This path returns before the final onFinish, so the listener gets onFailure
				  // without onFinish.
				  return;
			}
			JSONObject result = new JSONObject(response);
			if(result != null) {
				if(listener != null) {
					listener.onSuccess(result,"成功");
				}
	
			} else {
				if(listener != null) {
					listener.onFailure("0","失败");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Falls through to the final onFinish, so a parse error yields onExcetion followed by
			// onFinish.
			if(listener != null) {
				listener.onExcetion(e.toString()+"网络异常，请稍后再试");
			}
		}
		if(listener != null) {
			listener.onFinish();
		}
	};
	
	
}
