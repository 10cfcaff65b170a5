/*
 * Shows an about screen with the installed version name tagged Free or Pro, and opens the shown
 * link text when it is tapped. When utilss.utils is null at creation, it sets utilss.destroyed and
 * exits the process instead of building the screen. An analytics session spans onStart to onStop.
 */
package com.calvaza.camerafun.library;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

public class About extends Activity{
	
	TextView urlText;
	TextView versionText;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (utilss.utils==null){
			utilss.destroyed=true;
			System.exit(0);
			this.finish();
		} else {
			setContentView(R.layout.about);
			urlText = (TextView)findViewById(R.id.urlText);
			versionText = (TextView)findViewById(R.id.versionText);
			PackageManager pm = this.getPackageManager(); 
			try {
				PackageInfo p = pm.getPackageInfo(getPackageName(), 0);
				final String suffix = utilss.utils.CAMERAFUN_FREE ? "Free" : "Pro";
				versionText.setText(getString(R.string.version) + " " + p.versionName + " (" + suffix + ")");
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			
			urlText.setOnClickListener( new View.OnClickListener() {
				public void onClick(View v) {
					// The tap target is whatever text the view holds, so the layout string decides
					// where it goes.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlText.getText().toString()));
					startActivity(intent);
				}
			});
		}
	}
	
    @Override
    protected void onStart() {
       super.onStart();
       FlurryAgent.onStartSession(this,getString(R.string.flurry_key));
       
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }
}
