/*
 * Runs an in-game checkout screen. It reads the order details from the launching Intent, lets the
 * user pick one of four payment types, and when the pay button is pressed posts the order to the
 * server endpoint for that type. Type 1 passes the returned param string to the helper from
 * GDsdk.getAlipayHelper. Type 3 passes the returned tn to UpPayHelper and gets its answer back in
 * onActivityResult. Type 2 opens the returned URL in another activity while a scheduled executor
 * polls the order status. The fields type, listen and scheduledExecutorService are shared by the
 * click handlers, network callbacks and lifecycle methods; loadView must run before loadlisten,
 * which uses the views it finds.
 */
package lorvaria.sdk.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvaria.sdk.up.UpPayHelper;

import lorvaria.sdk.bean.InfoBean;
import lorvaria.sdk.common.AmountUtils;
import lorvaria.sdk.common.Utils;
import lorvaria.sdk.http.HttpListener;
import lorvaria.sdk.http.HttpUtils;
import lorvaria.sdk.listen.OnPayListener;
import lorvaria.sdk.manager.AppManager;
import lorvaria.sdk.manager.GDsdk;
import lorvaria.sdk.manager.PreferencesUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Before this activity starts, GDsdk must already hold a pay listener and at least one user
 * record, because onCreate reads both without null or size checks.
 */
public class GDpayActivity extends BaseActivity {

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; results
     * with any other code are ignored.
     */
    private static final int PERMISSIONS_REQUEST_CODE = 1002;
	private TextView mDingdantxt;
	private ImageView img_back;
	private LinearLayout mGo_game,mPay_one;
	private RelativeLayout mPay_item,mTitle_pay,mZfb_layout,mWx_layout,mYl_layout, mQq_layout,
			mSj_layout, mEmpty;
	private Button mPay;
	private TextView mPay_count, mUser_name, mTotal_price, mPay_type_name,
			mPay_result;
	private ImageView mPay_type_img, mLorvaria_zfb, mZfb_flag, mLorvaria_wx,
			mWx_flag, mLorvaria_yl, mYl_flag, mLorvaria_qq, mQq_flag, mLorvaria_sj,
			mSj_flag;
	/**
	 * Selected payment type, one of 1 to 4 to match the option rows. It starts at 1, so loadView
	 * preselects the first row. The pay button reads it, and so does onActivityResult, which uses
	 * it to route the returned result.
	 */
	private int type = 1;
	
	/**
	 * First entry of GDsdk.getLastUserData(); this class uses it only to show the account name.
	 */
	private InfoBean info;
	private String appid;
	private String gameParam;
	/**
	 * Amount string from the "moneny" extra, with the key spelled as the caller sends it. It is
	 * posted unchanged as payMoney or txnAmt and shown on screen after AmountUtils.changeF2Y.
	 */
	private String money;
	private String roleid;
	/**
	 * Receives every payment outcome. Its PayFlag field is reset on create and set to true only on
	 * a "00" result in onActivityResult.
	 */
	private OnPayListener listen;
	private String goodname;
	private String gooddesc;
    /**
     * Loading layer that each request shows in onStart and hides on success, failure, exception
     * and finish.
     */
    private View mLoadingLayout;
    private String roleName;
    private String roleLevel;
    private String zoneId;
    private String zoneName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

