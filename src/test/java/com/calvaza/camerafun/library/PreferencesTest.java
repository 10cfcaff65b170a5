/*
 * Drives the info menu the way a user does: each test reaches the Preferences activity through the
 * camera screen, taps entries by title through tap(), and checks the intent each tap starts or
 * builds the target activity from that same intent. Robolectric records started activities instead
 * of launching them, so each target is built by hand. Settings reach the camera only once their
 * screen pauses, so tests change values first, pause the controller, then read the static state in
 * utilss, Preview and CameraInfoNew.
 */
package com.calvaza.camerafun.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

/** The menu that the camera screen's info button opens, and the screens it leads to. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

	/**
	 * Reaches the menu through the camera screen's info button, not by building Preferences
	 * directly.
	 */
	private static Preferences menu() {
		return AppDriver.open(AppDriver.leaveCameraWith(R.id.butInfo), Preferences.class);
	}

	/** Taps the entry with that title and gives what it started. */
	private static Intent tap(PreferenceActivity screen, String title) {
		PreferenceScreen root = screen.getPreferenceScreen();
		// The root adapter flattens categories and their entries into one list, so index i here is
		// the position onItemClick looks the entry up by.
		ListAdapter entries = root.getRootAdapter();
		for (int i = 0; i < entries.getCount(); i++) {
			Preference entry = (Preference) entries.getItem(i);
			// getTitle() is a CharSequence that may be styled or null; String.valueOf makes it
			// comparable with equals.
			if (title.equals(String.valueOf(entry.getTitle()))) {
				// Null parent and view are enough here: the click finds the entry by position and
				// performs its click, which toggles a checkbox or fires the entry's intent.
				root.onItemClick(null, null, i, i);
				// Takes the intent off Robolectric's queue, so each later tap sees only its own;
				// an entry that starts nothing, such as the Sound effects toggle, gives null.
				return shadowOf(screen).getNextStartedActivity();
			}
		}
		// A renamed or missing title fails here instead of surfacing later as a null intent.
		throw new AssertionError("no entry " + title);
	}

	private static <T extends PreferenceActivity> ActivityController<T> open(Preferences menu, String title, Class<T> type) {
		Intent intent = tap(menu, title);
		// Checks the target by class name first, then builds the activity from the very intent the
		// tap produced, so its data and extras reach it; setup() takes it through to resumed.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup();
	}

	@Test
	public void eachMenuEntryStartsWhatItNames() throws Exception {
		Preferences menu = menu();
		ListAdapter entries = menu.getPreferenceScreen().getRootAdapter();
		// Every entry that is not a category header must carry an icon.
		for (int i = 0; i < entries.getCount(); i++)
			assertTrue(entries.getItem(i) instanceof PreferenceCategory || ((Preference) entries.getItem(i)).getIcon() != null);
		assertEquals(Upgrade.class.getName(), tap(menu, "Upgrade to the full version").getComponent().getClassName());
		assertEquals(pref_Settings.class.getName(), tap(menu, "Settings").getComponent().getClassName());
		Intent tell = tap(menu, "Tell a friend");
		assertEquals(Intent.ACTION_SEND, tell.getAction());
		assertEquals("Try Camera Fun, a camera with live photo effects.", tell.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("market://details?id=com.calvaza.camerafunfree", tap(menu, "Post a review").getDataString());
		android.util.DisplayMetrics screen = menu.getResources().getDisplayMetrics();
		// The link carries the screen size in pixels from the menu's own resources, and the device
		// model and maker URL-encoded because they may hold spaces; the other values are fixed in
		// the expected string.
		assertEquals("http://localhost/camerafun/feedback?displayHeight=" + screen.heightPixels + "&displayWidth=" + screen.widthPixels
				+ "&appVersion=free1.0&deviceModel=" + URLEncoder.encode(Build.MODEL, "utf-8") + "&deviceManufacturer="
				+ URLEncoder.encode(Build.MANUFACTURER, "utf-8") + "&osVersion=35&deviceId=Unknown", tap(menu, "Feedback").getDataString());
		assertEquals(Help.class.getName(), tap(menu, "Help").getComponent().getClassName());
		assertEquals(About.class.getName(), tap(menu, "About").getComponent().getClassName());
	}

	@Test
	public void settingsChangedThereReachTheCameraWhenTheScreenCloses() {
		ActivityController<pref_Settings> settings = open(menu(), "Settings", pref_Settings.class);
		// The tap flips the sound checkbox; whatever intent it gives is ignored.
		tap(settings.get(), "Sound effects");
		((ListPreference) settings.get().findPreference("orientationOverride0")).setValue("90");
		// Until the screen pauses, the sound flag keeps its old value.
		assertTrue(utilss.utils.soundFx);
		// Pausing is what pushes the changed settings into the shared camera state.
		settings.pause();
		assertFalse(utilss.utils.soundFx);
		// Forgets earlier plays, so the check below sees only this one call.
		shadowOf(utilss.utils.mSoundPool).clearPlayed();
		utilss.utils.playSound(utilss.SOUND_NEXT);
		assertFalse(shadowOf(utilss.utils.mSoundPool).wasResourcePlayed(R.raw.click1));
		// With an override of 90 stored for camera 0, the rotation reported for that camera is
		// 180.
		assertEquals(180, new CameraInfoNew().cameraRotation(0));
	}

	@Test
	public void advancedSettingsOfferTheCamerasSizesAndSetTheState() {
		// Sets the screen to 480 by 800 dp before any activity is built; the two sizes expected
		// below are for this configuration.
		RuntimeEnvironment.setQualifiers("w480dp-h800dp");
		ActivityController<pref_Settings> settings = open(menu(), "Settings", pref_Settings.class);
		Intent intent = tap(settings.get(), "Advanced");
		ActivityController<pref_Advanced> advanced = Robolectric.buildActivity(pref_Advanced.class, intent).setup();
		ListPreference normal = (ListPreference) advanced.get().findPreference("loRes0");
		assertEquals(2, normal.getEntries().length);
		// The value is the entry's text; after pause, "640 x 480" ends up as width 640 and height
		// 480.
		normal.setValue("640 x 480");
		// Each tap flips a checkbox; both end up off, as the checks after pause show.
		tap(advanced.get(), "OpenGL");
		tap(advanced.get(), "Buffered callback");
		// Only after pause do the size and flags reach utilss and Preview, where cWidth takes the
		// chosen width.
		advanced.pause();
		assertEquals(640, utilss.targetLoRes[0].width);
		assertEquals(480, utilss.targetLoRes[0].height);
		assertEquals(640, Preview.cWidth);
		assertFalse(utilss.ENABLE_OPENGL);
		assertFalse(utilss.ENABLE_FROYO_CALLBACK);
	}

	@Test
	public void aboutShowsTheFreeVersionAndOpensItsLink() {
		About about = Robolectric.buildActivity(About.class, tap(menu(), "About")).setup().get();
		assertEquals("Version 1.0 (Free)", ((TextView) about.findViewById(R.id.versionText)).getText().toString());
		// The link starts a view intent with the site address as its data.
		about.findViewById(R.id.urlText).performClick();
		assertEquals("http://localhost/camerafun", shadowOf(about).getNextStartedActivity().getDataString());
	}

	@Test
	public void upgradeShowsItsSamplesAndPageAndSendsTheUserToTheStoreOrSaysItCannot() {
		Upgrade upgrade = Robolectric.buildActivity(Upgrade.class, tap(menu(), "Upgrade to the full version")).setup().get();
		Gallery samples = (Gallery) upgrade.findViewById(R.id.Gallery);
		// Eighteen samples, each giving an ImageView with a drawable set.
		assertEquals(18, samples.getAdapter().getCount());
		for (int i = 0; i < 18; i++)
			assertNotNull("sample " + i, ((ImageView) samples.getAdapter().getView(i, null, samples)).getDrawable());
		WebView page = (WebView) upgrade.findViewById(R.id.webview);
		// Reports a failed load through the page's own client; afterwards the last loaded page
		// must be the bundled asset.
		shadowOf(page).getWebViewClient().onReceivedError(page, -1, "not found", shadowOf(page).getLastLoadedUrl());
		assertEquals("file:///android_asset/Upgrade.html", shadowOf(page).getLastLoadedUrl());
		upgrade.findViewById(R.id.upgradeButton).performClick();
		// The first click opens the full version's store page, which Robolectric records without
		// resolving.
		assertEquals("market://details?id=com.calvaza.camerafun", shadowOf(upgrade).getNextStartedActivity().getDataString());
		// From here a start with no matching activity throws, as on a device without the store, so
		// the second click shows a toast instead.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		upgrade.findViewById(R.id.upgradeButton).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("The store could not be opened: "));
	}

	@Test
	public void helpShowsItsPageFromTheAssets() throws Exception {
		Help help = Robolectric.buildActivity(Help.class, tap(menu(), "Help")).setup().get();
		assertEquals("file:///android_asset/Help.html", shadowOf((WebView) help.findViewById(R.id.webview)).getLastLoadedUrl());
		// The page must also exist among the packaged assets, not only be named by the URL.
		assertNotNull(help.getAssets().open("Help.html"));
	}

	@Test
	public void galleryActivityShowsItsLayout() {
		assertNotNull(Robolectric.buildActivity(GalleryActivity.class).setup().get().findViewById(R.id.Gallery01));
	}

	@Test
	public void theAdScreenClosesOnAFailedLoadOrItsCloseButton() {
		// With no ad service, a full setup ends with the activity finishing.
		assertTrue(Robolectric.buildActivity(MobclixAdvertisingView.class).setup().get().isFinishing());
		// Only created, so the close button's effect is checked on its own.
		MobclixAdvertisingView ad = Robolectric.buildActivity(MobclixAdvertisingView.class).create().get();
		ad.findViewById(R.id.close_ads).performClick();
		assertTrue(ad.isFinishing());
	}
}
