/*
 * Shows a discount introduction page bundled in the app's assets inside a WebView, under a header
 * with a back button and a fixed title. onCreate builds the header first. It then wires a
 * WebViewClient that shows the progress bar when a page starts and hides it when it finishes, and
 * then loads the asset page. The activity registers itself with LandlordApplication in onCreate
 * and unregisters in onDestroy, so the two calls stay paired.
 */
package com.raltalia.landlord.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.raltalia.landlord.R;
import com.raltalia.landlord.app.LandlordApplication;

public class DiscountWebViewActivity extends Activity {

	public static final String EXTRA_URL = "extra_url";
	public static final String EXTRA_TITLE = "extra_title";
	private Button butnBack;
	private Button butnRight;
	private TextView tvMainTitle;
	private String title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webveiw);
		initTitle();
		// Declared final so the anonymous client below can capture it; it stays visible from each
		// page start until that page finishes.
		final View progressbar = findViewById(R.id.progressbar);
		WebView webview = (WebView) findViewById(R.id.webview);
		webview.setWebViewClient(new WebViewClient(){
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
	            super.onPageStarted(view, url, favicon);
	            progressbar.setVisibility(View.VISIBLE);
	        }

	        // Returning the superclass result lets the WebView load followed links itself, inside
	        // this screen.
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {
	            return super.shouldOverrideUrlLoading(view, url);
	        }
	        
	        public void onPageFinished(WebView view, String url) {
	            super.onPageFinished(view, url);
	            progressbar.setVisibility(View.GONE);   
	        }
	        
		});
		webview.loadUrl("file:///android_asset/discount_intro.html");
		webview.getSettings().setJavaScriptEnabled(true);
		
	    LandlordApplication.pushStack(this);
	    
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes this instance from the same application stack it joined in onCreate.
		LandlordApplication.popStack(this);
	}
	private void initTitle() {
		butnBack = (Button) findViewById(R.id.butnLeft);
		butnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				runBackAction();
			}
		});
		butnBack.setVisibility(View.VISIBLE);
		butnRight = (Button) findViewById(R.id.butnRight);
		// INVISIBLE rather than GONE keeps the right button's layout space while hiding it.
		butnRight.setVisibility(View.INVISIBLE);
		tvMainTitle = (TextView) findViewById(R.id.mainTitle);
		tvMainTitle.setVisibility(View.VISIBLE);
		tvMainTitle.setText("日常折扣与时段折扣");
	}

	private void runBackAction() {
		finish();
	}
}
