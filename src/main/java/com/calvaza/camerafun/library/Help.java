/*
 * Displays the bundled Help.html asset in a WebView taken from the help layout, loaded once when
 * the activity is created.
 */
package com.calvaza.camerafun.library;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the help page from the assets.
 */
public class Help extends Activity {

	WebView webview;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		webview = (WebView) findViewById(R.id.webview);
		webview.loadUrl("file:///android_asset/Help.html");
	}
}
