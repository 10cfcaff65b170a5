/*
 * Driver for platform levels 5 to 7. Preview size is the supported size nearest to the current
 * camera's target, and the resolution list is the supported preview sizes capped by pixel count
 * and screen area. Picture size is the smallest supported one covering the requested area. Frame
 * callbacks and the zero rotation match CameraDriver16, and zoom is reported unsupported.
 */
package com.calvaza.camerafun.library;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.view.Surface;

import java.util.List;

public class CameraDriver21  extends CameraDriver{
	
	
	   public Point getPreviewRes(Camera c, boolean hi){
	    	Point selectedRes;
	    	// Targets come from utilss.targetHiRes or targetLoRes at index Preview.currentCamera,
	    	// and are returned unchanged when c is null or the size list is empty.
	    	if (hi) selectedRes = new Point(utilss.targetHiRes[Preview.currentCamera].width, utilss.targetHiRes[Preview.currentCamera].height);
	    	else selectedRes = new Point(utilss.targetLoRes[Preview.currentCamera].width, utilss.targetLoRes[Preview.currentCamera].height);
	    	if (c != null){
			    try {   
			    	Camera.Parameters cp = c.getParameters();
			    	List<Camera.Size> sizes = cp.getSupportedPreviewSizes();
			    	if (sizes != null && sizes.size() >= 1){
			    		// Distance is the sum of width and height gaps, and the first minimum
			    		// wins. For target 640x480, 800x600 scores 280 and 640x360 scores 120, so
			    		// 640x360 is picked. If no size scores under 99999, get(-1) throws and the
			    		// target is kept.
			    		int minDif = 99999;
			    		int minIndex = -1;
			    		for (int i=0;i<sizes.size();i++){
			    			int dif = Math.abs(sizes.get(i).width-selectedRes.x)+Math.abs(sizes.get(i).height-selectedRes.y);
			    			if (dif<minDif){minIndex = i;minDif=dif;}
			    		}
			    		selectedRes = new Point(sizes.get(minIndex).width,sizes.get(minIndex).height);
			    	}	   
			    } catch (Exception e){}		    
	    	}
		   return selectedRes;
	   }
	   
	   public Camera.PreviewCallback getCallback(final Preview preview){
			  Camera.PreviewCallback frameCallback = new Camera.PreviewCallback() {
		            public void onPreviewFrame(byte[] frame, Camera c) {
		            	if (!preview.closingCamera)preview.SendMessage(Preview.MSG_ID,Preview.MSG_PREVIEWREADY, 0, frame);
		            	Preview.fCount++;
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
		      Camera.Parameters cp = cam.getParameters();
		      List<Camera.Size>  res = cp.getSupportedPreviewSizes();
		      if (res != null){
		    	  // drop sizes above 1280x720 pixels or above the screen area
		    	  for (int i=res.size()-1;i>=0;i--){
		    		  // Walking backwards means each remove only shifts entries already visited.
		    		  // On an 800x480 screen (384000 pixels), 640x480 stays and 1280x720 goes.
		    		  if (res.get(i).width*res.get(i).height > 921600 || res.get(i).width*res.get(i).height > utilss.screenWidth*utilss.screenHeight){
		    			  res.remove(i);
		    		  }
		    	  }
		      }
		      return res;
		}
	   
	    public int checkFlash(Camera cam, Camera.Parameters cp){
	   	   int flashSupported=0;
	   	   try{
	   		   List <String> fm = cp.getSupportedFlashModes();
	   		   // Any listed flash mode counts as support; null, an empty list or an exception
	   		   // gives 0.
	   		   if (fm!=null && fm.size() > 0){
	   			   flashSupported=1;
	   		   } else flashSupported=0;
	   	   } catch (Exception e){
	   		   e.printStackTrace();
	   	   }
		   return flashSupported;
		}
	    
	    public utilss.zoomParams getZoomParams(Camera c){
	    	return new utilss.zoomParams(false, false,0);
	    }
	   
	    public boolean setPictureSize(Camera cam, int w, int h){
	    	
	    	boolean setPicture = false;
	    	try{
	    		Camera.Parameters cp = cam.getParameters();
	    		List<Camera.Size>  res = cp.getSupportedPictureSizes();
	    		// Picks the smallest area of at least w*h. For 1280x960 (1228800), 1600x1200
	    		// exceeds it by 691200 and beats 2048x1536, while 640x480 is too small. Excesses
	    		// of 9999999 or more are never chosen.
	    		int minDiff=9999999;
	    		int selectedSize=-1;
	    		if (res != null && res.size() > 0){
	    			for (int i = 0;i<res.size();i++){
	    				int diff = (res.get(i).width*res.get(i).height)-w*h;
	    				if (res.get(i).width*res.get(i).height >= w * h && diff < minDiff){
	    					minDiff=diff;
	    					selectedSize = i;
	    			     }
	    			}
	    		}
	    		// With no fitting size, or when setParameters throws, false is returned.
	    		if (selectedSize >= 0){
	    			  int pw = res.get(selectedSize).width;
	    			  int ph = res.get(selectedSize).height;
	    			  cp.setPictureSize(pw, ph);
		 		      cam.setParameters(cp);
		 		      setPicture = true;
	    		} else setPicture = false;
	    	} catch (Exception e){
	    	}
	    	return setPicture;
	    }
	    
	    public int  getSurfaceRotation(Context a){
	    	return Surface.ROTATION_0;
	    }
  
}
