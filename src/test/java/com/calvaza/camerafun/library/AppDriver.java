package com.calvaza.camerafun.library;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.hardware.Camera;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;

/** Plays the host: adds cameras, opens the screens the app asks for and hands back their results. */
final class AppDriver {

	private AppDriver() {
	}

	static void addCamera(int id, int facing) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		info.orientation = 90;
		ShadowCamera.addCameraInfo(id, info);
	}

	/** MainController from launch until the delayed start of its first screen. */
	static MainController start() {
		utilss.lastLiveFx = null;
		CameraActivity.currentOrientation = 0;
		MainController main = Robolectric.buildActivity(MainController.class).setup().get();
		shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return main;
	}

	/** The activity that from asked for last, created and resumed. */
	static <T extends Activity> T open(Activity from, Class<T> type) {
		return launch(from, type).get();
	}

	static <T extends Activity> ActivityController<T> launch(Activity from, Class<T> type) {
		ShadowActivity.IntentForResult next = shadowOf(from).peekNextStartedActivityForResult();
		assertEquals(type.getName(), next.intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, next.intent).setup();
	}

	/** Hands the finished child's result to main, as the host does. */
	static void returnTo(MainController main, Activity child) {
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		shadowOf(main).receiveResult(request.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** MainController after the camera screen it opened (one rear camera) closed with that button. */
	static MainController leaveCameraWith(int button) {
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
		MainController main = start();
		CameraActivity camera = open(main, CameraActivity.class);
		camera.findViewById(button).performClick();
		returnTo(main, camera);
		return main;
	}

	/** The camera screen that MainController opens when it starts. */
	static CameraActivity camera() {
		return open(start(), CameraActivity.class);
	}

	/** A PNG picture, red on its left half and blue on its right, in the app's cache. */
	static File picture(int w, int h) throws IOException {
		Bitmap picture = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.BLUE);
		Canvas left = new Canvas(picture);
		left.clipRect(0, 0, w / 2, h);
		left.drawColor(Color.RED);
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** MainController started by another app to edit a picture. */
	static MainController edit(File picture) {
		Intent edit = new Intent(Intent.ACTION_EDIT, Uri.fromFile(picture));
		return Robolectric.buildActivity(MainController.class, edit).setup().get();
	}

	/** An NV21 frame of one colour at the camera's preview size. */
	static byte[] frame(int y, int u, int v) {
		Camera.Size size = Preview.mCamera.getParameters().getPreviewSize();
		int n = size.width * size.height;
		byte[] frame = new byte[n * 3 / 2];
		Arrays.fill(frame, 0, n, (byte) y);
		for (int i = n; i < frame.length; i += 2) {
			frame[i] = (byte) v;
			frame[i + 1] = (byte) u;
		}
		return frame;
	}

	/** The camera delivers a frame to its preview callback; the app's handler runs. */
	static void deliver(byte[] frame) {
		shadowOf(Preview.mCamera).invokePreviewCallback(frame);
		ShadowLooper.idleMainLooper();
	}
}
