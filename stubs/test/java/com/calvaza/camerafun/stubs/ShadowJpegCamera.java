// Stand-in for the camera device, registered for every test in robolectric.properties.
// Robolectric's ShadowCamera hands the picture callback an empty array; this one hands over a real
// JPEG at the camera's picture size, made from the last preview frame the camera delivered. And like
// the device, Camera.open() gives the first rear camera, or null where there is none.
package com.calvaza.camerafun.stubs;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;

@Implements(Camera.class)
public class ShadowJpegCamera extends ShadowCamera {

	@RealObject
	private Camera camera;
	private byte[] lastFrame;

	@Implementation
	protected static Camera open() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
			Camera.getCameraInfo(id, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
				return Camera.open(id);
		}
		return null;
	}

	@Override
	public void invokePreviewCallback(byte[] frame) {
		lastFrame = frame;
		super.invokePreviewCallback(frame);
	}

	/** Without a preview frame seen, the camera has no picture: the callback gets null. */
	@Implementation
	@Override
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
		if (shutter != null)
			shutter.onShutter();
		if (jpeg != null)
			jpeg.onPictureTaken(lastFrame == null ? null : pictureFromLastFrame(), camera);
	}

	private byte[] pictureFromLastFrame() {
		Camera.Parameters parameters = camera.getParameters();
		Camera.Size preview = parameters.getPreviewSize();
		Camera.Size picture = parameters.getPictureSize();
		int w = preview.width, h = preview.height;
		int[] argb = new int[w * h];
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++) {
				// NV21: the full-range luma plane, then a V,U pair for each 2x2 block.
				int chroma = w * h + (y / 2) * w + (x & ~1);
				float l = lastFrame[y * w + x] & 0xff;
				float v = (lastFrame[chroma] & 0xff) - 128, u = (lastFrame[chroma + 1] & 0xff) - 128;
				argb[y * w + x] = Color.rgb(clamp(l + 1.402f * v), clamp(l - 0.344f * u - 0.714f * v), clamp(l + 1.772f * u));
			}
		Bitmap frame = Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createScaledBitmap(frame, picture.width, picture.height, true).compress(Bitmap.CompressFormat.JPEG, 95, out);
		return out.toByteArray();
	}

	private static int clamp(float value) {
		return Math.max(0, Math.min(255, Math.round(value)));
	}
}
