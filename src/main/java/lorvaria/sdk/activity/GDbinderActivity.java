/*
 * Binds a phone number to the current account. A valid mobile number unlocks a verification-code
 * request, and the number plus that code are then posted to the bind endpoint with the uid from
 * preferences; unlike unbinding, neither request sends a token. While a request runs, a loading
 * overlay is shown and the matching button ignores clicks. A successful send starts TimeCount,
 * which locks the code button. A successful bind stores the server's bindPhone value in the first
 * saved user record and finishes the activity.
 */
package lorvaria.sdk.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import lorvaria.sdk.bean.InfoBean;
import lorvaria.sdk.common.FormVerifyUtils;
import lorvaria.sdk.http.Api;
import lorvaria.sdk.http.HttpListener;
import lorvaria.sdk.http.HttpUtils;
import lorvaria.sdk.manager.AppManager;
import lorvaria.sdk.manager.GDsdk;
import lorvaria.sdk.manager.PreferencesUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GDbinderActivity extends BaseActivity {

	
	private ImageView img_back;
	private ImageView img_close;
	private Button getcode;
	private Button bindbtn;
	private EditText phone_edit;
	private EditText code_edit;
	private TextView erreraccount;
	private View loadinglayout;
	/**
	 * Started only after a code is sent; cancelled in onDestroy.
	 */
	private TimeCount time;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayout("lorvaria_sdk_bind"));
		time=new TimeCount(Api.sendtime,1000);
		loadview();
		loadlisten();
	}


	private void loadview() {
		// Views are found by resource name, so this must follow setContentView; here back is an
		// ImageView and close has the id "close".
		img_back = (ImageView) findViewById(getViewId("btn_back"));
		img_close = (ImageView) findViewById(getViewId("close"));
		getcode=(Button) findViewById(getViewId("getcode"));
		bindbtn=(Button) findViewById(getViewId("emailbtn"));
		phone_edit = (EditText) findViewById(getViewId("phone_edit"));
    	code_edit = (EditText) findViewById(getViewId("code_edit"));
    	erreraccount = (TextView) findViewById(getViewId("erreraccount_email"));
    	loadinglayout=findViewById(getViewId("loadinglayout"));
	}

	private void loadlisten() {
		// Back and close share one listener, so both controls act the same.
		img_back.setOnClickListener(backclicklistener);
		img_close.setOnClickListener(backclicklistener);
		 getcode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Invalid numbers show the inline error instead of sending a request.
				if (FormVerifyUtils.checkMobile(phone_edit.getText().toString())) {
					getCode();	
				}else{
					erreraccount.setText("请输入合法的手机号");
					erreraccount.setVisibility(View.VISIBLE);
				}
				
			}
		});
		 phone_edit.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					// Editing the number hides the error while keeping its layout space.
					erreraccount.setVisibility(View.INVISIBLE);
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			
			bindbtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (!FormVerifyUtils.checkMobile(phone_edit.getText().toString())) {
						erreraccount.setText("请输入合法的手机号");
						erreraccount.setVisibility(View.VISIBLE);
					}else if(code_edit.getText().toString()==null||"".equals(code_edit.getText().toString())){
						showGDToastTy("验证码不能为空");
					}else{
						bindCount();
					}
							
				}
			});
	}

	private void bindCount() {

		Map<String, String> params=new HashMap<String, String>();
		// This endpoint takes the number under "mobile".
		params.put("mobile", phone_edit.getText().toString());
		params.put("uid", PreferencesUtils.getLong(this,"GdopenId")+"");
		params.put("code", code_edit.getText().toString());
		
		HttpUtils.post("https://api.sdkhost.example/Index/bindMobile",params,new HttpListener()
				{

					@Override
					public void onStart() {
						super.onStart();
						loadinglayout.setVisibility(View.VISIBLE);
						bindbtn.setClickable(false);
					}

					@Override
					public void onSuccess(JSONObject json, String msg) {
						super.onSuccess(json, msg);
						try {
							int status=json.getInt("status");
							// Only status 1 is a successful bind; other statuses and unreadable
							// responses silently re-enable the button.
							if (status==1) {
								loadinglayout.setVisibility(View.GONE);
								showGDToastTy("绑定成功");
								// The bound number is taken from the response, not the input
								// field, and written into the saved record before the activity
								// finishes.
								String bindPhone=json.getString("bindPhone");
								InfoBean t=GDsdk.getLastUserData().get(0);
								t.setBindPhone(bindPhone);
								GDsdk.saveUserData(t);
								AppManager.getAppManager().finishActivity();
							} else {
								bindbtn.setClickable(true);
								loadinglayout.setVisibility(View.GONE);
							}
						} catch (Exception e) {
							bindbtn.setClickable(true);
							loadinglayout.setVisibility(View.GONE);
						}
					}

					@Override
					public void onFailure(String code, String errorMsg) {
						super.onFailure(code, errorMsg);
						bindbtn.setClickable(true);
						loadinglayout.setVisibility(View.GONE);
						showGDToastTy(errorMsg);
					}

					@Override
					public void onExcetion(String errorMsg) {
						super.onExcetion(errorMsg);
						bindbtn.setClickable(true);
						loadinglayout.setVisibility(View.GONE);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						bindbtn.setClickable(true);
						loadinglayout.setVisibility(View.GONE);
					}

				
		});
	}
	/**
	 * Sends the number and uid only, without a token.
	 */
	private void getCode() {
		Map<String, String> params=new HashMap<String, String>();
		params.put("mobile", phone_edit.getText().toString());
		params.put("uid", PreferencesUtils.getLong(this,"GdopenId")+"");
		
		HttpUtils.post("https://api.sdkhost.example/Index/bindMobileVerify",params,new HttpListener()
		{

			@Override
			public void onStart() {
				super.onStart();
				loadinglayout.setVisibility(View.VISIBLE);
				getcode.setClickable(false);
			}

			@Override
			public void onSuccess(JSONObject json, String msg) {
				super.onSuccess(json, msg);
				try {
					Gson gson=new Gson();
					// A non-null InfoBean parsed from the response is treated as a successful
					// send.
					InfoBean t=gson.fromJson(json.toString(), InfoBean.class);
					if (t!=null) {
						loadinglayout.setVisibility(View.GONE);
						// The countdown starts only on success, so the button is locked only while
						// a real code is pending.
						time.start();
						getcode.setClickable(true);
						showGDToastTy("验证码已发送");
					}else{
						loadinglayout.setVisibility(View.GONE);
						showGDToastTy("验证码发送失败:"+msg);
					}
				} catch (Exception e) {
					loadinglayout.setVisibility(View.GONE);
					showGDToastTy("验证码发送失败，请重新尝试");
				}
			}

			@Override
			public void onFailure(String code, String errorMsg) {
				super.onFailure(code, errorMsg);
				loadinglayout.setVisibility(View.GONE);
				showGDToastTy(errorMsg);
			}

			@Override
			public void onExcetion(String errorMsg) {
				super.onExcetion(errorMsg);
				loadinglayout.setVisibility(View.GONE);
				showGDToastTy(errorMsg);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Re-enables the code button after every request outcome.
				loadinglayout.setVisibility(View.GONE);
				getcode.setClickable(true);
			}

			
		});
	}
	/**
	 * The layout is inflated again, so views and listeners are rebuilt to match it; a running
	 * countdown goes on writing to the new button through the getcode field.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The new view tree requires loadview and loadlisten to be run again in this order.
		setContentView(getLayout("lorvaria_sdk_bind"));
		loadview();
		loadlisten();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so it no longer updates the button once the activity is gone.
		time.cancel();
	}

	
	// Countdown shown on the code button until a new code may be requested
	class TimeCount extends CountDownTimer {    
		public TimeCount(long millisInFuture, long countDownInterval) {    
		    super(millisInFuture, countDownInterval);
		}    
		@Override    
		public void onFinish() {
			getcode.setText("获取验证码");    
			getcode.setClickable(true);    
		}    
		@Override    
		public void onTick(long millisUntilFinished) {    
			getcode.setClickable(false);    
			// Shows whole seconds remaining; 30999 ms displays as 30.
			getcode.setText(millisUntilFinished /1000+"秒");    
		}    
	}
}
