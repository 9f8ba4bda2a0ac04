/*
 * Shows a web page whose address and title arrive as intent extras, inside a WebView whose history
 * the back actions step through. loadView binds the views and starts loading, and loadlisten wires
 * the buttons and configures the WebView; both run again on the new layout after a configuration
 * change. Links ending in .apk are passed to the system as a view intent, while every other link
 * stays in this WebView.
 */
package lorvaria.sdk.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import lorvaria.sdk.manager.AppManager;

public class GdH5Activity extends BaseActivity{
	private static final String ENDSUFFIX = ".apk";
	private String url,title;
	private LinearLayout btn_back,go_home;
	private WebView webview;
	private TextView ht_title;
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(this.getLayout("lorvaria_sdk_h5"));
		url=getIntent().getStringExtra("url");
		title=getIntent().getStringExtra("title");
		loadView();		
		loadlisten();	
	}
	private void loadView(){
		webview=(WebView) this.findViewById(this.getViewId("lorvaria_sdk_webview"));
		btn_back=(LinearLayout) this.findViewById(this.getViewId("btn_back"));
		go_home=(LinearLayout) this.findViewById(this.getViewId("go_game"));
		ht_title=(TextView) this.findViewById(this.getViewId("ht_title"));
		// loadView runs again on each configuration change, so url is loaded again before the
		// saved state is restored.
		webview.loadUrl(url);
		ht_title.setText(title);
	}
	private void loadlisten(){
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
		        // Back steps through the WebView history first and closes the activity only when
		        // there is no earlier page; onKeyDown applies the same rule to the hardware back
		        // key.
		        if (webview.canGoBack()) {  
		        	webview.goBack();  
		        } else {  
					AppManager.getAppManager().finishActivity();
		        }  		
			}
		});
		go_home.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppManager.getAppManager().finishActivity();
			}
		});
		WebSettings webSettings = webview.getSettings();   
		webSettings.setJavaScriptEnabled(true);   
		webSettings.setAllowFileAccess(false);   
		webSettings.setBuiltInZoomControls(false);
		webSettings.setSupportZoom(false);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setUseWideViewPort(true);
		webview.setHorizontalScrollBarEnabled(false);//水平不显示
		webview.setVerticalScrollBarEnabled(false); //垂直不显示	
		webview.setWebViewClient(new WebViewClient() {
			// Returning true means the WebView does not load a link by itself: .apk links go to
			// whichever app handles ACTION_VIEW, and others are loaded explicitly into the same
			// view.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if(url.endsWith(GdH5Activity.ENDSUFFIX)){ 
		        	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		        	startActivity(intent); 	 
				} else {
					view.loadUrl(url);
				}
				return true;
			}
		});
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// state is filled from the old WebView before setContentView replaces it, then applied to
		// the new WebView that loadView finds.
		Bundle state = new Bundle();// 保留当前页面和返回记录
		webview.saveState(state);
		setContentView(this.getLayout("lorvaria_sdk_h5"));
		loadView();
		loadlisten();
		webview.restoreState(state);
	}
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { 
        boolean handled = false; 
        if (keyCode == KeyEvent.KEYCODE_BACK) { 
            if (webview.canGoBack()) {  
                webview.goBack();  
            } else { 
    			AppManager.getAppManager().finishActivity();
            }  
            // Back is always consumed here, even when it finishes the activity; other keys keep
            // their default handling.
            handled = true; 
        } else { 
            handled = super.onKeyDown(keyCode, event); 
        } 
        return handled; 
    } 

}
