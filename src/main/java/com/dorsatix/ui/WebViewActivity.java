/*
 * Shows one web page in a WebView, picked by the EXTRA_SCREEN intent extra, and intercepts each
 * link the page navigates to. Links are matched against fixed action strings: the start actions
 * open the map activity, cancel finishes this activity, and the instructions link loads the
 * configured instructions URL. Any other link is forwarded to the map activity as a new map URL.
 */
package com.dorsatix.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorsatix.R;
import com.dorsatix.map.ui.MainMapActivity;
import com.dorsatix.util.Analytics;

public class WebViewActivity extends Activity {
	private static final String TAG = WebViewActivity.class.getName();
	public static final String EXTRA_SCREEN = "extra_screen";
	private String mUrl;
	private WebView webView;
	
	public static final int SCREEN_WELCOME = 0;
	public static final int SCREEN_ADD_MAP = 1;
	public static final int SCREEN_INSTRUCTIONS = 2;
	
	public static final String ACTION_CANCEL = "maptiler://cancel";
	public static final String ACTION_START = "maptiler://start";
	public static final String ACTION_INSTRUCTIONS = "http://cdn.maps.example/ios/instructions.html";
	public static final String ACTION_DROPBOX = "maptiler://dropboxlink";

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		
		String screenName;
		
		// A missing extra or any unrecognised value falls through to the bundled welcome page.
		int screen = getIntent().getIntExtra(EXTRA_SCREEN, SCREEN_WELCOME);
		switch(screen){
		case SCREEN_ADD_MAP:
			mUrl = getString(R.string.url_addMap);
			screenName = "Add a Map Screen";
			break;
		case SCREEN_INSTRUCTIONS:
			mUrl = getString(R.string.url_instuctions);
			screenName = "Instruction Screen";
			break;
		case SCREEN_WELCOME:
		default:
			mUrl = "file:///android_asset/index.html";
			screenName = "Welcome Screen";
		
			break;
		}
		Analytics.sendScreenView(this, screenName);
		webView = (WebView) findViewById(R.id.welcome_webView);
        webView.setWebViewClient(new WebViewClient(){
        	// Returns true for every URL, so the WebView never navigates by itself; after the
        	// first load, the only page change is the explicit loadUrl for the instructions link.
        	public boolean shouldOverrideUrlLoading(WebView view, String url){
        		Log.d(TAG,"url:" + url);
        		if(url.equals(ACTION_DROPBOX) || url.equals(ACTION_START)){
            		Intent intent = new Intent(WebViewActivity.this, MainMapActivity.class);
            		WebViewActivity.this.startActivity(intent);
        			
        		} else if(url.equals(ACTION_CANCEL)){
        			finish();
        			
        		} else if(url.equals(ACTION_INSTRUCTIONS)){
        			view.loadUrl(WebViewActivity.this.getString(R.string.url_instuctions));
        			
        		} else{
        			// any other link is treated as a new map url with unescaped placeholders
        			String correctedUrl = url.replaceAll("%7B", "{").replaceAll("%7D", "}");
        			Intent intent = new Intent(WebViewActivity.this, MainMapActivity.class);
    		        intent.putExtra(MainMapActivity.EXTRA_NEW_MAP_URL, correctedUrl);
    		        // Activities above an existing map activity in the task are cleared before it
    		        // is shown with the new URL, so the map screen does not stack over this one.
    		        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		        WebViewActivity.this.startActivity(intent);
        		}
        		
        		return true;
        	}
        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(mUrl);
        
	}

}
