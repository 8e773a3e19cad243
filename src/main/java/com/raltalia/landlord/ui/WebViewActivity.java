/*
 * Opens a URL supplied by the caller in a WebView, under a header with a back button and a title.
 * onCreate reads the title, the URL and a "flag" boolean from the launching Intent. A missing
 * title falls back to a fixed default, and when flag is true a WebChromeClient replaces the header
 * text with each page title the WebView reports. A WebViewClient toggles the progress bar around
 * each page load. With no URL a small inline HTML message is shown and JavaScript stays off;
 * otherwise the URL is loaded and JavaScript is enabled. The activity joins LandlordApplication's
 * stack in onCreate and leaves it in onDestroy.
 */
package com.raltalia.landlord.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.raltalia.landlord.R;
import com.raltalia.landlord.app.LandlordApplication;

public class WebViewActivity extends Activity {

	public static final String EXTRA_URL = "extra_url";
	public static final String EXTRA_TITLE = "extra_title";
	private Button butnBack;
	private Button butnRight;
	private TextView tvMainTitle;
	private String title;
	/**
	 * Read from the "flag" extra and false when absent; true lets page titles override the header
	 * text.
	 */
	private boolean flag;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webveiw);
		final Intent intent = getIntent();
		title = intent.getStringExtra(EXTRA_TITLE);
		flag = intent.getBooleanExtra("flag", false);
		// The default must be set before initTitle, which writes this field into the header.
		if(title == null){
			title = "推荐房源";
		}
		initTitle();
		final View progressbar = findViewById(R.id.progressbar);
		WebView webview = (WebView) findViewById(R.id.webview);
		if(flag){
			// Show the page's own title in the header
			WebChromeClient wvcc = new WebChromeClient() {  
			      @Override  
			       public void onReceivedTitle(WebView view, String title) {  
			            super.onReceivedTitle(view, title);  
			            Log.d("ANDROID_LAB", "TITLE=" + title);  
			            tvMainTitle.setText(title);
			       }  
			      
			};  
			webview.setWebChromeClient(wvcc);
		}
		webview.setWebViewClient(new WebViewClient(){
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
	            super.onPageStarted(view, url, favicon);
	            progressbar.setVisibility(View.VISIBLE);
	        }

	        // Returning the superclass result keeps followed links loading inside this WebView.
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {
	            return super.shouldOverrideUrlLoading(view, url);
	        }
	        
	        public void onPageFinished(WebView view, String url) {
	            super.onPageFinished(view, url);
	            progressbar.setVisibility(View.GONE);   
	        }
	        
		});
		
		String url = intent.getStringExtra(EXTRA_URL);
		// This branch passes a null encoding to loadData and never enables JavaScript.
		if (url == null) {
			webview.loadData("<html><body>where is your url??</body></html>",
					"text/html", null);
		} else {
			webview.loadUrl(url);
			webview.getSettings().setJavaScriptEnabled(true);
		}
		
	    LandlordApplication.pushStack(this);
	    
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the pushStack call in onCreate.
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
		butnRight.setVisibility(View.INVISIBLE);
		tvMainTitle = (TextView) findViewById(R.id.mainTitle);
		tvMainTitle.setVisibility(View.VISIBLE);
		// Sets the starting header text; when flag is true it is replaced once the page reports
		// its own title.
		tvMainTitle.setText(title);
	}

	private void runBackAction() {
		finish();
	}
}
