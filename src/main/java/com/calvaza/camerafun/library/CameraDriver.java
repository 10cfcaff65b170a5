/*
 * Abstract camera interface with one implementation chosen per platform level, created by
 * reflection on the first getInstance call and cached in sInstance for later calls. Levels below 5
 * get CameraDriver16, 5 to 7 get CameraDriver21, and 8 or higher get CameraDriver22, which also
 * sets usingFroyoCallback when utilss.ENABLE_FROYO_CALLBACK is on.
 */
package com.calvaza.camerafun.library;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Build;

import java.util.List;

public abstract class CameraDriver {
	
     private static CameraDriver sInstance;
     private static boolean usingFroyoCallback=false;
     
     /**
      * Recomputes the flag on every call from the same level test and switch that getInstance
      * uses.
      */
     public static boolean isUsingFroyoCallback(){
    	 if (Integer.parseInt(Build.VERSION.SDK) >= 8 && utilss.ENABLE_FROYO_CALLBACK){
    		 usingFroyoCallback=true;
    	 } else usingFroyoCallback=false; 
    	 return usingFroyoCallback;
     }
     
     public static boolean [] buffersBusy = new boolean[2];
     /**
      * Index of the preview buffer handed to Preview, or -1 when none is held; CameraDriver22
      * reads it to pick which buffer to give back to the camera.
      */
     public static int bufferProccessed=-1;

	public static CameraDriver getInstance() {
		if (sInstance == null) {
			usingFroyoCallback=false;
			String className = null;
			final int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
			if (sdkVersion < 5)
				className = "com.calvaza.camerafun.library.CameraDriver16";
			else if (sdkVersion < 8)
				className = "com.calvaza.camerafun.library.CameraDriver21";
			else
			 {
				if (utilss.ENABLE_FROYO_CALLBACK) usingFroyoCallback=true;  
				 className = "com.calvaza.camerafun.library.CameraDriver22";
			}

			// Loading by name means only the chosen subclass is resolved; a missing class or
			// failed construction surfaces as IllegalStateException.
			try {
				Class <? extends CameraDriver > clazz = Class.forName(className)
						.asSubclass(CameraDriver.class);
				sInstance = clazz.newInstance();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return sInstance;
	}

       
       public abstract int  checkFlash(Camera cam, Camera.Parameters cp);
       
       public abstract Camera.PreviewCallback getCallback(Preview p); 

       public abstract int  setPreviewCallback(Camera c, Camera.PreviewCallback pc, boolean os, int w, int h);
       
       public abstract Point    getPreviewRes(Camera c, boolean hi);
       
       public abstract List<Camera.Size> getCameraResolutions(Camera cam);
       
       public abstract int getSurfaceRotation(Context a); 
                    
       public abstract utilss.zoomParams getZoomParams(Camera c);
       
       public abstract boolean setPictureSize(Camera cam, int w, int h);
       
}
