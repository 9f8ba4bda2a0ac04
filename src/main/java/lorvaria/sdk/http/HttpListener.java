package lorvaria.sdk.http;

import org.json.JSONObject;

/**
 * 结果处理
 * 
 */
public class HttpListener {

	/** 开始 */
	public void onStart() {
	}


	/** 成功 */
	public void onSuccess(JSONObject result, String info) {
	}

	/** 失败 */
	public void onFailure(String code, String info) {
	}


	/** 异常 */
	public void onExcetion(String info) {
	}
	
	/** 完成 */
	public void onFinish() {
	}
	
}
