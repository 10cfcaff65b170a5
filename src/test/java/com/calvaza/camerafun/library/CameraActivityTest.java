/*
 * Robolectric tests of the live camera screen. Each test adds fake cameras through AppDriver and
 * opens CameraActivity the way MainController does. Most then feed NV21 frames to the preview
 * callback and check what reaches the GL layer, the software preview, the effect label, the camera
 * parameters and the result handed back to MainController. Static state such as Preview.mCamera,
 * CameraActivity.glView and utilss.utils is read straight after each step, so the main looper is
 * idled before asserting wherever the app posts work.
 */
package com.calvaza.camerafun.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL11;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

	private static final int BACK = Camera.CameraInfo.CAMERA_FACING_BACK;
	private static final int FRONT = Camera.CameraInfo.CAMERA_FACING_FRONT;

	/** Full-range NV21 of pure red, which libfx turns into RGB565 0xf800. */
	private static byte[] red() {
		return AppDriver.frame(76, 85, 255);
	}

	/**
	 * Reads the effect name that the screen shows in its textFx label.
	 */
	private static String effect(CameraActivity camera) {
		return ((TextView) camera.findViewById(R.id.textFx)).getText().toString();
	}

	/**
	 * With OpenGL left on, a red frame under Normal must arrive unchanged as RGB565 0xf800 in the
	 * GL layer's frame slot other than curFrame, which is the slot the test reads as just filled.
	 */
	@Test
	public void openGlPreviewHandsEachConvertedFrameToTheGlLayer() {
		AppDriver.addCamera(0, BACK);
		AppDriver.camera();
		Fx.SetFxByName("Normal");
		AppDriver.deliver(red());
		GLLayer11 gl = CameraActivity.glView;
		assertEquals((short) 0xf800, gl.glCameraFrame[1 - gl.curFrame][0]);
	}

	/**
	 * Follows texture handling across a camera restart at a larger preview size: the first surface
	 * makes one texture, the 640-wide camera makes a second, and a new surface makes a third.
	 */
	@Test
	public void aCameraReinitialisedAtALargerSizeReplacesTheOldOneAndTheGlTextureFollowsItAndANewSurface() {
		AppDriver.addCamera(0, BACK);
		CameraActivity camera = AppDriver.camera();
		GLLayer11 layer = CameraActivity.glView;
		// The renderer's GL: counts the textures made and checks that each upload fits the last one.
		int[] texture = new int[3];
		// Answers 0 for calls that return int and null for all others, so the renderer can run
		// without a real GL context.
		GL11 gl = (GL11) Proxy.newProxyInstance(GL11.class.getClassLoader(), new Class<?>[] { GL11.class }, (proxy, method, args) -> {
			if (method.getName().equals("glGenTextures"))
				texture[0]++;
			// glTexImage2D takes width and height as arguments 3 and 4. For glTexSubImage2D the x
			// and y offsets are arguments 2 and 3 and the size is 4 and 5, so every upload must
			// end inside the texture that was last allocated.
			if (method.getName().equals("glTexImage2D")) {
				texture[1] = (int) args[3];
				texture[2] = (int) args[4];
			}
			if (method.getName().equals("glTexSubImage2D"))
				assertTrue((int) args[2] + (int) args[4] <= texture[1] && (int) args[3] + (int) args[5] <= texture[2]);
			return method.getReturnType() == int.class ? 0 : null;
		});
		// A draw before and after each delivery lets the proxy see the texture being made and
		// check any upload of the delivered frame against that texture's size.
		layer.onSurfaceCreated(gl, null);
		layer.onDrawFrame(gl);
		AppDriver.deliver(red());
		layer.onDrawFrame(gl);
		Camera old = Preview.mCamera;
		// hqPreview together with MSG_INIT_CAMERA makes the activity release the old camera and
		// open one whose preview is 640 wide, as the next assertions check.
		utilss.hqPreview = true;
		Message.obtain(camera.handler, utilss.MSG_ID, utilss.MSG_INIT_CAMERA, 0).sendToTarget();
		ShadowLooper.idleMainLooper();
		assertTrue(shadowOf(old).isReleased());
		assertEquals(640, Preview.cWidth);
		layer.onDrawFrame(gl);
		AppDriver.deliver(red());
		layer.onDrawFrame(gl);
		// The larger frames cost exactly one more texture, so the count is 2 before the surface is
		// recreated; the new surface then makes the third.
		assertEquals(2, texture[0]);
		layer.onSurfaceCreated(gl, null);
		layer.onDrawFrame(gl);
		assertEquals(3, texture[0]);
	}

	@Test
	public void withoutOpenGlAndBuffersTheFrameIsDrawnByThePreviewUntilThePause() throws Exception {
		// Turning off both enableOpengl and froyoCallback leaves the Preview view to convert and
		// draw frames itself, on its worker thread t.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("enableOpengl", false).putBoolean("froyoCallback", false).commit();
		AppDriver.addCamera(0, BACK);
		ActivityController<CameraActivity> controller = AppDriver.launch(AppDriver.start(), CameraActivity.class);
		CameraActivity camera = controller.get();
		Fx.SetFxByName("Negative");
		AppDriver.deliver(red());
		// Joining t waits for the worker to finish the frame; idling the main looper then runs
		// whatever it posted back, before onDraw is called by hand.
		camera.mPreview.t.join();
		ShadowLooper.idleMainLooper();
		Bitmap screen = Bitmap.createBitmap(camera.mPreview.getWidth(), camera.mPreview.getHeight(), Bitmap.Config.ARGB_8888);
		camera.mPreview.onDraw(new Canvas(screen));
		int centre = screen.getPixel(screen.getWidth() / 2, screen.getHeight() / 2);
		// The negative of pure red is cyan, so a cyan centre shows that the converted frame was
		// drawn.
		assertEquals(Color.CYAN, centre);
		// After the pause the preview draws black instead of the last frame.
		controller.pause();
		camera.mPreview.onDraw(new Canvas(screen));
		assertEquals(Color.BLACK, screen.getPixel(screen.getWidth() / 2, screen.getHeight() / 2));
	}

	/**
	 * Starts on Canvas. One step forward gives Mirror with a click sound and no new dialog. After
	 * the butPrevFxDummy270 click, one step back lands on Sketch and brings up the upgrade dialog.
	 */
	@Test
	public void nextAndPreviousStepTheEffectWithAClickAndOfferTheUpgradeWhenTheListWraps() {
		AppDriver.addCamera(0, BACK);
		CameraActivity camera = AppDriver.camera();
		assertEquals("Canvas", effect(camera));
		// Counting the dialogs shown before the click proves that the forward step opens none.
		int dialogs = ShadowDialog.getShownDialogs().size();
		camera.findViewById(R.id.butNextFx).performClick();
		assertEquals("Mirror", effect(camera));
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		assertTrue(shadowOf(utilss.utils.mSoundPool).wasResourcePlayed(R.raw.click1));
		camera.findViewById(R.id.butPrevFxDummy270).performClick();
		camera.findViewById(R.id.butPrevFx).performClick();
		assertEquals("Sketch", effect(camera));
		assertEquals("Upgrade to the full version", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	/**
	 * The selector lists 7 effects and item 5 is Sepia. Once the looper has run the click, both
	 * the label and Fx's colour mode must show Sepia.
	 */
	@Test
	public void theEffectSelectorSetsThePickedEffect() {
		AppDriver.addCamera(0, BACK);
		CameraActivity camera = AppDriver.camera();
		camera.findViewById(R.id.textFx).performClick();
		AlertDialog selector = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(7, selector.getListView().getAdapter().getCount());
		shadowOf(selector).clickOnItem(5);
		ShadowLooper.idleMainLooper();
		assertEquals("Sepia", effect(camera));
		assertEquals(Fx.MODE_SEPIA, Fx.getCurrentColorMode());
	}

	/**
	 * Starting from auto, each click moves the camera's flash mode to on, then off, then back to
	 * auto. Once the parameters report no flash modes, a pause and resume hides the button.
	 */
	@Test
	public void theFlashButtonCyclesAutoOnOffAndHidesWithoutFlashModes() {
		AppDriver.addCamera(0, BACK);
		ActivityController<CameraActivity> controller = AppDriver.launch(AppDriver.start(), CameraActivity.class);
		View flash = controller.get().findViewById(R.id.butFlash);
		assertEquals(View.VISIBLE, flash.getVisibility());
		flash.performClick();
		assertEquals("on", Preview.mCamera.getParameters().getFlashMode());
		flash.performClick();
		assertEquals("off", Preview.mCamera.getParameters().getFlashMode());
		flash.performClick();
		assertEquals("auto", Preview.mCamera.getParameters().getFlashMode());

		Camera.Parameters parameters = Preview.mCamera.getParameters();
		// setSupportedFlashModes with no arguments leaves the camera with an empty list of flash
		// modes.
		Shadow.<org.robolectric.shadows.ShadowCamera.ShadowParameters>extract(parameters).setSupportedFlashModes();
		Preview.mCamera.setParameters(parameters);
		controller.pause().resume();
		assertEquals(View.GONE, controller.get().findViewById(R.id.butFlash).getVisibility());
	}

	/**
	 * With a rear camera 0 and a front camera 1, the toggle button ends the screen with result
	 * code 512. After MainController handles that result, the next camera screen opens camera 1
	 * and marks the preview mirrored.
	 */
	@Test
	public void theToggleButtonReopensTheCameraOnTheOtherCamera() {
		AppDriver.addCamera(0, BACK);
		AppDriver.addCamera(1, FRONT);
		MainController main = AppDriver.start();
		CameraActivity camera = AppDriver.open(main, CameraActivity.class);
		camera.findViewById(R.id.butToggle).performClick();
		assertEquals(512, shadowOf(camera).getResultCode());
		AppDriver.returnTo(main, camera);
		AppDriver.open(main, CameraActivity.class);
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertEquals(1, Preview.cameraMirrored);
	}

	/**
	 * A shot needs a frame first: Negative over a red frame, then the shot button, then the
	 * auto-focus callback. After that the shutter sound plays and the screen ends with result code
	 * 256. MainController then opens ImageActivity with fxEnabled false, on a picture taller than
	 * it is wide with a near-cyan centre. Cancelling there reopens the camera screen.
	 */
	@Test
	public void aShotEndsInTheImageViewShowingThePictureWithTheEffectAndClosingItBringsBackTheCamera() {
		AppDriver.addCamera(0, BACK);
		MainController main = AppDriver.start();
		CameraActivity camera = AppDriver.open(main, CameraActivity.class);
		Fx.SetFxByName("Negative");
		AppDriver.deliver(red());
		camera.findViewById(R.id.butShot).performClick();
		shadowOf(Preview.mCamera).invokeAutoFocusCallback(true, Preview.mCamera);
		ShadowLooper.idleMainLooper();
		assertTrue(shadowOf(utilss.utils.mSoundPool).wasResourcePlayed(R.raw.shutter));
		assertEquals(256, shadowOf(camera).getResultCode());
		AppDriver.returnTo(main, camera);
		ImageActivity image = AppDriver.open(main, ImageActivity.class);
		assertFalse(image.getIntent().getBooleanExtra("fxEnabled", true));
		Bitmap picture = utilss.utils.fxImage;
		assertTrue(picture.getHeight() > picture.getWidth());
		int centre = picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2);
		assertTrue(Color.red(centre) < 16 && Color.green(centre) > 240 && Color.blue(centre) > 240);

		image.findViewById(R.id.butCancel).performClick();
		AppDriver.returnTo(main, image);
		AppDriver.open(main, CameraActivity.class);
	}

	@Test
	public void theCentreKeyAndTheCameraKeyTakeAShotToo() {
		AppDriver.addCamera(0, BACK);
		CameraActivity camera = AppDriver.camera();
		// Each key must be consumed and must request auto-focus; focus is cancelled before the
		// next key is tried.
		for (int key : new int[] { KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_CAMERA }) {
			assertTrue(camera.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key)));
			assertTrue(shadowOf(Preview.mCamera).hasRequestedAutoFocus());
			Preview.mCamera.cancelAutoFocus();
		}
	}

	/**
	 * On the first start the Welcome dialog shows, and accepting it then waiting 500 ms brings up
	 * More effects. A second start adds no dialogs.
	 */
	@Test
	public void theFirstTimeAndFirstUpgradeDialogsShowOnTheFirstStartOnly() {
		AppDriver.addCamera(0, BACK);
		AppDriver.camera();
		AlertDialog firstTime = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Welcome", shadowOf(firstTime).getTitle());
		firstTime.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertEquals("More effects", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		int dialogs = ShadowDialog.getShownDialogs().size();
		AppDriver.camera();
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
	}
}
