/*
 * Singleton stack of SDK activities. addActivity pushes screens, the finish methods take them off
 * and finish them from the most recent down, and AppExit also kills the process.
 */
package lorvaria.sdk.manager;

import android.app.Activity;
import android.content.Context;

import java.util.Stack;

/**
 * SDK 界面栈管理
 */
public class AppManager {
	private static Stack<Activity> activityStack;
	private static AppManager instance;

	private AppManager() {
	}

	public static AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
			// The stack is created together with the instance, so it exists before any method can
			// use it.
			activityStack = new Stack<Activity>();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/** 结束最后加入的界面 */
	public void finishActivity() {
		if (!activityStack.isEmpty()) {
			finishActivity(activityStack.lastElement());
		}
	}

	/** 移出并结束指定界面 */
	public void finishActivity(Activity activity) {
		if (activity != null) {
			// remove() drops only the first occurrence, so an activity that was added twice stays
			// listed once.
			activityStack.remove(activity);
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	public void finishAllActivity() {
		while (!activityStack.isEmpty()) {
			finishActivity(activityStack.lastElement());
		}
	}

	/** 结束所有界面并退出应用 */
	public void AppExit(Context context) {
		finishAllActivity();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
