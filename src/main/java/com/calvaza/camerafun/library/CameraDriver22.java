/*
 * Driver for platform level 8 and up, sharing CameraDriver21's size, flash and picture-size rules
 * and adding real zoom data and display rotation in degrees. With utilss.ENABLE_FROYO_CALLBACK on,
 * preview runs on two preallocated buffers: setPreviewCallback allocates them and queues one. Each
 * frame callback then queues a buffer back and, when Preview holds none, posts the filled frame
 * with its index stored in the shared bufferProccessed. A null callback removes the buffers, and
 * without the switch callbacks behave as in the older drivers.
 */
package com.calvaza.camerafun.library;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import java.util.List;

public class CameraDriver22  extends CameraDriver{

	   /**
	    * Two buffers sized from the w and h of the call that allocated them; they stay until a
	    * null callback clears them.
	    */
	   public byte[][] frameBuffers;
	   /**
	    * Index of the buffer last queued to the camera, kept within 0 and 1.
	    */
	   public int fbCounter=0;
	   
	   public Point getPreviewRes(Camera c, boolean hi){
	    	Point selectedRes;
	    	if (hi) selectedRes = new Point(utilss.targetHiRes[Preview.currentCamera].width, utilss.targetHiRes[Preview.currentCamera].height);
	    	else selectedRes = new Point(utilss.targetLoRes[Preview.currentCamera].width, utilss.targetLoRes[Preview.currentCamera].height);
	    	if (c != null){
			    try {   
			    	Camera.Parameters cp = c.getParameters();
			    	List<Camera.Size> sizes = cp.getSupportedPreviewSizes();
			    	if (sizes != null && sizes.size() >= 1){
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
		                if (utilss.ENABLE_FROYO_CALLBACK){
		                		// During a still capture no frame is posted; one buffer is queued
		                		// back so the camera can keep delivering.
		                		if (Preview.stillCapturing){
		                			if (fbCounter>1)fbCounter=1;
		    		               if (fbCounter<0)fbCounter=0;
			               			c.addCallbackBuffer(frameBuffers[fbCounter]);
			               		} else {
			               			// Preview still holds buffer bufferProccessed, so the camera
			               			// gets the other one and this frame is dropped without being
			               			// counted.
			               			if (bufferProccessed>=0){
			               				fbCounter = 1-bufferProccessed;
			               				if (fbCounter>1)fbCounter=1;
					               		if (fbCounter<0)fbCounter=0;
						               	c.addCallbackBuffer(frameBuffers[fbCounter]);
			               			} else {
			               				// hand the other buffer to the camera and process this one
			               				fbCounter = 1-fbCounter;
							               c.addCallbackBuffer(frameBuffers[fbCounter]);
	                                 // While closing, the buffer is still queued but nothing is
	                                 // posted and bufferProccessed stays -1.
	                                 if (!preview.closingCamera){
	                                	 // For example, the first queued buffer 0 is filled,
	                                	 // fbCounter becomes 1 and buffer 1 is queued, so
	                                	 // bufferProccessed becomes 0 and travels with the
	                                	 // message.
	                                	 bufferProccessed = 1-fbCounter;
			               				preview.SendMessage(Preview.MSG_ID,Preview.MSG_PREVIEWREADY,bufferProccessed, frame);
			                         }
	                                 Preview.fCount++; 
			               			}
			               		}
		                }                     
		                else {
		                	if (!preview.closingCamera)preview.SendMessage(Preview.MSG_ID,Preview.MSG_PREVIEWREADY, 0, frame);
			            	Preview.fCount++;
			            	if (preview.oneshoot)
			            	c.setOneShotPreviewCallback(null);  
		                }
		            }
		        };
		        return frameCallback;
	   }
	   
	   public int setPreviewCallback(Camera c, Camera.PreviewCallback pc, boolean os, int w, int h){
		  if (utilss.ENABLE_FROYO_CALLBACK){
			  if (pc != null){
			       if (frameBuffers==null){
				           int numOfBuffers = 2;
				     	   // Two bytes per pixel plus a tenth: 640x480 gives 675840 bytes per
				     	   // buffer.
				     	   int frameBufferSize=w * h * 2 * 110 / 100;
				     	   frameBuffers = new byte[numOfBuffers][ frameBufferSize] ;
	        	           fbCounter = 0;
				     }
				     // Cleared so the first frame takes the posting branch.
				     bufferProccessed=-1;
				     c.addCallbackBuffer(frameBuffers[fbCounter]);
			       
			  }
	          c.setPreviewCallbackWithBuffer(pc);
	          // After unregistering, the buffers are dropped and a collection is requested; the
	          // next non-null callback allocates them again at its own size.
	          if (pc==null){
	          frameBuffers=null;
	          System.gc();
	          }
		  } else {
			  // os only matters without the switch; the buffered path has no one-shot mode.
			  if (os){
				  c.setOneShotPreviewCallback(pc);
			  } else c.setPreviewCallback(pc);
		  }
		  return 0;
	   }
	   
	   public List<Camera.Size> getCameraResolutions(Camera cam){
		      Camera.Parameters cp = cam.getParameters();
		      List<Camera.Size>  res = cp.getSupportedPreviewSizes();
		      if (res != null){
		    	  // drop sizes above 1280x720 pixels or above the screen area
		    	  for (int i=res.size()-1;i>=0;i--){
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
	   		   if (fm!=null && fm.size() > 0){
	   			   flashSupported=1;
	   		   } else flashSupported=0;
	   	   } catch (Exception e){
	   		   e.printStackTrace();
	   	   }
		   return flashSupported;
		}
	    
	    public utilss.zoomParams getZoomParams(Camera c){
	     	// Needs an open camera; the values come straight from its current parameters.
	     	Camera.Parameters cp = c.getParameters();
	    	boolean zoomSupported = cp.isZoomSupported();
	    	boolean smoothZoomSupported = cp.isSmoothZoomSupported();
	    	int maxZoom = cp.getMaxZoom();
	    	utilss.zoomParams zoomData = new utilss.zoomParams(zoomSupported, smoothZoomSupported,maxZoom);
 	        return zoomData;
	    }
	   
	    public boolean setPictureSize(Camera cam, int w, int h){
	    	
	    	boolean setPicture = false;
	    	try{
	    		Camera.Parameters cp = cam.getParameters();
	    		List<Camera.Size>  res = cp.getSupportedPictureSizes();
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
	    	// Maps the display's Surface constant to degrees, and an unknown value stays 0. The
	    	// older drivers return Surface.ROTATION_0, which is also 0.
	    	int degrees = 0;
            WindowManager wm = (WindowManager)a.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            int rotation = display.getRotation();
           switch (rotation) {
            case Surface.ROTATION_0: degrees = 0; break;
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
            }
            return degrees;
	    }
}
