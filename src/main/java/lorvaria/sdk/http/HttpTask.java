/*
 * Sends a signed form POST in the background and turns the JSON reply into HttpListener callbacks
 * on the main thread. onPreExecute adds timestamp, appId and a sign computed over the map before
 * the request goes out. onPostExecute treats a status (or, lacking it, code) of 1 as success. The
 * cancelled flag, set by onCancelled or setCancle, makes the task drop its result and stay silent.
 */
package lorvaria.sdk.http;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.github.kevinsawicki.http.HttpRequest;

import lorvaria.sdk.common.GDSDKCommon;
import lorvaria.sdk.common.SignTools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HttpTask extends AsyncTask<Void, Void, String> {
	
	private String url;
	/**
	 * The caller's own map is stored, so the timestamp, appId and sign entries added in
	 * onPreExecute also appear in that map.
	 */
	private Map<String, String> params;
	private HttpListener listener;
	//是否取消网络请求
	private boolean cancelled = false;
	
	
	public HttpTask(String url, Map<String, String> params,
					HttpListener listener) {
		super();
		this.url = url;
		this.params = params;
		this.listener = listener;
	}

	protected void onPreExecute() {
		super.onPreExecute();
		if(listener != null && !cancelled) {
			listener.onStart();
		}
		if(params == null) {
			params = new HashMap<String, String>();
		}
	      
		// Seconds, not milliseconds: 1234567890123 ms becomes "1234567890".
		params.put("timestamp", ""+(System.currentTimeMillis()/1000));
		params.put("appId", GDSDKCommon.APPId);
		
		
	    // The sign is computed after timestamp and appId are put in, so both are included with the
	    // caller's entries. Anything added after this line would not be covered.
	    String sign=SignTools.signVerify("YOUR_SIGN_KEY", params);
	    params.put("sign", sign);
	};
	
	
	/**
	 * AsyncTask calls this instead of onPostExecute once cancel() has been used.
	 */
	protected void onCancelled(){
		super.onCancelled();
		cancelled = true;
	};
	
	@Override
	protected String doInBackground(Void... param) {
		
		String response = null;
		
		try {
			HttpRequest request = HttpRequest.post(url).readTimeout(10000).connectTimeout(10000).form(params);
			// The flag is checked only after the request has completed. Cancelling does not abort
			// the network call; it only discards its body.
			if (request.ok() && !cancelled) {
				response = request.body();
				if(!TextUtils.isEmpty(response)) {
					return response;
				}
			}
		} catch (Exception e) {
		      String esmag=e.toString();
		     
		     if(GDSDKCommon.DEBUG) {
		    	 System.out.println("esmag="+esmag);
		     }
		     
		}
		if(cancelled) {
			// A cancelled task returns this marker text in place of any body it read.
			response = "取消操作";
		}
		return response;
	}
	
	@Override
	protected void onPostExecute(String response) {
			super.onPostExecute(response);
			if(GDSDKCommon.DEBUG) {
				System.out.println("url="+url+" params="+params.keySet()+"\nresponse="+response);
			}
			// When cancelled, the task returns with no callbacks at all, not even onFinish.
			if( TextUtils.isEmpty(response) || cancelled) {
				if(listener != null && !cancelled) {
					listener.onExcetion("网络异常，请稍后再试 ");
					listener.onFinish();
				}
				return;
			}
			try {
				//对解析结果预处理
				if(response != null && response.startsWith("\ufeff")){
					response = response.substring(1);
				}
				if("取消操作".equals(response)) {
					if(listener!=null)
					  listener.onFailure("100", "用户取消操作");
					return;
				}
				JSONObject result = new JSONObject(response);
				if(result != null && !cancelled) {

					int code;
					//是否包含status属性
					if (result.has("status")) {
						code = result.optInt("status");
					} else {//否则取code属性
						code = result.optInt("code");
					}
					String msg = "";
					if(result.has("info")){
						msg = result.optString("info");
					}
					// When both keys exist, msg overrides info: {"status":1,"info":"a","msg":"b"}
					// gives onSuccess with "b".
					if(result.has("msg")){
						msg = result.optString("msg");
					}

					if (code == 1) {
						if(listener != null && !cancelled) {
							listener.onSuccess(result, msg);
						}
					} else {

						if(listener != null && !cancelled) {
							listener.onFailure(""+code,msg);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				if(listener != null && !cancelled) {
					listener.onExcetion("网络异常，请稍后再试");
				}
			}
			// Reached after success, failure or a parse exception, but not after the early returns
			// above.
			if(listener != null && !cancelled) {
				listener.onFinish();
			}

	};
	
	/**
	 * Lets a caller mark the task cancelled without AsyncTask.cancel(). Results arriving after
	 * this are dropped.
	 */
	public void setCancle(boolean cancel){
		cancelled = cancel;
	}
}
