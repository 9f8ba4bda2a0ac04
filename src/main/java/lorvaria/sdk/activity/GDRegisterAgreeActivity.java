/*
 * Shows the registration agreement layout; its go_game button closes a screen through AppManager.
 */
package lorvaria.sdk.activity;

import android.os.Bundle;
import android.view.View;

import lorvaria.sdk.manager.AppManager;

/**
 * 注册协议
 */
public class GDRegisterAgreeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayout("lorvaria_sdk_agree"));
		findViewById(getViewId("go_game")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishes the activity most recently added to AppManager's stack, which is this
				// screen only if it was added last.
				AppManager.getAppManager().finishActivity();
			}
		});
	}
}
