/*
 * Shows an exit screen with an advertisement image and three buttons: close the screen, exit, or
 * close via the activity button. The image comes from a local cache file when GDsdk holds a cached
 * ad with status 1. Otherwise it is fetched from an ad endpoint, which either reads, downloads or
 * streams the picture. Each image path defers decoding until the view has been laid out, so it can
 * be scaled to the view size. Tapping the image records a click and opens GdH5Activity with the
 * ad's name and URL.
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
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 退出activity
 *
 */
public class GDPermissionActivity extends BaseActivity {
	/**
	 * Target of every image-loading path; its click listener opens the ad page.
	 */
	private ImageView img_adver;

	private Button activity, finish;
	private ImageView cancle;
	/**
	 * Ad title and landing URL, filled either from GDsdk.exitad or from the server response; the
	 * image click needs both non-null, otherwise it shows a toast.
	 */
	private String name, url;
	/**
	 * Taken from GDsdk at creation; decides whether the exit button hands exiting over to the host
	 * or shuts the SDK and app down itself.
	 */
	private OnExiteListener exitlisten;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		exitlisten = GDsdk.getExitlisten();
		setContentView(getLayout("lorvaria_sdk_exit"));
		loadView();
		loadListen();
		loadData();
	}

	private void loadView() {

		img_adver = (ImageView) findViewById(getViewId("advertisement"));
		finish = (Button) findViewById(getViewId("finish"));
		activity = (Button) findViewById(getViewId("goactivity"));
		cancle = (ImageView) findViewById(getViewId("cancle"));

	}

	private void loadListen() {
		cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closes only this screen through AppManager, leaving the app running.
				AppManager.getAppManager().finishActivity();
			}
		});

		finish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With a host listener, this screen is finished before the host is notified;
				// without one, SDK state is destroyed and AppExit ends the whole app.
				if (exitlisten != null) {
					AppManager.getAppManager().finishActivity();
					exitlisten.onExite();
				} else {
					GDsdk.destroy();
					AppManager.getAppManager().AppExit(getApplicationContext());
				}
			}
		});

		activity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A rapid repeat tap does nothing; a normal tap just closes this screen.
				if (Utils.isFastClick()) {} else {
					AppManager.getAppManager().finishActivity();
				}
			}
		});

	}

	private void loadData() {
		// Only used by the network branch below.
		String path = "";
		File sdDir = Environment.getExternalStorageDirectory();// 获取根目录

		// 判断内存中是否有缓存的广告
		if (GDsdk.exitad != null && GDsdk.exitad.getStatus() == 1 && new File(sdDir + "/44937/", GDsdk.exitad.getName() + ".jpg").exists()) {
			// Reached only when an in-memory ad exists, has status 1 and its jpg is already in the
			// cache folder; any other case goes to the network request.
			try {
				FileInputStream fis = new FileInputStream(new File(sdDir + "/44937/", GDsdk.exitad.getName() + ".jpg").getAbsolutePath());
				// Width and height are zero before layout, so decoding waits for the first global
				// layout. The listener removes itself first, so it runs once; before Jelly Bean
				// the older removal method name is required.
				ViewTreeObserver obser = img_adver.getViewTreeObserver();
				obser.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

					@SuppressLint("NewApi")
					@Override
					public void onGlobalLayout() {
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
							img_adver.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						} else {
							img_adver.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						}

						// decodeAndClose consumes the stream opened above, and zoomBitmap scales
						// the result to the view's laid-out size.
						img_adver.setImageBitmap(Utils.zoomBitmap(Utils.decodeAndClose(fis), img_adver.getWidth(), img_adver.getHeight()));

					}
				});

				// Copied into fields so the shared click logic works the same as in the network
				// path.
				name = GDsdk.exitad.getName();
				url = GDsdk.exitad.getUrl();
				img_adver.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (Utils.isFastClick()) {

						} else {
							if (name != null && url != null) {
								// The click is reported before the page opens.
								collectclick();
								Intent intent = new Intent(getApplicationContext(), GdH5Activity.class);
								intent.putExtra("title", name);
								intent.putExtra("url", url);
								// Needed because the activity is started from the application
								// context rather than from this activity.
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
							} else {
								showGDToastTy("暂无活动");
							}
						}
					}
				});
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}

		} else {
			// Fallback when no usable cached ad exists.
			path = Api.AD_EXIT;
			HttpUtils.get(path, new HttpListener() {

				@Override
				public void onStart() {
					super.onStart();

				}

				@Override
				public void onSuccess(JSONObject json, String msg) {
					super.onSuccess(json, msg);
					try {
						// Only status 1 with a data object continues; any other response is
						// silently ignored.
						if (json.getInt("status") == 1) {
							if (json.has("data")) {
								JSONObject result = json.getJSONObject("data");
								if (result != null && !"".equals(result)) {
									GDPermissionActivity.this.url = result.getString("url");
									// litpic is treated as a path appended to a fixed host.
									String litpic = "http://sdkadmin.example" + result.getString("litpic");
									GDPermissionActivity.this.name = result.getString("name");
									// 判断sd卡是否存在
									boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
									File cacheDir = new File(Environment.getExternalStorageDirectory() + "/44937/");
									// Caching is used only when external storage is mounted and
									// the name-derived file stays inside the cache folder. For
									// example, a name of "../x" resolves outside the folder and is
									// rejected, falling through to direct loading.
									if (sdCardExist && isInsideFolder(cacheDir, new File(cacheDir, name + ".jpg"))) {
										File sdDir = Environment.getExternalStorageDirectory();// 获取根目录
										final File file = new File(sdDir + "/44937/", name + ".jpg");
										// An existing file is decoded like the cached branch; a
										// missing one is downloaded into that same file and then
										// shown.
										if (file.exists()) {
											try {
												FileInputStream fis = new FileInputStream(file.getAbsolutePath());
												ViewTreeObserver obser = img_adver.getViewTreeObserver();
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

											} catch (FileNotFoundException e) {
												e.printStackTrace();
											}

										} else {
											// 下载
											DownloadTask task = new DownloadTask(litpic, file, new DownloadListener() {

												@Override
												public void onSuccess(File target) {
													try {
														FileInputStream fis = new FileInputStream(target.getAbsolutePath());
														ViewTreeObserver obser = img_adver.getViewTreeObserver();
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

													} catch (FileNotFoundException e) {
														e.printStackTrace();
													}
												}

												// A failed download leaves the image empty.
												@Override
												public void onFailure(File target) {

												}
											});

											// Starts the download; onSuccess runs when the file
											// has been written.
											task.execute();

										}

									} else {
										// Without a usable cache location, the picture is loaded
										// straight from its URL into the view.
										NormalLoadPictrue pic = new NormalLoadPictrue();
										pic.getPicture(litpic, img_adver);
									}

									// Installed whichever way the image is loaded, so a tap works
									// even while the picture is still missing.
									img_adver.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											if (Utils.isFastClick()) {

											} else {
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
					// Failures and exceptions show the message text as a long toast.
					Toast.makeText(GDPermissionActivity.this.getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();

				}

				@Override
				public void onExcetion(String errorMsg) {
					super.onExcetion(errorMsg);
					Toast.makeText(GDPermissionActivity.this.getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
				}

				@Override
				public void onFinish() {
					super.onFinish();
				}
			});
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The layout is inflated again on a configuration change, so views and listeners must be
		// bound again. loadData also runs again, which may send the ad request a second time.
		setContentView(getLayout("lorvaria_sdk_exit"));
		loadView();
		loadListen();
		loadData();
	}

	/**
	 * Canonical paths resolve ".." and symbolic links. The appended separator stops a sibling
	 * folder sharing the prefix from matching: with base "/a/c", the path "/a/cx/f.jpg" does not
	 * start with "/a/c/". Any IOException counts as outside.
	 */
	private static boolean isInsideFolder(File base, File file) {
		try {
			String basePath = base.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}

	private void collectclick() {

		// A fixed query flagged click=1; the response is not used.
		String path = "http://sdk.example/index.php?m=Interf&c=apiad&a=getad&gameid=1&type=2&packageid=g000014&click=1";

		HttpUtils.get(path, new HttpListener() {

			@Override
			public void onSuccess(JSONObject json, String msg) {
				super.onSuccess(json, msg);
			}
		});

	}
}
