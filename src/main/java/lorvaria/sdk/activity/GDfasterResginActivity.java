/*
 * Quick registration: the account and password fields start filled with 8-character random
 * strings, and the user may edit them. The login button validates them and posts a register
 * request with the game package name and the value from Utils.getIMEI. A parsed response is given
 * the typed account and password, saved, marked as logged in and passed to the login listener
 * taken from GDsdk; failures go to that listener and appear as toasts. Leaving by the back control
 * or the back key opens the main login screen.
 */
package lorvaria.sdk.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import lorvaria.sdk.bean.InfoBean;
import lorvaria.sdk.common.FormVerifyUtils;
import lorvaria.sdk.common.ResponseCode;
import lorvaria.sdk.common.StringRandom;
import lorvaria.sdk.common.StringUtils;
import lorvaria.sdk.common.Utils;
import lorvaria.sdk.http.HttpListener;
import lorvaria.sdk.http.HttpUtils;
import lorvaria.sdk.manager.AppManager;
import lorvaria.sdk.manager.GDsdk;
import lorvaria.sdk.manager.PreferencesUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/***
 * 快速注册页面
 */
public class GDfasterResginActivity extends BaseActivity {
	private TextView erreraccount, errercode;// 账号和密码错误提示语
	private CheckBox checkbox;// 同意协议复选框
	private EditText account_Edit, code_edit;// 输入账号的输入框，输入密码的输入框
	private ImageView showpassword, account_delete, code_delete;// 密码显示切换/删除账号/删除密码
	private TextView img_back;// 返回/关闭
	private Button loginbtn;// 登录按钮
	private View loadinglayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(this.getLayout("lorvaria_sdk_fast_resgin"));
		// The listener is read again from GDsdk here and after each configuration change; the
		// callbacks below check it for null before use.
		listen = GDsdk.getLogginListen();
		// 加载视图,实现点击事件
		loadView();
		loadListen();
	}

	/***
	 * 加载视图页面的方法
	 */
	private void loadView() {
		img_back = (TextView) findViewById(getViewId("btn_back"));// 返回页面的按钮
		loginbtn = (Button) findViewById(getViewId("logoinbtn"));// 登录按钮
		loadinglayout = findViewById(getViewId("loadinglayout"));// 加载中

		account_delete = (ImageView) findViewById(getViewId("account_delete"));// 删除账号输入框图片
		code_delete = (ImageView) findViewById(getViewId("code_delete"));// 删除密码输入框图片

		errercode = (TextView) findViewById(getViewId("errercode"));// 密码错误提示语
		erreraccount = (TextView) findViewById(getViewId("erreraccount"));// 账号错误提示语

		account_Edit = (EditText) findViewById(getViewId("account_edit"));// 登录输入账号输入框
		code_edit = (EditText) findViewById(getViewId("code_edit"));// 登录输入密码输入框
		showpassword = (ImageView) findViewById(getViewId("showpassword"));// 显示密码
		
		// These defaults are set before loadListen attaches the text watchers, so they do not
		// trigger them and the delete icons keep the visibility the layout gives them.
		account_Edit.setText(StringRandom.getStringRandom(8));//默认随机账号
		code_edit.setText(StringRandom.getStringRandom(8));//默认随机密码
		
		checkbox = (CheckBox) findViewById(getViewId("autocheck"));// 复选框
		TextView agreetext = (TextView) findViewById(getViewId("gd_agree"));
		agreetext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GDfasterResginActivity.this,
						GDRegisterAgreeActivity.class);
				startActivity(intent);
			}
		});
	}

	/***
	 * 初始化视图加载监听
	 */

	private void loadListen() {
		// 密码的显示与切换事件
		showpassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Compares the whole input type with the hidden-password value: an exact match
				// switches to visible password, and any other value, including visible, switches
				// back to hidden.
				if (code_edit.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
					code_edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					code_edit.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
		});
		// 账号清空输入框显示与隐藏事件
		account_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				account_Edit.setText("");
				// Clearing the field also hides its format error, since the message no longer
				// applies.
				erreraccount.setVisibility(View.INVISIBLE);
			}
		});
		// 密码清空输入框显示与隐藏事件
		code_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				code_edit.setText("");
				errercode.setVisibility(View.INVISIBLE);
			}
		});
		// 账号文本监听显示删除图标事件
		account_Edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Shows the delete icon only while the field has text; every edit also hides the
				// account format error until the next submit.
				if (s.length() > 0 || !"".equals(s.toString())) {
					account_delete.setVisibility(View.VISIBLE);
				} else {
					account_delete.setVisibility(View.GONE);
				}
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
		// 密码文本监听显示删除图标事件
		code_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0 || !"".equals(s.toString())) {
					code_delete.setVisibility(View.VISIBLE);
				} else {
					code_delete.setVisibility(View.GONE);
				}
				errercode.setVisibility(View.INVISIBLE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// 关闭事件
		img_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GDActivityManager.JumpMainLogin(GDfasterResginActivity.this,
						GDsdk.getLogginListen());// 跳转到登录界面
				AppManager.getAppManager().finishActivity();// 关闭注册界面
			}
		});
		// 登录按钮事件方法
		loginEvent();
	}

	/***
	 * 登录方法
	 */
	private void loginEvent() {
		loginbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks in this order: both fields non-blank, agreement ticked, account format,
				// then password format. The first two failures show a toast, while format failures
				// show inline under their field. The register request is sent only when all four
				// pass.
				if (!StringUtils.isBlank(account_Edit.getText().toString())
						&& !StringUtils.isBlank(code_edit.getText().toString())) {
					if (!checkbox.isChecked()) {
						showGDToastTy("请先同意协议");
					} else if (!FormVerifyUtils.checkUserName(account_Edit
							.getText().toString())) {
						erreraccount.setText("账号不符合格式");
						erreraccount.setVisibility(View.VISIBLE);
					} else if (!FormVerifyUtils.checkPassword(code_edit
							.getText().toString())) {
						errercode.setText("密码不符合格式");
						errercode.setVisibility(View.VISIBLE);
					} else {// 注册
						normalRegister();
					}
				} else {
					showGDToastTy("密码或者账号不能为空");
				}
			}
		});
	}

	/***
	 * 注册请求
	 */
	private void normalRegister() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("login", account_Edit.getText().toString());
		params.put("password",code_edit.getText().toString());
		params.put("packageId", GDsdk.getGamePackageName());
		params.put("UUId", Utils.getIMEI(this));
		HttpUtils.post("https://sdkapi.sdkhost.example/Index/register", params, new HttpListener() {
			@Override
			public void onStart() {
				super.onStart();
				loginbtn.setClickable(false);
				loadinglayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onSuccess(JSONObject json, String msg) {
				super.onSuccess(json, msg);
				try {
					Gson gson = new Gson();
					// Gson maps the whole response object onto InfoBean.
					InfoBean t = gson.fromJson(json.toString(), InfoBean.class);
					if (t != null) {
						loadinglayout.setVisibility(View.GONE);
						// Shows the new account name to the user.
						showGDToast(account_Edit.getText().toString());
						// The saved record takes its account and password from the input fields,
						// not from the response.
						t.setAccount(account_Edit.getText().toString());
						t.setPassword(code_edit.getText().toString());
						// The two URLs from the response are kept in preferences under these keys.
						PreferencesUtils.putString(getApplicationContext(),"ka", t.getKaurl());
						PreferencesUtils.putString(getApplicationContext(),"gl", t.getGonglueurl());
						GDsdk.saveUserData(t);
						// Registration counts as a login: the user is marked as logged in, and the
						// listener gets the same bean that was saved.
						GDsdk.setLogined(true);
						if (listen != null) {
							msg="登录成功";
							listen.loggingSuccess(t);
						}
						AppManager.getAppManager().finishActivity();
					} else {
						loadinglayout.setVisibility(View.GONE);
						if (listen != null) {
							listen.loggingError(ResponseCode.PLATFORM_LOGIN_FAIL, "注册失败");
						}
					}
				} catch (Exception e) {
					// A parse error passes the message handed to onSuccess both to the listener
					// and to a toast.
					loadinglayout.setVisibility(View.GONE);
					if (listen != null) {
						listen.loggingError(ResponseCode.PLATFORM_LOGIN_FAIL, msg);
					}
					showGDToastTy(msg);
				}
			}

			@Override
			public void onFailure(String code, String errorMsg) {
				super.onFailure(code, errorMsg);
				// The button is not re-enabled here; onFinish does that.
				loadinglayout.setVisibility(View.GONE);
				if (listen != null) {
					listen.loggingError(ResponseCode.PLATFORM_LOGIN_FAIL, errorMsg);
				}
				showGDToastTy("" + errorMsg);
			}

			@Override
			public void onExcetion(String errorMsg) {
				super.onExcetion(errorMsg);
				loadinglayout.setVisibility(View.GONE);
				if (listen != null) {
					listen.loggingError(ResponseCode.PLATFORM_LOGIN_FAIL, errorMsg);
				}
				showGDToastTy("" + errorMsg);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				loadinglayout.setVisibility(View.GONE);
				loginbtn.setClickable(true);
			}
		});
	}
	/*屏幕切换适配*/
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setContentView(this.getLayout("lorvaria_sdk_fast_resgin"));
		// Same setup as onCreate: loadView fills the fields with new random defaults, so values
		// typed before the change are replaced.
		listen = GDsdk.getLogginListen();
		// 加载视图,实现点击事件
		loadView();
		loadListen();
	}
	//监听关闭事件
	@Override
	public void onBackPressed() {
	    // Opens the main login screen before super finishes this activity.
	    GDActivityManager.JumpMainLogin(this, GDsdk.getLogginListen());
		super.onBackPressed();
	}
}
