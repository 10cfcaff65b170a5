/*
 * Activity that shows the gallery layout when created and does nothing else.
 */
package com.calvaza.camerafun.library;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class GalleryActivity extends Activity {
	
	WebView webView;

	 @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery);
	}
}
