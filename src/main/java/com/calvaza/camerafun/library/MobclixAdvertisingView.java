/*
 * Shows one rectangle ad in its own screen and closes itself at the first of three events: the
 * close button, a failed load, or a timer of utilss.ADS_TIMEOUT started on each resume. A
 * successful load cancels that timer, so a loaded ad stays up until the user closes it. onPause
 * also cancels the timer, so one started by an earlier resume cannot finish the screen later.
 */
package com.calvaza.camerafun.library;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.mobclix.android.sdk.MobclixAdView;
import com.mobclix.android.sdk.MobclixAdViewListener;
import com.mobclix.android.sdk.MobclixIABRectangleMAdView;

import java.util.Timer;
import java.util.TimerTask;

public class MobclixAdvertisingView extends Activity implements MobclixAdViewListener {
	
	MobclixIABRectangleMAdView adview;
	LinearLayout bigAdLayout;
	Timer timer;
	boolean adLoaded = false;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobclix_advertising_view);
		adview =(MobclixIABRectangleMAdView)findViewById(R.id.advertising_rectangle_view);
		adview.addMobclixAdViewListener(this); 
		 
		Button closeAds = (Button) findViewById(R.id.close_ads);		
        closeAds.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MobclixAdvertisingView.this.finish();
			}});
	}
	

	public void onSuccessfulLoad(MobclixAdView view) {
		adLoaded = true;
		this.timer.cancel();
	}
	public void onFailedLoad(MobclixAdView view, int errorCode) {
		finish();
	}
	@Override
	public void onAdClick(MobclixAdView adView_) {		
	}

	@Override
	public void onCustomAdTouchThrough(MobclixAdView adView_, String string) {
	}

	@Override
	public boolean onOpenAllocationLoad(MobclixAdView adView_,
			int openAllocationCode) {
		return false;
	}

	@Override
	public String keywords() {
		return getString(R.string.mobclix_keywords);
	}

	@Override
	public String query() {
		return getString(R.string.mobclix_query);
	}

	protected void onResume() {
		super.onResume();
	    adLoaded = false;
	    adview.getAd();
	    // A cancelled Timer cannot schedule again, so each resume creates a new one. Its task
	    // calls finish from the timer's own thread.
	    timer = new Timer(); 
	    timer.schedule(new TimerTask() {
			public void run() {
				MobclixAdvertisingView.this.finish();
			}
	    }, utilss.ADS_TIMEOUT);
	}
	
	protected void onPause() {
		super.onPause();
	    timer.cancel();
	}
}
