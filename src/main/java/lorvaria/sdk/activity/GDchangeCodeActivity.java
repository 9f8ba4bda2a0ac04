/*
 * Lets the signed-in user change their password. The submit handler checks the three fields in a
 * fixed order, then changeCode posts the old and new password with the openId and token of the
 * first saved user record. Only a response with status 1 counts as success: the new password is
 * then written back into that saved record and the screen returns to the user page. Views are
 * looked up by resource name and are rebuilt, with their listeners, whenever the configuration
 * changes.
 */
package lorvaria.sdk.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import lorvaria.sdk.bean.InfoBean;
import lorvaria.sdk.common.StringUtils;
import lorvaria.sdk.http.HttpListener;
import lorvaria.sdk.http.HttpUtils;
import lorvaria.sdk.manager.AppManager;
import lorvaria.sdk.manager.GDsdk;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

// 重置密码
public class GDchangeCodeActivity extends BaseActivity {
	private LinearLayout btn_back,go_home;
	private Button change;
	private EditText code,newcode,newcodeagain;
	/**
	 * Overlay shown while the change request runs; the submit button stays unclickable for the
	 * same span.
	 */
	private View loadinglayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayout("lorvaria_sdk_reset_code_float"));
	
		loadview();
		loadlisten();
	}

	private void loadview() {
		btn_back = (LinearLayout) findViewById(getViewId("btn_back"));
		go_home = (LinearLayout) findViewById(getViewId("go_game"));
		code = (EditText) findViewById(getViewId("code_edit"));
		newcode = (EditText) findViewById(getViewId("newcode_edit"));
		newcodeagain = (EditText) findViewById(getViewId("newcodeagain_edit"));
		change = (Button) findViewById(getViewId("emailbtn"));
		loadinglayout = findViewById(getViewId("loadinglayout"));
	}

	private void loadlisten() {
		// 向左三角
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the user page before finishing this screen; the close control below
				// finishes without opening anything.
				GDActivityManager.JumperUser(GDchangeCodeActivity.this);
				AppManager.getAppManager().finishActivity();
			}
		});
		//叉号
		go_home.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				AppManager.getAppManager().finishActivity();
			}
		});
		// 提交修改
		change.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks stop at the first failure, in this order: empty old password, empty new
				// password, confirmation empty or different, then new equal to old. For example
				// old "abc", new "abc" and confirmation "abc" pass the first three checks and stop
				// on the fourth with its toast.
				if (StringUtils.isBlank(code.getText().toString())) {
					showGDToastTy("原密码不能为空");
				}else if (StringUtils.isBlank(newcode.getText().toString())) {
					showGDToastTy("新密码不能为空");
				}else if (StringUtils.isBlank(newcodeagain.getText().toString())||!newcode.getText().toString().equals(newcodeagain.getText().toString())) {
					showGDToastTy("两次密码不一样");
				}else if (StringUtils.isBlank(code.getText().toString())||code.getText().toString().equals(newcode.getText().toString())) {
					showGDToastTy("新旧密码不能一样");
				}else {
					changeCode();	
				}
			
			}
		});
	}
	// 修改密码请求
	private void changeCode() {
		// Assumes at least one saved user record; its openId and token identify the account to the
		// server.
		InfoBean bean = GDsdk.getLastUserData().get(0);
		Map<String, String> params = new HashMap<String, String>();
		params.put("oldpwd", code.getText().toString());
		params.put("login", bean.getOpenId()+"");
		params.put("password", newcode.getText().toString());
		params.put("token",bean.getToken());
		HttpUtils.post("https://sdkapi.sdkhost.example/Index/resetPasswd2",params, new HttpListener() {
			@Override
			public void onStart() {
				super.onStart();
				loadinglayout.setVisibility(View.VISIBLE);
				change.setClickable(false);
			
			}
			@Override
			public void onSuccess(JSONObject json, String msg) {
				super.onSuccess(json, msg);
				try {
					// A response without a status field throws and lands in the catch, which, like
					// a status other than 1, only restores the button and overlay and shows no
					// message.
					int status = json.getInt("status");
					if (status == 1) {
						loadinglayout.setVisibility(View.GONE);
						// Reads the saved record again and stores the new password in it so that
						// later logins use it.
						InfoBean t=GDsdk.getLastUserData().get(0);
						t.setPassword(newcode.getText().toString());
						GDsdk.saveUserData(t);
						showGDToastTy("密码修改成功");
						GDActivityManager.JumperUser(GDchangeCodeActivity.this);
						AppManager.getAppManager().finishActivity();
				    }else {
				    	change.setClickable(true);
				    	loadinglayout.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					change.setClickable(true);
					loadinglayout.setVisibility(View.GONE);
				}
			}
			@Override
			public void onFailure(String code, String errorMsg) {
				super.onFailure(code, errorMsg);
				change.setClickable(true);
				loadinglayout.setVisibility(View.GONE);
				showGDToastTy(errorMsg);
			}
			@Override
			public void onExcetion(String errorMsg) {
				super.onExcetion(errorMsg);
				change.setClickable(true);
				loadinglayout.setVisibility(View.GONE);
			}
			@Override
			public void onFinish() {
				// Re-enables the button and hides the overlay, repeating what the other callbacks
				// already do.
				super.onFinish();
				change.setClickable(true);
				loadinglayout.setVisibility(View.GONE);
		
			}
		});
		
	}
	/* 屏幕自适应 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The new layout replaces the old views, so the fields must be looked up again and the
		// listeners re-attached; text typed before the change is not carried over.
		setContentView(getLayout("lorvaria_sdk_reset_code_float"));
		loadview();
		loadlisten();
	}
	//返回键监听
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			GDActivityManager.JumperUser(this);
			AppManager.getAppManager().finishActivity();
		}
		// Returns false for every key, so no key is marked as handled here.
		return false;
	}
}
