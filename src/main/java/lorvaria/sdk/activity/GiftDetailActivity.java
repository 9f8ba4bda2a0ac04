/*
 * Shows one gift pack's details and lets the user claim or pick activation codes from it. The
 * launching intent supplies an id and an icon address. onCreate, and again onConfigurationChanged,
 * inflate the layout, look up the views, hide the content sections, wire the buttons and request
 * the detail JSON. A successful response is parsed into GiftData, which fills the views and
 * chooses the one action button to show. Claiming sends a signed request and opens a dialog with a
 * single code to copy. Picking fetches up to three codes into a dialog that can refresh them. The
 * fristShow flag and the claim button's clickable state together form a guard shared by the claim
 * callbacks and every dialog button; isDestory stops dialogs from opening after onDestroy.
 */
package lorvaria.sdk.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvaria.sdk.view.RoundImageView;
import com.google.gson.Gson;

import lorvaria.sdk.bean.GiftData;
import lorvaria.sdk.common.GiftSignTools;
import lorvaria.sdk.common.ResourceUtils;
import lorvaria.sdk.http.HttpListener;
import lorvaria.sdk.http.HttpUtils;
import lorvaria.sdk.http.NormalLoadPictrue;
import lorvaria.sdk.manager.AppManager;
import lorvaria.sdk.manager.GDsdk;
import lorvaria.sdk.manager.PreferencesUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftDetailActivity extends BaseActivity {
	/**
	 * Created once in initView and reused after that. The claim callbacks and onDestroy dismiss
	 * it, so initView must run before either of them.
	 */
	private ProgressDialog dialogprogress;

	private LinearLayout layoutScrollMain;// 详情页最外层布局，控制显示大小
	private LinearLayout layoutScrollContent;// 详情页内容布局
	private RelativeLayout layoutScrollHeader;// 详情页头部布局
	private LinearLayout layoutScrollMethod;// 详情页使用详情布局

	private ProgressBar progressBar;// 详情页的滚动条
	private Button getCardBtn;// 领取卡号按钮

	private Button amoyCardBtn;// 淘号礼包，直接点击非领取卡号按钮

	private Button overTimeBtn;// 已过期礼包按钮

	private Button waitOpenBtn;// 尚未开始礼包领取按钮

	private ImageView ivIcon;// 礼包图标

	private TextView tvCardName;// 礼包名称

	private TextView tvCardProportion;// 礼包库存占比

	private TextView tvCardCompanyName;// 礼包开服商

	private TextView tvValidTime;// 礼包有效期开始

	private TextView tvValidTime2;// 礼包有效期到

	private TextView tvCardTitle;// 礼包详情页面的页面标题
	private LinearLayout backBtn;// 左上角的返回 按钮
	private View view;// 游戏部分的点击事件 提供返回点击

	/**
	 * Set true in onDestroy. Both dialog builders check it, so a response that arrives after the
	 * page is gone shows a toast instead of a dialog.
	 */
	private boolean isDestory = false;// 当前页面是否已经销毁

	/**
	 * Filled only when the detail request succeeds. The claim and pick success handlers read its
	 * title, so they depend on that load having finished first.
	 */
	private GiftData appGiftNoData;// 礼包状态返回的详情数据

	/**
	 * Holds the most recently built code dialog; each new dialog replaces the reference. Copy and
	 * close listeners dismiss whatever this refers to when they are clicked, and onDestroy
	 * dismisses it if it is set.
	 */
	private Dialog dialog;
	/**
	 * Icon address from the "icon" extra, handed to the picture loader in setAppGiftNoData.
	 * amoyNumber and the refresh listener declare locals with the same name that hide this field.
	 */
	private String url;
	private Bundle bundle;
	// 屏幕的大小信息
	private int width;
	private int height;
	// 礼包介绍的的id
	private String aid;

	private int uid;

	/**
	 * Guard for claiming: collarNumber sends a request only while this is true, and sets it false
	 * first. The claim failure and finish callbacks set it back to true, as do the "-6" and "2"
	 * results and every copy or close click in both dialogs.
	 */
	private boolean fristShow = true;// 判断点击领取或者点击淘号后是否有执行完毕

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayout("gift_detail"));
		isDestory = false;
		// Requires the launching intent to carry extras with "aid" and "icon"; getExtras returns
		// null when the intent has none.
		bundle = getIntent().getExtras();
		aid = bundle.getString("aid");
		url = bundle.getString("icon");

		// The metrics are read before any dialog is built. A 1080 px wide screen gives dialogs
		// 1080 * 9 / 10 = 972 px.
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		width = metric.widthPixels; // 屏幕宽度（像素）
		height = metric.heightPixels * 3 / 4; // 屏幕高度的3/4（像素）
		// Order matters: findView fills the fields that initView and initListener dereference, and
		// initData's callbacks write into those views.
		findView();
		initView();
		initListener();
		initData();
	}

	private void findView() {
		backBtn = (LinearLayout) findViewById(this.getViewId("btn_back"));// 左上角的返回按钮
		view = findViewById(this.getViewId("go_game"));// 中间空余出来的返回点击部分
		getCardBtn = (Button) findViewById(this.getViewId("get_card_btn"));// 领取卡号按钮
		amoyCardBtn = (Button) findViewById(this.getViewId("amoy_card_btn"));// 淘号礼包，直接点击非领取卡号按钮
		overTimeBtn = (Button) findViewById(this.getViewId("over_time_card_btn"));// 已过期礼包按钮
		waitOpenBtn = (Button) findViewById(this.getViewId("wait_open_card_btn"));// 尚未开始礼包领取按钮
		tvCardName = (TextView) findViewById(this.getViewId("card_title_tv"));// 礼包名称
		tvCardProportion = (TextView) findViewById(this
				.getViewId("card_proportion_value_tv"));// 礼包库存占比
		tvCardCompanyName = (TextView) findViewById(this
				.getViewId("card_company_value_tv"));// 礼包开服商
		tvValidTime = (TextView) findViewById(this
				.getViewId("gift_usetime_value_tv"));// 礼包有效期开始
		tvValidTime2 = (TextView) findViewById(this
				.getViewId("gift_usetime_value_to_tv"));// 礼包有效期到
		tvCardTitle = (TextView) findViewById(this.getViewId("tv_title"));// 页面标题
		progressBar = (ProgressBar) findViewById(this
				.getViewId("gidt_detail_progress"));// 详情页加载礼包的滚动条
		ivIcon = (RoundImageView) findViewById(this.getViewId("iv_gift_icon"));// 头像
		layoutScrollMain = (LinearLayout) findViewById(this
				.getViewId("card_scrollview_main"));// 详情页最外层布局，控制显示大小
		layoutScrollMethod = (LinearLayout) findViewById(this
				.getViewId("card_scrollview_method"));// 详情页使用详情布局
		layoutScrollContent = (LinearLayout) findViewById(this
				.getViewId("card_scrollview_content"));// 详情页内容布局
		layoutScrollHeader = (RelativeLayout) findViewById(this
				.getViewId("card_scrollview_header"));// 详情页头部布局
	}

	/**
	 * vew 初始化设置
	 */
	private void initView() {
		// The sections stay hidden until the detail request succeeds; the success handler reveals
		// them and hides the progress bar.
		layoutScrollHeader.setVisibility(View.GONE);// 礼包详情页面的头部
		layoutScrollMethod.setVisibility(View.GONE);// 礼包详情页的使用方法
		layoutScrollContent.setVisibility(View.GONE);// 礼包详情页的内容

		if (dialogprogress == null) {// 旋转屏幕时保留正在显示的进度框
			dialogprogress = new ProgressDialog(GiftDetailActivity.this);
		}

	}

	/***
	 * 设定监听事件，包括各个按钮的点击
	 */
	private void initListener() {
		// The blank middle area and the back button both close the page through AppManager's
		// finishActivity.
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AppManager.getAppManager().finishActivity();
			}
		});
		backBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AppManager.getAppManager().finishActivity();
			}
		});
		getCardBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// The progress dialog is shown on every tap. collarNumber decides whether a
				// request is actually sent, and its callbacks dismiss the dialog.
				dialogprogress.setMessage("卡号获取中...");
				dialogprogress.show();
				collarNumber();
			}
		});
		amoyCardBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unlike the claim button, this path does not check fristShow, so each tap sends a
				// new request.
				amoyNumber();

			}
		});
		overTimeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The expired and not-yet-open buttons only show a toast and send no request.
				showGDToastTy("该激活码已过期");
			}
		});
		waitOpenBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showGDToastTy("该激活码尚未开启");
			}
		});
	}

	/**
	 * 加载数据
	 */
	private void initData() {
		// 网络请求获得游戏礼包详情的信息
		HttpUtils.get("http://ka.giftbox.example/index.php?m=apizhushou&a=view&aid="
				+ aid, new HttpListener() {

			// Gson maps the whole response object onto GiftData. Only after that are the sections
			// made visible and filled.
			@Override
			public void onSuccess(JSONObject json, String msg) {
				super.onSuccess(json, msg);
				// 解析返回的数据

				Gson gson = new Gson();
				appGiftNoData = gson.fromJson(json.toString(),
						GiftData.class);
				layoutScrollHeader.setVisibility(View.VISIBLE);
				layoutScrollMethod.setVisibility(View.VISIBLE);
				layoutScrollContent.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				setAppGiftNoData();
			}

			@Override
			public void onFailure(String code, String errorMsg) {
				super.onFailure(code, errorMsg);
				// On failure the sections stay hidden. onFinish below still hides the progress
				// bar.
				showGDToastTy("网络状态不好哦,请检查网络是否正常");
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Hides the progress bar whether the request succeeded or failed, provided the
				// listener calls onFinish.
				progressBar.setVisibility(View.GONE);
			}
		});

	}

	/**
	 * 礼包数据赋值
	 */
	private void setAppGiftNoData() {
		// 加载头像
		NormalLoadPictrue pic = new NormalLoadPictrue();
		// The icon comes from the intent extra, not from the parsed detail data.
		pic.getPicture(url, ivIcon);

		tvCardName.setText(appGiftNoData.getTitle());
		// A proportion of 35 is shown as "35%".
		tvCardProportion.setText(appGiftNoData.getProportion() + "%");
		tvCardCompanyName.setText(appGiftNoData.getOperat());
		tvValidTime.setText(appGiftNoData.getDateline());
		tvValidTime2.setText(appGiftNoData.getEndline());

		// The status picks which single action button is made visible: 0 is claim, -1 not yet
		// open, -2 pick, -3 expired. Any other value makes none visible. This method only turns
		// buttons on and never hides one.
		switch (appGiftNoData.getStatus()) {
		case 0:// 领取卡号
			getCardBtn.setVisibility(View.VISIBLE);

			break;
		case -3:
			overTimeBtn.setVisibility(View.VISIBLE);

			break;
		case -1:
			waitOpenBtn.setVisibility(View.VISIBLE);

			break;
		case -2:
			amoyCardBtn.setVisibility(View.VISIBLE);

			break;

		default:
			break;
		}

		WebView wvGiftDetailContent = (WebView) findViewById(this
				.getViewId("card_content_wv"));
		// Each WebView gets match-parent width and wrap-content height, so it grows with its HTML.
		wvGiftDetailContent.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Reward and introduction are HTML strings from the response, rendered as UTF-8 with a
		// null base URL.
		wvGiftDetailContent.loadDataWithBaseURL(null,
				appGiftNoData.getReward(), "text/html", "utf-8", null);
		WebView wvGiftUseWay = (WebView) findViewById(this
				.getViewId("card_way_wv"));
		wvGiftUseWay.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		wvGiftUseWay.loadDataWithBaseURL(null,
				appGiftNoData.getIntroduction(), "text/html", "utf-8", null);
	}

	/**
	 * 领取码号
	 */
	private void collarNumber() {
		if (fristShow) {
			fristShow = false;
			// The button is disabled along with the flag; every path that sets the flag back to
			// true also makes the button clickable again.
			getCardBtn.setClickable(false);
			
			// The open id is read from the "GdopenId" preference. The default for a missing key is
			// whatever PreferencesUtils.getLong returns.
			long openId = PreferencesUtils.getLong(this, "GdopenId");

			Map<String, String> map = new HashMap<String, String>();

			// A tab is appended to each value except time before signing. The map goes to
			// GiftSignTools.signVerify with an empty first argument, and the result becomes the
			// openinfo query parameter.
			map.put("aid", aid + "\t");
			map.put("openid", openId + "\t");
			map.put("appid", GDsdk.getAppid() + "\t");
			// Unix time in whole seconds; for example 123456789012 ms becomes 123456789.
			map.put("time", (System.currentTimeMillis() / 1000) + "");

			String path = "http://ka.giftbox.example/index.php?m=apizhushou&a=linghaoSdk&openinfo="
					+ GiftSignTools.signVerify("", map);

			HttpUtils.get(path, new HttpListener() {
				@Override
				public void onSuccess(JSONObject rs, String msg) {
					super.onSuccess(rs, msg);
					dialogprogress.dismiss();

					String stater;
					String number;
					try {
						// getString throws JSONException when "stater" is missing; the catch below
						// only prints it. optString returns "" when "number" is absent.
						stater = rs.getString("stater");

						number = rs.optString("number");
						// This first chain only shows messages for -1 (phone clock is wrong), -2
						// (key expired) and -6 (wrong code). The second chain decides what happens
						// next, so "-6" shows two toasts.
						if ("-1".equals(stater)) {
							showGDToastTy("手机时间不正确，获取数据失败，请调整手机时间为标准时间");
						} else if ("-2".equals(stater)) {
							showGDToastTy("秘钥失效，获取数据失败，请重新登录");
						} else if ("-6".equals(stater)) {
							showGDToastTy("验证码错误，领取失败");
						}

						// "1" opens the copy dialog titled with the pack name. "2" opens it with a
						// note that a code was already claimed today and sets the guard back to
						// true. Any other value opens no dialog.
						if (stater != null && "1".equals(stater)) {

							copyGiftDialog(number, appGiftNoData.getTitle());

						} else if (stater != null && "-6".equals(stater)) {

							showGDToastTy("验证码错误");
							fristShow = true;
							
						} else if ("2".equals(stater)) {

							fristShow = true;
							copyGiftDialog(number, "你今天已经领取的卡号");

						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				};

				// Failure and finish both restore the guard and the button and dismiss the
				// progress dialog, so the user can retry.
				public void onFailure(String code, String errorMsg) {
					super.onFailure(code, errorMsg);
					fristShow = true;
					getCardBtn.setClickable(true);
					dialogprogress.dismiss();
				}

				public void onFinish() {
					super.onFinish();
					fristShow = true;
					getCardBtn.setClickable(true);
					dialogprogress.dismiss();
				}
			});

		} else {
			// A tap while a claim is pending only shows a "processing, please wait" toast.
			showGDToastTy("正在处理请稍等");
		}
	}

	/**
	 * 请求淘号服务
	 */
	private void amoyNumber() {
		String url = "http://ka.giftbox.example/index.php?m=apizhushou&a=taohao&aid="
				+ aid;

		HttpUtils.get(url, new HttpListener() {

			@Override
			public void onSuccess(final JSONObject rs, String msg) {
				super.onSuccess(rs, msg);
				try {
					// errcode defaults to 0 when absent and is parsed from a string. A non-numeric
					// value or a missing "status" throws, and the outer catch shows a generic
					// failure toast.
					int errcode = 0;
					if (rs.has("errcode"))
						errcode = Integer.parseInt(rs.getString("errcode"));

					int status = rs.getInt("status");

					if (!rs.has("data")) {
						showGDToastTy("数据获取失败");
					} else {
						// All slots start empty, so a short list leaves blanks. For example, data
						// with two entries fills [0] and [1] and leaves [2] as "". An entry
						// without "number" also stays "", because the inner catch swallows the
						// error.
						String[] number = {"", "", ""};
						JSONArray array = rs.getJSONArray("data");
						if (array.length() > 0) {
							for (int j = 0; j < 3 && j < array.length(); j++) {
								try {
									number[j] = array.getJSONObject(j)
											.getString("number");
								} catch (Exception ex) {
								}
							}

						}

						// These errcode messages do not depend on status; when status is 1 the
						// dialog still opens after them.
						if (errcode == -1) {
							showGDToastTy("手机时间不正确，获取数据失败，请调整手机时间为标准时间");
						} else if (errcode == -2) {
							showGDToastTy("秘钥失效，获取数据失败，请重新登录");
						}

						if (status == 1) {
							// Opens the three-code dialog titled with the pack name. A status
							// other than 1 only shows a toast about picking too often.
							thGiftDialog(number, appGiftNoData.getTitle());

						} else {
							showGDToastTy("淘号失败, 请检查是否短时间内连续淘号");
						}
					}

				} catch (Exception ex) {
					showGDToastTy("淘号失败");
				}
			}

			@Override
			public void onFailure(String code, String errorMsg) {
				super.onFailure(code, errorMsg);
				showGDToastTy("淘号失败");
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

		});

	}

	/**
	 * 弹出淘号信息
	 * 
	 * @param number
	 * @param name
	 */
	private void thGiftDialog(final String[] number, final String name) {

		// The layout is inflated with no parent; the dialog built below takes it as its content
		// view.
		View layout = getLayoutInflater().inflate(
				getLayout("th_gift_dialog_page"), null);

		final TextView card1 = (TextView) layout.findViewById(this
				.getViewId("card1"));
		final TextView card2 = (TextView) layout.findViewById(this
				.getViewId("card2"));
		final TextView card3 = (TextView) layout.findViewById(this
				.getViewId("card3"));

		final Button copy1 = (Button) layout.findViewById(this
				.getViewId("copy1"));
		final Button copy2 = (Button) layout.findViewById(this
				.getViewId("copy2"));
		final Button copy3 = (Button) layout.findViewById(this
				.getViewId("copy3"));

		// 关闭按钮
		ImageView closeImg = (ImageView) layout.findViewById(this
				.getViewId("number_close_img"));

		final ProgressBar bar = (ProgressBar) layout.findViewById(this
				.getViewId("progress"));

		// Refresh sends the same pick request. On success it rewrites the three code fields in the
		// open dialog and binds the copy buttons to the new codes. The spinner is shown while the
		// request runs.
		Button change = (Button) layout.findViewById(this.getViewId("change"));
		change.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				bar.setVisibility(View.VISIBLE);
				String url = "http://ka.giftbox.example/index.php?m=apizhushou&a=taohao&aid="
						+ aid;

				HttpUtils.get(url, new HttpListener() {

					@Override
					public void onSuccess(JSONObject rs, String msg) {
						super.onSuccess(rs, msg);
						try {
							int errcode = 0;
							if (rs.has("errcode"))
								errcode = Integer.parseInt(rs
										.getString("errcode"));

							int status = rs.getInt("status");

							if (!rs.has("data")) {
								showGDToastTy("数据获取失败");
							} else {
								// A new final array is captured by the new copy listeners, so what
								// gets copied matches what is shown.
								final String[] number = {"", "", ""};
								JSONArray array = rs.getJSONArray("data");
								if (array.length() > 0) {
									for (int j = 0; j < 3 && j < array.length(); j++) {
										try {
											number[j] = array.getJSONObject(j)
													.getString("number");
										} catch (Exception ex) {
										}
									}

								}

								if (errcode == -1) {
									showGDToastTy("手机时间不正确，获取数据失败，请调整手机时间为标准时间");
								} else if (errcode == -2) {
									showGDToastTy("秘钥失效，获取数据失败，请重新登录");
								}

								if (status == 1) {
									// The spinner is hidden on a status-1 result here and in the
									// catch below.
									bar.setVisibility(View.GONE);
									card1.setText("" + number[0]);
									card2.setText("" + number[1]);
									card3.setText("" + number[2]);

									copy1.setOnClickListener(new OnClickListener() {

										@SuppressWarnings("deprecation")
										@SuppressLint("NewApi")
										@Override
										public void onClick(View v) {
											// API 11 and later use the content ClipboardManager
											// with a ClipData labelled "cardNo". Older versions
											// fall back to android.text.ClipboardManager.
											if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
												ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

												ClipData cd = ClipData
														.newPlainText(
																"cardNo",
																(number[0]));

												cm.setPrimaryClip(cd);
												showGDToastTy("已复制到剪贴板");
											} else {
												android.text.ClipboardManager cm = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
												cm.setText((number[0]));
												showGDToastTy("已复制到剪贴板");
											}

											// Copying closes the dialog and releases the claim
											// guard, the same as the close icon.
											dialog.dismiss();

											fristShow = true;
											getCardBtn.setClickable(true);
										}
									});
									copy2.setOnClickListener(new OnClickListener() {

										@SuppressWarnings("deprecation")
										@SuppressLint("NewApi")
										@Override
										public void onClick(View v) {
											if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
												ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

												ClipData cd = ClipData
														.newPlainText(
																"cardNo",
																(number[1]));

												cm.setPrimaryClip(cd);
												showGDToastTy("已复制到剪贴板");
											} else {
												android.text.ClipboardManager cm = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
												cm.setText((number[1]));
												showGDToastTy("已复制到剪贴板");
											}

											dialog.dismiss();
											fristShow = true;
											getCardBtn.setClickable(true);
										}
									});
									copy3.setOnClickListener(new OnClickListener() {

										@SuppressWarnings("deprecation")
										@SuppressLint("NewApi")
										@Override
										public void onClick(View v) {
											if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
												ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

												ClipData cd = ClipData
														.newPlainText(
																"cardNo",
																(number[2]));

												cm.setPrimaryClip(cd);
												showGDToastTy("已复制到剪贴板");
											} else {
												android.text.ClipboardManager cm = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
												cm.setText((number[2]));
												showGDToastTy("已复制到剪贴板");
											}

											dialog.dismiss();
											fristShow = true;
											getCardBtn.setClickable(true);
										}
									});

								} else {
									// On a status other than 1 the fields keep the codes from
									// before.
									showGDToastTy("淘号失败, 请检查是否短时间内连续淘号");
								}
							}

						} catch (Exception ex) {
							bar.setVisibility(View.GONE);
							showGDToastTy("淘号失败");
						}
					}

					@Override
					public void onFailure(String code, String errorMsg) {
						super.onFailure(code, errorMsg);
						showGDToastTy("淘号失败");
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}

				});

			}
		});

		// A dialog is built only while the activity is alive, because showing one on a destroyed
		// activity's window fails.
		if (!isDestory) {
			// The dialog style is looked up by name through ResourceUtils.
			dialog = new Dialog(GiftDetailActivity.this, ResourceUtils
					.getStyleId(getApplicationContext(), "MyDialogStyle"));

			dialog.setContentView(layout);
			// Not cancelable, so the back key and outside touches do not close it; only the copy
			// buttons and the close icon do.
			dialog.setCancelable(false);
			Window dialogWindow = dialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			// Dialog width is nine tenths of the screen width saved earlier; for example 720 px
			// becomes 648 px.
			lp.width = width * 9 / 10;
			dialogWindow.setAttributes(lp);
			dialogWindow.setGravity(Gravity.CENTER);

			dialog.show();

			// Texts and listeners are set after show() on the views of the inflated layout, so
			// they update the visible dialog.
			card1.setText("" + number[0]);
			card2.setText("" + number[1]);
			card3.setText("" + number[2]);

			copy1.setOnClickListener(new OnClickListener() {

				@SuppressWarnings("deprecation")
				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

						ClipData cd = ClipData
								.newPlainText("cardNo", (number[0]));

						cm.setPrimaryClip(cd);
						showGDToastTy("已复制到剪贴板");
					} else {
						android.text.ClipboardManager cm = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						cm.setText((number[0]));
						showGDToastTy("已复制到剪贴板");
					}

					dialog.dismiss();

					fristShow = true;
					getCardBtn.setClickable(true);
				}
			});
			copy2.setOnClickListener(new OnClickListener() {

				@SuppressWarnings("deprecation")
				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

						ClipData cd = ClipData
								.newPlainText("cardNo", (number[1]));

						cm.setPrimaryClip(cd);
						showGDToastTy("已复制到剪贴板");
					} else {
						android.text.ClipboardManager cm = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						cm.setText((number[1]));
						showGDToastTy("已复制到剪贴板");
					}

					dialog.dismiss();
					fristShow = true;
					getCardBtn.setClickable(true);
				}
			});
			copy3.setOnClickListener(new OnClickListener() {

				@SuppressWarnings("deprecation")
				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

						ClipData cd = ClipData
								.newPlainText("cardNo", (number[2]));

						cm.setPrimaryClip(cd);
						showGDToastTy("已复制到剪贴板");
					} else {
						android.text.ClipboardManager cm = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						cm.setText((number[2]));
						showGDToastTy("已复制到剪贴板");
					}

					dialog.dismiss();
					fristShow = true;
					getCardBtn.setClickable(true);
				}
			});
			// 关闭弹出框
			closeImg.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					fristShow = true;
					getCardBtn.setClickable(true);
				}
			});

		} else {
			// When the page is already destroyed, only a toast appears.
			showGDToastTy("礼包已经存入您的存号箱中");
		}
	}

	private void showtoast(String msg) {
	}

	/**
	 * 弹出复制卡号的对话框
	 * 
	 * @param number
	 * @param name
	 */
	@SuppressWarnings("deprecation")
	private void copyGiftDialog(final String number, final String name) {

		View layout = getLayoutInflater().inflate(
				getLayout("copy_gift_number"), null);

		// These views belong to the inflated dialog layout, not to the activity's own content.
		final TextView tvCopyName = (TextView) layout.findViewById(this
				.getViewId("copy_number_name_tv"));
		final TextView tvCopyNumber = (TextView) layout.findViewById(this
				.getViewId("copy_number_value_tv"));

		final Button btnCopy = (Button) layout.findViewById(this
				.getViewId("copy_number_btn"));

		// 关闭按钮
		ImageView closeImg = (ImageView) layout.findViewById(this
				.getViewId("number_close_img"));

		if (!isDestory) {
			dialog = new Dialog(GiftDetailActivity.this, ResourceUtils
					.getStyleId(getApplicationContext(), "MyDialogStyle"));

			dialog.setContentView(layout);
			dialog.setCancelable(false);
			Window dialogWindow = dialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			lp.width = width * 9 / 10;
			dialogWindow.setAttributes(lp);
			dialogWindow.setGravity(Gravity.CENTER);

			dialog.show();

			// The name is either the pack title or the "already claimed today" text, depending on
			// the claim result.
			tvCopyName.setText("" + name);
			tvCopyNumber.setText("" + number);

			btnCopy.setOnClickListener(new OnClickListener() {

				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

						ClipData cd = ClipData.newPlainText("cardNo", (number));

						cm.setPrimaryClip(cd);
						showGDToastTy("已复制到剪贴板");
					} else {
						android.text.ClipboardManager cm = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						cm.setText((number));
						showGDToastTy("已复制到剪贴板");
					}

					// Copying closes the dialog and releases the claim guard, so the claim button
					// works again.
					dialog.dismiss();
					fristShow = true;
					getCardBtn.setClickable(true);
				}
			});

			// 关闭弹出框
			closeImg.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					fristShow = true;
					getCardBtn.setClickable(true);
				}
			});

		} else {// 当前礼包详情页面已经关闭
			// The same toast as the three-code dialog is shown when the page is already closed.
			showGDToastTy("礼包已经存入您的存号箱中");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The flag is set before the dismissals, so callbacks that arrive later see it and skip
		// building dialogs.
		isDestory = true;
		// dialogprogress is always set by initView during onCreate, so it can be dismissed here
		// directly.
		dialogprogress.dismiss();
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * Android calls this only for configuration changes the manifest declares as handled. It
	 * repeats onCreate's steps: it inflates the layout again, looks up the views, registers the
	 * listeners and reloads the detail from the network. Fields such as fristShow, dialog and
	 * dialogprogress keep their current values.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setContentView(getLayout("gift_detail"));
		isDestory = false;
		bundle = getIntent().getExtras();
		aid = bundle.getString("aid");
		url = bundle.getString("icon");

		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		width = metric.widthPixels; // 屏幕宽度（像素）
		height = metric.heightPixels * 3 / 4; // 屏幕高度的3/4（像素）
		findView();
		initView();
		initListener();
		initData();
	}

}
