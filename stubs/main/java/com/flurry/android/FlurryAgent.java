// Stand-in for the Flurry analytics service (com.flurry.android.FlurryAgent): the registry serves no
// version with these calls. It keeps the session calls the app makes and sends nothing anywhere.
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {

	private FlurryAgent() {
	}

	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}
}
