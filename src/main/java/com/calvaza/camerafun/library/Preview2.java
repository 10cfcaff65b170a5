/*
 * Takes over Preview's static holder and, once its own surface exists, points the static camera's
 * preview output at it; the camera itself is opened elsewhere.
 */
package com.calvaza.camerafun.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class Preview2 extends SurfaceView implements SurfaceHolder.Callback
{					
	  public Preview2(Context c, AttributeSet attrs) {
		super(c, attrs);
		// Replaces the holder that Preview.surfaceCreated will use.
		Preview.mHolder = getHolder();
		Preview.mHolder.addCallback(this);
		Preview.mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	  public void surfaceCreated(SurfaceHolder holder)
	  {
		// The Surface has been created, tell the camera where to draw.

		try
		{
		  Preview.mCamera.setPreviewDisplay(Preview.mHolder);
		} catch (Exception e)
		{			
		  e.printStackTrace();
		}
	  }

	  public void surfaceDestroyed(SurfaceHolder holder)
	  {
	  }


	  public void surfaceChanged(SurfaceHolder holder, int format, int w, int h)
	  {
	  }

}
