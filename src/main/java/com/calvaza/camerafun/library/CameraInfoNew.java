/*
 * Wraps per-index camera access: count, open, release, mounting orientation and front-facing
 * mirroring.
 */
package com.calvaza.camerafun.library;

import android.hardware.Camera;


public class CameraInfoNew {
	
	public int currentCamera;
	public int cameraCount;
	
	public int getCameraCount(){
		
		return Camera.getNumberOfCameras();
	}
	
	public Camera openCamera(int num){
		
		return Camera.open(num);
	   
	}
	
	public void releaseCamera(Camera cam){
	  cam.release();
	}
	
	public int  cameraRotation(int num){
		Camera.CameraInfo ci = new Camera.CameraInfo();
		Camera.getCameraInfo(num, ci);
		int retValue = ci.orientation;
		// A reported 0 becomes 90 for camera 0 and 270 for others.
		if (ci.orientation == 0){
			if (num == 0) retValue = 90;
			else retValue = 270;
		}
		
		// Adding 360 keeps the result non-negative: orientation 90 with override -90 gives 360%360
		// = 0.
		retValue = (retValue+utilss.orientationOverride[num]+360)%360;
		return retValue;
	}
	
	public int cameraMirroring(int num){
		Camera.CameraInfo ci = new Camera.CameraInfo();
		Camera.getCameraInfo(num, ci);
		int mirror = 0;
		if (ci.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) mirror = 1;
		return mirror;
	}
	

}
