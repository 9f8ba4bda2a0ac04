/*
 * Binds a mobile number to the current account: the user enters a number, asks for a verification
 * code, then submits the number with that code. Both requests send the mobile, the saved open id
 * as uid and the token of the first stored user record, and both show the loading view while they
 * start. After a code is sent, a TimeCount countdown keeps the code button locked and shows the
 * seconds left. After a successful bind, the stored user record gets the new phone, and an overlay
 * counts down once a second before returning to the account screen.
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

public class GDbindFloatActivity extends BaseActivity {

	private LinearLayout img_back;
	private ImageView img_close;
	private Button getcode;
	private Button bindbtn;
	private EditText phone_edit;
	private EditText code_edit;
	/**
	 * Created once in onCreate and not rebuilt on configuration changes; it is cancelled in
	 * onDestroy.
	 */
	private TimeCount time;
	private TextView erreraccount;// 手机错误提示
	private View loadinglayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayout("lorvaria_sdk_bind_float"));
		time = new TimeCount(Api.sendtime, 1000);// 构造CountDownTimer对象
		loadview();
		loadlisten();
	}

	private void loadview() {
		img_back = (LinearLayout) findViewById(getViewId("btn_back"));// 返回
		img_close = (ImageView) findViewById(getViewId("close"));// 关闭
		getcode = (Button) findViewById(getViewId("getcode"));// 获取验证码
		bindbtn = (Button) findViewById(getViewId("emailbtn"));// 绑定
		phone_edit = (EditText) findViewById(getViewId("phone_edit"));// 手机号输入框
		code_edit = (EditText) findViewById(getViewId("code_edit"));// 验证码输入框
		erreraccount = (TextView) findViewById(getViewId("erreraccount_email"));// 错误提示
		loadinglayout = findViewById(getViewId("loadinglayout"));// 等待
	}

	private void loadlisten() {
		// 后退
		img_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Unlike the close button, back opens the user screen through JumperUser before
				// finishing.
				GDActivityManager.JumperUser(GDbindFloatActivity.this);
				AppManager.getAppManager().finishActivity();
			}
		});
		// 关闭
		img_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AppManager.getAppManager().finishActivity();
			}
		});
		// 获取验证码
		getcode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The number is checked before any request; on failure only the error label shows
				// and nothing is sent.
				if (FormVerifyUtils.checkMobile(phone_edit.getText().toString())) {
					getCode();
				} else {
					erreraccount.setText("请输入合法的手机号");
					erreraccount.setVisibility(View.VISIBLE);
				}
			}
		});
		phone_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				// Any edit hides the error label, so an error from either button clears as soon as
				// the number changes; INVISIBLE keeps its space in the layout.
				erreraccount.setVisibility(View.INVISIBLE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// 完成按钮
		bindbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Checks run in order, mobile format first and then an empty code, so at most one
				// message shows per tap; only a non-empty code is required locally.
				if (!FormVerifyUtils.checkMobile(phone_edit.getText()
						.toString())) {
					erreraccount.setText("请输入合法的手机号");
					erreraccount.setVisibility(View.VISIBLE);
				} else if (code_edit.getText().toString() == null
						|| "".equals(code_edit.getText().toString())) {
					showGDToastTy("验证码不能为空");
				} else {
					bindCount();
				}
			}
		});
	}

	// 绑定帐号
	private void bindCount() {
		Map<String, String> params = new HashMap<>();
		params.put("mobile", phone_edit.getText().toString());
		// uid is the long stored under "GdopenId", turned into a decimal string.
		params.put("uid", PreferencesUtils.getLong(this, "GdopenId") + "");
		params.put("code", code_edit.getText().toString());
		List<InfoBean> data = GDsdk.getLastUserData();
		// The token comes from the first user record; it is an empty string when the list is null
		// or empty, or its first entry is null, so the key is always sent.
		if (data != null && data.size() > 0) {
			if (data.get(0) != null) {
				params.put("token", data.get(0).getToken());
			} else {
				params.put("token", "");
			}
		} else {
			params.put("token", "");
		}
		HttpUtils.post("https://api.sdkhost.example/Index/bindMobile", params,
				new HttpListener() {
					@Override
					public void onStart() {
						super.onStart();
						loadinglayout.setVisibility(View.VISIBLE);
						// The bind button is locked while the request runs; the other callbacks
						// unlock it again.
						bindbtn.setClickable(false);
					}

					@Override
					public void onSuccess(JSONObject json, String msg) {
						super.onSuccess(json, msg);
						try {
							// Only status 1 counts as success; any other status restores the
							// button and hides loading without a message, and a missing status or
							// bindPhone key throws into the catch, which does the same.
							int status = json.getInt("status"); // 状态判断
							if (status == 1) {// 绑定成功
								loadinglayout.setVisibility(View.GONE);
								String bindPhone = json.getString("bindPhone");
								// The user list is read again here; if it is now null or empty,
								// the exception goes to the catch.
								InfoBean t = GDsdk.getLastUserData().get(0);
								t.setBindPhone(bindPhone);
								showFloatToast(bindPhone);
								// Saving after setBindPhone makes the stored record carry the new
								// number.
								GDsdk.saveUserData(t); // 保存绑定过的手机号码
								showFloatToastCancleBinder("手机绑定成功");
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
						// Whenever this callback runs, the button ends unlocked and loading
						// hidden, whichever branch came before.
						bindbtn.setClickable(true);
						loadinglayout.setVisibility(View.GONE);
					}
				});
	}

	// 获取验证码
	private void getCode() {
		Map<String, String> params = new HashMap<>();
		params.put("mobile", phone_edit.getText().toString());
		// Same parameters as bindCount, without the code.
		params.put("uid", PreferencesUtils.getLong(this, "GdopenId") + "");
		List<InfoBean> data = GDsdk.getLastUserData();
		if (data != null && data.size() > 0) {
			if (data.get(0) != null) {
				params.put("token", data.get(0).getToken());
			} else {
				params.put("token", "");
			}
		} else {
			params.put("token", "");
		}
		HttpUtils.post("https://api.sdkhost.example/Index/bindMobileVerify",
				params, new HttpListener() {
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
							Gson gson = new Gson();
							// The whole response is mapped to InfoBean, and only a null result
							// counts as failure; its fields are not checked, and malformed JSON
							// throws into the catch.
							InfoBean t = gson.fromJson(json.toString(),
									InfoBean.class);
							if (t != null) {
								loadinglayout.setVisibility(View.GONE);
								// The button is unlocked here and again in onFinish, but each
								// countdown tick locks it again, so it stays locked while the
								// countdown runs.
								time.start();// 开始计时
								getcode.setClickable(true);
								showGDToastTy("验证码已发送");
							} else {
								loadinglayout.setVisibility(View.GONE);
								showGDToastTy("验证码发送失败:" + msg);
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
						showGDToastTy("验证码发送失败,请重新尝试");
					}

					@Override
					public void onFinish() {
						super.onFinish();
						loadinglayout.setVisibility(View.GONE);
						getcode.setClickable(true);
					}
				});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setContentView(getLayout("lorvaria_sdk_bind_float"));
		// The layout is inflated again, so the views are looked up and the listeners attached once
		// more; a running countdown goes on writing to the new button through the getcode field.
		loadview();
		loadlisten();
	}

	/**
	 * 设置物理键返回键监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key acts like the back button; false is returned for every key, so none is
		// reported as handled.
		if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
			GDActivityManager.JumperUser(this);
			AppManager.getAppManager().finishActivity();
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops ticks from writing to the button after the activity is gone.
		if (time != null) {
			time.cancel();// 销毁计时器
		}
	}

	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {
			// When the countdown ends, the label is restored and the button can request a new
			// code.
			getcode.setText("获取验证码");
			getcode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Locked on every tick because the request callbacks set the button clickable again.
			getcode.setClickable(false);// 防止重复点击
			// Integer division truncates, so 59,400 ms left shows "59秒" and anything under 1000 ms
			// shows "0秒".
			getcode.setText(millisUntilFinished / 1000 + "秒");
		}
	}

	/**
	 * 显示提示信息
	 */
	void showFloatToastCancleBinder(final String msg) {
		// Any exception while setting up the overlay is swallowed, with no message shown.
		try {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The overlay is inflated with the SDK context; it shows msg, such as
					// "手机绑定成功", and a fixed security notice.
					View layout = View.inflate(GDsdk.getContext(),getLayout("lorvaria_sdk_float_toast"), null);
					final TextView phone = (TextView) layout.findViewById(getViewId("phonedesc"));
					final Button cancle = (Button) layout.findViewById(getViewId("cancle"));
					cancle.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// Shutting down the pool stops the countdown, so it cannot call
							// JumperUser and finish a second time.
							pool.shutdownNow();
							GDActivityManager.JumperUser(GDbindFloatActivity.this);
							AppManager.getAppManager().finishActivity();
						}
					});
					phone.setText(msg);
					TextView desc = (TextView) layout.findViewById(getViewId("desc"));
					desc.setText("为了安全起见请尽快绑定新手机，否则账号将存在被盗风险，并可能无法正常登录游戏");
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT,  ViewGroup.LayoutParams.WRAP_CONTENT );
					// The overlay goes into the "gdcontent" container of the window, centered by
					// the layout rule.
					final ViewGroup content = (ViewGroup) getWindow().getDecorView().findViewById(getViewId("gdcontent"));
					layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, getViewId("gdcontent"));
					layout.setLayoutParams(layoutParams);
					content.addView(layout);
					// Runs at once and then every second; each run posts its work to the UI thread
					// because it touches views.
					pool.scheduleAtFixedRate(new Runnable() {
						@Override
						public void run() {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// delay is shown before it is decremented: starting at 3, the
									// button shows 3, 2, 1, and on the run that shows 1 it reaches
									// 0, stops the pool and leaves the screen.
									cancle.setText("返回账号首页(" + delay + ")");
									delay--;
									if (delay == 0) {
										pool.shutdownNow();
										GDActivityManager.JumperUser(GDbindFloatActivity.this);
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
