/*
 * Driver for platform levels below 5. It gives fixed preview sizes and plain or one-shot callbacks
 * that post each frame to Preview as MSG_PREVIEWREADY unless the camera is closing. Every other
 * query gets a fixed reply: no resolution list, no flash, no zoom and no picture size.
 */
package com.calvaza.camerafun.library;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.view.Surface;

import java.util.List;

public class CameraDriver16  extends CameraDriver{
	
	   public Point getPreviewRes(Camera c, boolean hi){
	    	Point selectedRes;
	    	// The camera is not queried: hi gives 640x480, otherwise 320x240.
	    	if (hi)selectedRes = new Point(640, 480);
	    	else selectedRes = new Point(320, 240);

		   return selectedRes;
	   }
	   
	   public Camera.PreviewCallback getCallback(final Preview preview){
			  Camera.PreviewCallback frameCallback = new Camera.PreviewCallback() {
		            public void onPreviewFrame(byte[] frame, Camera c) {
		            	if (!preview.closingCamera)preview.SendMessage(Preview.MSG_ID,Preview.MSG_PREVIEWREADY, 0, frame);
		            	Preview.fCount++;
		            	// In one-shot mode the callback clears itself after a frame, so the next
		            	// frame needs another setPreviewCallback.
		            	if (preview.oneshoot)
		            	c.setOneShotPreviewCallback(null);       
		            }
		        };
		        return frameCallback;
	   }
	   
	   public int setPreviewCallback(Camera c, Camera.PreviewCallback pc, boolean os, int w, int h){
		  if (os){
			  c.setOneShotPreviewCallback(pc);
		  } else c.setPreviewCallback(pc);
		  return 0;
	   }
	   
	   public List<Camera.Size> getCameraResolutions(Camera cam){
		      // Callers get null here rather than an empty list.
		      return null;
		}
	   
	    public int checkFlash(Camera cam, Camera.Parameters cp){
	 	   return 0;
		}
	    
	    public utilss.zoomParams getZoomParams(Camera c){
	    	return new utilss.zoomParams(false, false,0);
	    }
	   
	    public boolean setPictureSize(Camera cam, int w, int h){
	    	return false;
	    }
	    
	    public int  getSurfaceRotation(Context a){
	    	return Surface.ROTATION_0;
	    }
}
