package com.calvaza.camerafun.library;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app with Robolectric as its host and one camera: `mvn test -Dtest=StartApp` (see README).
 * It runs MainController until it opens its next screen, then feeds that screen's camera a few
 * frames and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void run() {
		AppDriver.addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
		MainController main = AppDriver.start();
		String next = shadowOf(main).peekNextStartedActivityForResult().intent.getComponent().getClassName();
		System.out.println("MainController opened " + next + " one second after its first resume");
		CameraActivity camera = AppDriver.open(main, CameraActivity.class);
		int frames = 5;
		for (int i = 0; i < frames; i++) {
			AppDriver.deliver(AppDriver.frame(60 + 30 * i, 100, 160));
			CameraDriver.bufferProccessed = -1; // what the renderer's draw of the frame does
		}
		GLLayer11 gl = CameraActivity.glView;
		System.out.println("CameraActivity shows the effect \"" + ((TextView) camera.findViewById(R.id.textFx)).getText()
				+ "\" over the live preview: " + Preview.cWidth + "x" + Preview.cHeight + " camera frames, "
				+ Preview.fCount + " of " + frames + " converted by libfx and handed to the OpenGL layer (first pixel RGB565 0x"
				+ Integer.toHexString(gl.glCameraFrame[1 - gl.curFrame][0] & 0xffff) + ")");
	}
}
