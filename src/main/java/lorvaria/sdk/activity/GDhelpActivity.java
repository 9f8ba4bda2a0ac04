/*
 * Help screen whose only control, the close view, finishes it; the back key instead opens the user
 * page first, and the views and listener are rebuilt after a configuration change.
 */
package lorvaria.sdk.activity;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import lorvaria.sdk.manager.AppManager;

public class GDhelpActivity extends BaseActivity {
	private View back;
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayout("lorvaria_sdk_help"));
		loadView();
		loadlisten();
	}
	private void loadView() {
		// The close view uses the go_game id, the same id the password screen gives its close
		// control.
		back=findViewById(getViewId("go_game"));
	}

	private void loadlisten() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppManager.getAppManager().finishActivity();
			}
		});
	}
	//返回键监听
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			GDActivityManager.JumperUser(this);
			AppManager.getAppManager().finishActivity();
		}
		// Returns false for every key, so none is marked as handled; keys other than back do
		// nothing here.
		return false;
	}
	/*屏幕切换*/
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setContentView(getLayout("lorvaria_sdk_help"));
		loadView();
		loadlisten();
	}
}
