/*
 * Static launchers for the SDK's screens, each starting one activity with an explicit Intent.
 * Launchers that add FLAG_ACTIVITY_NEW_TASK can be called with any Context, because Android
 * requires that flag when starting from outside an activity; the others start in the caller's
 * task. The login and pay listeners are stored in GDsdk before the launch and are not passed in
 * the Intent. The web pages all use GdH5Activity with a "title" and a "url" extra. The gift and
 * guide URLs are read from preferences keys "ka" and "gl" at launch time, and the activity page
 * uses Api.ActivePage.
 */
package lorvaria.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import lorvaria.sdk.http.Api;
import lorvaria.sdk.listen.OnLoggingListener;
import lorvaria.sdk.listen.OnPayListener;
import lorvaria.sdk.manager.GDsdk;
import lorvaria.sdk.manager.PreferencesUtils;

public class GDActivityManager {
	/**
	 * 跳到登陆界面
	 * 
	 * @param context
	 * @param listen
	 */
	public static void JumpMainLogin(Context context, OnLoggingListener listen) {
		// The listener is stored globally first, so the login screen can find it as soon as it
		// starts.
		GDsdk.setLogginListen(listen);
		Intent intent = new Intent(context, GDloginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 手机注册页面
	 * 
	 * @param context
	 */
	public static void JumpMonileRg(Activity context) {
		// This takes an Activity and sets no new-task flag, so the screen joins the caller's task
		// and Back returns to the caller.
		Intent intent = new Intent(context, GDmobileResginActivity.class);
		context.startActivity(intent);
	}

	/**
	 * 快速注册页面
	 * 
	 * @param context
	 */
	public static void JumpfasterRg(Activity context) {
		Intent intent = new Intent(context, GDfasterResginActivity.class);
		context.startActivity(intent);
	}

	/**
	 * 绑定手机页面
	 * 
	 * @param context
	 */
	public static void JumpBiner(Context context) {
		// New-task flag set, so it can be started from a non-Activity context.
		Intent intent = new Intent(context, GDbinderActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 解绑绑定手机
	 * 
	 * @param context
	 */
	public static void cancleBinder(Context context) {
		// Opens the same screen as JumperCancleBinderFloat.
		Intent intent = new Intent(context, GDbindcancleActivity.class);
		context.startActivity(intent);
	}

	/**
	 * 跳到退出界面
	 * 
	 * @param context
	 */
	public static void ExitGame(Context context) {
		// Opens ExitActivity, which reads the exit listener from GDsdk itself.
		Intent intent = new Intent(context, ExitActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 去往充值界面
	 * 
	 * @param context
	 */
	public static void JumpPay(Context context, String appid, String params, String money, String roleId,
			String goodname, String gooddesc, String roleName, String roleLevel, String zoneId, String zoneName,
			OnPayListener listen) {
		// Extra keys, including "moneny" and "roleid", must match what GDpayActivity reads; the
		// listener is stored globally, where the pay screen reads it.
		GDsdk.setPayListen(listen);
		Intent intent = new Intent(context, GDpayActivity.class);
		intent.putExtra("appid", appid);
		intent.putExtra("params", params);
		intent.putExtra("moneny", money);
		intent.putExtra("roleid", roleId);
		intent.putExtra("goodname", goodname);
		intent.putExtra("gooddesc", gooddesc);
		intent.putExtra("roleName", roleName);
		intent.putExtra("roleLevel", roleLevel);
		intent.putExtra("zoneId", zoneId);
		intent.putExtra("zoneName", zoneName);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);

	}

	/**
	 * 跳到一个新的密码修改界面(SDk, 登陆)
	 * 
	 * @param context
	 */
	public static void Jumpreset(Activity context) {
		// Opens the same screen as JumperForgetCodeFloat, but from an Activity.
		Intent intent = new Intent(context, GDresetCodeActivity.class);
		context.startActivity(intent);
	}

	/**
	 * 跳到修改密码界面(悬浮球)
	 * 
	 * @param context
	 */
	public static void JumperResetCodeFloat(Context context) {
		Intent intent = new Intent(context, GDchangeCodeActivity.class);
		context.startActivity(intent);
	}

	/**
	 * 跳到忘记密码界面(悬浮球)
	 * 
	 * @param context
	 */
	public static void JumperForgetCodeFloat(Context context) {
		Intent intent = new Intent(context, GDresetCodeActivity.class);
		context.startActivity(intent);
	}

	/**
	 * 跳到绑定手机界面(悬浮球)
	 * 
	 * @param context
	 */
	public static void JumperBinderFloat(Context context) {
		Intent intent = new Intent(context, GDbindFloatActivity.class);
		context.startActivity(intent);
	}

	/**
	 * 快速认证功能
	 * @param context
	 */
	public static void JumperIdCertificationActivity(Context context){
		Intent intent = new Intent(context, GdCertificationActivity.class);
		context.startActivity(intent);
	}

	/**
	 * 解绑手机界面(悬浮球)
	 * 
	 * @param context
	 */
	public static void JumperCancleBinderFloat(Context context) {
		Intent intent = new Intent(context, GDbindcancleActivity.class);
		context.startActivity(intent);
	}

	/**
	 * 跳到帮助界面
	 * 
	 * @param context
	 */
	public static void JumerHelp(Context context) {
		Intent intent = new Intent(context, GDhelpActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 跳到礼包页面
	 * 
	 * @param context
	 */
	public static void JumperGift(Context context) {
		Intent intent = new Intent(context, GdH5Activity.class);
		intent.putExtra("title", "礼包");
		// The URL comes from the stored "ka" preference, so it reflects whatever was saved last.
		intent.putExtra("url", PreferencesUtils.getString(context, "ka"));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	/**
	 * 跳到攻略页面
	 * 
	 * @param context
	 */
	public static void JumperGl(Context context) {
		Intent intent = new Intent(context, GdH5Activity.class);
		intent.putExtra("title", "攻略");
		intent.putExtra("url", PreferencesUtils.getString(context, "gl"));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 跳到活动界面
	 * 
	 * @param context
	 */
	public static void JumperActive(Context context) {
		Intent intent = new Intent(context, GdH5Activity.class);
		intent.putExtra("title", "活动");
		// The URL is a fixed constant in Api, not a stored preference.
		intent.putExtra("url", Api.ActivePage);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 跳到账号中心界面(悬浮球)
	 * 
	 * @param mContext
	 */
	public static void JumperUser(Context mContext) {
		// New-task flag set, so it can be started from a non-Activity context.
		Intent intent = new Intent(mContext, GDuserCenterActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}

}
