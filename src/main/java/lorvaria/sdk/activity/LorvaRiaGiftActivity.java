/*
 * Lists the gifts for the app id from a paged server list and loads further pages as the user
 * scrolls to the end. getData fetches page pageNo and replaces the list and adapter, while
 * onScrollStateChanged appends page pageNo + 1 to the same list. Both paths share next, pageNo and
 * loadstate: next comes from the server, pageNo counts the pages loaded, and loadstate blocks a
 * second append request while one is in flight. A configuration change rebuilds the views and
 * restarts from page 1.
 */
package lorvaria.sdk.activity;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import lorvaria.sdk.adapter.GiftAdapter;
import lorvaria.sdk.bean.GiftData;
import lorvaria.sdk.http.HttpListener;
import lorvaria.sdk.http.HttpUtils;
import lorvaria.sdk.manager.AppManager;
import lorvaria.sdk.manager.GDsdk;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LorvaRiaGiftActivity extends BaseActivity implements
		AbsListView.OnScrollListener {

	private LinearLayout btn_back, go_game;
	private ListView list;
	private GiftAdapter adapter;
	private List<GiftData> gifts;
	private TextView emptyview;
	private ProgressBar loadingview;
	private boolean next = true;
	private int pageNo = 1;
	private boolean loadstate = true;

	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(this.getLayout("lorvaria_sdk_gift"));
		loadview();
		loadlisten();	
		getData();
	}
	private void loadview() {
		btn_back = (LinearLayout) this.findViewById(this.getViewId("btn_back"));
		go_game = (LinearLayout) this.findViewById(this.getViewId("go_game"));
		list = (ListView) this.findViewById(this.getViewId("gd_list"));
		emptyview = (TextView) this.findViewById(this.getViewId("emptyview"));
		loadingview = (ProgressBar) this
				.findViewById(this.getViewId("loading"));
	}
	private void loadlisten() {
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppManager.getAppManager().finishActivity();
			}
		});
		go_game.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppManager.getAppManager().finishActivity();
			}
		});
		list.setOnScrollListener(this);
		// The ListView shows the empty view while no adapter is set or the adapter has no rows.
		list.setEmptyView(emptyview);
	}

	private void getData() {
		// Requests page pageNo, which is 1 on first open and is reset to 1 before a reload after a
		// configuration change.
		String url = "http://ka.sdk-portal.example/index.php?m=apizhushou&a=lists&appid=" + GDsdk.getAppid() + "&page=" + pageNo;
		HttpUtils.get(url, new HttpListener() {
			public void onStart() {
				super.onStart();
			}

			public void onSuccess(JSONObject json, String msg) {
				super.onSuccess(json, msg);
				if (json != null) {
					if(json.has("data")){ 
						try {
							// getBoolean throws JSONException if next is missing, which skips
							// building the list for this response.
							next = json.getBoolean("next");
							Gson gson = new Gson();
							json.getJSONArray("data");
							// Gson turns the data array into GiftData objects, and a new adapter
							// replaces any earlier one, so previously appended pages are dropped.
							gifts = gson.fromJson(
									json.getString("data"),
									new TypeToken<List<GiftData>>() {
									}.getType());
							adapter = new GiftAdapter(
									LorvaRiaGiftActivity.this, gifts, list);
							list.setAdapter(adapter);
							loadingview.setVisibility(View.GONE);
							list.setVisibility(View.VISIBLE);
							} catch (JSONException e) {
								e.printStackTrace();
							}
					
						} 
				}
			}

			// Each end path hides the progress bar and shows the list, so the progress bar does
			// not stay up after a failed request.
			public void onFailure(String code, String errorMsg) {
				super.onFailure(code, errorMsg);
				loadingview.setVisibility(View.GONE);
				list.setVisibility(View.VISIBLE);
			}

			public void onExcetion(String errorMsg) {
				super.onExcetion(errorMsg);
				loadingview.setVisibility(View.GONE);
				list.setVisibility(View.VISIBLE);
			}

			public void onFinish() {
				super.onFinish();
				loadingview.setVisibility(View.GONE);
				list.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setContentView(this.getLayout("lorvaria_sdk_gift"));
		loadview();
		loadlisten();
		pageNo = 1;// 从第一页重新加载，已翻过的页随滚动再次加载
		getData();
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fetches only when scrolling stops with the last row visible, no append is running and
		// the server said more pages exist. Example: with pageNo 2, page 3 is requested; on
		// success pageNo becomes 3, and if that response has next false, no further requests
		// follow.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if (view.getLastVisiblePosition() == view.getCount() - 1) {
				if (loadstate && next) {
					// 页码在这一页加载成功后才加一，失败的页下次滚动再请求
					String url = "http://ka.sdk-portal.example/index.php?m=apizhushou&a=lists&appid=" + GDsdk.getAppid() + "&page=" + (pageNo + 1);
					HttpUtils.get(url, new HttpListener() {
						public void onStart() {
							super.onStart();
							// Cleared when the request starts and set back in every end callback,
							// so repeated idle events at the bottom do not queue duplicate pages.
							loadstate = false;
						}

						public void onSuccess(JSONObject json, String msg) {
							super.onSuccess(json, msg);
							if (json != null) {
								if(json.has("data")){
									try {
										next = json.getBoolean("next");
										JSONArray array = json
												.getJSONArray("data");
										Gson gson = new Gson();
										List<GiftData> pageGifts = gson
												.fromJson(
														array.toString(),
														new TypeToken<List<GiftData>>() {
														}.getType());
										// Appends to the list that getData created and that backs
										// the adapter, so this path relies on the first page
										// having loaded.
										gifts.addAll(pageGifts);
										pageNo++;
										adapter
												.notifyDataSetChanged();
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
							loadstate = true;
						}

						public void onFailure(String code, String errorMsg) {
							super.onFailure(code, errorMsg);
							loadstate = true;
						}

						public void onExcetion(String errorMsg) {
							super.onExcetion(errorMsg);
							loadstate = true;
						}

						public void onFinish() {
							super.onFinish();
							loadstate = true;
						}
					});
				}

			}
		}
	}
	/**
	 * Back finishes through AppManager; false is returned for every key, including back.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	AppManager.getAppManager().finishActivity();
        }
        return false; 
    } 
}
