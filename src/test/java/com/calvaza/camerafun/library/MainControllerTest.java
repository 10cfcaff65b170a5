package com.calvaza.camerafun.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainControllerTest {

	@Test
	public void startOpensTheCameraOneSecondAfterTheFirstResume() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.orientation = 90;
		ShadowCamera.addCameraInfo(0, info);
		MainController main = Robolectric.buildActivity(MainController.class).setup().get();
		assertNull(shadowOf(main).peekNextStartedActivity());
		ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
		org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(CameraActivity.class.getName(), next.intent.getComponent().getClassName());
		assertEquals(256, next.requestCode);
		assertEquals("Canvas", Fx.getCurrentFxName());
	}
}
