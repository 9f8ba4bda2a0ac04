/*
 * Lets the user remove the phone number bound to their account. A valid mobile number unlocks a
 * request for a verification code, and the number plus that code are then sent to the unbind
 * endpoint. Both requests carry the uid read from preferences and the token of the first saved
 * user entry, or an empty token when none can be read. While a request runs, a loading overlay is
 * shown and the matching button ignores clicks. After a code is sent, TimeCount locks the code
 * button. A successful unbind clears the saved record's bound phone and shows an overlay that
 * counts down before returning to the user page.
 */
package lorvaria.sdk.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class GDbindcancleActivity extends BaseActivity {

	private ImageView img_close;
	private LinearLayout img_back;
	private Button getcode;
	private Button bindbtn;
	private EditText phone_edit;
	private EditText code_edit;
	private TextView erreraccount;
	private View loadinglayout;
	/**
	 * Created once in onCreate and only started after a code request succeeds, so it locks the
	 * code button just while a sent code is still fresh.
	 */
	private TimeCount time;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayout("lorvaria_sdk_canclebind"));
		// Api.sendtime is the total countdown length in milliseconds, ticking every 1000 ms.
		time=new TimeCount(Api.sendtime,1000);
		loadview();
		loadlisten();
	}


	/**
	 * Views are looked up by resource name through getViewId, so this must run after
	 * setContentView; the confirm button is the view named "emailbtn".
	 */
	private void loadview() {
		img_back = (LinearLayout) findViewById(getViewId("btn_back"));
		img_close = (ImageView) findViewById(getViewId("lorvaria_sdk_close"));
		getcode=(Button) findViewById(getViewId("getcode"));
		bindbtn=(Button) findViewById(getViewId("emailbtn"));
		phone_edit = (EditText) findViewById(getViewId("phone_edit"));
    	code_edit = (EditText) findViewById(getViewId("code_edit"));
    	erreraccount = (TextView) findViewById(getViewId("erreraccount_email"));
    	loadinglayout=findViewById(getViewId("loadinglayout"));
	}

	private void loadlisten() {
		img_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back returns to the user page before finishing, while close below only finishes
				// the activity.
				GDActivityManager.JumperUser(GDbindcancleActivity.this);
				AppManager.getAppManager().finishActivity();
			}
		});
		img_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppManager.getAppManager().finishActivity();
			}
		});
		 getcode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The number is checked locally first; an invalid one shows the inline error and
				// no request is sent.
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
					// Any edit hides the error again; INVISIBLE rather than GONE keeps its space
					// so the form does not shift.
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
		params.put("phone", phone_edit.getText().toString());
		// The stored long id is sent as its decimal text.
		params.put("uid", PreferencesUtils.getLong(this,"GdopenId")+"");
		params.put("code", code_edit.getText().toString());
		try {
			// With no saved user, the exception path sends an empty token instead of aborting the
			// request.
			List<InfoBean> list=GDsdk.getLastUserData();
			// The token comes from the first entry of the saved user list.
			InfoBean infoBean=list.get(0);
			params.put("token",infoBean.getToken());	
		} catch (Exception e) {
			params.put("token","");
		}
		
		HttpUtils.post("https://api.sdkhost.example/Index/resetMobile",params,new HttpListener()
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
							// Only status 1 counts as success; any other status, or a response
							// without a readable status, just re-enables the button and hides the
							// overlay without a message.
							if (status==1) {
								loadinglayout.setVisibility(View.GONE);
								// Clearing the bound phone in the saved record lets later screens
								// that read it see the account as unbound.
								InfoBean t=GDsdk.getLastUserData().get(0);
								t.setBindPhone("");
								GDsdk.saveUserData(t);
								showFloatToastCancleBinder("手机解绑成功");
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
	 * Builds the same uid and token parameters as bindCount but without a code, and posts to the
	 * verify endpoint.
	 */
	private void getCode() {
		Map<String, String> params=new HashMap<String, String>();
		params.put("phone", phone_edit.getText().toString());
		params.put("uid", PreferencesUtils.getLong(this,"GdopenId")+"");
		try {
			List<InfoBean> list=GDsdk.getLastUserData();
			InfoBean infoBean=list.get(0);
			params.put("token",infoBean.getToken());	
		} catch (Exception e) {
			params.put("token","");
		}
		
		HttpUtils.post("https://api.sdkhost.example/Index/resetMobileVerify",params,new HttpListener()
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
					// Success is judged only by the response parsing into a non-null InfoBean; a
					// parse exception falls to the generic failure toast.
					InfoBean t=gson.fromJson(json.toString(), InfoBean.class);
					if (t!=null) {
						loadinglayout.setVisibility(View.GONE);
						// The countdown starts only after a successful send, so a failed request
						// leaves the button usable at once.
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
				loadinglayout.setVisibility(View.GONE);
				getcode.setClickable(true);
			}

			
		});
	}
	/**
	 * The layout is inflated again for the new configuration, so views and listeners must be
	 * rebuilt against the new view tree; a running countdown goes on writing to the new button
	 * through the getcode field.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setContentView(getLayout("lorvaria_sdk_canclebind"));
		loadview();
		loadlisten();
	}

	@Override
	protected void onDestroy() {
		if (time!=null) {
			time.cancel();
		}
		super.onDestroy();
	}
	// Countdown shown on the code button until a new code may be requested
	class TimeCount extends CountDownTimer {    
		public TimeCount(long millisInFuture, long countDownInterval) {    
		    super(millisInFuture, countDownInterval);
		}    
		/**
		 * Restores the default label and makes the button usable again when the countdown ends.
		 */
		@Override    
		public void onFinish() {
			getcode.setText("获取验证码");    
			getcode.setClickable(true);    
		}    
		@Override    
		public void onTick(long millisUntilFinished) {    
			getcode.setClickable(false);    
			// Whole seconds left by integer division; 59500 ms remaining shows as 59.
			getcode.setText(millisUntilFinished /1000+"秒");    
		}    
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key behaves like the back button. super.onKeyDown is never called and false is
		// returned for every key, so no other key gets default handling here.
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			GDActivityManager.JumperUser(GDbindcancleActivity.this);
			AppManager.getAppManager().finishActivity();
		}
		return false;
	}

	/**
	 * Builds the post-unbind overlay on the UI thread and schedules a once-per-second task that
	 * updates its button and eventually leaves the screen.
	 */
	void showFloatToastCancleBinder(final String msg) {
		try {
			GDbindcancleActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					View layout = View.inflate(GDsdk.getContext(),
							getLayout("lorvaria_sdk_float_toast"), null);
					TextView phone = (TextView) layout.findViewById(getViewId("phonedesc"));
					final Button cancle = (Button) layout.findViewById(getViewId("cancle"));
					cancle.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Stopping the scheduled task first keeps its pending ticks from
							// navigating a second time after this manual exit.
							pool.shutdownNow();
							GDActivityManager.JumperUser(GDbindcancleActivity.this);
							AppManager.getAppManager().finishActivity();
						}
					});
					phone.setText(msg);
					TextView desc = (TextView) layout.findViewById(getViewId("desc"));
					desc.setText("为了安全起见请尽快绑定新手机，否则账号将存在被盗风险，并可能无法正常登录游戏");
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					// The overlay is added inside the view named "gdcontent" of the decor view and
					// centered in it.
					ViewGroup content = (ViewGroup) GDbindcancleActivity.this.getWindow().getDecorView()
							.findViewById(getViewId("gdcontent"));
					layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT,
							getViewId("gdcontent"));
					layout.setLayoutParams(layoutParams);
					content.addView(layout);
					// Count down on the button, then return to the account page
					pool.scheduleAtFixedRate(new Runnable() {
						
						@Override
						public void run() {
							GDbindcancleActivity.this.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									// The label shows delay before it is decremented. If delay
									// started at 3, the ticks show (3), (2), (1); on the third
									// tick delay reaches 0, the task is stopped and the activity
									// leaves for the user page.
									cancle.setText("返回账号首页("+delay+")");
									delay--;
									if (delay==0) {
										pool.shutdownNow();
										GDActivityManager.JumperUser(GDbindcancleActivity.this);
										AppManager.getAppManager().finishActivity();
									}
									
								}
							});
						}
					}, 0, 1, TimeUnit.SECONDS);
				}
			});
		} catch (Exception e) {
		}
	}
	
}
