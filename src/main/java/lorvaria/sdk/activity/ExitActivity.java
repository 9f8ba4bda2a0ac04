/*
 * Exit screen that shows an advertisement image and lets the user either leave the game or go
 * back. loadData chooses where the image comes from. If GDsdk.exitad has status 1 and its jpg is
 * already cached under the external storage folder, the image is read from that file. Otherwise
 * the ad is fetched from Api.AD_EXIT, and its picture is then read from the cache, downloaded into
 * it, or loaded straight from the URL when no storage is mounted. In every case the image is
 * scaled to the view's size after layout, and a tap opens GdH5Activity with the ad's name and URL
 * and also sends a click report.
 */
package lorvaria.sdk.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import lorvaria.sdk.common.Utils;
import lorvaria.sdk.http.Api;
import lorvaria.sdk.http.DownloadListener;
import lorvaria.sdk.http.DownloadTask;
import lorvaria.sdk.http.HttpListener;
import lorvaria.sdk.http.HttpUtils;
import lorvaria.sdk.http.NormalLoadPictrue;
import lorvaria.sdk.listen.OnExiteListener;
import lorvaria.sdk.manager.AppManager;
import lorvaria.sdk.manager.GDsdk;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

public class ExitActivity extends BaseActivity {
	private ImageView cancle;
	private Button activity;
	private Button finish;
	private OnExiteListener exitlisten;
	private ImageView img_adver;

