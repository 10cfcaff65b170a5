// Stand-in for the Mobclix ad service, which no registry serves: it starts nothing.
package com.mobclix.android.sdk;

import android.app.Activity;

public final class Mobclix {

	private Mobclix() {
	}

	public static void onCreate(Activity activity) {
	}
}
