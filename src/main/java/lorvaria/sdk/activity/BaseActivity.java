/*
 * Base screen for the SDK's activities. onCreate stores each new instance in the static field,
 * registers it with the AppManager stack and builds a back-click listener that closes screens
 * through that same manager; onDestroy undoes these steps in reverse. Subclasses resolve layouts,
 * views and drawables by resource name through the lookup helpers. They also call the toast
 * helpers, which may be used from any thread because each one posts its work with runOnUiThread
 * and shows a custom-layout toast centred on screen.
 */
package lorvaria.sdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;
import android.widget.Toast;

import lorvaria.sdk.common.ResourceUtils;
import lorvaria.sdk.listen.OnLoggingListener;
import lorvaria.sdk.manager.AppManager;
import lorvaria.sdk.manager.GDsdk;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class BaseActivity extends Activity {
	public OnLoggingListener listen;

	/**
	 * Holds the instance that last ran onCreate; any instance's onDestroy resets it to null.
	 */
	public static BaseActivity activity;
	ScheduledExecutorService pool;
	int delay = 5;

	public View.OnClickListener backclicklistener;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A single-thread scheduler is created for every instance and shut down in onDestroy.
		pool = Executors.newScheduledThreadPool(1);
		activity = this;
		// From API 11 the platform option keeps a dialog-styled window open when the user touches
		// outside it; older versions get the same effect from onTouchEvent.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setFinishOnTouchOutside(false);
		}
		// Any subclass can attach this to its back control; it calls AppManager's no-argument
		// finishActivity rather than finish() on this instance.
		backclicklistener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppManager.getAppManager().finishActivity();
			}
		};
		// Registered last, after the listener exists, so the manager only ever sees a fully set-up
		// instance.
		AppManager.getAppManager().addActivity(this);
	}

	/**
	 * 取消窗口外触摸
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only before API 11: an ACTION_DOWN outside the window is consumed by returning true, so
		// it never reaches the default handling that could close the window.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB && event.getAction() == MotionEvent.ACTION_DOWN
				&& isOutOfBounds(this, event)) {
			return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 点击窗口外
	 * 
	 * @param context
	 * @param event
	 * @return
	 */
	private boolean isOutOfBounds(Activity context, MotionEvent event) {
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
		final View decorView = context.getWindow().getDecorView();
		// Coordinates are relative to the window, so anything beyond the decor view plus the touch
		// slop counts as outside. With slop 16 and a width of 480, x = -20 is outside, x = 490 is
		// inside and x = 497 is outside.
		return (x < -slop) || (y < -slop) || (x > (decorView.getWidth() + slop)) || (y > (decorView.getHeight() + slop));
	}

	/**
	 * 退出Activity时调用 finishActivity方法
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes this instance from the manager, clears the static reference and then stops the
		// scheduler; shutdownNow interrupts any tasks still running.
		AppManager.getAppManager().finishActivity(this);
		activity = null;
		pool.shutdownNow();

	}

	/**
	 * 自定义弹框（登陆凭证）
	 * 
	 * @param useName
	 */
	public void showGDToast(final String useName) {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The layout is inflated with the SDK's global context, while its ids are resolved
				// through this activity's name lookups.
				View layout = View.inflate(GDsdk.getContext(), getLayout("lorvaria_sdk_loading"), null);
				TextView username = (TextView) layout.findViewById(getViewId("usename"));
				username.setText(useName);

				Toast toast = new Toast(getApplicationContext());
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.setDuration(Toast.LENGTH_LONG);
				toast.setView(layout);
				toast.show();
			}
		});

	}

	/**
	 * 自定义弹框（支付成功）
	 */
	public void showGDPaySuccess() {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				View layout = View.inflate(GDsdk.getContext(), getLayout("lorvaria_sdk_paysuccess"), null);
				Toast toast = new Toast(GDsdk.getContext());
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.setDuration(2000);
				toast.setView(layout);
				toast.show();
			}
		});

	}

	/**
	 * 自定义弹框（绑定凭证）
	 * 
	 * @param msg
	 */
	public void showGDToastTy(final String msg) {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				View layout = View.inflate(GDsdk.getContext(), getLayout("lorvaria_sdk_message"), null);
				TextView username = (TextView) layout.findViewById(getViewId("usename"));
				username.setText(msg);
				Toast toast = new Toast(GDsdk.getContext());
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.setDuration(Toast.LENGTH_LONG);
				toast.setView(layout);
				toast.show();
			}
		});

	}

	/**
	 * 自定义弹框（绑定手机）
	 * 
	 * @param msg
	 */
	public void showFloatToast(final String msg) {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				View layout = View.inflate(GDsdk.getContext(), getLayout("lorvaria_sdk_float_toast"), null);
				TextView phone = (TextView) layout.findViewById(getViewId("phonedesc"));
				TextView desc = (TextView) layout.findViewById(getViewId("desc"));
				// The description line is fixed text; only the phone line changes, as a fixed
				// label followed by msg.
				desc.setText("绑定手机后可以忘记密码或账号被盗时通过手机找回");
				phone.setText("已绑定手机号:" + msg);
				Toast toast = new Toast(getApplicationContext());
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.setDuration(2000);
				toast.setView(layout);
				toast.show();
			}
		});

	}

	/**
	 * 获取layout的id
	 * 
	 * @param layid
	 * @return
	 */
	public int getLayout(String layid) {
		// Resolves a layout id from its name at run time through ResourceUtils, using this
		// activity as the context.
		return ResourceUtils.getLayoutId(this, layid);
	}

	/**
	 * 获取view的id
	 * 
	 * @return
	 */
	public int getViewId(String viewid) {
		return ResourceUtils.getId(this, viewid);
	}

	/**
	 * 获取图片的id
	 * 
	 * @return
	 */
	public int getDrawableId(String drawableid) {
		return ResourceUtils.getDrawableId(this, drawableid);
	}

}
