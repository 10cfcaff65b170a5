/*
 * Shows an upgrade screen with an image gallery, a localized HTML page from the app assets and a
 * button that opens an upgrade link. onCreate first checks shared state in utilss and ends the
 * process if it is missing; otherwise it builds the UI. The analytics session is opened in onStart
 * and closed in onStop, so the two calls stay paired over the activity's visible lifetime.
 */
package com.calvaza.camerafun.library;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

public class Upgrade extends Activity 
{
	Button upgradeButton;
	Gallery gallery;
	WebView webview;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// With utilss.utils null, the destroyed flag is set and the process is ended instead of
		// building the UI.
		if(utilss.utils == null)
		{
			utilss.destroyed = true;
			System.exit(0);
			finish();
		}
		else
		{
			setContentView(R.layout.upgrade);
	
			// Setup title
			setTitle(getString(R.string.upgrade_word));
	
			// Setup ui
			upgradeButton = (Button) findViewById(R.id.upgradeButton);
			gallery = (Gallery)findViewById(R.id.Gallery);
			webview = (WebView)findViewById(R.id.webview);
			
			ImageAdapter adp = new ImageAdapter(this);
			
			gallery.setAdapter(adp);
			
			// The page name uses the upper-cased language code, so an English locale loads
			// Upgrade-EN.html.
			String lang = getResources().getConfiguration().locale.getLanguage();
			if(lang != null)
			{
				lang = lang.toUpperCase();
				webview.loadUrl("file:///android_asset/Upgrade-" + lang + ".html");
			}
			else
			{
				webview.loadUrl("file:///android_asset/Upgrade.html");						
			}
	
			// If the language page fails to load, such as when no asset matches that language, the
			// client loads the default page instead.
			webview.setWebViewClient(new WebViewClient() 
			{
				@Override
	        	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) 
	        	{
					webview.loadUrl("file:///android_asset/Upgrade.html");							
	        	}
	        });
			
						
			webview.setBackgroundColor(0); // transperent color
			
			// Listen to upgrade button
			upgradeButton.setOnClickListener(new Button.OnClickListener() 
			{
	        	public void onClick(View v) 
	            {
					try
					{		
			            // The AMAZON flag picks which of the two link strings is opened.
			            if(utilss.AMAZON)
			            	startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(utilss.Str(R.string.URL_UPGRADE_AMAZON))));
			            else            
			            	startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(utilss.Str(R.string.URL_UPGRADE))));
					}
					catch(Exception e)
					{
						// Any failure to start the viewer, such as no app handling the link, is
						// shown as a long toast with the exception message appended.
						Toast.makeText(Upgrade.this, getString(R.string.upgrade_error) + e.getMessage(), Toast.LENGTH_LONG).show();
					}
	            }
	        });
		}
        
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
	}
	
	@Override
	protected void onStart() 
	{
		super.onStart();
		FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
	}

	@Override
	protected void onStop()
	{
	   super.onStop();
	   FlurryAgent.onEndSession(this);
	}
}
