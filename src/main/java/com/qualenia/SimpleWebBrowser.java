/*
 * Activity that loads the url passed in its intent's url extra into the web view of the htmlview
 * layout.
 */
package com.qualenia;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welridex.R;

/**
 * In-app browser for the url given as the intent's "url" extra.
 */
public class SimpleWebBrowser extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses the same htmlview layout as BioView, which also finds its web view by R.id.webview.
		setContentView(R.layout.htmlview);
		WebView webView = (WebView) findViewById(R.id.webview);
		// links followed in the page stay in this browser
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