	private String url;
	private String name;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// exitlisten stays null when no listener is registered, and the finish button then exits
		// the app by itself.
		if (GDsdk.getExitlisten() != null) {
			exitlisten = GDsdk.getExitlisten();
		}
		// The order matters: the layout has to be set before loadView can find the views, and
		// loadListen needs those views to exist.
		setContentView(getLayout("lorvaria_sdk_exit"));
		loadView();
		loadListen();
		loadData();

	}

	/**
	 * 初始化控件
	 */
	private void loadView() {
		img_adver = (ImageView) findViewById(getViewId("advertisement"));
		finish = (Button) findViewById(getViewId("finish"));
		activity = (Button) findViewById(getViewId("goactivity"));
		cancle = (ImageView) findViewById(getViewId("cancle"));

	}

	/**
	 * 加载监听器
	 */
	private void loadListen() {
		cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel only closes the current screen through the manager; nothing exits.
				AppManager.getAppManager().finishActivity();
			}
		});
		finish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When the game has registered a listener, this screen closes first and then the
				// game is told to handle the exit.
				if (exitlisten != null) {
					AppManager.getAppManager().finishActivity();
					exitlisten.onExite();
				} else {
					// Without a listener, SDK state is torn down and then AppManager ends the
					// whole app.
					GDsdk.destroy();
					AppManager.getAppManager().AppExit(getApplicationContext());
				}

			}
		});
		activity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Rapid repeated taps are ignored through isFastClick.
				if (Utils.isFastClick()) {
					return;
				}
				AppManager.getAppManager().finishActivity();
			}
		});

	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		File sdDir = Environment.getExternalStorageDirectory();
		// All three conditions must hold for the cached path. Because of short-circuiting,
		// getStatus and getName are never called when exitad is null.
		if (GDsdk.exitad != null && GDsdk.exitad.getStatus() == 1
				&& new File(sdDir + "/44937/", GDsdk.exitad.getName() + ".jpg").exists()) {// 有默认广告图
			// 更新图片
			FileInputStream fis;
			try {
				// The stream is opened now but only decoded inside the layout callback, once the
				// view has a real size.
				fis = new FileInputStream(
						new File(sdDir + "/44937/", GDsdk.exitad.getName() + ".jpg").getAbsolutePath());
				// 获取组件宽高
				ViewTreeObserver obser = img_adver.getViewTreeObserver();
				// Before the first layout pass getWidth and getHeight are still 0, so the listener
				// waits for layout. It removes itself first so the bitmap is decoded only once;
				// before Jelly Bean the removal method has a different name.
				obser.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

					@SuppressLint("NewApi")
					@Override
					public void onGlobalLayout() {
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
							img_adver.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						} else {
							img_adver.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						}
						img_adver.setImageBitmap(Utils.zoomBitmap(Utils.decodeAndClose(fis), img_adver.getWidth(),
								img_adver.getHeight()));
					}
				});
				// These fields are copied here because the click handler reads them later, not the
				// shared exitad object.
				name = GDsdk.exitad.getName();
				url = GDsdk.exitad.getUrl();
				img_adver.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (Utils.isFastClick()) {
							return;
						}

						// If either field is null, a message toast is shown and no page opens.
						if (name != null && url != null) {
							collectclick();
							Intent intent = new Intent(getApplicationContext(), GdH5Activity.class);
							intent.putExtra("title", name);
							intent.putExtra("url", url);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						} else {
							showGDToastTy("暂无活动");
						}
					}
				});

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		} else {// 无默认广告图
			// Network path, taken when there is no ad object, its status is not 1, or the cached
			// file is missing.
			String path = Api.AD_EXIT;
			HttpUtils.get(path, new HttpListener() {

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(JSONObject json, String msg) {
					super.onSuccess(json, msg);
					try {
						// The image and click handler are set only when status is 1 and data is
						// present. If url, litpic or name is missing, getString throws and the
						// catch below leaves the screen without an image.
						if (json.getInt("status") == 1) {// 请求成功
							if (json.has("data")) {
								JSONObject result = json.getJSONObject("data");
								if (result != null && !"".equals(result)) {
									url = result.getString("url");
									// litpic is a path that gets appended to a fixed host to form
									// the full picture URL.
									String litpic = "http://sdkadmin.sdkvendor.example" + result.getString("litpic");
									name = result.getString("name");
									boolean sdCardExist = Environment.getExternalStorageState()
											.equals(android.os.Environment.MEDIA_MOUNTED);
									if (sdCardExist) {// 有内存卡
										File sdDir = Environment.getExternalStorageDirectory();
										// The picture is cached as name plus .jpg in the same
										// folder the first branch reads from.
										File pic = new File(sdDir + "/44937/", name + ".jpg");
										if (pic.exists()) {// 更新图片
											FileInputStream fis;
											try {
												fis = new FileInputStream(pic.getAbsolutePath());
												// 获取组件宽高
												ViewTreeObserver obser = img_adver.getViewTreeObserver();
												obser.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

													@SuppressLint("NewApi")
													@Override
													public void onGlobalLayout() {
														if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
															img_adver.getViewTreeObserver()
																	.removeGlobalOnLayoutListener(this);
														} else {
															img_adver.getViewTreeObserver()
																	.removeOnGlobalLayoutListener(this);
														}
														img_adver.setImageBitmap(
																Utils.zoomBitmap(Utils.decodeAndClose(fis),
																		img_adver.getWidth(), img_adver.getHeight()));
													}
												});
											} catch (FileNotFoundException e) {
												e.printStackTrace();
											}
										} else {// 没有新图,没有就下载
											// The picture is downloaded into the cache file and
											// shown the same way once the download succeeds; if it
											// fails, the view stays empty.
											new DownloadTask(litpic, pic, new DownloadListener() {
												@Override
												public void onSuccess(File target) {
													try {
														FileInputStream fis = new FileInputStream(
																target.getAbsolutePath());
														// 获取组件宽高
														ViewTreeObserver obser = img_adver.getViewTreeObserver();
														obser.addOnGlobalLayoutListener(
																new ViewTreeObserver.OnGlobalLayoutListener() {

																	@SuppressLint("NewApi")
																	@Override
																	public void onGlobalLayout() {
																		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
																			img_adver.getViewTreeObserver()
																					.removeGlobalOnLayoutListener(this);
																		} else {
																			img_adver.getViewTreeObserver()
																					.removeOnGlobalLayoutListener(this);
																		}
																		img_adver.setImageBitmap(Utils.zoomBitmap(
																				Utils.decodeAndClose(fis),
																				img_adver.getWidth(),
																				img_adver.getHeight()));
																	}
																});
													} catch (FileNotFoundException e) {
														e.printStackTrace();
													}
												}

												@Override
												public void onFailure(File target) {
												}
											}).execute();
										}
									} else {
										// With no storage mounted, the picture is loaded directly
										// into the view and nothing is cached.
										new NormalLoadPictrue().getPicture(litpic, img_adver);
									}
									// This handler is attached whichever way the image arrives,
									// and it reads the url and name fields set above.
									img_adver.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											if (Utils.isFastClick()) {
												return;
											}
											if (name != null && url != null) {
												collectclick();
												Intent intent = new Intent(getApplicationContext(), GdH5Activity.class);
												intent.putExtra("title", name);
												intent.putExtra("url", url);
												intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												startActivity(intent);
											} else {
												showGDToastTy("暂无活动");
											}
										}
									});
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(String code, String errorMsg) {
					super.onFailure(code, errorMsg);
					// Request failures and exceptions show the error message as a long toast and
					// leave no image.
					Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
				}

				@Override
				public void onExcetion(String errorMsg) {
					super.onExcetion(errorMsg);
					Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
				}

				@Override
				public void onFinish() {
					super.onFinish();
				}
			});
		}
	}

	/**
	 * Any configuration change rebuilds the whole screen and runs loadData again, which repeats
	 * the network request when the image is not cached.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setContentView(getLayout("lorvaria_sdk_exit"));
		loadView();
		loadListen();
		loadData();
	}

	/**
	 * 退出广告点击统计
	 */
	private void collectclick() {
		// The click report goes to a fixed URL and its response is not used.
		String url = "http://sdk.sdkvendor.example/index.php?m=Interf&c=apiad&a=getad&gameid=1&type=2&packageid=g000014&click=1";
		HttpUtils.get(url, new HttpListener() {
			@Override
			public void onSuccess(JSONObject json, String msg) {
				super.onSuccess(json, msg);
			}
		});

	}

}
