/*
 * Tests ImageActivity as MainController opens it for an edit of a 300x200 picture, red on the left
 * and blue on the right. Covered are effect stepping and selection, frames, rotation, saving,
 * sharing and setting a contact photo. Each test starts from the Normal effect with storage
 * mounted. Results are read from utilss.utils.fxImage after idling the main looper for the 200 ms
 * the activity waits before applying an effect.
 */
package com.calvaza.camerafun.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvaza.camerafun.stubs.ContactsProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/** The image view with effects, as MainController opens it for a picture to edit (300x200). */
@RunWith(RobolectricTestRunner.class)
public class ImageActivityTest {

	private ActivityController<ImageActivity> controller;
	private ImageActivity image;

	@Before
	public void openAPictureToEdit() throws Exception {
		// lastFx Normal makes the first picture keep the source colours, which the first test
		// relies on.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("lastFx", "Normal").commit();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		controller = AppDriver.launch(AppDriver.edit(AppDriver.picture(300, 200)), ImageActivity.class);
		image = controller.get();
		applied();
	}

	/** The effect is applied 200 ms after it is chosen. */
	private static Bitmap applied() {
		// Returns the shared fxImage, so the picture only reflects a choice once this idle has
		// run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		return utilss.utils.fxImage;
	}

	private void click(int id) {
		image.findViewById(id).performClick();
	}

	/** Brightness of each dot of the effect counter. */
	private int dot(int index) {
		// Draws the counter into a bitmap and samples the middle of one dot. Dots are 24 dp apart,
		// converted to pixels with densityDpi/160, and centred as a row. For instance, a 400 px
		// counter at 160 dpi with 7 effects starts at (400-168)/2 = 116, so dot 0 is read at x =
		// 128.
		FxCounter counter = (FxCounter) image.findViewById(R.id.fxCounter);
		Bitmap dots = Bitmap.createBitmap(counter.getWidth(), counter.getHeight(), Bitmap.Config.ARGB_8888);
		counter.draw(new Canvas(dots));
		float spacing = 24 * image.getResources().getDisplayMetrics().densityDpi / 160f;
		int x = (int) ((counter.getWidth() - spacing * Fx.FxList.size()) / 2 + index * spacing + spacing / 2);
		// The alpha of the sampled pixel stands for how brightly the dot is drawn.
		return Color.alpha(dots.getPixel(x, counter.getHeight() / 2));
	}

