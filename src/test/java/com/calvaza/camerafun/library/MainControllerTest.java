/*
 * Tests how MainController routes between the camera screen, the gallery picker and ImageActivity,
 * driven through AppDriver. It covers launch, the camera screen closing through a button, a picked
 * or edited picture that loads or fails, and the menu. Screens are checked through the intents and
 * request codes MainController starts, and loaded pictures through utilss.utils.fxSrcImage.
 */
package com.calvaza.camerafun.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainControllerTest {

	private static final int BACK = Camera.CameraInfo.CAMERA_FACING_BACK;

	/**
	 * Checks that the pending request is a GET_CONTENT for images with request code 258. It peeks
	 * instead of taking the request, so a later receiveResult or open still finds it.
	 */
	private static ShadowActivity.IntentForResult picker(MainController main) {
		ShadowActivity.IntentForResult pick = shadowOf(main).peekNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		assertEquals("image/*", pick.intent.getType());
		assertEquals(258, pick.requestCode);
		return pick;
	}

	/**
	 * Nothing starts at resume; one second later the camera screen is started for result with
	 * request code 256.
	 */
	@Test
	public void startOpensTheCameraOneSecondAfterTheFirstResume() {
		AppDriver.addCamera(0, BACK);
		MainController main = Robolectric.buildActivity(MainController.class).setup().get();
		assertNull(shadowOf(main).peekNextStartedActivity());
		shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(CameraActivity.class.getName(), next.intent.getComponent().getClassName());
		assertEquals(256, next.requestCode);
	}

	/**
	 * With no camera added, the start goes to the picker instead.
	 */
	@Test
	public void withoutACameraTheStartOpensTheGalleryPicker() {
		picker(AppDriver.start());
	}

	/**
	 * A 2400x1800 picture opens with effects, scaled to MAX_IMAGE_SIZE wide and three quarters of
	 * that high, which keeps 4:3. Cancelling the image screen brings the picker back.
	 */
	@Test
	public void thePictureThePickerHandsBackOpensScaledDownWithEffects() throws Exception {
		MainController main = AppDriver.leaveCameraWith(R.id.butAlbum);
		File picture = AppDriver.picture(2400, 1800);
		shadowOf(main).receiveResult(picker(main).intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		ImageActivity image = AppDriver.open(main, ImageActivity.class);
		assertTrue(image.getIntent().getBooleanExtra("fxEnabled", false));
		assertEquals(utilss.MAX_IMAGE_SIZE, utilss.utils.fxSrcImage.getWidth());
		assertEquals(utilss.MAX_IMAGE_SIZE * 3 / 4, utilss.utils.fxSrcImage.getHeight());

		image.findViewById(R.id.butCancel).performClick();
		AppDriver.returnTo(main, image);
		picker(main);
	}

	/**
	 * The stub cursor has one row whose _data column holds the file path, with columns looked up
	 * by name in the list. The loaded picture is 300 wide.
	 */
	@Test
	public void aContentUriIsLoadedFromThePathInItsProvidersDataColumn() throws Exception {
		MainController main = AppDriver.start();
		String path = AppDriver.picture(300, 200).getPath();
		Uri uri = Uri.parse("content://com.android.gallery3d.provider/picasa/item/7");
		List<String> columns = Arrays.asList("_id", "_display_name", "mime_type", "_data");
		String[] row = { "7", "picture.png", "image/png", path };
		shadowOf(main.getContentResolver()).setCursor(uri, new BaseCursor() {
			@Override
			public boolean moveToFirst() {
				return true;
			}

			@Override
			public int getColumnIndexOrThrow(String column) {
				return columns.indexOf(column);
			}

			@Override
			public String getString(int column) {
				return row[column];
			}
		});
		shadowOf(main).receiveResult(picker(main).intent, Activity.RESULT_OK, new Intent().setData(uri));
		AppDriver.open(main, ImageActivity.class);
		assertEquals(300, utilss.utils.fxSrcImage.getWidth());
	}

	/**
	 * A file URI that does not exist gives the load error toast, and the camera screen opens
	 * again.
	 */
	@Test
	public void aPictureThatCannotBeLoadedShowsTheErrorAndGoesBackToTheCamera() {
		MainController main = AppDriver.leaveCameraWith(R.id.butAlbum);
		shadowOf(main).receiveResult(picker(main).intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///no/such.jpg")));
		assertEquals("The image could not be loaded.", ShadowToast.getTextOfLatestToast());
		AppDriver.open(main, CameraActivity.class);
	}

	/**
	 * An ACTION_EDIT start opens the picture with effects at its own 200 height. Once the image
	 * screen finishes and its result comes back, MainController finishes too.
	 */
	@Test
	public void editOpensThePictureWithEffectsAndLeavingItEndsTheApp() throws Exception {
		MainController main = AppDriver.edit(AppDriver.picture(300, 200));
		ImageActivity image = AppDriver.open(main, ImageActivity.class);
		assertTrue(image.getIntent().getBooleanExtra("fxEnabled", false));
		assertEquals(200, utilss.utils.fxSrcImage.getHeight());
		image.finish();
		AppDriver.returnTo(main, image);
		assertTrue(main.isFinishing());
	}

	/**
	 * When the edited picture cannot be loaded, the toast shows, no screen is started and
	 * MainController finishes.
	 */
	@Test
	public void editOfAPictureThatCannotBeLoadedShowsTheErrorAndEnds() {
		MainController main = AppDriver.edit(new File("/no/such.jpg"));
		assertEquals("The image could not be loaded.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).peekNextStartedActivity());
		assertTrue(main.isFinishing());
	}

	/**
	 * The info button leads to a request with code 259, which opens Preferences. Releasing the
	 * menu key on the camera screen does the same once its result reaches MainController.
	 */
	@Test
	public void theInfoButtonAndTheMenuKeyOpenTheMenu() {
		MainController main = AppDriver.leaveCameraWith(R.id.butInfo);
		assertEquals(259, shadowOf(main).peekNextStartedActivityForResult().requestCode);
		AppDriver.open(main, Preferences.class);

		main = AppDriver.start();
		CameraActivity camera = AppDriver.open(main, CameraActivity.class);
		camera.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		AppDriver.returnTo(main, camera);
		AppDriver.open(main, Preferences.class);
	}
}
