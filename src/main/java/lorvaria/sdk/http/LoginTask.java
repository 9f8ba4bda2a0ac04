/*
 * Sends a signed login POST in the background, like HttpTask, and also updates the login button.
 * It reads only the status field, with 1 meaning success. On success the listener receives the
 * message "成功" and the button is disabled, made transparent and relabelled. On failure the button
 * is disabled too. The cancelled flag, set by onCancelled or setCancle, suppresses every callback
 * and button change.
 */
package lorvaria.sdk.http;

import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.github.kevinsawicki.http.HttpRequest;
import android.widget.Button;

import lorvaria.sdk.common.GDSDKCommon;
import lorvaria.sdk.common.SignTools;
import lorvaria.sdk.common.StringUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginTask extends AsyncTask<Void, Void, String> {
	
	private String url;
	private Map<String, String> params;
	/**
	 * Held weakly so the pending request does not keep the button and its screen alive. It may be
	 * cleared by the time onPostExecute runs.
	 */
	private WeakReference<Button> button;
	private HttpListener listener;
	//是否取消网络请求
	private boolean cancelled = false;
	
	
	public LoginTask(String url, Map<String, String> params, 
							HttpListener listener,Button bt) {
		super();
		this.url = url;
		this.button = new WeakReference<Button>(bt);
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
	      
		// Same timestamp, appId and sign steps as HttpTask, computed before the request is sent.
		params.put("timestamp", ""+(System.currentTimeMillis()/1000));
		params.put("appId", GDSDKCommon.APPId);
		
		
	    String sign=SignTools.signVerify("YOUR_SIGN_KEY", params);
	    params.put("sign", sign);
	};
	
	
	protected void onCancelled(){
		super.onCancelled();
		cancelled = true;
	};
	
	@Override
	protected String doInBackground(Void... param) {
		
		String response = null;
		
		try {
			HttpRequest request = HttpRequest.post(url).readTimeout(10000).connectTimeout(10000).form(params);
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
		// Unlike HttpTask, no marker text is produced on cancel. The cancelled check in
		// onPostExecute handles that case.
		return response;
	}
	
	@Override
	protected void onPostExecute(String response) {
			super.onPostExecute(response);
			if(GDSDKCommon.DEBUG) {
				System.out.println("url="+url+" params="+params.keySet()+"\nresponse="+response);
			}
			if( TextUtils.isEmpty(response) || cancelled) {
				if(listener != null && !cancelled) {
					listener.onExcetion("网络异常，请稍后再试");
					listener.onFinish();
				}
				return;
			}
			try {
				//对解析结果预处理
				if(response != null && response.startsWith("\ufeff")){
					response = response.substring(1);
				}
				if(cancelled) {
					return;
				}
				JSONObject result = new JSONObject(response);
				if(result != null && !cancelled) {

					// A reply carrying only "code" and no "status" gives 0 here and is treated as
					// a failure.
					int code = result.optInt("status");
					String msg = "";
					if(result.has("info")){
						msg = result.optString("info");
					}
					if(result.has("msg")){
						msg = result.optString("msg");
					}

					// Gives a reply with neither info nor msg a readable failure text.
					if(StringUtils.isEmpty(msg)){
						msg="网络异常，请稍后再试";
					}

					// Read once. It is null if the button has already been collected, and then
					// only the listener is notified.
					Button bt = button.get();
					if (code == 1) {
						if(listener != null && !cancelled) {
							// The server's message is replaced, so onSuccess always receives "成功"
							// in this task.
							msg = "成功";
							if (bt != null) {
								// The button is updated before onSuccess runs, so the listener
								// already sees it disabled and relabelled.
								bt.setClickable(false);
								bt.setBackgroundColor(Color.TRANSPARENT);
								bt.setText("成功连接");
							}
							listener.onSuccess(result, msg);
						}
					} else {
						if(listener != null && !cancelled) {
							if (bt != null) {
								// Failure also leaves the button unclickable. Nothing in this task
								// re-enables it, so a retry depends on the listener.
								bt.setClickable(false);
							}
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
			if(listener != null && !cancelled) {
				listener.onFinish();
			}
	};
	
	/**
	 * Results arriving after this call are dropped with no callbacks, though the request itself
	 * still runs to completion.
	 */
	public void setCancle(boolean cancel){
		cancelled = cancel;
	}
}
