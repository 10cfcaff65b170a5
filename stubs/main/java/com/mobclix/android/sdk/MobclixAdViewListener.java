// Stand-in for the Mobclix ad service's listener interface, with the calls the app implements.
package com.mobclix.android.sdk;

public interface MobclixAdViewListener {

	void onSuccessfulLoad(MobclixAdView adView);

	void onFailedLoad(MobclixAdView adView, int errorCode);

	boolean onOpenAllocationLoad(MobclixAdView adView, int openAllocationCode);

	void onCustomAdTouchThrough(MobclixAdView adView, String string);

	void onAdClick(MobclixAdView adView);

	String keywords();

	String query();
}