        // The permission request is made before super.onCreate. Its answer arrives later in
        // onRequestPermissionsResult and does not hold up the rest of setup.
        requestPermission();
		super.onCreate(savedInstanceState);
		setContentView(getLayout("lorvaria_sdk_pay"));
		listen = GDsdk.getPayListen();
		listen.PayFlag = false;
		// Precondition: the user list must be non-null and non-empty, otherwise get(0) throws
		// before any view is built.
		info = GDsdk.getLastUserData().get(0);
		appid = getIntent().getStringExtra("appid");
		gameParam = getIntent().getStringExtra("params");
		money = getIntent().getStringExtra("moneny");
		roleid = getIntent().getStringExtra("roleid");
		goodname = getIntent().getStringExtra("goodname");
		gooddesc = getIntent().getStringExtra("gooddesc");
		roleName = getIntent().getStringExtra("roleName");
		roleLevel = getIntent().getStringExtra("roleLevel");
		zoneId = getIntent().getStringExtra("zoneId");
		zoneName = getIntent().getStringExtra("zoneName");
		// Pool used only by the type-2 flow to poll order status. It must exist before
		// wxPaySuccess schedules on it. The back controls, a successful poll and onDestroy shut it
		// down.
		scheduledExecutorService = Executors.newScheduledThreadPool(10);
		loadView();
		loadlisten();

	}

    /**
     * Asks for both permissions in one request, but only on API 23 and above and only when at
     * least one of them is not yet granted. On older versions nothing is requested.
     */
    private void requestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED ||
                checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    PERMISSIONS_REQUEST_CODE);
        }
    }

    /**
     * Set to null by the back controls and onDestroy after shutdown. onConfigurationChanged
     * recreates it only when it is null.
     */
    private ScheduledExecutorService scheduledExecutorService;
    /**
     * Sends one status query for orderId and is called by the executor every three seconds. Status
     * 1 reports success on the UI thread, stops the executor and finishes the activity. Any other
     * status leaves polling running. A JSON error reports -1 without stopping the polling. Server
     * failures go to wxPayResultError, and results that arrive while the activity is finishing are
     * dropped.
     */
    private void sendResult(String orderId) {
        Map<String, String> params = new HashMap<>();
        params.put("orderId", orderId);
        HttpUtils.post("https://sdkapi.paygateway.example/index.php?m=Interf&c=weixinpay&a=status", params, new HttpListener() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(JSONObject json, String msg) {
                super.onSuccess(json, msg);
                if (!GDpayActivity.this.isFinishing()) {
                    try {
                        if (json.getInt("status") == 1) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (listen != null) {
                                    	listen.onPaySuccess();
                                        // Stopping the fixed-rate task here means success is
                                        // reported once. When listen is null this block is skipped
                                        // and polling goes on.
                                        scheduledExecutorService.shutdownNow();
                                        finish();
                                    }
                                }
                            });
                        }
                    } catch (final JSONException e) {
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (listen != null) {
                                    listen.onPayFail("-1", e.toString());
                                }
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(String code, String errorMsg) {
                super.onFailure(code, errorMsg);
                wxPayResultError(code, errorMsg);
            }

            @Override
            public void onExcetion(String errorMsg) {
                super.onExcetion(errorMsg);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Turns a failed status poll into a listener call on the UI thread. Code -2 is ignored. Codes
     * -1 and -3 report fixed messages. Any other code passes the server code and message through
     * unchanged. Nothing is reported once the activity is finishing.
     */
    private void wxPayResultError(String code, String errorMsg) {
        if (!GDpayActivity.this.isFinishing()) {
            if ("-2".equals(code)) {

            } else if ("-1".equals(code)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listen != null) {
                        	listen.onPayFail("-1", "支付失败");
                        }
                    }
                });
            } else if ("-3".equals(code)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listen != null) {
                        	listen.onPayFail("-3", "订单不存在");
                        }
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listen != null) {
                        	listen.onPayFail(code, errorMsg);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_CODE:
                // An empty grantResults array means the request was interrupted, so it gets the
                // same warning toast as a denial. Payment is still allowed to go ahead.
                if (grantResults.length == 0) {
                    showGDToastTy("权限不足可能支付失败");
                } else {
                    // The break stops at the first denial, so the toast appears once even when
                    // both permissions are refused.
                    for (int i : grantResults) {
                        if (i == PackageManager.PERMISSION_DENIED) {
                            showGDToastTy("权限不足可能支付失败");
                            break;
                        }
                    }
                }

                break;
            default:
                break;
        }
    }

	/**
	 * Finds every view by resource name through getViewId, then shows the flag, label and icon for
	 * the current type. onConfigurationChanged calls it again after replacing the layout, so the
	 * selected type is shown again on the new views.
	 */
	private void loadView() {
		img_back = (ImageView) findViewById(getViewId("btn_back"));
		mGo_game = (LinearLayout) findViewById(getViewId("go_game"));
		mDingdantxt = (TextView) findViewById(getViewId("dingdantxt"));
		mPay_count = (TextView) findViewById(getViewId("pay_count"));
		mUser_name = (TextView) findViewById(getViewId("user_name"));
		mTotal_price = (TextView) findViewById(getViewId("total_price"));
		mPay_item = (RelativeLayout) findViewById(getViewId("pay_item"));
		mTitle_pay = (RelativeLayout) findViewById(getViewId("title_pay"));
		mPay_type_name = (TextView) findViewById(getViewId("pay_type_name"));
		mPay_type_img = (ImageView) findViewById(getViewId("pay_type_img"));
		mPay_one = (LinearLayout) findViewById(getViewId("pay_one"));
		mZfb_layout = (RelativeLayout) findViewById(getViewId("zfb_layout"));
		mLorvaria_zfb = (ImageView) findViewById(getViewId("lorvaria_zfb"));
		mZfb_flag = (ImageView) findViewById(getViewId("zfb_flag"));
		mWx_layout = (RelativeLayout) findViewById(getViewId("wx_layout"));
		mLorvaria_wx = (ImageView) findViewById(getViewId("lorvaria_wx"));
		mWx_flag = (ImageView) findViewById(getViewId("wx_flag"));
		mYl_layout = (RelativeLayout) findViewById(getViewId("yl_layout"));
		mLorvaria_yl = (ImageView) findViewById(getViewId("lorvaria_yl"));
		mYl_flag = (ImageView) findViewById(getViewId("yl_flag"));
		mQq_layout = (RelativeLayout) findViewById(getViewId("qq_layout"));
		mLorvaria_qq = (ImageView) findViewById(getViewId("lorvaria_qq"));
		mQq_flag = (ImageView) findViewById(getViewId("qq_flag"));
		mSj_layout = (RelativeLayout) findViewById(getViewId("sj_layout"));
		mLorvaria_sj = (ImageView) findViewById(getViewId("lorvaria_sj"));
		mSj_flag = (ImageView) findViewById(getViewId("sj_flag"));
		mEmpty = (RelativeLayout) findViewById(getViewId("empty"));
		mPay_result = (TextView) findViewById(getViewId("pay_result"));
		mPay = (Button) findViewById(getViewId("pay"));
		mLoadingLayout = findViewById(getViewId("loadinglayout"));
		// Repeats what the option click handlers do for the stored type. A value outside 1 to 4
		// leaves all four flags hidden and the label as the layout defines it.
		switch (type) {
		case 1:
			clearAllflag();
			mZfb_flag.setVisibility(View.VISIBLE);
			mPay_type_name.setText("支付方式：支付宝钱包");
			mPay_type_img.setBackgroundResource(getDrawableId("lorvaria_sdk_zfb"));
			break;
		case 2:
			clearAllflag();
			mWx_flag.setVisibility(View.VISIBLE);
			mPay_type_name.setText("支付方式：微信支付");
			mPay_type_img.setBackgroundResource(getDrawableId("lorvaria_sdk_wx"));
			type = 2;
			break;
		case 3:
			clearAllflag();
			mYl_flag.setVisibility(View.VISIBLE);
			mPay_type_name.setText("支付方式：银联支付");
			mPay_type_img.setBackgroundResource(getDrawableId("lorvaria_sdk_yl"));
			type = 3;
			break;
		case 4:
			clearAllflag();
			mQq_flag.setVisibility(View.VISIBLE);
			mPay_type_name.setText("支付方式：手机支付");
			mPay_type_img.setBackgroundResource(getDrawableId("lorvaria_sdk_sj"));
			type = 4;
			break;
		}

	}

	private void loadlisten() {
		// If AmountUtils.changeF2Y throws, the catch only logs it. The three price texts keep
		// their layout defaults, and the click handlers below are still wired.
		try {
			mPay_count.setText(AmountUtils.changeF2Y(money) + "元");
			mTotal_price.setText(AmountUtils.changeF2Y(money) + "元");
			mPay_result.setText("实付款：" + AmountUtils.changeF2Y(money)+ "元");
		} catch (Exception e) {
			e.printStackTrace();
		}
		img_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			    try {
                    // Polling is stopped before the activity is finished through AppManager.
                    // Setting the field to null makes a later shutdown attempt fall into the
                    // catch.
                    scheduledExecutorService.shutdownNow();
                    scheduledExecutorService = null;
                } catch (Exception e) {
                    // executor may already have been released
                }
				AppManager.getAppManager().finishActivity();
			}
		});
		// Same exit path as the back arrow: stop polling, then finish through AppManager.
		mGo_game.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
                    scheduledExecutorService.shutdownNow();
                    scheduledExecutorService = null;
				} catch (Exception e) {
					// executor may already have been released
				}
				AppManager.getAppManager().finishActivity();

			}
		});
		// Each option row hides all flags, shows its own flag, label and icon, and stores its type
		// number for the pay button to read later.
		mZfb_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				clearAllflag();
				mZfb_flag.setVisibility(View.VISIBLE);
				mPay_type_name.setText("支付方式：支付宝钱包");
				mPay_type_img.setBackgroundResource(getDrawableId("lorvaria_sdk_zfb"));
				type = 1;
			}
		});
		mWx_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				clearAllflag();
				mWx_flag.setVisibility(View.VISIBLE);
				mPay_type_name.setText("支付方式：微信支付");
				mPay_type_img.setBackgroundResource(getDrawableId("lorvaria_sdk_wx"));
				type = 2;
			}
		});
		mYl_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				clearAllflag();
				mYl_flag.setVisibility(View.VISIBLE);
				mPay_type_name.setText("支付方式：银联支付");
				mPay_type_img.setBackgroundResource(getDrawableId("lorvaria_sdk_yl"));
				type = 3;
			}
		});
		// Choosing type 4 only changes what is shown; the pay button then refuses it with a toast.
		mQq_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				clearAllflag();
				mQq_flag.setVisibility(View.VISIBLE);
				mPay_type_name.setText("支付方式：手机支付");
				mPay_type_img.setBackgroundResource(getDrawableId("lorvaria_sdk_sj"));
				type = 4;
			}
		});
		// Reads type when the button is tapped, so the last row tapped decides which order method
		// runs. Type 4 sends nothing.
		mPay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (type) {
				case 1:
					payDate();
					break;
				case 2:
					payDateWx();
					break;
				case 3:
					payDateYl();
					break;
				case 4:
					showGDToastTy("暂不支持手机支付");
					break;
				}
			}
		});
		mUser_name.setText(info.getAccount());
	}

	/**
	 * Hides the four flags the option rows toggle; each caller then shows one, so at most one of
	 * them is visible.
	 */
	private void clearAllflag() {
		mZfb_flag.setVisibility(View.GONE);
		mWx_flag.setVisibility(View.GONE);
		mYl_flag.setVisibility(View.GONE);
		mQq_flag.setVisibility(View.GONE);
	}

	/**
	 * Posts a type-2 order. The uid comes from the stored GdopenId preference, the token from the
	 * first user record, and the other fields from the Intent extras. A successful response goes
	 * to wxPaySuccess. Failures and exceptions hide the loading layer, show a toast and report to
	 * the listener, with exceptions reported as code -1.
	 */
	private void payDateWx() {

        Map<String, String> params = new HashMap<>();
        // Joining with an empty string turns the stored long into text, for example 12345 becomes
        // "12345".
        params.put("uid", "" + PreferencesUtils.getLong(GDpayActivity.this, "GdopenId"));
        List<InfoBean> data = GDsdk.getLastUserData();
        // Checks that the user list is non-null and non-empty, unlike onCreate, so the post still
        // goes out with an empty token when there is no user record.
        if (data != null && data.size() > 0 && data.get(0) != null) {
            params.put("token", data.get(0).getToken());
        } else {
            params.put("token", "");
        }
        params.put("roleId", roleid);
		params.put("roleLevel", roleLevel);
		params.put("roleName",roleName);
		params.put("zoneId", zoneId);
		params.put("zoneName",zoneName);
        params.put("payMoney", money);
        params.put("appId", appid);
        params.put("gameParam", gameParam);
		params.put("goodsName", goodname);
		params.put("packageId", GDsdk.getGamePackageName());
		// All three order methods fill UUId from Utils.getIMEI in the same way.
		params.put("UUId", Utils.getIMEI(GDpayActivity.this));
        HttpUtils.post("https://sdkapi.paygateway.example/index.php?m=Interf&c=weixinpay&a=order", params, new HttpListener() {
            @Override
            public void onStart() {
                super.onStart();
                mLoadingLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(JSONObject json, String msg) {
                super.onSuccess(json, msg);
                wxPaySuccess(json, msg);
            }

            @Override
            public void onFailure(String code, String errorMsg) {
                super.onFailure(code, errorMsg);
                if (!GDpayActivity.this.isFinishing()) {
                    GDpayActivity.this.showGDToastTy(errorMsg);
                    mLoadingLayout.setVisibility(View.GONE);
                    if (listen != null) {
                    	listen.onPayFail("" + code, errorMsg);
                    }
                }
            }

            @Override
            public void onExcetion(String errorMsg) {
                super.onExcetion(errorMsg);
                if (!GDpayActivity.this.isFinishing()) {
                	mLoadingLayout.setVisibility(View.GONE);
                    showGDToastTy(errorMsg);
                    if (listen != null) {
                    	listen.onPayFail("-1", errorMsg);
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (!GDpayActivity.this.isFinishing()) {
                	mLoadingLayout.setVisibility(View.GONE);
                }
            }
        });
	}

    /**
     * On status 1, reads url and orderId, starts polling that order, then opens url with an
     * ACTION_VIEW intent in a new task. Any other status shows the server message and reports -1,
     * and a JSON error also reports -1. The loading layer is hidden at the end of every branch
     * that runs while the activity is not finishing.
     */
    private void wxPaySuccess(JSONObject json, String ms) {
        if (!GDpayActivity.this.isFinishing()) {
            try {
                if (json.getInt("status") == 1) {
                    String notifyUrl = json.getString("url");
                    final String orderId = json.getString("orderId");
                    try {
                        // poll the order status in the background while the payment page is open
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    scheduledExecutorService.awaitTermination(5, TimeUnit.SECONDS);
                                    scheduledExecutorService.scheduleAtFixedRate(
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                	sendResult(orderId);
                                                }
                                            }, 5, 3, TimeUnit.SECONDS);
                                } catch (Exception e) {
                                    // executor may already have been released
                                }
                            }
                        }).start();
                        // The polling thread has already been started before this launch, so the
                        // status checks keep running while the user is in the opened app.
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");

                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Uri uri = Uri.parse(notifyUrl);
                        intent.setData(uri);
                        GDpayActivity.this.startActivity(intent);
                    } catch (Exception e) {
                        if (listen != null) {
                            // Matches on the exception's text rather than its type. An
                            // ActivityNotFoundException includes its class name in toString and is
                            // reported with a fixed not-installed message.
                            if (e.toString().contains("ActivityNotFound")) {
                            	listen.onPayFail("-1", "微信没有安装");
                            } else {
                            	listen.onPayFail("-1", e.toString());
                            }
                        }
                    }
                } else {
                    showGDToastTy(ms);
                    if (listen != null) {
                    	listen.onPayFail("-1", ms);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (listen != null) {
                	listen.onPayFail("-1", e.toString());
                }
            }
            mLoadingLayout.setVisibility(View.GONE);
        }
    }


	/**
	 * Posts a type-1 order with the same identity fields as payDateWx, plus subject and body taken
	 * from the goods name and description. On status 1 the returned param string and listen go to
	 * the helper, which then reports the outcome; with no listener no payment starts. Another
	 * status, or an exception, only shows a toast without a listener call.
	 */
	private void payDate() {
		try {
            Map<String, String> params = new HashMap<>();
            params.put("uid", "" + PreferencesUtils.getLong(GDpayActivity.this, "GdopenId"));
            List<InfoBean> data = GDsdk.getLastUserData();
            if (data != null && data.size() > 0 && data.get(0) != null) {
                params.put("token", data.get(0).getToken());
            } else {
                params.put("token", "");
            }
            params.put("roleId", roleid);
			params.put("roleLevel", roleLevel);
			params.put("roleName",roleName);
			params.put("zoneId", zoneId);
			params.put("zoneName",zoneName);
            params.put("payMoney", money);
			params.put("goodsName", goodname);
			params.put("appId", appid);
            params.put("gameParam", gameParam);
			params.put("packageId", GDsdk.getGamePackageName());
			params.put("UUId", Utils.getIMEI(GDpayActivity.this));
			params.put("subject", goodname);
			params.put("body", gooddesc);
            HttpUtils.post("https://sdkapi.paygateway.example/index.php?m=Interf&c=alipay&a=order", params,
					new HttpListener() {

						@Override
						public void onStart() {
							super.onStart();
							mLoadingLayout.setVisibility(View.VISIBLE);
						}

						@Override
						public void onSuccess(JSONObject json, String msg) {
							super.onSuccess(json, msg);
							try {
								if (json.getInt("status") == 1) {
									// This local variable hides the outer params map. It holds the
									// server's param string for the helper.
									String params = json.getString("param");
									if (listen != null) {
										GDsdk.getAlipayHelper().pay(GDpayActivity.this,
												params, null, listen);
									}
								} else {
									showGDToastTy(msg);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								if (listen != null) {
									listen.onPayFail("-1", e.toString());
								}
							}
                            mLoadingLayout.setVisibility(View.GONE);
						}

						@Override
						public void onFailure(String code,
								String errorMsg) {
							super.onFailure(code, errorMsg);
							showGDToastTy(errorMsg);
							if (listen != null) {
								listen.onPayFail(code + "", errorMsg);
							}
                            mLoadingLayout.setVisibility(View.GONE);
						}

						@Override
						public void onExcetion(String errorMsg) {
							super.onExcetion(errorMsg);
                            mLoadingLayout.setVisibility(View.GONE);
							showGDToastTy(errorMsg);
						}

						@Override
						public void onFinish() {
							super.onFinish();
                            mLoadingLayout.setVisibility(View.GONE);
						}
					});

		} catch (Exception e) {
			// Covers errors thrown while building or posting the request. They are only logged, so
			// the user gets no feedback and the listener is not called.
			e.printStackTrace();
		}
	}

	/**
	 * Posts a type-3 order. Unlike the other two methods it sends no token and sends the amount as
	 * txnAmt. On status 1 the returned tn goes to UpPayHelper.pay. Exceptions report an empty
	 * code, where payDateWx uses -1.
	 */
	private void payDateYl() {
		try {
            Map<String, String> params = new HashMap<>();
            params.put("uid", "" + PreferencesUtils.getLong(GDpayActivity.this, "GdopenId"));
            params.put("roleId", roleid);
			params.put("roleLevel", roleLevel);
			params.put("roleName",roleName);
			params.put("zoneId", zoneId);
			params.put("zoneName",zoneName);
            params.put("txnAmt", money);
            params.put("appId", appid);
            params.put("gameParam", gameParam);
			params.put("goodsName", goodname);
			params.put("packageId", GDsdk.getGamePackageName());
			params.put("UUId", Utils.getIMEI(GDpayActivity.this));
            HttpUtils.post("https://sdkapi.paygateway.example/Order/unionpay", params, new HttpListener() {

				@Override
				public void onStart() {
					super.onStart();
					mLoadingLayout.setVisibility(View.VISIBLE);
				}

				@Override
				public void onSuccess(JSONObject json, String msg) {
					super.onSuccess(json, msg);
					try {
						if (json.getInt("status") == 1) {
							String tn = json.getString("tn");

							UpPayHelper uPHelper = GDsdk.getUpPayHelper();
							// The helper starts the payment from this activity, so its answer
							// comes back through onActivityResult, which checks type == 3 before
							// passing it on.
							uPHelper.pay(GDpayActivity.this, tn, listen);

						} else {
							showGDToastTy(msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						if (listen != null) {
							listen.onPayFail("-1", e.toString());
						}
					}
                    mLoadingLayout.setVisibility(View.GONE);
				}

				@Override
				public void onFailure(String code, String errorMsg) {
					super.onFailure(code, errorMsg);
					showGDToastTy(errorMsg);
                    mLoadingLayout.setVisibility(View.GONE);
                    if (listen != null) {
                        listen.onPayFail("" + code, errorMsg);
                    }
				}

				@Override
				public void onExcetion(String errorMsg) {
					super.onExcetion(errorMsg);
					mLoadingLayout.setVisibility(View.GONE);
					showGDToastTy(errorMsg);
					if (listen != null) {
						listen.onPayFail("", errorMsg);
					}
				}

				@Override
				public void onFinish() {
					super.onFinish();
					mLoadingLayout.setVisibility(View.GONE);
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Ignores results with no data. For type 3 the Intent first goes to
	 * UpPayHelper.onActivityResult. Type 4 with request code 44937 closes the screen through
	 * setFinish. After that, for any type, respCode in the extras decides what is reported. A null
	 * respCode reports nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			if (type == 3)
				UpPayHelper.onActivityResult(requestCode, resultCode, data, this);
			if (type == 4&&requestCode==44937) {
				setFinish();
			}
	        // Assumes the returned Intent carries extras; getExtras() returns null when it has
	        // none.
	        String respCode = data.getExtras().getString("respCode");
	        String respMsg = data.getExtras().getString("respMsg");
	        String errorCode = data.getExtras().getString("errorCode");
	        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("支付结果通知");
	        final StringBuilder temp = new StringBuilder();
	        if(null!=respCode){
	        	if("00".equals(respCode)){
	        		if(listen!=null){
	        			listen.PayFlag=true;
	        			// setFinish runs before onPaySuccess, so the listener is told of success
	        			// while the activity is already finishing.
	        			setFinish();
		    			listen.onPaySuccess();
		    		}
	        		temp.append("交易状态:成功");
	        	}else if("02".equals(respCode)){
	        		temp.append("交易状态:取消");
	        		if(listen!=null){
	        			listen.PayFlag=false;
	        			listen.onPayFail("02", "交易状态:取消");
	        		}
	        	}else if("01".equals(respCode)){
	        		// For example, respCode "01" with respMsg "timeout" builds the failed-status
	        		// line, a newline, then the reason line ending in timeout, and passes that
	        		// text with code "01".
	        		temp.append("交易状态:失败").append("\n").append("原因:"+respMsg);
	        		if(listen!=null){
	        			listen.PayFlag=false;
	        			listen.onPayFail("01", temp.toString());
	        		}
	        	}else if("03".equals(respCode)){
	        		Toast.makeText(getApplicationContext(), respMsg+"01", Toast.LENGTH_SHORT).show();
	        		temp.append("交易状态:未知").append("\n").append("原因:"+respMsg);
	        		if(listen!=null){
	        			listen.PayFlag=false;
	        			listen.onPayFail("03", temp.toString());
	        		}
	        		
	        	}else{
	        		// Unknown codes are reported as "04" and keep the raw values. For example,
	        		// respCode "99" gives respCode=99, a newline, then respMsg=.
	        		Toast.makeText(getApplicationContext(), respMsg+"01", Toast.LENGTH_SHORT).show();
	        		temp.append("respCode=").append(respCode).append("\n").append("respMsg=").append(respMsg);
	        		if(listen!=null){
	        			listen.PayFlag=false;
	        			listen.onPayFail("04", temp.toString());
	        		}
	        	}
	        }
		}
	}
	
	/**
	 * Android calls this instead of restarting the activity only for changes the activity declares
	 * it handles. It repeats onCreate's setup on a new layout. It rereads only some extras, so the
	 * role and zone fields keep their earlier values. type is kept, so loadView shows the same
	 * selection again.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The new layout brings new view objects, so loadView and loadlisten below must run again
		// to find them and attach listeners.
		setContentView(getLayout("lorvaria_sdk_pay"));
		listen = GDsdk.getPayListen();
		listen.PayFlag = false;
		info = GDsdk.getLastUserData().get(0);
		appid = getIntent().getStringExtra("appid");
		gameParam = getIntent().getStringExtra("params");
		money = getIntent().getStringExtra("moneny");
		roleid = getIntent().getStringExtra("roleid");
		goodname = getIntent().getStringExtra("goodname");
		gooddesc = getIntent().getStringExtra("gooddesc");
		// Keeping the existing executor lets type-2 polling started before the change keep running
		// against the same order.
		if (scheduledExecutorService == null) {// 保留正在轮询的线程池
			scheduledExecutorService = Executors.newScheduledThreadPool(10);
		}
		loadView();
		loadlisten();
	}

	/**
	 * On the back key, shows a confirm dialog built from the payback layout. Its sure button
	 * closes the dialog and finishes the activity; cancle only closes the dialog. Neither one
	 * stops polling directly, so that is left to onDestroy.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			View layout = View.inflate(this, getLayout("lorvaria_sdk_payback"), null);
			final AlertDialog isExit = new AlertDialog.Builder(this).create();
			Button sure = (Button) layout.findViewById(getViewId("sure"));
			Button cancle = (Button) layout.findViewById(getViewId("cancle"));
			
			sure.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					isExit.cancel();
					finish();
				}
			});
			cancle.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					isExit.cancel();
				}
			});
			isExit.show();
			// Showing the dialog for the first time installs its default content, so the custom
			// layout is set on the window after show() to take its place.
			isExit.getWindow().setContentView(layout);
		}
		return false;
	}
	/**
	 * Calls showGDPaySuccess, then finishes. onActivityResult uses it on a "00" result and for
	 * type 4 with request code 44937.
	 */
	public void setFinish(){
		showGDPaySuccess();
		this.finish();
	}
    @Override
    protected void onDestroy() {
        try {
            // Final shutdown of the polling executor. It covers exits that do not stop polling
            // themselves, such as the back-key dialog, setFinish and a failed Activity launch.
            // After a back control has already set the field to null, this call falls into the
            // catch.
            scheduledExecutorService.shutdownNow();
            scheduledExecutorService = null;
        } catch (Exception e) {
            // executor may already have been released
        }
        super.onDestroy();
    }


}
