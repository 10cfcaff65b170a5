// Stand-in for the Mobclix ad service's ad view: usable in layouts, it loads no ad. getAd() tells
// each listener that the load failed.
package com.mobclix.android.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MobclixAdView extends View {

	/** The error code reported for every request: no ad service is reachable. */
	public static final int NO_AD_SERVICE = -1;

	private final List<MobclixAdViewListener> listeners = new ArrayList<MobclixAdViewListener>();

	public MobclixAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean addMobclixAdViewListener(MobclixAdViewListener listener) {
		return listeners.add(listener);
	}

	public void getAd() {
		for (MobclixAdViewListener listener : new ArrayList<MobclixAdViewListener>(listeners))
			listener.onFailedLoad(this, NO_AD_SERVICE);
	}
}