	@Test
	public void nextPreviousAndTheSelectorApplyTheEffectWithTheWatermarkAndTheCounterFollows() {
		// Under Normal the left edge stays red and the bottom-right corner stays blue.
		assertEquals(Color.RED, applied().getPixel(10, 100));
		assertEquals(Color.BLUE, applied().getPixel(290, 190));
		click(R.id.butPrevFx);
		click(R.id.butPrevFx);
		// Two steps back reach Negative: red becomes cyan, while the bottom-right corner, where
		// the watermark lies, is not plain inverted blue.
		Bitmap negative = applied();
		assertEquals("Negative", ((TextView) image.findViewById(R.id.textFx)).getText().toString());
		assertEquals(Color.CYAN, negative.getPixel(10, 100));
		assertNotEquals(Color.YELLOW, negative.getPixel(290, 190));
		// The dot at index 2 is drawn more opaque than its neighbour at index 3.
		assertTrue(dot(2) > dot(3));

		click(R.id.textFx);
		// Item 6 of the selector is Sketch. Choosing it also shows the upgrade dialog, and the
		// flat red area sketches to white.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(6);
		ShadowLooper.idleMainLooper();
		assertEquals("Sketch", Fx.getCurrentFxName());
		assertEquals("Upgrade to the full version", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals(Color.WHITE, applied().getPixel(10, 100));
	}

	/**
	 * An effect chosen just before pausing is not applied while paused, even after idling past its
	 * 200 ms delay. Once resumed, it turns the left edge cyan.
	 */
	@Test
	public void anEffectChosenJustBeforeAPauseIsAppliedOnResume() {
		click(R.id.butPrevFx);
		controller.pause();
		applied();
		controller.resume();
		assertEquals(Color.CYAN, applied().getPixel(10, 100));
	}

	/**
	 * Each tap adds 90 degrees. At 90 the image matrix maps the picture's top-left corner into the
	 * right half of the screen, and four taps bring the angle back to 0.
	 */
	@Test
	public void rotateTurnsThePictureAQuarterAtEachTap() {
		click(R.id.butRotate);
		assertEquals(90f, ImageActivity.currentAngle, 0);
		float[] topLeft = { 0, 0 };
		((ImageView) image.findViewById(R.id.Image)).getImageMatrix().mapPoints(topLeft);
		assertTrue(topLeft[0] > image.getResources().getDisplayMetrics().widthPixels / 2);
		for (int i = 0; i < 3; i++)
			click(R.id.butRotate);
		assertEquals(0f, ImageActivity.currentAngle, 0);
	}

	/**
	 * The grid offers 21 choices. Position 1 lays frame1 over the picture, so the corner at (2,2)
	 * matches frame1's top-left colour within 8, while (100,100) inside stays red. Position 0
	 * removes the frame and the corner turns red again.
	 */
	@Test
	public void theFrameSelectorLaysTheChosenFrameThroughItsMaskAndNoFrameTakesItOff() {
		click(R.id.butFrame);
		GridView frames = (GridView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		assertEquals(21, frames.getAdapter().getCount());
		frames.performItemClick(null, 1, 1);
		ShadowLooper.idleMainLooper();
		Bitmap framed = applied();
		int border = BitmapFactory.decodeResource(image.getResources(), R.drawable.frame1).getPixel(0, 0);
		assertEquals(Color.red(border), Color.red(framed.getPixel(2, 2)), 8);
		assertEquals(Color.blue(border), Color.blue(framed.getPixel(2, 2)), 8);
		assertEquals(Color.RED, framed.getPixel(100, 100));

		click(R.id.butFrame);
		((GridView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).performItemClick(null, 0, 0);
		ShadowLooper.idleMainLooper();
		assertEquals(Color.RED, applied().getPixel(2, 2));
	}

	/**
	 * After one rotation the file saved in the CameraFun folder is 200x300. Its path is the first
	 * broadcast intent, a toast confirms the save and the activity finishes.
	 */
	@Test
	public void saveWritesTheTurnedPictureIntoTheCameraFunFolderAndCloses() {
		click(R.id.butRotate);
		click(R.id.butSave);
		File[] saved = new File(Environment.getExternalStorageDirectory(), "CameraFun").listFiles();
		assertEquals(1, saved.length);
		Bitmap picture = BitmapFactory.decodeFile(saved[0].getPath());
		assertEquals(200, picture.getWidth());
		assertEquals(300, picture.getHeight());
		assertEquals(saved[0].getPath(), shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getData().getPath());
		assertEquals("Image saved", ShadowToast.getTextOfLatestToast());
		assertTrue(image.isFinishing());
	}

	/**
	 * With storage unmounted, save shows the error dialog and leaves the activity open.
	 */
	@Test
	public void withoutMountedStorageSaveShowsTheErrorAndStays() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		click(R.id.butSave);
		assertEquals("Error: no external storage is mounted.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(image.isFinishing());
	}

	/**
	 * Cancel finishes without even creating the CameraFun folder.
	 */
	@Test
	public void cancelClosesWithoutSaving() {
		click(R.id.butCancel);
		assertTrue(image.isFinishing());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "CameraFun").exists());
	}

	/**
	 * Sharing sends an image/jpeg with a subject and a stream whose file decodes 300 wide, so the
	 * picture goes out unrotated.
	 */
	@Test
	public void shareSendsTheSavedJpeg() {
		click(R.id.butEmail);
		Intent send = shadowOf(image).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		assertEquals("A photo from Camera Fun", send.getStringExtra(Intent.EXTRA_SUBJECT));
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals(300, BitmapFactory.decodeFile(stream.getPath()).getWidth());
	}

	/**
	 * A stub provider is registered for com.android.contacts, holding one contact and a raw
	 * contact 5 linked to it.
	 */
	@Test
	public void assignToContactStoresTheSquarePictureAsTheContactsPhoto() {
		Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
		ContentValues contact = new ContentValues();
		contact.put("display_name", "Ann");
		Uri ann = image.getContentResolver().insert(Uri.parse("content://com.android.contacts/contacts"), contact);
		ContentValues rawContact = new ContentValues();
		rawContact.put("_id", 5);
		rawContact.put("contact_id", ann.getLastPathSegment());
		image.getContentResolver().insert(Uri.parse("content://com.android.contacts/raw_contacts"), rawContact);
		// The photo is set twice, each time through a pick with request code 3 answered with the
		// same contact. The provider must still hold exactly one photo row.
		for (int shot = 0; shot < 2; shot++) {
			click(R.id.butContact);
			ShadowActivity.IntentForResult pick = shadowOf(image).getNextStartedActivityForResult();
			assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
			assertEquals(3, pick.requestCode);
			shadowOf(image).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(ann));
		}
		assertEquals("Contact photo", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		Cursor photos = image.getContentResolver().query(Uri.parse("content://com.android.contacts/data"), null,
				"contact_id = ? AND mimetype = ?", new String[] { ann.getLastPathSegment(), "vnd.android.cursor.item/photo" }, null);
		assertEquals(1, photos.getCount());
		photos.moveToFirst();
		// The photo is stored as a JPEG blob in data15, cropped square to 200x200, the picture's
		// shorter side.
		byte[] jpeg = photos.getBlob(photos.getColumnIndex("data15"));
		Bitmap photo = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		assertEquals(200, photo.getWidth());
		assertEquals(200, photo.getHeight());
	}
}
